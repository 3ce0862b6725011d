/*
 * RMI remote form of the service call: callService maps a ServiceCommand to a ServiceResult and
 * may throw RemoteException.
 */
package com.peltarel.car.engine;

import com.peltarel.car.model.ServiceCommand;
import com.peltarel.car.model.ServiceResult;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ICARServiceRemote extends Remote {
    public ServiceResult callService(ServiceCommand command) throws RemoteException;
}
