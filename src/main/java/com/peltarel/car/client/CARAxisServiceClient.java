package com.peltarel.car.client;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.description.AxisService;

/**
 * The Axis2 service client that ServiceSOAPInvoker sends its calls through.
 */
public class CARAxisServiceClient extends ServiceClient {

	public CARAxisServiceClient(ConfigurationContext configContext, AxisService axisService) throws AxisFault {
		super(configContext, axisService);
	}
}
