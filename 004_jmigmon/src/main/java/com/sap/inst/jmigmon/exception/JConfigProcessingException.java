package com.sap.inst.jmigmon.exception;

/**
 * This marks configuration failures during processing, as distinct from JConfigLoadException for
 * loading; both share the ConfigurationException parent.
 */
public class JConfigProcessingException extends ConfigurationException {

	public JConfigProcessingException() {
		super();
	}

	/**
	 * @param message the pre-defined error message
	 */
	public JConfigProcessingException(String message) {
		super(message);
	}

	/**
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public JConfigProcessingException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message the pre-defined error message
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public JConfigProcessingException(String message, Throwable cause) {
		super(message, cause);
	}

}
