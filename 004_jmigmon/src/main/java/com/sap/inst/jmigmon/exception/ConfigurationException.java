package com.sap.inst.jmigmon.exception;

/**
 * This class defines the configuration exception, which can occur while the control file is
 * loaded or processed. Overriding abstract exception type ensures distinguish the context of
 * exception in higher layers of program logic.
 * 
 *  
 */
public class ConfigurationException extends JCopyException {

	public ConfigurationException() {
		super();
	}
	
	/**
	 * @param message the pre-defined error message 
	 */
	public ConfigurationException(String message) {
		super(message);
	}

	/**
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public ConfigurationException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message the pre-defined error message
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
