/*
 * Checked exception of the JLoad tools that unsupported object types and damaged dump files
 * extend.
 */
package com.sap.inst.common.api;

/**
 * Failure of a JLoad tool.
 */
public class JCommonException extends Exception {

	public JCommonException() {
		super();
	}

	public JCommonException(String message) {
		super(message);
	}

	public JCommonException(Throwable cause) {
		super(cause);
	}

	public JCommonException(String message, Throwable cause) {
		super(message, cause);
	}
}
