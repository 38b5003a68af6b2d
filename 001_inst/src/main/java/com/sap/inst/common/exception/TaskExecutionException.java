package com.sap.inst.common.exception;

/**
 * A task failed while it ran.
 */
public class TaskExecutionException extends TaskException {

	public TaskExecutionException(String message) {
		super(message);
	}

	public TaskExecutionException(Throwable cause) {
		super(cause);
	}
}
