/*
 * Creates protocol-specific service invokers and the command objects sent through them, all driven
 * by the current CARClientContext configuration. The configured class name for a protocol is
 * resolved to a class and cached together with its bean property descriptors. The class is then
 * instantiated and its String properties are filled from configuration. One factory instance lives
 * in the client context, registered by refreshConfigure, so its two caches last until the context
 * is refreshed or cleared.
 */
package com.peltarel.car.client;

import com.peltarel.car.exception.CARException;
import com.peltarel.car.fact.FactObject;
import com.peltarel.car.model.ProxyCommand;
import com.peltarel.car.model.ServiceCommand;
import com.peltarel.car.utility.PasswordUtil;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CARServiceFactory {
	private static Logger logger = ClientLogger.getLogger(CARServiceFactory.class);
	/**
	 * Returns the factory registered by CARClientContext.refreshConfigure, creating the context on
	 * first use.
	 */
	public static CARServiceFactory getInstance() throws CARException {
		return (CARServiceFactory)CARClientContext.getInstance().getObject(CARClientContext.CAR_SERVICE_FACTORY_KEY);
	}

	/**
	 * Maps a protocol name to its resolved invoker Class. Both maps are synchronized for the
	 * unlocked first read in getInvokerClass.
	 */
	private Map mapInvokerClass = Collections.synchronizedMap(new HashMap());
	/**
	 * Maps an invoker Class to its PropertyDescriptor array and is filled in the same step as
	 * mapInvokerClass.
	 */
	private Map mapInvokerProperties = Collections.synchronizedMap(new HashMap());

	public CARServiceInvoker createServiceInvoker() throws CARException {
		ClientConfigure configure = CARClientContext.getInstance().getConfigure();
		String protocol = configure.getProtocolDefault();
		return this.createServiceInvoker(protocol);
	}
	
	public CARServiceInvoker createServiceInvoker(String protocol) throws CARException {
		try {
			if(logger.isInfoEnabled()) {
				logger.info("creating ServiceInvoker for protocol - " + protocol);
			}
			
			Class invokerCls = getInvokerClass(protocol);
			if(invokerCls == null) {
				throw new CARException("failed to get invoker class for protocol - " + protocol);
			}
			
			CARServiceInvoker invoker = (CARServiceInvoker)invokerCls.newInstance();
			applyInvokerProperty(protocol, invokerCls, invoker);
			
			return invoker;
		}
		catch(Throwable e) {
			boolean loggerErrorEnabled = false;
			try {
				loggerErrorEnabled = logger.isEnabledFor(Level.ERROR);
			} catch(Throwable t) {
				logger.error("current log4j version not support isEnabledFor.");
			}
			if(loggerErrorEnabled)
				logger.error("failed to create service invoker for protocol - " + protocol, e);
			else if(e != null)
				logger.error(e.getMessage(), e);
			
			if(e instanceof CARException)
				throw (CARException)e;
			else
				throw new CARException("create ServiceInvoker failed.",e);
		}
	}

	public ServiceCommand createServiceCommand(String serviceName) throws CARException {

		return this.createServiceCommand(serviceName, null);

	}

	public ServiceCommand createServiceCommand(String serviceName, FactObject factObject) throws CARException {
		ClientConfigure configure = CARClientContext.getInstance().getConfigure();
		ServiceCommand command = new ServiceCommand();
		command.setSystemId(configure.getSystemId());
		command.setCamsUserName(configure.getCamsUserName());
		command.setCamsPassword(PasswordUtil.passwordEncryption(configure.getCamsPassword()));
		command.setServiceName(serviceName);

		command.setFactObject(factObject);
		return command;
	}

	public ProxyCommand createProxyCommand(ServiceCommand[] commands) throws CARException {
		ClientConfigure configure = CARClientContext.getInstance().getConfigure();
		ProxyCommand proxyCommand = new ProxyCommand();
		proxyCommand.setSystemId(configure.getSystemId());
		proxyCommand.setCamsUserName(configure.getCamsUserName());
		proxyCommand.setCamsPassword(configure.getCamsPassword());
		proxyCommand.setCommands(commands);

		// commands must hold at least one element. The proxy name is the shared service name plus
		// '*', or just '*' when the names differ or are empty: ["rate","rate"] gives "rate*", and
		// ["rate","fee"] gives "*".
		String serviceName = commands[0].getServiceName();
		for (int i = 1; i < commands.length; i++) {
			if (!serviceName.equals(commands[i].getServiceName())) {
				serviceName = null;
				break;
			}
		}
		if (serviceName != null && !serviceName.equals("")) {
			serviceName += "*";
		} else {
			serviceName = "*";
		}

		proxyCommand.setServiceName(serviceName);
		return proxyCommand;
	}
	
	/**
	 * Checks the cache, then checks again under the factory lock, so each protocol's class is
	 * loaded and introspected once. An unconfigured protocol uses the default protocol's class
	 * name but is cached under its own name. Loading goes through the thread context class loader.
	 */
	private Class getInvokerClass(String protocol) throws ClassNotFoundException, IntrospectionException, CARException {
		Class cls = (Class)mapInvokerClass.get(protocol);
		if(cls == null) {
			synchronized (this) {
				cls = (Class)mapInvokerClass.get(protocol);
				if(cls == null) {
					ClientConfigure configure = CARClientContext.getInstance().getConfigure();
					String invokerClass = configure.getProcotolInvoker(protocol);
					if(invokerClass == null || "".equals(invokerClass)) {
						//use default protocol
						invokerClass = configure.getProcotolInvoker(configure.getProtocolDefault());
					}
					
					cls = Class.forName(invokerClass, true, Thread.currentThread().getContextClassLoader());
					if(cls != null) {
						//get properties
						BeanInfo beanInfo = Introspector.getBeanInfo(cls, Object.class);
						PropertyDescriptor pdList[] = beanInfo.getPropertyDescriptors();
						if(pdList != null) {
							mapInvokerProperties.put(cls, pdList);
						}
						
						mapInvokerClass.put(protocol, cls);
					}
				}
			}
		}
		
		return cls;
	}
	
	/**
	 * Sets each property whose type accepts a String from the key
	 * carservice.protocol.invoker.<protocol>.<property>. For protocol hessian and property
	 * serviceURL, that key is carservice.protocol.invoker.hessian.serviceURL. Unset keys leave the
	 * property at its default. The requested protocol is used even when the class came from the
	 * default protocol.
	 */
	private void applyInvokerProperty(String protocol, Class cls, Object instance) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, CARException {
		PropertyDescriptor pdList[] = (PropertyDescriptor[])mapInvokerProperties.get(cls);
		if(pdList != null) {
			ClientConfigure configure = CARClientContext.getInstance().getConfigure();
			for(int i=0; i < pdList.length; i++) {
				if(pdList[i].getPropertyType().isAssignableFrom(String.class)) {
					String propertyName = pdList[i].getName();
					String value = configure.getInvokerPropertyValue(protocol, propertyName);
					if(value != null) {
						pdList[i].getWriteMethod().invoke(instance, new Object[] {value});
					}
				}
			}
		}
	}
}
