package com.peltarel.car.client;

import org.apache.log4j.Logger;

/**
 * Single point where client classes obtain their log4j loggers; delegates to Logger.getLogger.
 */
public class ClientLogger {
	//action for some special Logger process
	public static Logger getLogger(Class carClientClass) {
		return Logger.getLogger(carClientClass);
	}
}
