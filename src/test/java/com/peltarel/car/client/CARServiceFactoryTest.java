/*
 * Checks CARServiceFactory and CARClientContext against the test car-client.properties. The tests
 * cover merged configuration, failure when that file is absent, finalizers on clearing, invokers
 * chosen by protocol name, caller identity in each ServiceCommand, proxy naming, and
 * prepareServiceResult. The @After clear makes each test rebuild configuration and context.
 */
package com.peltarel.car.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peltarel.car.exception.CARException;
import com.peltarel.car.fact.FactObjectArray;
import com.peltarel.car.fact.Result;
import com.peltarel.car.model.ProxyCommand;
import com.peltarel.car.model.ServiceCommand;
import com.peltarel.car.model.ServiceResult;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Test;

public class CARServiceFactoryTest {

	@After
	public void clearContext() {
		CARClientContext.clearContext();
	}

	@Test
	public void clientPropertiesAreMergedOverStaticOnes() throws CARException {
		// CARTEST and 45 are the values the test properties must supply over any static ones.
		ClientConfigure configure = CARClientContext.getInstance().getConfigure();
		assertEquals("CARTEST", configure.getSystemId());
		assertEquals("45", configure.getProtocolTimeout());
	}

	@Test
	public void missingClientPropertiesIsCARException() throws Exception {
		// ClientConfigure loaded where car-client.properties is not on the class path
		URL[] urls = { ClientConfigure.class.getProtectionDomain().getCodeSource().getLocation(),
				Logger.class.getProtectionDomain().getCodeSource().getLocation() };
		// The parent of the system loader leaves out the test class path, so only the
		// ClientConfigure and log4j locations are visible and car-client.properties cannot be
		// found.
		try (URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent())) {
			Class configureClass = loader.loadClass(ClientConfigure.class.getName());
			configureClass.getMethod("refreshConfigure").invoke(configureClass.newInstance());
			fail("a missing car-client.properties must fail");
		} catch (InvocationTargetException e) {
			// Compared by name because the exception class may come from the isolated loader
			// rather than the one imported here.
			assertEquals(CARException.class.getName(), e.getCause().getClass().getName());
		}
	}

	@Test
	public void finalizerRunsOnceOnClearAndContextIsBuiltAfresh() throws CARException {
		CARClientContext context = CARClientContext.getInstance();
		final int[] runs = new int[1];
		IClientContextFinalizer finalizer = new IClientContextFinalizer() {
			public void beforeContextDestroy() {
				runs[0]++;
			}
		};
		// The same finalizer is registered twice but must run once on clear, and building the next
		// context must not run it again.
		context.registerFinalizer(finalizer);
		context.registerFinalizer(finalizer);
		CARClientContext.clearContext();
		assertEquals(1, runs[0]);
		assertNotSame(context, CARClientContext.getInstance());
		assertEquals(1, runs[0]);
	}

	@Test
	public void invokerIsCreatedFromConfiguration() throws CARException {
		CARServiceFactory factory = CARServiceFactory.getInstance();
		ServiceHessianInvoker hessian = (ServiceHessianInvoker) factory.createServiceInvoker("hessian");
		assertEquals("http://127.0.0.1:18081/car", hessian.getServiceURL());
		assertEquals("30", hessian.getHessianTimeout());
		// No protocol and the name unknown both yield the local invoker, while missing must fail
		// with a CARException caused by ClassNotFoundException.
		assertTrue(factory.createServiceInvoker() instanceof ServiceLocalInvoker);
		assertTrue(factory.createServiceInvoker("unknown") instanceof ServiceLocalInvoker);
		try {
			factory.createServiceInvoker("missing");
			fail("an invoker class that does not exist must fail");
		} catch (CARException e) {
			assertTrue(e.getCause() instanceof ClassNotFoundException);
		}
	}

	@Test
	public void serviceCommandCarriesConfiguredCallerAndEncryptedPassword() throws CARException {
		// The wrapped empty Result[] must come back as the very same fact object, not a copy.
		FactObjectArray facts = new FactObjectArray(new Result[0]);
		ServiceCommand command = CARServiceFactory.getInstance().createServiceCommand("getBill", facts);
		assertEquals("CARTEST", command.getSystemId());
		assertEquals("tester", command.getCamsUserName());
		// The password is expected already encrypted: 64 lowercase hex characters, the form
		// PasswordUtil returns, not the configured text.
		assertEquals("2bb1b87d13acad6621975845e70f331de99e587ba9d7a8235e210fccde5a0411", command.getCamsPassword());
		assertEquals("getBill", command.getServiceName());
		assertSame(facts, command.getFactObject());
	}

	@Test
	public void proxyCommandNameFollowsItsCommands() throws CARException {
		CARServiceFactory factory = CARServiceFactory.getInstance();
		ServiceCommand bill = factory.createServiceCommand("getBill");
		ServiceCommand plan = factory.createServiceCommand("getPlan");
		// When all inner commands share one service name, the proxy takes it with a trailing *,
		// here getBill*. Mixed names give just *.
		ProxyCommand same = factory.createProxyCommand(new ServiceCommand[] { bill, bill });
		assertEquals("getBill*", same.getServiceName());
		assertEquals(2, same.getCommands().length);
		assertEquals("*", factory.createProxyCommand(new ServiceCommand[] { bill, plan }).getServiceName());
	}

	@Test
	public void inputErrorsAreReadAndResultComesBackUnchanged() throws CARException {
		ServiceResult result = new ServiceResult();
		Result warning = new Result();
		warning.setStatus("E-3");
		warning.setDescription("warn");
		Result required = new Result();
		required.setStatus("E-3");
		Result other = new Result();
		other.setStatus("E-1");
		// Two E-3 input errors and one E-1 go under DATA_ISSUE_RESULT_KEY. prepareServiceResult
		// must read them and still return the same ServiceResult.
		result.setResult(ServiceResult.DATA_ISSUE_RESULT_KEY, new FactObjectArray(new Result[] { warning, required, other }));
		CARServiceInvoker invoker = CARServiceFactory.getInstance().createServiceInvoker();
		assertSame(result, invoker.prepareServiceResult(result));
	}
}
