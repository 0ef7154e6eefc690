package com.ibm.toolkit;

import org.eclipse.core.runtime.Status;

/**
 * Status carrying the toolkit's error codes. Codes are grouped by area in blocks of hundreds, so a
 * new code belongs in its area's block.
 */
public class ToolkitStatus extends Status {

	// log forwarding codes
	static public final int FORWARDING_ALL_LOG = 100;
	/**
	 * 101 to 107 follow the java.util.logging levels from SEVERE down to FINEST, with 100 standing
	 * for all of them.
	 */
	static public final int FORWARDING_SEVERE_LOG = 101;
	static public final int FORWARDING_WARNING_LOG = 102;
	static public final int FORWARDING_INFO_LOG = 103;
	static public final int FORWARDING_CONFIG_LOG = 104;
	static public final int FORWARDING_FINE_LOG = 105;
	static public final int FORWARDING_FINER_LOG = 106;
	static public final int FORWARDING_FINEST_LOG = 107;

	// generally used to wrap a RuntimeException or other Exception, can't identify specifically
	static public final int RUNTIME_EXCEPTION = 900;
	// specific runtime exception from model validation
	static public final int MODEL_VALIDATION_CORE_EXCEPTION = 1000;
	
	// general file io exceptions
	static public final int FILE_IO_WRITE_ERROR = 1100;
	/**
	 * File I/O codes step by ten within their block.
	 */
	static public final int FILE_IO_READ_ERROR = 1110;
	static public final int FILE_IO_ERROR = 1120;

	// most Core exceptions to propagate problems
	static public final int GENERAL_CORE_EXCEPTION = 1200;
	/**
	 * The 1200 block numbers its codes one by one.
	 */
	static public final int UNEXPECTED_GENERAL_EXCEPTION = 1201;
	// rules exception
	static public final int RULES_CORE_EXCEPTION = 1202;

	// errors in the Plugin framework uses these error codes
	static public final int ECLIPSE_PLUGIN_INITIALIZATION_ERROR = 1300;
	static public final int ECLIPSE_UPDATE_TEXT_EDITOR_ERROR = 1310;
	static public final int ECLIPSE_UPDATE_MODEL_ERROR = 1315;
	static public final int ECLIPSE_PROJECT_CREATION_ERROR = 1320;
	
	// using the command line utilities with errors use these codes
	static public final int COMMAND_LINE_UTILITY_EXECUTION_EXCEPTION = 1400;

	// errors accessing the database
	static public final int DATABASE_ERROR = 1500;
	
	// threw and captured a null pointer, better error reporting to the user 
	static public final int HANDLED_NULL_POINTER_ERROR = 1600;
	
	static public final int JMS_MESSAGING_ERROR = 1700;
	
	static public final int JAXB_EXCEPTION = 1800; 
	
	static public final int JSON_EXCEPTION = 1810;
	
	static public final int REST_FETCH_FAILURE = 1900;
	static public final int REST_POST_FAILURE = 1901;
	static public final int REST_DELETE_FAILURE = 1902;
	static public final int REST_PUT_FAILURE = 1903;
	
	// trying to access data not available
	static public final int NO_DATA_AVAILABLE = 2000;
	// invalid value usually something supplied that wasn't expected
	static public final int INVALID_VALUE = 2010;
	
	// failure trying to open a wizard is displayed with this
	static public final int WIZARD_CREATION_ERROR = 2100;
	
	static public final int CFAR_CREATION_CANT_FIND_PES_CFDD_PROJECT = 2200;
	
	static public final int CFAR_CREATION_FOUND_TOO_MANY_PES_CFDD_PROJECTS = 2201;
	
	/*
	 * Codes from 2300 are used for 'Deploy to CDS' errors.
	 */
	static public final int CDS_ERROR_CODES = 2300;
    /**
     * 2300 is the base of this block, and each specific failure takes the next number up.
     */
    static public final int CDS_CREATE_DATASOURCE_FAILED = 2301;
    static public final int CDS_CREATE_CREDENTIAL_FAILED = 2302;
    static public final int CDS_DEPLOY_STREAM_FAILED = 2303;
    static public final int CDS_EXPORT_PES_FAILED = 2304;
    static public final int CDS_IMPORT_PES_FAILED = 2305;

	/**
	 * The first argument is the severity, such as IStatus.ERROR. This form and the next leave the
	 * code at 0.
	 */
	public ToolkitStatus(int status, String pluginId, String message) {
		super(status, pluginId, message);
	}

	public ToolkitStatus(int status, String pluginId, String message, Throwable t) {
		super(status, pluginId, message, t);
	}
	
	/**
	 * Only this constructor carries one of the codes above.
	 */
	public ToolkitStatus(int status, String pluginId, int code, String message, Throwable t) {
		super(status, pluginId, code, message, t);
	}

}
