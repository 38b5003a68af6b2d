/*
 * Abstract timer task: run delegates to execute, and subclasses read a job number and monitor
 * timeout that start from the Option defaults unless the public setters replace them.
 */
package com.sap.inst.jmigmon.engine.monitor;

import com.sap.inst.jmigmon.configuration.Option;
import com.sap.inst.jmigmon.exception.JCopyException;

import java.util.TimerTask;

public abstract class JCopyTask extends TimerTask {
	
	JCopyTask() {
		// package own init
	}

	public abstract boolean execute() throws JCopyException;
	
	@Override
	public void run()  {
		try {
			execute();
		} catch (JCopyException e) {
			e.printStackTrace();
			// Any JCopyException ends the whole JVM with status 1, not just this task.
			System.exit(1);
		}		
	} 

	private int jobNumber = new Integer(Option.JOB_NUMBER.getDefault()); 
	private int monitorTimeout = new Integer(Option.MONITOR_TIMEOUT.getDefault());
	
	public void setJobNumber(int value) {
		jobNumber = value;
	}
	
	public void setMonitorTimeout(int value) {
		monitorTimeout = value;
	}
	
	protected int getJobNumber() {
		return jobNumber;
	}	
	protected int getMonitorTimout() {
		return monitorTimeout;
	}
}
