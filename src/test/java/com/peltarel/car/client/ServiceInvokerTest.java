/*
 * Sends one getBill command over the local, hessian, rmi, soap and routing invokers to
 * CAREngineStubServer, checks the computed result, then drives each protocol into failure. The
 * server runs once for the class while the client context is cleared after every test, so each
 * test builds invokers and the local engine anew. command builds the input and assertComputed
 * holds the matching expected output, so they change together.
 */
package com.peltarel.car.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peltarel.car.exception.CARException;
import com.peltarel.car.fact.APIParameter;
import com.peltarel.car.fact.FactObjectArray;
import com.peltarel.car.fact.ParamMap;
import com.peltarel.car.fact.Result;
import com.peltarel.car.misc.SimpleHTTPHookServer;
import com.peltarel.car.model.ProcessSignalCommand;
import com.peltarel.car.model.ProxyResult;
import com.peltarel.car.model.RuleFireCommand;
import com.peltarel.car.model.ServiceCommand;
import com.peltarel.car.model.ServiceResult;
import com.peltarel.car.stub.CAREngineStub;
import com.peltarel.car.stub.CAREngineStubServer;

import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * Calls over every protocol against the engine stand-in, served in-process on the ports of the
 * test car-client.properties.
 */
public class ServiceInvokerTest {

	private static CAREngineStubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new CAREngineStubServer();
		// These ports must match the endpoints in the test car-client.properties; 18081 is also
		// the port of the hessian URL checked in CARServiceFactoryTest.
		server.start(18081, 18099, 18082);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	@After
	public void clearContext() {
		CARClientContext.clearContext();
	}

	private static ServiceCommand command(String serviceName) throws CARException {
		ServiceCommand command = CARServiceFactory.getInstance().createServiceCommand(serviceName);
		command.setParam("msisdn", new APIParameter("msisdn", "123"));
		command.setParam("plan", new APIParameter("plan", ""));
		Result subscriber = new Result();
		subscriber.setDescription("gold");
		command.setParam("subscriber", subscriber);
		return command;
	}

	private static CARServiceInvoker invoker(String protocol) throws CARException {
		return CARServiceFactory.getInstance().createServiceInvoker(protocol);
	}

	private static ServiceResult call(String protocol, ServiceCommand command) throws CARException {
		return invoker(protocol).callService(command);
	}

	/**
	 * Expected output of command("getBill"): status S-1 and each parameter echoed as a business
	 * result whose description is its value and whose errtMsg is the service name. The subscriber
	 * fact comes back, and there is one warn data issue for plan. The cast checks that the
	 * Result[] array type survives transport.
	 */
	private static void assertComputed(ServiceResult result) {
		assertEquals("S-1", result.getStatus());
		Result msisdn = result.getBusinessResult("msisdn");
		assertEquals("123", msisdn.getDescription());
		assertEquals("getBill", msisdn.getErrtMsg());
		assertEquals("", result.getBusinessResult("plan").getDescription());
		assertEquals("gold", ((Result) result.getResult("subscriber")).getDescription());
		Result[] missing = (Result[]) ((FactObjectArray) result.getResult(ServiceResult.DATA_ISSUE_RESULT_KEY)).getArray();
		assertEquals(1, missing.length);
		assertEquals("plan", missing[0].getErrtMsg());
		assertEquals("warn", missing[0].getDescription());
	}

	private static void assertFails(CARServiceInvoker invoker, String serviceName) throws CARException {
		try {
			invoker.callService(command(serviceName));
			fail(serviceName + " must fail");
		} catch (CARException expected) {
		}
	}

	/**
	 * Package-private so that CARClientInitializerTest can reach the engine bean in the local
	 * Spring context held by the client context.
	 */
	static CAREngineStub localEngine() throws CARException {
		ApplicationContext spring = (ApplicationContext) CARClientContext.getInstance()
				.getObject(CARClientContext.CAR_SERVICE_ENGINE_SPRING_CONTEXT);
		return spring.getBean(CAREngineStub.class);
	}

	/**
	 * A second local call must reuse the running engine; only clearing the context stops it.
	 */
	@Test
	public void localCallStartsEngineAndClearStopsIt() throws CARException {
		assertComputed(call("local", command("getBill")));
		CAREngineStub engine = localEngine();
		assertTrue(engine.isRunning());
		assertComputed(call("local", command("getBill")));
		assertSame(engine, localEngine());
		CARClientContext.clearContext();
		assertFalse(engine.isRunning());
	}

	@Test
	public void hessianCall() throws CARException {
		assertComputed(call("hessian", command("getBill")));
		assertFails(invoker("nowhere"), "getBill");
	}

	@Test
	public void rmiCall() throws CARException {
		assertComputed(call("rmi", command("getBill")));
		ServiceRMIInvoker invoker = (ServiceRMIInvoker) invoker("rmi");
		// No server of this test listens on port 1, so the call must end in CARException.
		invoker.setJndiProviderURL("rmi://127.0.0.1:1");
		assertFails(invoker, "getBill");
	}

	@Test
	public void soapCall() throws CARException {
		assertComputed(call("soap", command("getBill")));
		ServiceSOAPInvoker invoker = (ServiceSOAPInvoker) invoker("soap");
		invoker.setServiceURL("http://127.0.0.1:1/axis2/services/CARService");
		assertFails(invoker, "getBill");
		server.getEngine().stopContext();
		try {
			assertFails(invoker("soap"), "getBill");
		} finally {
			server.getEngine().startContext();
		}
	}

	@Test
	public void routingFollowsServiceEntryElseDefault() throws CARException {
		// Routing takes the protocol from a per-service entry, else the default. offline must
		// fail, and loop routes back to routing, which must be refused with a message naming
		// routing protocol routing.
		assertComputed(call("routing", command("getBill")));
		assertFails(invoker("routing"), "offline");
		try {
			call("routing", command("loop"));
			fail("a route back to routing must be refused");
		} catch (CARException e) {
			assertTrue(e.getMessage().contains("routing protocol routing"));
		}
	}

	@Test
	public void commandSubclassesTravelOverEveryProtocol() throws CARException {
		// Each protocol except routing carries a ProxyCommand of a RuleFireCommand and a
		// ProcessSignalCommand, so both subclasses and their own fields must survive every
		// serialiser.
		String[] protocols = { "local", "hessian", "rmi", "soap" };
		for (int i = 0; i < protocols.length; i++) {
			RuleFireCommand fire = new RuleFireCommand();
			command("getBill").copyTo(fire);
			fire.setFactPaths(new String[] { "subscriber.plan" });
			ProcessSignalCommand signal = new ProcessSignalCommand();
			command("getBill").copyTo(signal);
			signal.setProcessInstanceId("p-1");
			signal.setSignalConnection("approve");
			ParamMap data = new ParamMap();
			data.put("amount", new APIParameter("amount", "10"));
			signal.setData(data);

			ServiceCommand proxy = CARServiceFactory.getInstance().createProxyCommand(new ServiceCommand[] { fire, signal });
			ProxyResult result = (ProxyResult) call(protocols[i], proxy);
			assertEquals(protocols[i], "S-1", result.getStatus());
			ServiceResult[] results = result.getServiceResults();
			assertEquals(2, results.length);
			assertComputed(results[0]);
			assertEquals("S-1", results[0].getBusinessResult("subscriber.plan").getStatus());
			// Only the signal result carries a session key, equal to its process instance id p-1;
			// the rule fire result has none.
			assertNull(results[0].getSessionKey());
			assertComputed(results[1]);
			assertEquals("S-1", results[1].getBusinessResult("approve").getStatus());
			assertEquals("p-1", results[1].getSessionKey());
			// The data must come back as a ParamMap holding an APIParameter, so subclass typing
			// also holds for values nested inside a map.
			APIParameter amount = (APIParameter) ((ParamMap) results[1].getResult("data")).get("amount");
			assertEquals("10", amount.getValue());
		}
	}

	@Test
	public void hookServerInitOnlyKeepsConfiguration() throws Exception {
		ConfigurationContext configuration = ConfigurationContextFactory.createDefaultConfigurationContext();
		SimpleHTTPHookServer hook = new SimpleHTTPHookServer();
		hook.init(configuration, null);
		assertSame(configuration, hook.getConfigurationContext());
	}
}
