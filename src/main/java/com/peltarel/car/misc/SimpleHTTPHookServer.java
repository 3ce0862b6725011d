/*
 * Axis2 SimpleHTTPServer subclass whose constructors pass straight to the parent; only init
 * differs, storing the configuration context without running the parent's transport
 * initialisation.
 */
package com.peltarel.car.misc;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.description.TransportInDescription;
import org.apache.axis2.transport.http.SimpleHTTPServer;
import org.apache.axis2.transport.http.server.HttpFactory;

public class SimpleHTTPHookServer extends SimpleHTTPServer {

    public SimpleHTTPHookServer() {
        super();
    }

	public SimpleHTTPHookServer(ConfigurationContext configurationContext, int port) throws AxisFault {
		super(configurationContext, port);
	}

	public SimpleHTTPHookServer(HttpFactory httpFactory) throws AxisFault {
		super(httpFactory);
	}
	
    /**
     * Only keeps the configuration context; the parent initialisation is skipped.
     */
    @Override
    public void init(ConfigurationContext axisConf, TransportInDescription transportIn) throws AxisFault {
        // The transportIn description is ignored, so nothing from it reaches this server.
        this.configurationContext = axisConf;
    }
}
