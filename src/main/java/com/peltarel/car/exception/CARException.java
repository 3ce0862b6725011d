/*
 * Checked exception for CAR failures that can carry a short error code beside the message, drawn
 * from the string constants E0001 to E0017 declared here. Constructors without an errCode argument
 * leave the code null, and setErrCode can fill it in later.
 */
package com.peltarel.car.exception;

/**
 * Exceptions for CAR usage.
 */
public class CARException extends Exception {

	public static final String ERR_CANNOT_DOWNLOAD_RULE_PACKAGE_FROM_BRMS = "E0001";
	
	public static final String ERR_CANNOT_LOAD_RULE_PACKAGE_FROM_CACHE = "E0002";
	
	public static final String ERR_CANNOT_CACHE_RULE_PACKAGE_TO_CACHE = "E0003";
	
	public static final String ERR_CANNOT_LOAD_ENGINE_CONFIGURATION = "E0004";
	
	public static final String ERR_CANNOT_LOAD_SERVICE_HANDLER = "E0005";
	
	public static final String ERR_CANNOT_UPDATE_PACKAGE_UPDATE_FLAG = "E0006";
	
	public static final String ERR_CANNOT_FOUND_CAR_API_CONNECTOR = "E0007";

	public static final String ERR_SIG_API = "E0008";
	public static final String ERR_NO_SUCH_SERVICE_OR_SERVIC_CONF_ERROR = "E0009";
	public static final String ERR_CANNOT_FOUND_SYSTEM_CONFIGURE="E0010";
	
	public static final String ERR_SCV_API = "E0011";
	
	public static final String ERR_SIG_API_RETURN_EXCEPTION = "E0012";
	
	public static final String ERR_CANNOT_LOAD_KNOWLEDGEBASE = "E0013";
	
	public static final String ERR_SIG_INPUT_MISSING = "E0014";
	
	public static final String ERR_WMWS_API = "E0015";

	public static final String ERR_SYS_INPUT_ISSUE = "E0016";  // General for "Data Issue"

    public static final String ERR_RENTAL_API = "E0017";

	private static final long serialVersionUID = 1L;
	
	/**
	 * Null unless set by setErrCode or by a constructor whose first argument is errCode.
	 */
	private String errCode;
	
	public CARException() {
		super();
	}

	public CARException(String message) {
		super(message);
	}

	public CARException(String message, Throwable cause) {
		super(message, cause);
	}

	public CARException(Throwable cause) {
		super(cause);
	}
	
	/**
	 * With two strings the first is the error code and the second the message, unlike the
	 * one-string constructor; e.g. new CARException(ERR_SIG_API, "timeout") gives getErrCode()
	 * "E0008".
	 */
	public CARException(String errCode, String message) {
		super(message);
		this.errCode = errCode;
	}

	public CARException(String errCode, String message, Throwable cause) {
		super(message, cause);
		this.errCode = errCode;
	}

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }
}
