/*
 * Five task states, each paired with a display name and a one-character external form;
 * getStatusByExternalForm maps a stored character back to its state and throws TaskException when
 * no state matches.
 */
package com.sap.inst.jmigmon.engine.monitor;

import com.sap.inst.common.exception.TaskException;

/**
 * Defines the possible status of a partial task
 * 
 *  
 */
public enum TaskStatus {

	/**
	 * Each external form must be unique, because getStatusByExternalForm returns the first match.
	 */
	SIGNAL_WAITING("signal waiting", TaskStatus.PS_SIGNAL_WAITING),
	PENDING("pending", TaskStatus.PS_NOT_STARTED), 
	COMPLETE("complete", TaskStatus.PS_FINAL_OK),
	RUNNING("running", TaskStatus.PS_STARTED),
	ABORTED("aborted", TaskStatus.PS_FINAL_ERR);
	
	/**
	 * These are compile-time constants, so the enum constants above can refer to them before their
	 * declaration.
	 */
	public static final String PS_SIGNAL_WAITING = "~";
	public static final String PS_NOT_STARTED = "0";
	public static final String PS_STARTED = "?";
	public static final String PS_FINAL_OK = "+";
	public static final String PS_FINAL_ERR = "-";

	private String name;
	private String externalForm;

	TaskStatus(String name, String externalForm) {
		this.name = name;
		this.externalForm = externalForm;
	}
	
	public String getName() {
		return name;
	}

	public String getExternalForm() {
		return externalForm;
	}
	
	/**
	 * Scans values() in declaration order; for example "+" returns COMPLETE, while null or "x"
	 * matches nothing and throws.
	 */
	public static TaskStatus getStatusByExternalForm(String externalForm) throws TaskException {
		for (TaskStatus status : TaskStatus.values()) {
			if (status.getExternalForm().equals(externalForm)) {
				return status;
			}
  		}
		throw new TaskException("A status with literal '" + externalForm + "' does not exists!");
	}
}
