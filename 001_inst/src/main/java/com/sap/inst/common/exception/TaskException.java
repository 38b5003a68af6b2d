package com.sap.inst.common.exception;

/**
 * A migration task could not be created or run.
 */
public class TaskException extends Exception {

	public TaskException(String message) {
		super(message);
	}

	public TaskException(Throwable cause) {
		super(cause);
	}
}
