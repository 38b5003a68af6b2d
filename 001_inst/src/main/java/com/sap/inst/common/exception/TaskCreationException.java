package com.sap.inst.common.exception;

/**
 * A task could not be created from its package file.
 */
public class TaskCreationException extends TaskException {

	public TaskCreationException(String message) {
		super(message);
	}
}
