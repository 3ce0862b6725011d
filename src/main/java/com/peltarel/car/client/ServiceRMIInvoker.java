/*
 * Calls a remote service through JNDI: each callService builds a fresh InitialContext from the
 * configured jndi fields, looks up jndiName, casts the result to ICARServiceRemote and passes the
 * command to it, then closes the context in a finally block. The remote result goes through the
 * inherited prepareServiceResult, and any Throwable goes to the inherited handleException. Each
 * step is wrapped in info logs that report elapsed time via TimeDiff. The setters must be called
 * before callService, because obtainContext reads the fields at call time.
 */
package com.peltarel.car.client;

import com.peltarel.car.engine.ICARServiceRemote;
import com.peltarel.car.exception.CARException;
import com.peltarel.car.model.ServiceCommand;
import com.peltarel.car.model.ServiceResult;
import com.peltarel.car.utility.TimeDiff;

import java.util.Date;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * use JNDI RMI to remote call service
 */
public class ServiceRMIInvoker extends CARServiceInvoker {

	private static Logger logger = ClientLogger.getLogger(ServiceRMIInvoker.class);

	private String jndiFactory;
	private String jndiProviderURL;
	private String jndiPrincipal;
	private String jndiCredentials;
	private String jndiName;

	@Override
	public ServiceResult callService(
			ServiceCommand serviceCommand) throws CARException {
        Date beforeCallService = new Date();
        if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" before Call Service");
		// Declared outside the try so that the finally block can close a context that was created
		// even when the lookup or the remote call fails.
		InitialContext context = null;
		// If handleException returns instead of throwing, this null is what the method returns.
		ServiceResult result = null;
		try {
            Date beforeObtainContext = new Date();
            if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" before obtain Context");
			context = obtainContext();
            if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" after obtain Context, "+TimeDiff.getString(beforeObtainContext));
            
            Date beforeLookupJndiName = new Date();
            if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" before lookup jndiName : "+jndiName);
			// The looked-up object must implement ICARServiceRemote, or the cast throws
			// ClassCastException, which the catch below passes to handleException like any other
			// failure.
			ICARServiceRemote carService = (ICARServiceRemote) context.lookup(jndiName);
            if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" after lookup jndiName : "+jndiName+", "+TimeDiff.getString(beforeLookupJndiName));
            
            Date beforeCarServiceCallService = new Date();
            if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" before carService call Service");
			result = prepareServiceResult(carService.callService(serviceCommand));
            if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" after carService call Service, "+TimeDiff.getString(beforeCarServiceCallService));
			
		} catch (Throwable e) {
			handleException("failed to call service via protocol RMI.", e);
		} finally {
			// A failure on close is only logged, so it never replaces the result or the exception
			// from the call itself.
			if (context != null) {
				try {
					context.close();
				} catch (Exception e) {
					logger.error("failed to close RMI context.",e);
				}
			}
		}
        if (logger.isInfoEnabled()) logger.info(serviceCommand.getServiceName() +" after Call Service, "+TimeDiff.getString(beforeCallService));
		return result;
	}

	private InitialContext obtainContext() throws NamingException {
		// Hashtable rejects null values, so jndiFactory and jndiProviderURL must be set, or put
		// throws NullPointerException, which callService then treats as a call failure.
		Hashtable environment = new Hashtable();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, jndiFactory);
		environment.put(Context.PROVIDER_URL, jndiProviderURL);
		// Credentials are sent only with a non-empty principal, and once a principal is set
		// jndiCredentials must also be non-null, for the same Hashtable reason.
		if (jndiPrincipal != null && !"".equals(jndiPrincipal)) {
			environment.put(Context.SECURITY_PRINCIPAL, jndiPrincipal);
			environment.put(Context.SECURITY_CREDENTIALS, jndiCredentials);
		}
		Date beforeInitialContext = new Date();
        if (logger.isInfoEnabled()) logger.info("obtainContext before Initial Context");
		InitialContext context = new InitialContext(environment);
        if (logger.isInfoEnabled()) logger.info("obtainContext after Initial Context, "+TimeDiff.getString(beforeInitialContext));
        return context;
	}

	public String getJndiFactory() {
		return jndiFactory;
	}

	public void setJndiFactory(String jndiFactory) {
		this.jndiFactory = jndiFactory;
	}

	public String getJndiProviderURL() {
		return jndiProviderURL;
	}

	public void setJndiProviderURL(String jndiProviderURL) {
		this.jndiProviderURL = jndiProviderURL;
	}

	public String getJndiPrincipal() {
		return jndiPrincipal;
	}

	public void setJndiPrincipal(String jndiPrincipal) {
		this.jndiPrincipal = jndiPrincipal;
	}

	public String getJndiCredentials() {
		return jndiCredentials;
	}

	public void setJndiCredentials(String jndiCredentials) {
		this.jndiCredentials = jndiCredentials;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}
}
