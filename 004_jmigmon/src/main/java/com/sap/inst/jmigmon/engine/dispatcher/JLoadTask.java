package com.sap.inst.jmigmon.engine.dispatcher;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.common.exception.TaskCreationException;
import com.sap.inst.common.exception.TaskException;
import com.sap.inst.common.exception.TaskExecutionException;
import com.sap.inst.jload.JCopyTaskFactory;
import com.sap.inst.jload.JobReader;
import com.sap.inst.jload.executor.JobExecutor;
import com.sap.inst.jmigmon.JCopyMode;
import com.sap.inst.jmigmon.configuration.ConfigurationStore;
import com.sap.inst.jmigmon.engine.monitor.MigrationTask;
import com.sap.inst.jmigmon.engine.monitor.TaskStatus;
import com.sap.inst.jmigmon.exception.JCopyException;
import com.sap.inst.jmigmon.exception.JStatusFileCreationException;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

/**
 * JLoadTask represents a single thread process execution of a task. The task will be executed by JLoad.
 */
public class JLoadTask implements Runnable
{
    protected static MigrationTask dummyTask = new MigrationTask();
	private MigrationDispatcher dispatcher = null;
	protected MigrationTask migrationTask = null;

    //SSFS parameters
    private String sid, dsn, ssprops, sskey;

    // number of rows to batch when writing to target SS tables
    private int batchSize = -1;
    // number of rows to commit when writing to target SS tables
    private int commitCount = -1;
    // threshold length in bytes for storing/retrieving as a LOB during reads/writes
    private int lobThreshold = -1;
    
    // disable statistics update in JLoad
    private boolean disableStatistics;
	
	private static Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;
    private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;
    
	/**
	 * Creates a new JLoadTask connected to the given dispatcher object.
     * @param dispatcher 
	 */
	public JLoadTask(MigrationDispatcher dispatcher, String sid, String dsn, String ssprops, String sskey, boolean disableStatistics)
	{
		this.dispatcher = dispatcher;
		this.sid = sid;
        this.dsn = dsn;
        this.ssprops = ssprops;
        this.sskey = sskey;
        
        ConfigurationStore store = dispatcher.getConfigurationStore();
        
        // The flag comes from the store, not from the constructor argument; only the exact string
        // "true" enables it.
        this.disableStatistics = ("true".equals(store.getDISABLE_STATISTICS()));

        // Integer.parseInt throws NumberFormatException if the stored value is null or not
        // numeric, so a bad setting fails at construction.
        this.batchSize = Integer.parseInt(store.getJBATCH_SIZE());
        this.commitCount = Integer.parseInt(store.getJCOMMIT_COUNT());
        this.lobThreshold = Integer.parseInt(store.getJLOB_THRESHOLD());
	}

	protected boolean runJLoad() throws TaskCreationException, TaskExecutionException, JStatusFileCreationException
	{
        //It is possible, because of a signal file of another task to cause this to block
        //The number of non-finished tasks is equal to the number of all tasks, minus the pending tasks minus the currently processed tasks
        //If this number is >0 and there are no new pending tasks, this will block forever

		//check for  tasks
		if (dispatcher.getMonitor().getActiveTasksCount() <= 0){
			//No package available, no call to execute has been made
			return false;
		}

        //Checks for new package
        migrationTask = dispatcher.getMonitor().getNextAvailableTask();    
        
        // Polls once a second until a task frees up or no active tasks remain; without the recheck
        // below this could wait forever.
        while (null == migrationTask){
            try
			{
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
				// An interrupt while waiting ends this worker with a TaskCreationException, before
				// any task has been assigned.
				throw new TaskCreationException("getNextAvailableTask was interrupted!");
			}
            
            if (dispatcher.getMonitor().getActiveTasksCount() <= 0){
    			return false;
    		} 
            
            migrationTask = dispatcher.getMonitor().getNextAvailableTask();            
        }

        CAT.infoT(LOC, "Starting task " + migrationTask.getPackageFile().getName());

     // invoke the appropriate JLoad function here	    
        JobExecutor executor = new JobExecutor(this.disableStatistics, null, this.batchSize, this.commitCount, this.lobThreshold);
        
        //mechanism to generate JobReader depending on ClassType
        JobReader jobReader = JCopyTaskFactory.getTask(migrationTask.getPackageFile().getPath(), migrationTask.getPackageDir().getPath(), false);
        // The log category is named after the package file, so each task logs separately.
        jobReader.changeCategory(migrationTask.getPackageFile().getName());
        
        executor.executeJob(jobReader, migrationTask.getPackageDir().toString(),
        		this.sid, this.dsn, this.ssprops, this.sskey);
        
        // Returning true means a task ran; false means there was nothing to run and no status must
        // be written.
        return true;
	}

	/**
	 * Called from the dispatcher when the task is to be executed. This method in turn calls execute().
	 */
	public void run()
	{
		try
		{
			// Any throwable that escapes execute() is reported to the dispatcher as unrecovered,
			// which stops the whole migration.
			execute();            
		}
		catch (Throwable e) {
	        // unexpected error - report it to the dispatcher as unrecovered
			if (null != dispatcher) {
				dispatcher.reportTaskCompletion(this, null, e);
			}
        }
	}
	
	/**
	 * This method updates the task status and writes the status file.
	 * @param newStatus
	 * @throws JStatusFileCreationException 
	 */
	private void updateStatus(TaskStatus newStatus) throws JStatusFileCreationException {
		try
		{
			migrationTask.updateStatus(newStatus, true);
		}
		catch (JStatusFileCreationException e)
		{
			CAT.fatalT(LOC, "Task '" + migrationTask.getPackageFile().getName() + " has failed. Error message: " + e.getMessage());
			LOC.traceThrowableT(Severity.FATAL, "Caught Throwable while updating task status", e);
			// Rethrown after logging, so a status file failure propagates to run() and stops the
			// migration.
			throw e;
        }
	}

	public void execute() throws JCopyException
	{
		try
		{
			if (runJLoad()) {
				CAT.infoT(LOC, "Task '" + migrationTask.getPackageFile().getName()
						+ " has completed");
				updateStatus(TaskStatus.COMPLETE);
			} else {				// No task to process				
				CAT.infoT(LOC, "No available tasks in the pool!");				
				// The shared placeholder task is reported instead of null, because a null
				// completedTask would not wake the dispatcher.
				migrationTask = dummyTask;
			}
		}
		catch (TaskException e)
		{
			// interrupted before a task was assigned: the worker ends with this error
			if (null == migrationTask) {
				throw new JCopyException (e);
			}
			updateStatus(TaskStatus.ABORTED);
			migrationTask.setStatusMessage(e.getMessage());

			// A failed metadata task is fatal for the whole run; other failures are logged and
			// reported as an ordinary completion.
			if (migrationTask.isMetadata()) {
				CAT.fatalT(LOC, (JCopyMode.EXPORT.equals(migrationTask.getMode()) ? "Exporting tables metadata" : "Creating tables")
						+ " in task "
						+ migrationTask.getPackageFile().getName()
						+ " has failed. Error message: " + e.getMessage());
				LOC.traceThrowableT(Severity.FATAL, "Caught Throwable while " + (JCopyMode.EXPORT.equals(migrationTask.getMode()) ? "exporting tables metadata" : "creating tables")
						+ " in task "
						+ migrationTask.getPackageFile().getName(), e);
				throw new JCopyException (e);
			}
			CAT.fatalT(LOC, "Task " + migrationTask.getPackageFile().getName()
					+ " has failed. Error message: " + e.getMessage());
			LOC.traceThrowableT(Severity.FATAL, "Caught Throwable while executing task " + migrationTask.getPackageFile().getName(), e);
		}

        // Called exactly once per JLoadTask on the normal path; this removes the task from the
        // dispatcher's list.
        dispatcher.reportTaskCompletion(this, migrationTask, null);
	}
}
