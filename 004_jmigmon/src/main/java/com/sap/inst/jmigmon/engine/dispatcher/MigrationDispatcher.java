package com.sap.inst.jmigmon.engine.dispatcher;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.jmigmon.configuration.Configuration;
import com.sap.inst.jmigmon.configuration.ConfigurationStore;
import com.sap.inst.jmigmon.configuration.IPropertyChangeListener;
import com.sap.inst.jmigmon.configuration.Option;
import com.sap.inst.jmigmon.configuration.PropertyChange;
import com.sap.inst.jmigmon.engine.MigrationEngine;
import com.sap.inst.jmigmon.engine.monitor.IStatusChangedListener;
import com.sap.inst.jmigmon.engine.monitor.MigrationMonitor;
import com.sap.inst.jmigmon.engine.monitor.MigrationTask;
import com.sap.inst.jmigmon.engine.monitor.TaskStatus;
import com.sap.inst.jmigmon.exception.JCopyException;
import com.sap.inst.jmigmon.exception.JStatusFileCreationException;
import com.sap.inst.jmigmon.exception.ReturnCode;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Takes care of dispatching tasks to be processed by JLoad threads. Integrates with the monitor and the executor service.
 * The logic of the dispatcher is best viewed at {link startDispatcherJob}
 * 
 *
 */
public class MigrationDispatcher implements IPropertyChangeListener, IStatusChangedListener
{
	private MigrationEngine engine = null;
	private MigrationMonitor monitor = null;
	private ConfigurationStore configurationStore = null;
	private IThreadExecutor executor = null;

	//SSFS parameters
    private String sid, dsn, sskey, ssprops;
	
	protected int jobNumber = 0;
    // disable statistics update in JLoad
    private boolean disableStatistics;
	
	/**
	 * One entry per queued JLoadTask; the migration is complete when this list is empty.
	 */
	private List<JLoadTask> executors = null;
	
	private static Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;
	private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;
	
	Throwable unrecoveredException = null;
	/**
	 * Single slot shared between reporting workers and the waiting dispatcher thread; a non-null
	 * value means a completion has not been consumed yet.
	 */
	MigrationTask completedTask = null;

	/**
	 * Creates a new dispatcher connected to the given monitor and thread executor	
	 */
	public MigrationDispatcher(MigrationMonitor monitor, IThreadExecutor executor)
	{
		this.monitor = monitor;
		this.executor = executor;

		// workers are added by the dispatcher and the monitor's threads and removed by the workers
		executors = Collections.synchronizedList(new LinkedList<JLoadTask>());

        //load configuration from store
        init();
	}

    /**
     * Loads and parses all relevant configuration data, sets up the configuration to listen for changes to the settings
     * that are relevant for the dispatcher (the job number)
     */
    protected void init()
    {
        //load config from ConfigurationStore
        engine = MigrationEngine.getInstance();
        configurationStore = engine.getConfigurationStore();

        sid = configurationStore.getSID();
        dsn = configurationStore.getDSN();
        ssprops = configurationStore.getSSPROPS();
        sskey = configurationStore.getSSKEY();

        //Job Number
        jobNumber = Integer.parseInt(configurationStore.getJOB_NUMBER());
        // Sets how many JLoadTasks may run at once; the number of queued JLoadTasks is set
        // separately in startDispatcherJob().
        executor.setCorePoolSize(jobNumber);
        
        Configuration configuration = engine.getConfiguration();
        if (null != configuration)
        {
	        //register dispatcher for exceptions on the configuration
	        configuration.registerForExceptions(this);
	        
	        //register to listen for changes on the jobNumber option
	        configuration.registerForChanges(this, Option.JOB_NUMBER.getName());
        }
    }

	public MigrationMonitor getMonitor(){
		return this.monitor;
	}
	
	public ConfigurationStore getConfigurationStore() {
		return this.configurationStore;
	}

    /**
     * Applies the current job number to the executor again
     */
    public void revertJobNumber()
    {
        executor.setCorePoolSize(jobNumber);
    }

	/**
	 * {@inheritDoc}
	 * @see com.sap.inst.jmigmon.configuration.IPropertyChangeListener#propertyChanged(com.sap.inst.jmigmon.configuration.PropertyChange, com.sap.inst.jmigmon.exception.JCopyException)
	 */
	public void propertyChanged(PropertyChange change, JCopyException exception)
	{
	    //The only option the dispatcher can be registered to listen for change is the number of threads
	    if (null != exception) {
	    	// A configuration error is handed to the dispatcher thread, which rethrows it from
	    	// isMigrationCompleted().
	    	synchronized (this) {
	    		unrecoveredException = exception;
	    		this.notifyAll();
	    	}
	    	return;	    	
	    }

	    // Thread executor doesn't support taskCount>runningCount, but it could be emulated
	    // by calling remove(Runnable) if taskCount>runningCount
	    jobNumber = new Integer(change.newValue);

	    // Only 0 and positive values take effect; a negative value changes jobNumber but leaves
	    // the executor as it was.
	    if (0 == jobNumber){
	        executor.pause();
	    }
	    else if (jobNumber > 0){
	        executor.resume();
            executor.setCorePoolSize(jobNumber);
	    }
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.sap.inst.jmigmon.engine.monitor.IStatusChangedListener#statusChanged(com.sap.inst.jmigmon.engine.monitor.TaskStatus,
	 *      com.sap.inst.jmigmon.engine.monitor.MigrationTask)
	 */
	public void statusChanged(TaskStatus newStatus, MigrationTask task)
	{
		// comes from monitor or package executor
		if (TaskStatus.ABORTED.equals(newStatus) || TaskStatus.COMPLETE.equals(newStatus)) {
			// marks the task as processed and releases or drops its dependents
			try {
				task.updateStatus(newStatus, true);
			} catch (JStatusFileCreationException e) {
				CAT.infoT(LOC, "Recreation of the task states file throws an exception: " + e.getMessage());
			}

			CAT.infoT(LOC, "The user " + (TaskStatus.ABORTED.equals(newStatus) ? "cancels" : "sets to 'done'")
							+ " the pending '" + task.getPackageFile().getName()
							+ "' task.");
		} else if(TaskStatus.PENDING.equals(newStatus)) {
			// the status is changed by user to restart the task by adding it into execution queue
			if (TaskStatus.SIGNAL_WAITING.equals(task.getStatus())) {
				// note SIGNAL_WAITING is also one of active status
				task.setStatus(TaskStatus.PENDING);
				CAT.infoT(LOC, "The task '" + task.getPackageFile() + "' is added into the execution queue because its signal file is detected.");
			} else {
				task.setStatus(newStatus);
				// A failed or canceled task goes back into the monitor's active queue to be picked
				// up again.
				monitor.revertTask(task);
				// every JLoadTask runs one task, so the restarted task needs one of its own
				addDummyTask();

				CAT.infoT(LOC, "The user restarts a failed/canceled '" + task.getPackageFile().getName()
										+ "' task by adding it again into the execution queue.");
			}
		}
	}

	/**
	 * Logs the final status of a finished task and the state of all tasks
	 */
	private synchronized void handleTaskCompletion(MigrationTask task)
	{
		if (TaskStatus.ABORTED.equals(task.getStatus()) || TaskStatus.COMPLETE.equals(task.getStatus())) {
			CAT.infoT(LOC, "Task " + task.getPackageFile().getName() + " finished with status " + task.getStatus());
		}
		monitor.logTasksState();
	}
	
	protected void addDummyTask(){
		JLoadTask packageExecutor = new JLoadTask(this, this.sid, this.dsn, this.ssprops, this.sskey, 
        		disableStatistics);
		
        executors.add(packageExecutor);
        executor.execute(packageExecutor);
	}
	
	// will remove one thread from idle queue
	protected boolean removeDummyTask(){
		if (executor.getTaskCount() - executor.getActiveCount() > 0) { // the case when the idle queue is not empty
			executor.remove(executors.get(executors.size()-1));
			return true;
		}

		return false;
	}

	/**
	 * Starts dispatching jobs to the executor service. Will block until all jobs are processed
	 * 
	 * If new files arrive while all jobs are executing, the dispatcher will keep processing them
	 * 
	 */
	public ReturnCode startDispatcherJob() throws Throwable
	{
		// The loop condition is re-read on each pass; each JLoadTask processes at most one
		// migration task before it ends.
		for (int i=0; i<monitor.getActiveTasksCount(); i++) {	
			addDummyTask();
		}

		// nothing to wait for when no task is left to run
		boolean isCompleted = executors.isEmpty();
		
		//register class for task status changes, so we get all the events
        monitor.registerForStatusChanges(this);
		
        CAT.infoT(LOC, "Processing tasks");
        
        // With a job number of 0 the executor stays paused until the option is changed.
        if (jobNumber > 0){
	        executor.resume();
        }
        
        ReturnCode code = ReturnCode.OK;

		try
        {
        	while(!isCompleted){
        		isCompleted = isMigrationCompleted();
        	}
        }
        catch (Throwable t){
        	monitor.dumpQueue();
        	t.printStackTrace();
        	return ReturnCode.DISPATCHER_FINISH_WITH_ERRORS;
        } 
		finally
        {
        	// The executor is shut down on both the normal and the error path; the summary is only
        	// built after a normal finish.
        	executor.shutdown();
        }
        
        code = monitor.getSummary();
        
        return code;
	}

	/**
	 * Returns true if all jobs are done and false if there are more jobs waiting
	 * 
	 * @throws Throwable 
	 */
	private synchronized boolean isMigrationCompleted() throws Throwable{
		// An interrupt is ignored and the condition is checked again, so only a completion or an
		// error ends the wait.
		while(null == completedTask && null == unrecoveredException){
			try
			{
				this.wait();
			} catch (InterruptedException e)
			{
				// nothing to do
			}
		}

		if (null != unrecoveredException) {
			// The exception stays set, so any later call would throw it again.
			throw unrecoveredException;
		}
		
		// free the slot for the next reported task completion
		completedTask = null;

		// Wakes workers blocked in reportTaskCompletion() waiting for the slot to become free.
		this.notifyAll();
		
		// get the status of the executor, if the number of remaining executors if 0
		// then the migration is complete
		return 0 == executors.size(); 
	}

	/**
	 * Called by JLoadTasks when they execute completion and there is
	 * unrecovered exception is set or task is complete.
	 * 
	 * 
	 * @param task
	 * @param exception
	 */
	public synchronized void reportTaskCompletion(JLoadTask jtask, MigrationTask task, Throwable exception){
		// Errors skip the slot handshake so that they are never blocked behind a pending
		// completion.
		if (null != exception) {
	    	unrecoveredException = exception;
	    	this.notifyAll();
	    	return;	    	
	    }

		// Only one completion is handed over at a time; further workers wait until the dispatcher
		// has consumed the slot.
		while (null != completedTask) {
			try
			{
				this.wait();
			} catch (InterruptedException e)
			{
				// nothing to do
			}
		}
		
		completedTask = task;
		executors.remove(jtask);
		handleTaskCompletion(task);
		this.notifyAll();
	}
	
}
