/*
 * Chooses a transport for each command at call time: the protocol configured for the service name,
 * or else defaultProtocol, is passed to CARServiceFactory, and the call is delegated to the
 * invoker it creates.
 */
package com.peltarel.car.client;

import com.peltarel.car.exception.CARException;
import com.peltarel.car.model.ServiceCommand;
import com.peltarel.car.model.ServiceResult;

/**
 * Dynamic call with routing filter
 * 
 */
public class ServiceRoutingInvoker extends CARServiceInvoker {

	private String defaultProtocol;
	private String routingProtocolName="routing";

	@Override
	public ServiceResult callService(
			ServiceCommand serviceCommand)
			throws CARException {
		ClientConfigure configure = CARClientContext.getInstance()
				.getConfigure();
		String protocol = configure.getRoutingProtocol(serviceCommand
				.getServiceName());

		// A null or empty configured protocol falls back to defaultProtocol; for example, with no
		// entry and defaultProtocol "soap", the command goes to the "soap" invoker.
		if (protocol == null || "".equals(protocol))
			protocol = defaultProtocol;

		// Fails when no protocol is left, or when the protocol equals routingProtocolName, so no
		// invoker is ever created for the routing protocol name itself.
		if (protocol == null || "".equals(protocol)
				|| protocol.equals(routingProtocolName))
			throw new CARException("routing protocol " + protocol
					+ " is invalidation for service [" + serviceCommand.getServiceName()+"] !");
		
		CARServiceInvoker invoker = CARServiceFactory.getInstance().createServiceInvoker(protocol);
		return invoker.callService(serviceCommand);
	}

	public String getDefaultProtocol() {
		return defaultProtocol;
	}

	public void setDefaultProtocol(String defaultProtocol) {
		this.defaultProtocol = defaultProtocol;
	}

	public String getRoutingProtocolName() {
		return routingProtocolName;
	}

	public void setRoutingProtocolName(String routingProtocolName) {
		this.routingProtocolName = routingProtocolName;
	}

}
