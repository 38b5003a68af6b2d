package com.sap.inst.common.exception;

/**
 * A database connection could not be opened from the secure store.
 */
public class DBConnectionException extends Exception {

	public DBConnectionException(String message) {
		super(message);
	}

	public DBConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
