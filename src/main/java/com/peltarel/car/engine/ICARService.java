package com.peltarel.car.engine;

import com.peltarel.car.model.ServiceCommand;
import com.peltarel.car.model.ServiceResult;

/**
 * Interface for automatic-recommend service.
 */
public interface ICARService {
    /**
     * call the automatic-recommend service.
     * @param command specify the service-call parameter.
     * @return the service-execution result.
     */
    public ServiceResult callService(ServiceCommand command);
}
