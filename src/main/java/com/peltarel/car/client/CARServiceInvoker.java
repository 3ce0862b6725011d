/*
 * Base class for protocol invokers. ServiceHessianInvoker and ServiceLocalInvoker implement
 * callService, pass each result through prepareServiceResult to log reported input issues, and
 * send failures to handleException, which always throws. printResultError is filled from
 * configuration by CARServiceFactory like any String bean property.
 */
package com.peltarel.car.client;

import com.peltarel.car.exception.CARException;
import com.peltarel.car.fact.FactObjectArray;
import com.peltarel.car.fact.Result;
import com.peltarel.car.model.ServiceCommand;
import com.peltarel.car.model.ServiceResult;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class CARServiceInvoker {
	private static Logger logger = ClientLogger.getLogger(CARServiceInvoker.class);
	/**
	 * Only the exact string "false" turns result-error logging off; null, the unset state, leaves
	 * it on.
	 */
	private String printResultError;

	public abstract ServiceResult callService(ServiceCommand serviceCommand) throws CARException;
	/**
	 * Reads the DATA_ISSUE_RESULT_KEY entry. When it is a FactObjectArray of Result, DataIssue
	 * entries are logged as missing parameters, at warn level when the description is "warn" and
	 * at error level otherwise. Entries with any other status are logged at error level. The
	 * result is returned unchanged.
	 */
	public ServiceResult prepareServiceResult(ServiceResult serviceResult) throws CARException {
		if (!"false".equals(printResultError)) {
			Object obj = serviceResult.getResult(ServiceResult.DATA_ISSUE_RESULT_KEY);
			if(obj instanceof FactObjectArray) {
				FactObjectArray factObjectArray = (FactObjectArray)obj;
				Result inputErrors[] = (Result[])factObjectArray.getArray();
				if (inputErrors != null && inputErrors.length > 0) 
				{
					int length = inputErrors.length;
					for (int i=0;i<length;i++) 
					{
						Result error = inputErrors[i];
						if (ServiceResult.DataIssue.equals(error.getStatus()))
						{
							// Optional Parameter without Default Value 
							if ("warn".equals(error.getDescription()))
								logger.warn(new StringBuffer("Service input parameter is missing. Optional Parameter: " ).append(error.getErrtMsg()));
							// Required Parameter
							else 
								logger.error(new StringBuffer("Service input parameter is missing. Required Parameter: " ).append(error.getErrtMsg()));
						}
						else 
						{
							logger.error(new StringBuffer(error.getStatus()).append(error.getDescription()).append(error.getErrtMsg()));
						}
									
					}
				}
			}
		}
		return serviceResult;
	}

	/**
	 * Logs with the message when error level is enabled and otherwise prints the stack trace. It
	 * then rethrows a CARException as is and wraps anything else.
	 */
	protected void handleException(String message, Throwable e) throws CARException {
		boolean loggerErrorEnabled = false;
		try {
			loggerErrorEnabled = logger.isEnabledFor(Level.ERROR);
		} catch(Throwable t) {
			logger.error("current log4j version not support isEnabledFor.");
		}
		if(loggerErrorEnabled)
			logger.error(message, e);
		else if(e != null)
			e.printStackTrace();
		
		if(e instanceof CARException)
			throw (CARException)e;
		else
			throw new CARException(message,e);
	}

	/**
	 * @return the printResultError
	 */
	public String getPrintResultError() {
		return printResultError;
	}

	/**
	 * @param printResultError the printResultError to set
	 */
	public void setPrintResultError(String printResultError) {
		this.printResultError = printResultError;
	}
}
