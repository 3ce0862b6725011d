/*
 * Holds the client's configuration as one Properties object loaded from two class-path resources.
 * Getters read fixed keys or keys built from a protocol or service name. refreshConfigure reloads
 * everything, and every getter returns null for an absent key.
 */
package com.peltarel.car.client;

import com.peltarel.car.exception.CARException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ClientConfigure {
	private static Logger logger = ClientLogger.getLogger(ClientConfigure.class);
	
	private static final String 
		CAR_SERVICE_CALLER_SYSTEMID = "carservice.caller.systemId",
		CAR_SERVICE_CAMS_USERNAME = "carservice.cams.username",
		CAR_SERVICE_CAMS_PASSWORD = "carservice.cams.password",
		
		CAR_SERVICE_PROTOCOL_DEFAULT = "carservice.protocol.default",
		CAR_SERVICE_PROTOCOL_TIMEOUT = "carservice.protocol.timeout",
		CAR_SERVICE_ROUTING_PROCOTOL_PREFIX = "carservice.protocol.invoker.routing.",
		CAR_SERVICE_PROCOTOL_INVOKER_PREFIX = "carservice.protocol.invoker.";
	
	/**
	 * Cleared or merged in place on each load rather than replaced by a new object.
	 */
	private Properties properties = new Properties();
	
	public ClientConfigure() {
		
	}
	
	public void refreshConfigure() throws CARException {
		this.loadConfigure();
	}
	
	/**
	 * car-client-static.properties is optional and, when present, replaces all entries.
	 * car-client.properties is required and is merged on top, so its keys override the static
	 * ones. Without the static file, car-client.properties itself replaces all entries. A missing
	 * car-client.properties throws a CARException.
	 */
	private void loadConfigure() throws CARException {
		boolean reload = true;
		
		InputStream insStatic = null;
		try {
			insStatic = this.getClass().getClassLoader().getResourceAsStream("car-client-static.properties");
			if (insStatic != null) {
				loadConfigure(insStatic, reload, "car-client-static.properties");
				// Makes the second load merge instead of clearing what the static file provided.
				reload = false;
			}
		}
		finally {
			if(insStatic != null) {
				try {
					insStatic.close();
				} catch (IOException e) {
					logger.error("close car-client-static.properties failed.", e);
				}
			}
		}
		
		InputStream ins = null;
		try {
			ins = this.getClass().getClassLoader().getResourceAsStream("car-client.properties");
			if(ins == null) {
				throw new CARException("Can't found configuration file 'car-client.properties' in classpath.");
			}
			
			loadConfigure(ins, reload, "car-client.properties");
		}
		finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					logger.error("close car-client.properties failed.", e);
				}
			}
		}
		
	}
	
	/**
	 * With reload true, the current entries are cleared and then loaded. Otherwise the stream is
	 * read into a temporary Properties, and putAll copies it in only after the whole read
	 * succeeds. A read error is logged and rethrown as a CARException with
	 * ERR_CANNOT_FOUND_SYSTEM_CONFIGURE.
	 */
	private synchronized void loadConfigure(InputStream inputStream, boolean reload, String propertyFile) throws CARException {
		try {
			if(reload) {
				properties.clear();
				properties.load(inputStream);
			}
			else {
				Properties pro = new Properties();
				pro.load(inputStream);
				properties.putAll(pro);
			}
		}
		catch(IOException e) {
			String errMsg = "load configure from " + propertyFile + " failed.";
			logger.error(errMsg, e);
			throw new CARException(CARException.ERR_CANNOT_FOUND_SYSTEM_CONFIGURE, errMsg, e);
		}
	}

	public String getProcotolInvoker(String protocol) {
		return (String)properties.get(CAR_SERVICE_PROCOTOL_INVOKER_PREFIX + protocol);
	}
	
	/**
	 * Looks up carservice.protocol.invoker.routing.<serviceName>.
	 */
	public String getRoutingProtocol(String serviceName) {
		return (String)properties.get(CAR_SERVICE_ROUTING_PROCOTOL_PREFIX + serviceName);
	}

	public String getSystemId() {
		return (String)properties.get(CAR_SERVICE_CALLER_SYSTEMID);
	}

	public String getCamsUserName() {
		return (String)properties.get(CAR_SERVICE_CAMS_USERNAME);
	}

	public String getCamsPassword() {
		return (String)properties.get(CAR_SERVICE_CAMS_PASSWORD);
	}

	public String getProtocolDefault() {
		return (String)properties.get(CAR_SERVICE_PROTOCOL_DEFAULT);
	}

	public String getProtocolTimeout()
	{
		return (String)properties.get(CAR_SERVICE_PROTOCOL_TIMEOUT);
	}
	
	/**
	 * For ("local", "engineContext"), this reads carservice.protocol.invoker.local.engineContext.
	 */
	public String getInvokerPropertyValue(String protocol, String property) {
		return (String)properties.get(CAR_SERVICE_PROCOTOL_INVOKER_PREFIX + protocol + '.' + property);
	}
}
