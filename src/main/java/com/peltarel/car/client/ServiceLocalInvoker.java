/*
 * Invoker that runs the CAR engine inside this process. The first call builds a Spring
 * ClassPathXmlApplicationContext from configured XML files, starts the engine and caches the
 * context in CARClientContext. Later calls reuse that context to fetch the ICARService bean. A
 * LocalEngineFinalizer registered at that point stops the engine when the client context is
 * cleared. Results and failures go through the same prepareServiceResult and handleException as
 * the Hessian invoker.
 */
package com.peltarel.car.client;

import com.peltarel.car.engine.ICARService;
import com.peltarel.car.engine.context.IEngineContextInternal;
import com.peltarel.car.exception.CARException;
import com.peltarel.car.model.ServiceCommand;
import com.peltarel.car.model.ServiceResult;
import com.peltarel.car.utility.TimeDiff;

import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ServiceLocalInvoker extends CARServiceInvoker {
	private static Logger logger = ClientLogger.getLogger(ServiceLocalInvoker.class);
	
	public ServiceLocalInvoker() {
	}

	/**
	 * Only the first call builds and starts the engine, so only that call's timing includes
	 * building the Spring context.
	 */
	public ServiceResult callService(ServiceCommand serviceCommand) throws CARException {
		Date beforeCallService = new Date();
		if(logger.isInfoEnabled()) {
			logger.info(serviceCommand.getServiceName() + " before Call Service");
		}
		
		ServiceResult result = null;
		try {
			Date beforeGetCARServiceLocal = new Date();
			if(logger.isInfoEnabled()) {
				logger.info(serviceCommand.getServiceName() + " before get CARServiceLocal");
			}
			ICARService carService = getCARServiceLocal();
			if(logger.isInfoEnabled()) {
				logger.info(serviceCommand.getServiceName() + " after get CARServiceLocal, " + TimeDiff.getString(beforeGetCARServiceLocal));
			}
			
			Date beforeCarServiceCallService = new Date();
			if(logger.isInfoEnabled()) {
				logger.info(serviceCommand.getServiceName() + " before CarService Call Service");
			}
			result = prepareServiceResult(carService.callService(serviceCommand));
			if(logger.isInfoEnabled()) {
				logger.info(serviceCommand.getServiceName() + " after CarService Call Service, " + TimeDiff.getString(beforeCarServiceCallService));
			}
		}
		catch(Throwable e) {
			handleException("failed to call service via protocol Local.", e);
		}
		
		if(logger.isInfoEnabled()) {
			logger.info(serviceCommand.getServiceName() + " after Call Service, " + TimeDiff.getString(beforeCallService));
		}
		return result;
	}
	
	/**
	 * Spring's getBean(Class) needs exactly one bean of type ICARService in the context.
	 */
	private ICARService getCARServiceLocal() throws CARException {
		ApplicationContext appContext = (ApplicationContext)this.getLocalEngine();
		
		return appContext.getBean(ICARService.class);
	}
	
	/**
	 * Locking the client context instance makes build-and-cache happen once even under concurrent
	 * first calls, and refreshConfigure holds the same lock. The engine context is stored before
	 * the finalizer is registered. Both stay until clearContext destroys this client context,
	 * after which getInstance creates a new one that has neither.
	 */
	private Object getLocalEngine() throws CARException {
		CARClientContext context = CARClientContext.getInstance();
		synchronized (context) {
			Object appContext = context.getObject(CARClientContext.CAR_SERVICE_ENGINE_SPRING_CONTEXT);
			if(appContext == null) {
				appContext = this.initializeLocalEngine();
				context.setObject(CARClientContext.CAR_SERVICE_ENGINE_SPRING_CONTEXT, appContext);
				
				ApplicationContext springContext = (ApplicationContext)appContext;
				// Registering here ties the engine's stop to CARClientContext.destroy, which
				// clearContext calls.
				context.registerFinalizer(
						new LocalEngineFinalizer(
								springContext.getBean(IEngineContextInternal.class)
								)
						);
			}
			
			return appContext;
		}
	}
	
	/**
	 * Reads "carservice.protocol.invoker.local.engineContext" as a comma-separated list of
	 * class-path XML files; "a.xml,b.xml" gives two locations. A missing property makes split
	 * throw, which the caller reports through handleException. The engine is started before its
	 * context is cached; when the lookup or start fails, the context is closed.
	 */
	private Object initializeLocalEngine() throws CARException {
		ClientConfigure configure = CARClientContext.getInstance().getConfigure();
		String engineContext = configure.getInvokerPropertyValue("local", "engineContext");
		String[] contexts = engineContext.split(",");
		ClassPathXmlApplicationContext appContext = new ClassPathXmlApplicationContext(contexts); 
		try {
			appContext.getBean(IEngineContextInternal.class).startContext();
		}
		catch(RuntimeException e) {
			appContext.close();
			throw e;
		}
		return appContext;
	}
}
