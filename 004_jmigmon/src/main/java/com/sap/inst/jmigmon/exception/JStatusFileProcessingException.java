package com.sap.inst.jmigmon.exception;

/**
 * This class defines the status file processing exception, which can occur during processing. 
 * Overriding abstract exception type ensures distinguish the context of exception in
 * higher layers of program logic.
 * 
 *  
 */
public class JStatusFileProcessingException extends JCopyException {

	/**
	 * This is a sibling of the status file load and creation exceptions. Catching this type alone
	 * handles processing errors without catching the other two.
	 */
	public JStatusFileProcessingException() {
		super();
	}
	
	/**
	 * @param message the pre-defined error message 
	 */
	public JStatusFileProcessingException(String message) {
		super(message);
	}

	/**
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public JStatusFileProcessingException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message the pre-defined error message
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public JStatusFileProcessingException(String message, Throwable cause) {
		super(message, cause);
	}
}
