/*
 * Runs CARClientInitializer as the listener of an embedded Jetty context and checks that the
 * client context follows the web application. Refresh stops the running local engine and replaces
 * the context, and stopping the server does the same.
 */
package com.peltarel.car.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.peltarel.car.exception.CARException;
import com.peltarel.car.model.ServiceResult;
import com.peltarel.car.stub.CAREngineStub;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.After;
import org.junit.Test;

/**
 * CARClientInitializer as the listener of a web application in an embedded Jetty.
 */
public class CARClientInitializerTest {

	/**
	 * Clears the static client context after the test so no engine or configuration carries over
	 * into the next one.
	 */
	@After
	public void clearContext() {
		CARClientContext.clearContext();
	}

	/**
	 * Makes a local getBill call with no parameters and expects status E-3, then returns the
	 * engine bean so the caller can check whether it is running.
	 */
	private static CAREngineStub callLocal() throws CARException {
		CARServiceFactory factory = CARServiceFactory.getInstance();
		ServiceResult result = factory.createServiceInvoker("local").callService(factory.createServiceCommand("getBill"));
		assertEquals("E-3", result.getStatus());
		return ServiceInvokerTest.localEngine();
	}

	@Test
	public void webApplicationBindsClientContext() throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 lets the system choose a free port.
		connector.setPort(0);
		server.addConnector(connector);
		ServletContextHandler handler = new ServletContextHandler();
		handler.setInitParameter("carClientContextKey", "car.webapp");
		CARClientInitializer initializer = new CARClientInitializer();
		handler.addEventListener(initializer);
		server.setHandler(handler);
		server.start();
		try {
			CARClientContext context = CARClientContext.getInstance();
			CAREngineStub engine = callLocal();
			assertTrue(engine.isRunning());

			initializer.refresh(handler.getServletContext());
			assertFalse(engine.isRunning());
			assertNotSame(context, CARClientContext.getInstance());
			context = CARClientContext.getInstance();
			engine = callLocal();
			assertTrue(engine.isRunning());

			server.stop();
			assertFalse(engine.isRunning());
			assertNotSame(context, CARClientContext.getInstance());
		} finally {
			// Stops again so that a failed assertion never leaves the server running.
			server.stop();
		}
	}
}
