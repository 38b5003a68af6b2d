package com.sap.inst.jmigmon.exception;

/**
 * This class defines the configuration exception, which can occur during loading process. 
 * Overriding abstract exception type ensures distinguish the context of exception in
 * higher layers of program logic.
 * 
 *  
 */
public class JConfigLoadException extends ConfigurationException {

	/**
	 * This shares the ConfigurationException parent with JConfigProcessingException, so one catch
	 * of ConfigurationException handles both load and processing failures.
	 */
	public JConfigLoadException() {
		super();
	}
	
	/**
	 * @param message the pre-defined error message 
	 */
	public JConfigLoadException(String message) {
		super(message);
	}

	/**
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public JConfigLoadException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message the pre-defined error message
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public JConfigLoadException(String message, Throwable cause) {
		super(message, cause);
	}
}
