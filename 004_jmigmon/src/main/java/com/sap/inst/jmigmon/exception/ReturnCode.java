package com.sap.inst.jmigmon.exception;

/**
 * This enum defines the return codes of the program, grouped by the
 * area in which the error occurred.
 * 
 *  
 */
public enum ReturnCode {

	/** Successful execution */
	OK("Execution completed successfully", 0x00),

	/** Combine all application errors */
	APPLICATION_UNSPECIFIED_ERROR("", 0x10),
	/**
	 * The high hex digit marks the area: 0x1_ application, 0x2_ configuration, 0x3_ monitor, 0x4_
	 * dispatcher. New codes belong inside the matching range.
	 */
	APPLICATION_UNRECOVERABLE_ERROR("", 0x11),
	
	/** Combine all configuration errors */
	CONFIG_CMDLINE_MODE_IS_MISSING("", 0x20),
	CONFIG_FILE_IS_MISSING("", 0x21),
	
	/** Combine all monitor errors */
	MONITOR_PARSE_PACKAGES_FAILED("", 0x30),
	MONITOR_LOAD_STATES_FAILED("", 0x31),
	MONITOR_CREATE_STATES_FAILED("", 0x32),
	MONITOR_PROCESS_STATES_FAILED("", 0x33),
	MONITOR_LOAD_SIZES_FAILED("", 0x34),
	
	/** Combine all dispatcher errors */
	DISPATCHER_FINISH_WITH_ERRORS("", 0x40),
	DISPATCHER_BLOCKED_JOBS("", 0x41);
		
	/**
	 * These are the area base values. Masking a code with 0xF0 yields its base, for example 0x41 &
	 * 0xF0 = 0x40 for dispatcher errors.
	 */
	private static final int SUCCESS = 0x00;
	private static final int APPLICATION_ERRORS = 0x10;
	private static final int CONFIGURATION_ERRORS = 0x20;
	private static final int MONITOR_ERRORS = 0x30;
	private static final int DISPATCHER_ERRORS = 0x40;
	
	private String message;
	private int retCode;
	
	ReturnCode(String message, int retCode) {
		this.message = message;
		this.retCode = retCode;
	}

	public String getMessage() {
		return message;
	}
	
	public int getCode() {
		return retCode;
	}
}
