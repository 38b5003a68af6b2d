package com.sap.inst.jmigmon.engine.monitor;

/**
 * The listener interface for receiving task status changes.
 * The class that is interested in processing a task status
 * change implements this interface.
 */
public interface IStatusChangedListener {
	/**
	 * Method is being called when the monitored task has changed
	 * its state
	 *
	 * @param lastStatus
	 *            The status, which was valid for the task before change
	 * @param task
	 *            The task, whose status has changed
	 */
	public void statusChanged(TaskStatus lastStatus, MigrationTask task); 
}
