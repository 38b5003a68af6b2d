package com.sap.inst.jmigmon.exception;

/**
 * This class defines root of exception, which can occur.  
 * Overriding abstract exception type ensures distinguish the context of exception in
 * higher layers of program logic.
 * 
 *  
 */
public class JCopyException extends Exception {

	/**
	 * This is a checked exception. When execute throws it or any subclass, JCopyTask.run ends the
	 * process with exit status 1.
	 */
	public JCopyException() {
		super();
	}
	
	/**
	 * @param message the pre-defined error message 
	 */
	public JCopyException(String message) {
		super(message);
	}

	/**
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public JCopyException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message the pre-defined error message
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public JCopyException(String message, Throwable cause) {
		super(message, cause);
	}
}
