/*
 * Keeps one CARClientContext per process in a static Map holder, stored under a configurable key,
 * and uses it as a registry of shared objects such as the service factory and the local engine.
 * getInstance creates the holder and the instance lazily, and initialize loads configuration and
 * registers a new CARServiceFactory. clearContext removes the instance and calls destroy, which
 * runs the registered finalizers before dropping state. The static methods are synchronized on the
 * class, so holder swaps and lazy creation do not interleave.
 */
package com.peltarel.car.client;

import com.peltarel.car.exception.CARException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CARClientContext {
	public final static String 
		CAR_SERVICE_FACTORY_KEY = "com.peltarel.car.client.CARServiceFactory",
		CAR_SERVICE_CLIENT_CONTEXT_KEY = "--$$##com.peltarel.car.service.client.CARClientContext.class##$$--",
		CAR_SERVICE_ENGINE_SPRING_CONTEXT = "car.fet.car.service.engine.SpringContext";
	
	/**
	 * Typed Object but only ever a Map, since setContext ignores any other value.
	 */
	private static Object context;
	private static String contextKey;
	private List finalizers;
	
	private Map mapObjects = new HashMap(); 
	private ClientConfigure configure;
	
	/**
	 * A null or empty key falls back to CAR_SERVICE_CLIENT_CONTEXT_KEY. An instance held in a
	 * previously set map is not destroyed here.
	 */
	public static synchronized void setContext(Object context, String contextKey) {
		if(context instanceof Map) {
			CARClientContext.context = context;
			CARClientContext.contextKey = (
					contextKey == null || "".equals(contextKey)
					)?CAR_SERVICE_CLIENT_CONTEXT_KEY:contextKey;
		}
	}
	
	public static synchronized void clearContext() {
		if(context != null) {
			CARClientContext instance = (CARClientContext)((Map)context).remove(contextKey);
			if(instance != null) {
				instance.destroy();
			}
		}
		
		contextKey = null;
		context = null;
	}
	
	/**
	 * With no holder set, a new HashMap under the default key is used. A missing instance is
	 * stored only after initialize succeeds, so a failing initialize leaves nothing cached.
	 */
	public static synchronized CARClientContext getInstance() throws CARException {
		if(context == null) {
			setContext(new HashMap(), CAR_SERVICE_CLIENT_CONTEXT_KEY);
		}
		Map mapContext = (Map)context;
		CARClientContext instance = (CARClientContext)mapContext.get(contextKey);
		if(instance == null) {
			instance = new CARClientContext();
			instance.initialize();
			mapContext.put(contextKey, instance);
		}
		
		return instance;
	}
	
	public CARClientContext() {
		finalizers = new ArrayList();
	}
	
	public void initialize() throws CARException {
		configure = new ClientConfigure();
		this.refreshConfigure();
		
	}
	
	public void destroy() {
		//call finalizers' methods first
		if(finalizers != null) {
			for(int i=0, count=finalizers.size(); i<count; i++) {
				Object obj = finalizers.get(i);
				if(obj instanceof IClientContextFinalizer) {
					((IClientContextFinalizer)obj).beforeContextDestroy();
				}
			}
		}
		
		configure = null;
		mapObjects = null;
		finalizers = null;
	}
	
	public synchronized void refreshConfigure() throws CARException {
		configure.refreshConfigure();
		
		//set car service factory
		setObject(CAR_SERVICE_FACTORY_KEY, new CARServiceFactory());
	}
	
	public Object getObject(Object key) {
		return mapObjects.get(key);
	}
	
	public void setObject(Object key, Object value) {
		mapObjects.put(key, value);
	}
	
	public void registerFinalizer(IClientContextFinalizer finalizer) {
		synchronized (finalizers) {
			if(!finalizers.contains(finalizer)) {
				finalizers.add(finalizer);
			}
		}
	}
	
	public ClientConfigure getConfigure() {
		return configure;
	}
}
