/*
 * Servlet lifecycle listener that binds CARClientContext to a new map when the web application
 * starts and clears it on shutdown, taking the map key from the carClientContextKey init
 * parameter; an absent parameter means the default key.
 */
package com.peltarel.car.client;

import java.util.HashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class CARClientInitializer implements ServletContextListener {

	public void contextDestroyed(ServletContextEvent event)
	{
		destory(event.getServletContext());
	}

	public void contextInitialized(ServletContextEvent event)
	{
		initialize(event.getServletContext());
	}
	
	public void initialize(ServletContext context) {
		String contextKey = context.getInitParameter("carClientContextKey");
		CARClientContext.setContext(new HashMap(), contextKey);
	}
	
	public void destory(ServletContext context) {
		CARClientContext.clearContext();
	}
	
	/**
	 * Clears first so the old instance and its finalizers are destroyed, and the next getInstance
	 * rebuilds it and reloads configuration.
	 */
	public void refresh(ServletContext context) {
		CARClientContext.clearContext();
		String contextKey = context.getInitParameter("carClientContextKey");
		CARClientContext.setContext(new HashMap(), contextKey);
	}
}
