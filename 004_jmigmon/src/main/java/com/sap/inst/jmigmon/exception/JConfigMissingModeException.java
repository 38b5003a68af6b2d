package com.sap.inst.jmigmon.exception;

/**
 * This extends JCopyException directly, not ConfigurationException, so a catch of
 * ConfigurationException does not receive it.
 */
public class JConfigMissingModeException extends JCopyException {

	public JConfigMissingModeException() {
		super();
	}

	/**
	 * @param message the pre-defined error message
	 */
	public JConfigMissingModeException(String message) {
		super(message);
	}

	/**
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public JConfigMissingModeException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param message the pre-defined error message
	 * @param cause the reference to the cause of exception (another exception)
	 */
	public JConfigMissingModeException(String message, Throwable cause) {
		super(message, cause);
	}
}
