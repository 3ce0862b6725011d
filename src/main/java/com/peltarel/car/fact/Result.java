/*
 * Holds the outcome of one rule as four string bean properties, all null until set. ServiceResult
 * finds business results by matching businessRule. In the tests, errtMsg carries the service name
 * for a computed value, or the parameter name for an input error.
 */
package com.peltarel.car.fact;

/**
 * The outcome of one business rule, or one input error.
 */
public class Result extends FactObject {
    private static final long serialVersionUID = 1L;

    private String status;

    private String description;

    private String errtMsg;

    private String businessRule;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getErrtMsg() {
        return errtMsg;
    }

    public void setErrtMsg(String errtMsg) {
        this.errtMsg = errtMsg;
    }

    public String getBusinessRule() {
        return businessRule;
    }

    public void setBusinessRule(String businessRule) {
        this.businessRule = businessRule;
    }
}
