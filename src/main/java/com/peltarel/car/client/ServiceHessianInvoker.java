/*
 * Invoker that calls the CAR service remotely over Hessian. Each call builds a new
 * HessianProxyFactory, applies the optional timeout, creates an ICARService proxy for serviceURL
 * and passes the answer through prepareServiceResult. serviceURL and hessianTimeout are bean
 * properties set by CARServiceFactory from configuration. Info logging records the time taken by
 * each stage.
 */
package com.peltarel.car.client;

import com.caucho.hessian.client.HessianProxyFactory;
import com.peltarel.car.engine.ICARService;
import com.peltarel.car.exception.CARException;
import com.peltarel.car.model.ServiceCommand;
import com.peltarel.car.model.ServiceResult;
import com.peltarel.car.utility.TimeDiff;

import java.util.Date;

import org.apache.log4j.Logger;

public class ServiceHessianInvoker extends CARServiceInvoker {
	private static Logger logger = ClientLogger.getLogger(ServiceHessianInvoker.class);
	
	/**
	 * Endpoint of the remote service, set from carservice.protocol.invoker.<protocol>.serviceURL.
	 */
	private String serviceURL;
	/**
	 * Seconds, as a string; null or empty keeps the factory's default timeouts.
	 */
	private String hessianTimeout;
	
	public ServiceHessianInvoker() {
	}

	/**
	 * Any failure, including a bad timeout value or a remote error, goes to handleException, which
	 * always throws, so a returned result comes only from a successful call.
	 */
	public ServiceResult callService(ServiceCommand serviceCommand) throws CARException {
		Date beforeCallService = new Date();
		if(logger.isInfoEnabled()) {
			logger.info(serviceCommand.getServiceName() + " before Call Service");
		}
		
		ServiceResult result = null;
		try {
			Date beforeHessianBuildProxyFactory = new Date();
			if(logger.isInfoEnabled()) {
				logger.info(serviceCommand.getServiceName() + " before Build Proxy Factory");
			}
			HessianProxyFactory client = new HessianProxyFactory();
			if(logger.isInfoEnabled()) {
				logger.info(serviceCommand.getServiceName() + " after Build Proxy Factory, " + TimeDiff.getString(beforeHessianBuildProxyFactory));
			}
			if((hessianTimeout != null)&&(!"".equals(hessianTimeout)))
			{	  
				// hessianTimeout is in seconds: "30" gives 30000 ms, used for both the connect and
				// read timeouts. A non-numeric value throws NumberFormatException.
				int timeOut = Integer.parseInt(hessianTimeout)*1000;
				client.setConnectTimeout(timeOut);
				client.setReadTimeout(timeOut);
			}
			// Requests are sent in the Hessian 2 format.
			client.setHessian2Request(true);
			
			Date beforeCreateService = new Date();
			if(logger.isInfoEnabled()) {
				logger.info(serviceCommand.getServiceName() + " before Create Service");
			}
			ICARService carService = (ICARService)client.create(ICARService.class, serviceURL);
			if(logger.isInfoEnabled()) {
				logger.info(serviceCommand.getServiceName() + " after Create Service, " + TimeDiff.getString(beforeCreateService));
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
		catch (Throwable e) {
			handleException("failed to call service via protocol hessian.", e);
		}
		
		if(logger.isInfoEnabled()) {
			logger.info(serviceCommand.getServiceName() + " after Call Service, " + TimeDiff.getString(beforeCallService));
		}
		return result;
	}

	public String getServiceURL() {
		return serviceURL;
	}

	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}

	public String getHessianTimeout() {
			return hessianTimeout;
	}

	public void setHessianTimeout(String hessianTimeout) {
			this.hessianTimeout = hessianTimeout;
	}
	
	
}
