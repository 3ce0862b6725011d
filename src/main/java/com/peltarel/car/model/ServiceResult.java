/*
 * Serializable outcome of a service call: status and error strings, a session key, and a
 * factObject that setResult turns into a FactObjectMap of named results on first use.
 * getBusinessResult and getBusinessResults search the entry under BUSINESS_RESULT, which must be a
 * FactObjectArray holding a Result[], matching each Result by business rule name.
 */
package com.peltarel.car.model;

import com.peltarel.car.exception.CARException;
import com.peltarel.car.fact.FactObject;
import com.peltarel.car.fact.FactObjectArray;
import com.peltarel.car.fact.FactObjectMap;
import com.peltarel.car.fact.Result;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data to hold the result of service-call.
 */
public class ServiceResult implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    public static final String DATA_ISSUE_RESULT_KEY = "SERVICE_INPUT_DATA_REQUIRED";
    public static final String BUSINESS_RESULT = "BusinessResult";
    
    private FactObject factObject = null;

    public static final String succuss = "S-1";

    public static final String fail = "E-1";

    public static final String DataIssue = "E-3";

    private String sessionKey;

    private String status;
    
    private String errtMsg;
    
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getErrtMsg() {
		return errtMsg;
	}

	public void setErrtMsg(String errtMsg) {
		this.errtMsg = errtMsg;
	}

	public FactObject getFactObject() {
		return factObject;
	}

	public void setFactObject(FactObject factObject) {
		this.factObject = factObject;
	}
    
	public FactObject getResult(String key) {
		if (factObject instanceof FactObjectMap) {
			return ((FactObjectMap) factObject).get(key);
		}
		else {
			return null;
		}
	}
	
	public void setResult(String key, FactObject value) throws CARException {
		ensureFactObjectMap();
		
		((FactObjectMap)factObject).put(key, value);
	}
    
    /**
     * Throws a CARException with no message if setFactObject stored a non-map object, so setResult
     * cannot overwrite it.
     */
    private void ensureFactObjectMap() throws CARException {
    	if (factObject == null) {
    		factObject = new FactObjectMap();
    	}
    	else if (!(factObject instanceof FactObjectMap)) {
    		throw new CARException();
    	}
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

	/**
	 * Returns the first Result whose business rule equals the argument, or null for a null or
	 * empty name, a missing entry, an empty array or no match; e.g. rules [A, B, A] with A give
	 * index 0.
	 */
	public Result getBusinessResult(String businessRule) {
		Result result = null;
		if (businessRule==null || "".equals(businessRule)) {
			return result;
		}
		// A BUSINESS_RESULT entry of another type, or an array that is not a Result[] at runtime,
		// fails these casts with ClassCastException.
		FactObjectArray factObjectArray = (FactObjectArray) this.getResult(ServiceResult.BUSINESS_RESULT);
		if (factObjectArray == null) {
			return result;
		}
		Result[] results = (Result[]) factObjectArray.getArray();
		if (results == null || results.length <= 0) {
			return result;
		}
		for (int i=0; i<results.length; i++) {
			if (businessRule.equals(results[i].getBusinessRule())) {
				result = results[i];
				break;
			}
		}
		return result;
	}
	
	/**
	 * Collects every match in order; null for a null or empty name, a missing entry or an empty
	 * array, yet a zero-length array when none match, e.g. [A, B, A] with C.
	 */
	public Result[] getBusinessResults(String businessRule) {
		if (businessRule==null || "".equals(businessRule)) {
			return null;
		}
		FactObjectArray factObjectArray = (FactObjectArray) this.getResult(ServiceResult.BUSINESS_RESULT);
		ArrayList resultList = new ArrayList();
		if (factObjectArray == null) {
			return null;
		}
		Result[] results = (Result[]) factObjectArray.getArray();
		if (results == null || results.length <= 0) {
			return null;
		}
		for (int i=0; i<results.length; i++) {
			if (businessRule.equals(results[i].getBusinessRule())) {
				resultList.add(results[i]);
			}
		}
		return (Result[])resultList.toArray(new Result[resultList.size()]);
	}
}
