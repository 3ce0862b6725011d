/*
 * Stand-in for the CAR engine's RMI endpoint: hands each call to the engine stand-in.
 */
package com.peltarel.car.stub;

import com.peltarel.car.engine.ICARService;
import com.peltarel.car.engine.ICARServiceRemote;
import com.peltarel.car.model.ServiceCommand;
import com.peltarel.car.model.ServiceResult;

import java.rmi.RemoteException;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;

public class CARServiceRemoteStub extends UnicastRemoteObject implements ICARServiceRemote {

    private static final long serialVersionUID = 1L;

    private final transient ICARService engine;

    public CARServiceRemoteStub(ICARService engine, RMIServerSocketFactory serverSockets) throws RemoteException {
        super(0, null, serverSockets);
        this.engine = engine;
    }

    public ServiceResult callService(ServiceCommand command) throws RemoteException {
        return engine.callService(command);
    }
}
