package com.sap.inst.jmigmon.exception;

/**
 * This class defines the status file loading exception, which can occur during loading process. 
 * Overriding abstract exception type ensures distinguish the context of exception in
 * higher layers of program logic.
 * 
 *  
 */
public class JStatusFileLoadException extends JCopyException {

	/**
	 * Default constructor.
	 */
	public JStatusFileLoadException() {
		// As a JCopyException subtype, it is handled by any catch of JCopyException. If it escapes
		// JCopyTask.execute, the process exits with status 1.
		super();
	}
	
	/**
	 * Constructor with message text.
	 * 
	 * @param message the pre-defined error message 
	 */
	public JStatusFileLoadException(String message) {
		super(message);
	}

	/**
	 * Constructor with causing exception.
	 * 
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public JStatusFileLoadException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructor with text and causing exception. 
	 * 
	 * @param message the pre-defined error message
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public JStatusFileLoadException(String message, Throwable cause) {
		super(message, cause);
	}
}
