/*
 * Service result wrapping an array of other results, stored and returned by reference beside the
 * inherited result fields.
 */
package com.peltarel.car.model;

public class ProxyResult extends ServiceResult {

    private static final long serialVersionUID = 1L;
    
    private ServiceResult[] serviceResults;

    public ServiceResult[] getServiceResults() {
        return serviceResults;
    }

    public void setServiceResults(ServiceResult[] serviceResults) {
        this.serviceResults = serviceResults;
    }
}
