package com.sap.inst.jmigmon.engine.monitor;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.common.exception.TaskException;
import com.sap.inst.jmigmon.JCopyMode;
import com.sap.inst.jmigmon.configuration.ConfigurationStore;
import com.sap.inst.jmigmon.configuration.Option;
import com.sap.inst.jmigmon.engine.MigrationEngine;
import com.sap.inst.jmigmon.exception.JConfigProcessingException;
import com.sap.inst.jmigmon.exception.JCopyException;
import com.sap.inst.jmigmon.exception.JStatusFileCreationException;
import com.sap.inst.jmigmon.exception.JStatusFileLoadException;
import com.sap.inst.jmigmon.exception.JStatusFileProcessingException;
import com.sap.inst.jmigmon.exception.ReturnCode;
import com.sap.inst.lib.util.TextUtils;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The class {@code MigrationMonitor} is responsible for collecting package information. The
 * {@code MigrationMonitor} have to collect information about packages used for export and import.
 * It must check existing tasks and compute their dependencies.
 */
public class MigrationMonitor
{

	private static final String						STATES_FILE			= "jmigmon.states";

	private static Location							LOC				= LoggingConstants.JCOPY_TOOLS_LOCATION;

	private static Category							CAT				= LoggingConstants.JCOPY_TOOLS_CATEGORY;

	private int								dumpCount			= 0;

	MigrationEngine									engine				= null;

	/**
	 * The copy mode for the jCopy tool - Export or Import
	 */
	protected JCopyMode								mode				= null;

	/**
	 * List that contains all migration tasks that have to be executed
	 */
	protected LinkedList<MigrationTask>				taskList			= null;

	/**
	 * Used to pinpoint which are the unprocessed tasks - all the tasks inside 'taskList' that are
	 * with index smaller or equal to this one are unprocessed and only they are then verified if
	 * whether the tasks can be executed. When a task is completed, it is placed into the end of the
	 * list, 'lastUnprocessedIndex' is decreased and so the task is no more processed in further
	 * intervals.
	 */
	protected int									lastUnprocessedIndex	= -1;

	/**
	 * contains list of package directories
	 */
	protected List<String>							dirList;

	/**
	 * The number of the jobs
	 */
	protected int									jobNumber			= Integer.parseInt(Option.JOB_NUMBER.getDefault());

	/**
	 * The timeout to run monitoring of the jobs
	 */
	protected int									monitorTimeout		= Integer.parseInt(Option.MONITOR_TIMEOUT.getDefault());

	/**
	 * Whether the network export mode is enabled
	 */
	protected boolean								networkMode			= Boolean.parseBoolean(Option.NETWORK_MODE.getDefault());

	protected String								networkExchangeDir	= Option.NETWORK_EXCHANGE_DIR.getDefault();

	protected String								importExchangeDir	= Option.IMPORT_EXCHANGE_DIR.getDefault();

	private int										timeInterval		= 5000;			// 5s

	private Timer									timer				= null;

	private Timer									signalFilesTimer	= null;

	private TimerTask								taskStatusMonitor	= null;

	private IStatusChangedListener					listener			= null;

	private SignalFilesMonitor							signalFilesMonitor	= null;

	/**
	 * Class contructor
	 */
	public MigrationMonitor()
	{
		// A daemon timer thread, so it does not keep the JVM alive.
		timer = new Timer(true);

		init();
	}

	/**
	 * Initialize the 'MigrationMonitor'. It must load some of the options from instance of
	 * 'ConfigurationStore' class.
	 * 
	 */

	protected void init()
	{
		this.engine = MigrationEngine.getInstance();

		ConfigurationStore store = this.engine.getConfigurationStore();
		this.mode = this.engine.mode;
		String dirListStr = store.getDIRS();
		String[] PathsArr = TextUtils.getPaths(dirListStr);
		this.dirList = Arrays.asList(PathsArr);
		this.setJobNumber(Integer.parseInt(store.getJOB_NUMBER()));
		this.setMonitorTimeout(Integer.parseInt(store.getMONITOR_TIMEOUT()));
		// Accepts "true" in any letter case. Every other value turns network export off.
		this.networkMode = "true".equals(store.getNETWORK_MODE().toLowerCase(Locale.ENGLISH));
		this.networkExchangeDir = store.getNETWORK_EXCHANGE_DIR();
		this.importExchangeDir = store.getEXCHANGE_DIR();
		if (isNetworkImportMode())
		{
			signalFilesMonitor = new SignalFilesMonitor( importExchangeDir);
			CAT.infoT(LOC, "MigrationMonitor: IMPORT EXCHANGE DIR='"	+ importExchangeDir + "'");
		}
	}

	boolean isNetworkExportMode()
	{
		return this.networkMode;
	}
	
	boolean isNetworkImportMode()
	{
		return !"".equals(importExchangeDir);
	}

	String getNetworkExchangeDir()
	{
		return networkExchangeDir;
	}

	/**
	 * Sets the number of jobs that have to be executed
	 * 
	 * @param value
	 *            The jobs number
	 */
	public void setJobNumber(int value)
	{
		jobNumber = value;
	}

	/**
	 * Sets the timeout of the monitor service
	 * 
	 * @param value
	 *            The timeout
	 */
	public void setMonitorTimeout(int value)
	{
		monitorTimeout = value;
	}

	/**
	 * Gets the job number
	 * 
	 * @return job number
	 */
	protected int getJobNumber()
	{
		return jobNumber;
	}

	/**
	 * Gets the monitor service timeout
	 * 
	 * @return monitor service timeout
	 */
	protected int getMonitorTimout()
	{
		return monitorTimeout;
	}

	/**
	 * Gets the name of the file used to save tasks status '<copy_mode>.jmigmon.states'.
	 * 
	 * @return The name of the file used to save task status
	 */
	protected String getStatusFileName()
	{
		// The path is relative, so the file lives in the working directory, e.g. '<mode
		// name>.jmigmon.states'.
		return this.mode.getName() + "." + STATES_FILE;
	}

	/**
	 * Synchronizes the task statuses with the statuses saved in status file. If the file does not
	 * exist it is created with the current statuses.
	 * 
	 * @throws JStatusFileLoadException
	 * @throws JStatusFileCreationException
	 * @throws JStatusFileProcessingException
	 */
	protected synchronized void loadStates( boolean onStartup) throws JStatusFileLoadException, JStatusFileCreationException, JStatusFileProcessingException
	{
		Properties states = null;
		File statesFile = new File( this.getStatusFileName());
		// A missing file is written from the current statuses instead of being read.
		if (!statesFile.exists())
		{
			this.saveStates();
			CAT.infoT(LOC, "The status file does not exist. Created.");
		}
		else
		{
			states = new Properties();
		
			try
			{
				InputStream in = new FileInputStream( this.getStatusFileName());
				states.load(in);
				in.close();
			}
			catch (IOException e)
			{
				throw new JStatusFileLoadException( "Fail to load '" + this.getStatusFileName() + "' file!", e);
			}
			List<TaskStatus> changedStatus = new LinkedList<TaskStatus>();
			List<MigrationTask> changedTask = new LinkedList<MigrationTask>();
			for (MigrationTask task : this.taskList)
			{
				// A package missing from the file counts as external form "0". An unknown form
				// aborts the whole load.
				String externalForm = states.getProperty( task.getPackageFile().getName());
				if (null == externalForm)
				{
					externalForm = TaskStatus.PS_NOT_STARTED;
				}
				TaskStatus status = null;
				try
				{
					status = TaskStatus.getStatusByExternalForm(externalForm);
				}
				catch (TaskException e)
				{
					throw new JStatusFileProcessingException(e);
				}
				// Waiting tasks are saved as PENDING, so reading that value back would replace the
				// waiting state. They are skipped here.
				if ( TaskStatus.SIGNAL_WAITING.equals(task.getStatus())) continue;
				// At startup statuses are taken over directly. Later reloads only report changes
				// to the listener and never set statuses here.
				if ( onStartup)
				{
					task.setStatus(status);
					continue;
				}
				if ( null!=listener)
				{
					TaskStatus oldStatus = task.getStatus();
					// Changes away from COMPLETE or RUNNING are ignored, so a file edit cannot
					// restart a finished or running task.
					if (status.equals(oldStatus) || TaskStatus.COMPLETE.equals(oldStatus) || TaskStatus.RUNNING.equals( oldStatus) ) continue;
					changedStatus.add(status);
					changedTask.add(task);
				}
			}
			// Listeners are called only after every entry has been parsed, so a bad entry throws
			// before any notification. The calls run while this monitor's lock is held.
			for (int inx = 0; inx < changedStatus.size(); inx++)
			{
				this.listener.statusChanged( changedStatus.get( inx), changedTask.get( inx));
			}
		}
	}

	/**
	 * Allows to register listener to 'timer' to monitor status file change. An instance of
	 * TaskStatusMonitor class is created and scheduled on the timer.
	 * 
	 * @param listener
	 * @throws JStatusFileCreationException
	 * @throws JStatusFileLoadException
	 */
	public void registerForStatusChanges( IStatusChangedListener listener) throws JStatusFileCreationException, JStatusFileLoadException
	{
		// A null listener keeps the one registered before.
		if ( null!=listener) this.listener = listener;
		if (null == this.taskStatusMonitor)
		{
			try
			{
				// The constructor needs an existing status file. If the file is gone it is
				// rewritten from the current statuses and one more attempt is made.
				this.taskStatusMonitor = new TaskStatusMonitor();
			}
			catch (FileNotFoundException e)
			{
				this.saveStates();
				CAT.infoT(LOC, "The status file was removed by the user. Recreated.");
				
				try
				{
					this.taskStatusMonitor = new TaskStatusMonitor();
				}
				catch (FileNotFoundException e1)
				{
					throw new JStatusFileLoadException( "The status file can not be created");
				}
			}
		}
		// java.util.Timer rejects a TimerTask that was already scheduled or cancelled, so this
		// works once per monitor. A second call, or a call after unregisterForStatusChanges,
		// throws IllegalStateException.
		this.timer.schedule(this.taskStatusMonitor, this.timeInterval, this.timeInterval); // repeat in 5sec
	}

	/**
	 * Disables listener
	 * 
	 */
	public void unregisterForStatusChanges()
	{
		if ( null!=listener ) listener = null;
		// Cancelling stops further runs, but the cancelled task stays in the field.
		if (null != this.taskStatusMonitor) this.taskStatusMonitor.cancel();
	}

	/**
	 * Gets the next task that has to be executed. Gets the first posible candidate by checking the
	 * task status and its dependencies.
	 * 
	 * @return The next task to be executed or null if no any
	 * @throws JStatusFileCreationException
	 */
	public synchronized MigrationTask getNextAvailableTask() throws JStatusFileCreationException
	{
		MigrationTask task;
		// Scans only the unprocessed block from the front, so after sorting, larger packages are
		// handed out first. The check and the switch to RUNNING happen under this monitor's lock.
		for (int inx = 0; inx <= lastUnprocessedIndex; inx++)
		{
			task = this.taskList.get(inx);
			if (task.isAvailable())
			{
				task.updateStatus( TaskStatus.RUNNING, true);
				return task;
			}
		}
		return null;
	}

	/**
	 * Saves the states of all tasks if {@code rewrite} is set.
	 * 
	 * @param task
	 *            The task to be updated
	 * @throws JStatusFileCreationException
	 */
	public synchronized void updateStatus( MigrationTask task, boolean rewrite ) throws JStatusFileCreationException
	{
		if (rewrite) this.saveStates();
	}

	/**
	 * Removes the task from its current position and places it on the last position in the queue.
	 * By that way the task which should not be checked if it can be executed is not further
	 * processed.
	 * 
	 * @param task
	 *            The task to be marked
	 */
	public synchronized void markAsProcessedTask(MigrationTask task)
	{
		// Only a task inside the unprocessed block is moved, so a second call for the same task
		// changes nothing.
		if (this.taskList.indexOf(task) <= this.lastUnprocessedIndex)
		{
			this.taskList.remove(task);
			this.taskList.addLast(task);
			this.lastUnprocessedIndex--;
		}

	}

	/**
	 * Removes the task from its current position and places it on the last unprocessed position
	 * 
	 * @param task
	 *            The task to be marked
	 */
	public synchronized void revertTask(MigrationTask task)
	{
		// The task lies past the unprocessed block, so removing it leaves the block's indices
		// unchanged. The index is then raised and the task inserted there as the new last
		// unprocessed entry. Example: index 4 with the task at 8 gives index 5 with the task at 5.
		if (this.taskList.indexOf(task) > this.lastUnprocessedIndex)
		{
			this.taskList.remove(task);
			this.lastUnprocessedIndex++;
			this.taskList.add(this.lastUnprocessedIndex, task);
		}
	}

	/**
	 * Returns a summary of the job execution after the copy job has been finished.
	 * ReturnCode.DISPATCHER_FINISH_WITH_ERRORS - there are failed packages (jobs with status
	 * ABORTED). ReturnCode.DISPATCHER_BLOCKED_JOBS - there are pending packages (can not start
	 * because dependencies are not completed). ReturnCode.OK - all packages have been successfully
	 * finished.
	 * 
	 * @return A {@code ReturnCode} enumeration value with summary information
	 */
	public ReturnCode getSummary()
	{
		// Aborted tasks are counted only in the processed part of the queue and pending ones only
		// in the unprocessed part. Aborts take precedence over blocked tasks.
		if (this.getAbortedTasksCount() > 0)
		{
			this.dumpQueue();
			return ReturnCode.DISPATCHER_FINISH_WITH_ERRORS;
		}
		else if (this.getPendingTasksCount() > 0)
		{
			CAT.infoT(LOC, "It seems that a circular dependency occured!");
			this.dumpQueue();
			return ReturnCode.DISPATCHER_BLOCKED_JOBS;
		}
		else
		{
			CAT.infoT(LOC, "Execution completed successfully");
			return ReturnCode.OK;
		}
	}

	public boolean hasExclusiveTasks()
	{
		// Looks only at the head of the queue. An empty queue throws IndexOutOfBoundsException.
		return TaskStatus.PENDING.equals(this.taskList.get(0).getStatus()) && this.taskList.get(0).isExclusive();
	}

	public int getActiveTasksCount()
	{
		// Size of the unprocessed block.
		return lastUnprocessedIndex + 1;
	}

	/**
	 * Counts the unprocessed tasks that are available for execution.
	 * 
	 * @return The number of available tasks
	 * @throws JStatusFileCreationException
	 */
	public synchronized int getAvailableTaskCount() throws JStatusFileCreationException
	{
		MigrationTask task;
		int count = 0;
		for (int inx = 0; inx <= lastUnprocessedIndex; inx++)
		{
			task = this.taskList.get(inx);
			if (task.isAvailable())
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * Saves the statuses of all tasks (SAP packages) in status file.
	 * 
	 * @throws JStatusFileCreationException
	 */
	public synchronized void saveStates() throws JStatusFileCreationException
	{
		try
		{
			File file = new File( this.getStatusFileName());
			BufferedWriter writer = new BufferedWriter( new FileWriter( file));

			// Metadata tasks are written first, then all others. SIGNAL_WAITING is stored as
			// PENDING, so the waiting state is never persisted.
			for (MigrationTask task : this.taskList)
			{
				if ( !task.isMetadata()) continue;
				if ( TaskStatus.SIGNAL_WAITING.equals( task.getStatus()))
					writer.write( task.getPackageFile().getName() + "=" + TaskStatus.PENDING.getExternalForm());
				else
					writer.write( task.getPackageFile().getName() + "=" + task.getStatus().getExternalForm());
				writer.newLine();
			}
			for (MigrationTask task : this.taskList)
			{
				if ( task.isMetadata()) continue;
				if ( TaskStatus.SIGNAL_WAITING.equals( task.getStatus()))
					writer.write( task.getPackageFile().getName() + "=" + TaskStatus.PENDING.getExternalForm());
				else
					writer.write( task.getPackageFile().getName() + "=" + task.getStatus().getExternalForm());
				writer.newLine();
			}
			writer.close();
		}
		catch (IOException e)
		{
			throw new JStatusFileCreationException( "The status file can not be created");
		}
	}

	private void sortJobs(List list)
	{
		CAT.infoT(LOC, "Sorting packages");
		Comparator<MigrationTask> comparator = new Comparator<MigrationTask>()
		{
			public int compare( MigrationTask o1, MigrationTask o2)
			{
				// Larger expected size first.
				return Long.compare(o2.getExpectedSize(), o1.getExpectedSize());
			}
		};
		Collections.sort(list, comparator);
	}

	private PackageSizeLoader loadPackageSizes() throws Exception
	{
		// Sizes come only from the first package directory.
		String dirName = this.dirList.get(0);
		String fileName = dirName + File.separator + "sizes.xml";
		
		if ( isNetworkImportMode())
		{
			CAT.infoT(LOC, "Waiting for " + fileName);
			
			File sizesFile = new File( fileName);
			// In network import mode this blocks until sizes.xml appears, polling once a second
			// with no time limit.
			while ( !sizesFile.exists())
			{
				Thread.sleep( 1000);
			}
		}
		
		CAT.infoT(LOC, "Loading sizes from " + fileName);
		return new PackageSizeLoader( fileName);
	}

	/**
	 * Initiate the 'MainMonitor'. The job of the 'MainMonitor' is to collect information about all
	 * packages used for exort and import. Must check what jobs are already running and what jobs
	 * depends on them. In the final state it is found currently running jobs and its dependencies.
	 */
	public ReturnCode startMonitorJob()
	{
		// load the package sizes

		CAT.infoT(LOC, "Loading sizes");
		PackageSizeLoader packageSizes = null;
		try
		{
			// Sizes are loaded before collecting packages because each task receives its size when
			// it is created.
			packageSizes = this.loadPackageSizes();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			CAT.infoT(LOC, "Loading 'sizes.xml' throws an exception: " + e.getMessage());
			return ReturnCode.MONITOR_LOAD_SIZES_FAILED;
		}

		CAT.infoT(LOC, "Collecting packages");

		try
		{
			this.taskList = this.collectPackages( this.dirList, this.mode, packageSizes);
		}
		catch (JCopyException e)
		{
			e.printStackTrace();
			CAT.infoT(LOC, "Collecting packages throws an exception: " + e.getMessage());
			return ReturnCode.MONITOR_PARSE_PACKAGES_FAILED;
		}

		CAT.infoT(LOC, "Found " + this.taskList.size() + " tasks");
		// Sorting precedes reorderTasks, which in turn needs the statuses read by loadStates.
		this.sortJobs( this.taskList);

		try
		{
			this.loadStates( true);
		}
		catch (JCopyException e)
		{
			e.printStackTrace();
			CAT.infoT(LOC, "Loading task states throws an exception: " + e.getMessage());
			return ReturnCode.MONITOR_LOAD_STATES_FAILED;
		}

		this.reorderTasks();
		
		if ( isNetworkImportMode()  && null!=this.signalFilesMonitor )
		{
			// loadDumpMap needs taskList, which exists only once collectPackages has run.
			this.signalFilesMonitor.loadDumpMap();
			this.signalFilesTimer = new Timer( true);
			this.signalFilesTimer.schedule(this.signalFilesMonitor, this.timeInterval, this.timeInterval);	// check every 5sec new dumps
		}


		return ReturnCode.OK;
	}

	/**
	 * Reorders the tasks in the queue by calling few methods:
	 * 
	 * <pre>
	 * this.preparePendingForNetworkMode(); // network import mode only
	 * this.setDependency();
	 * this.setDependencyByExclusiveTasksToAll();
	 * this.moveNonCompletedOnBeginning();
	 * this.moveCompletedOnTheEnd();
	 * </pre>
	 */
	protected void reorderTasks()
	{
		// Runs before the dependency steps. Those test only for COMPLETE, so turning PENDING into
		// SIGNAL_WAITING changes no dependency count.
		if ( this.isNetworkImportMode()) this.preparePendingForNetworkMode();
		this.setDependency();
		this.setDependencyByExclusiveTasksToAll();
		// Re-run tasks end up ahead of the exclusive tasks that were just moved to the front.
		this.moveNonCompletedOnBeginning();
		// Must follow collectPackages with nothing in between that changes lastUnprocessedIndex.
		// It lowers the index from size - 1 by one per completed task, e.g. 10 tasks with 3
		// complete leave index 6.
		this.moveCompletedOnTheEnd();
	}

	/**
	 * Compute all tasks dependencies.
	 */
	protected void setDependency()
	{
		// Groups tasks by group key. A post-process task goes to the head of its group's list and
		// all others to the tail, so the head tells whether the group has a post-process task.
		Hashtable<String, LinkedList<MigrationTask>> dependency = new Hashtable<String, LinkedList<MigrationTask>>();
		ListIterator<MigrationTask> iterator = this.taskList.listIterator();
		while (iterator.hasNext())
		{
			MigrationTask task = iterator.next();
			if (dependency.containsKey( task.getGroupKey()))
			{
				if ( task.isPostProcess())
				{
					dependency.get( task.getGroupKey()).addFirst( task);
				}
				else
				{
					dependency.get( task.getGroupKey()).addLast( task);
				}
			}
			else
			{
				LinkedList<MigrationTask> list = new LinkedList<MigrationTask>();
				list.add( task);
				dependency.put( task.getGroupKey(), list);
			}
		}

		// Hashtable iteration order is unspecified, so groups are relocated in no fixed order.
		Iterator<LinkedList<MigrationTask>> it = dependency.values().iterator();
		while (it.hasNext())
		{
			LinkedList<MigrationTask> list = it.next();
			iterator = list.listIterator();

			MigrationTask postprocess = iterator.next();
			// Groups without a post-process task get no dependencies.
			if ( !postprocess.isPostProcess()) continue;

			while (iterator.hasNext())
			{
				MigrationTask task = iterator.next();
				task.dependentTasks.add( postprocess);

				// The post-process task counts one dependency per member not yet complete. Once
				// the post-process task itself is complete, nothing is counted.
				if ( !TaskStatus.COMPLETE.equals( task.getStatus()) && !TaskStatus.COMPLETE.equals( postprocess.getStatus()))
				{
					postprocess.incrementDependency();
				}
			}
			MigrationTask theLastSplitPart = list.getLast();

			// The post-process task is placed in the queue right after the last part of its group.

			this.taskList.remove( postprocess);
			// For a group holding only the post-process task, the last part is that task itself.
			// After its removal indexOf gives -1, so it lands at index 0.
			this.taskList.add( this.taskList.indexOf( theLastSplitPart) + 1, postprocess);
		}
	}

	/**
	 * Moves all running and aborted tasks in the beginning of the queue and resets them to pending.
	 */
	protected void moveNonCompletedOnBeginning()
	{
		List<MigrationTask> running = new LinkedList<MigrationTask>();
		ListIterator<MigrationTask> iterator = this.taskList.listIterator( this.taskList.size());
		// Walking backward and then pushing each collected task to the front keeps their relative
		// order: A(running) B C(aborted) becomes A C B. RUNNING and ABORTED states left from an
		// earlier run are reset to PENDING so the tasks execute again.
		while (iterator.hasPrevious())
		{
			MigrationTask task = iterator.previous();
			if ( TaskStatus.RUNNING.equals( task.getStatus()) || TaskStatus.ABORTED.equals( task.getStatus()))
			{
				iterator.remove();
				running.add( task);
			}
		}

		for (MigrationTask task : running)
		{
			task.setStatus( TaskStatus.PENDING);
			this.taskList.addFirst( task);
		}
	}

	/**
	 * Moves all completed tasks on the end of the queue.
	 */
	protected void moveCompletedOnTheEnd()
	{
		List<MigrationTask> finished = new LinkedList<MigrationTask>();
		ListIterator<MigrationTask> iterator = this.taskList.listIterator( this.taskList.size());
		// Walking backward collects completed tasks in reverse, so they are appended in reverse of
		// their queue order.
		while (iterator.hasPrevious())
		{
			MigrationTask task = iterator.previous();
			if ( TaskStatus.COMPLETE.equals( task.getStatus()))
			{
				iterator.remove();
				finished.add( task);
				this.lastUnprocessedIndex--;
			}
		}
		this.taskList.addAll( finished);
	}

	/**
	 * Surrounds all metadata tasks with dependencies. Exclusive tasks must be placed in the first
	 * positions on the queue and begin alone if are still pending.
	 */
	protected void setDependencyByExclusiveTasksToAll()
	{
		// metadata must be exported / imported exclusive
		// metadata tasks must be removed from their current position
		// and placed in the beginning of the queue
		List<MigrationTask> exclusiveTasks = this.getExclusiveTasks();
		// Each exclusive task is pushed to the front in turn, so they end up in reverse order of
		// getExclusiveTasks. Every task that is neither metadata nor post-process depends on each
		// of them, but counts the dependency only while that exclusive task is not complete.
		for (MigrationTask exclusiveTask : exclusiveTasks)
		{
			this.taskList.remove( exclusiveTask);
			this.taskList.addFirst( exclusiveTask);

			for (MigrationTask task : this.taskList)
			{
				if ( task.isMetadata() || task.isPostProcess()) continue;
				exclusiveTask.dependentTasks.add( task);
				if ( !TaskStatus.COMPLETE.equals( exclusiveTask.getStatus())) task.incrementDependency();
			}
		}
	}

	// pending tasks wait for their signal files in network import mode
	protected void preparePendingForNetworkMode()
	{
		ListIterator<MigrationTask> iterator = this.taskList.listIterator( this.taskList.size());
		while (iterator.hasPrevious())
		{
			MigrationTask task = iterator.previous();
			if ( TaskStatus.PENDING.equals( task.getStatus())) task.setStatus( TaskStatus.SIGNAL_WAITING);
		}
	}

	/**
	 * Returns the count of all tasks in the queue.
	 * 
	 * @return All tasks count
	 */
	public int getAllTasksCount()
	{
		return this.taskList.size();
	}

	protected int getProcessedTasksCountByStatus( TaskStatus status)
	{
		int count = 0;
		if (this.lastUnprocessedIndex + 1 < this.taskList.size())
		{
			for (int inx = this.lastUnprocessedIndex + 1; inx < this.taskList.size(); inx++)
			{
				MigrationTask task = this.taskList.get( inx);
				if (status.equals( task.getStatus())) count++;
			}
		}
		return count;
	}

	protected int getUnprocessedTasksCountByStatus( TaskStatus status)
	{
		int count = 0;
		if (this.lastUnprocessedIndex > -1)
		{
			for (int inx = 0; inx <= this.lastUnprocessedIndex; inx++)
			{
				MigrationTask task = this.taskList.get( inx);
				if (status.equals( task.getStatus())) count++;
			}
		}
		return count;
	}

	public int getWaitingTasksCount()
	{
		return getUnprocessedTasksCountByStatus( TaskStatus.SIGNAL_WAITING);
	}

	public int getPendingTasksCount()
	{
		return getUnprocessedTasksCountByStatus( TaskStatus.PENDING);
	}

	public int getAbortedTasksCount()
	{
		return getProcessedTasksCountByStatus( TaskStatus.ABORTED);
	}

	public synchronized int getRunningTasksCount()
	{
		return getProcessedTasksCountByStatus( TaskStatus.RUNNING);
	}

	/**
	 * Logs the current task queue for debugging purposes.
	 */
	public void dumpQueue()
	{
		CAT.infoT(LOC, "\nDumpNo[" + this.dumpCount++ + "]<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		// Logs the caller's stack so the dump shows what triggered it.
		StackTraceElement[] elements = new Throwable().getStackTrace();
		for (int i=0; i<elements.length; i++)
		{
			CAT.infoT(LOC, elements[i].toString());
		}
		
		char[] fill = new char[50];
		Arrays.fill( fill, ' ');
		String space = new String( fill);

		for (MigrationTask task : this.taskList)
		{
			// Pads to 50 characters. Names of 50 characters or more are cut and lose the colon.
			String output = (task.getPackageFile().getName() + ":" + space).substring( 0, 50);
			output += task.getStatus().getExternalForm() + " ";
			output += "[" + task.getStatus().getName().toUpperCase(Locale.ENGLISH) + "]";
			output += (task.isDependent()) ? " : dependency: " + task.getDependOnCount() : "";
			CAT.infoT(LOC, output);
			
			// Marks where the unprocessed block ends. With index -1 no marker appears.
			if (this.taskList.indexOf( task) == this.lastUnprocessedIndex)
			{
				CAT.infoT(LOC, "\nLastIndex[" + this.lastUnprocessedIndex
						+ "]--------------------------------------------------------------------");
			}
		}

		CAT.infoT(LOC, "\nSize[" + this.taskList.size() + "]>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		System.out.println();
	}

	/**
	 * Logs how many tasks are completed, aborted, running and pending.
	 */
	public synchronized void logTasksState()
	{
		int pending = 0, running = 0, aborted = 0, completed = 0;
		for (MigrationTask task : this.taskList)
		{
			// Waiting tasks are counted as pending.
			if (TaskStatus.PENDING.equals( task.getStatus()) || TaskStatus.SIGNAL_WAITING.equals( task.getStatus()))
			{
				pending++;
			}
			else if (TaskStatus.RUNNING.equals( task.getStatus()))
			{
				running++;
			}
			else if (TaskStatus.ABORTED.equals( task.getStatus()))
			{
				aborted++;
			}
			else if (TaskStatus.COMPLETE.equals( task.getStatus()))
			{
				completed++;
			}
		}
		CAT.infoT(LOC, "completed:" + completed + " aborted:" + aborted + " running:" + running + " pending:" + pending, 
				new Object[] {this});
	}

	/**
	 * Returns list with all tasks that must be executed exclusive (all metadata packages).
	 * 
	 * @return List with all exclusive tasks
	 */
	public List<MigrationTask> getExclusiveTasks()
	{
		List<MigrationTask> tasks = new LinkedList<MigrationTask>();
		for (MigrationTask task : this.taskList)
			if (task.isMetadata()) tasks.add( task);
		return tasks;
	}

	/**
	 * 
	 * @param directories
	 *            The directories where the packages are located
	 * @param mode
	 *            The copy mode
	 * @return List with all tasks
	 * @throws JConfigProcessingException
	 */
	public LinkedList<MigrationTask> collectPackages(List<String> directories, JCopyMode mode, PackageSizeLoader sizes) throws JConfigProcessingException
	{
		LinkedList<MigrationTask> packageList = new LinkedList<MigrationTask>();

		FilenameFilter filter = new FilenameFilter()
		{
			// Matches names such as EXPORT_1.XML or import_2_META.xml, ignoring case.
			private Pattern	pattern	= Pattern.compile("((EXPORT)|(IMPORT))\\_[0-9]*(\\_[^\\.]*)?\\.XML", Pattern.CASE_INSENSITIVE);

			public boolean accept( File dir, String name)
			{
				Matcher matcher = this.pattern.matcher( name);
				return matcher.matches();
			}
		};

		for (String dir : directories)
		{
			File directory = new File( dir);
			File[] packageFiles = directory.listFiles( filter);
			// a path that is no readable directory lists nothing
			if (null == packageFiles)
			{
				throw new JConfigProcessingException( "Cannot list the package directory '" + dir + "'");
			}
			String packageMode, dumpFileName, groupKey;
			for (File packageFile : packageFiles)
			{
				try
				{
					Document document = loadDocument( packageFile);
					Element root = document.getDocumentElement();
					packageMode = root.getNodeName();
					dumpFileName = root.getAttribute( "file");
					groupKey = root.getAttribute( "groupKey");
				}
				catch (Exception e)
				{
					// Any unreadable package aborts the whole collection.
					throw new JConfigProcessingException( e);
				}
				// Files whose root element name differs from the copy mode are skipped.
				if (packageMode.equalsIgnoreCase( mode.getName()))
				{
					// Metadata is detected from the file name only, and every metadata task is
					// also exclusive.
					boolean isMetadata = packageFile.getName().toLowerCase(Locale.ENGLISH).contains( "metadata");
					boolean isExclusive = isMetadata;
					MigrationTask jCopyPackage = new MigrationTask( this,
							packageFile,
							directory,
							dumpFileName,
							groupKey,
							mode,
							isMetadata,
							sizes.getPackageSize( packageFile.getName()),
							isExclusive);
					packageList.add( jCopyPackage);
				}
			}
		}
		// Every collected task starts out unprocessed.
		this.lastUnprocessedIndex = packageList.size() - 1;
		return packageList;
	}

	/**
	 * Use the XML parsing library to create a Document class
	 * 
	 * @param sourceFile
	 *            The package file
	 * @return The loaded document
	 * @throws Exception
	 */
	public static Document loadDocument( File sourceFile) throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;

		try
		{
			// external entities are not resolved
			dbf.setFeature( "http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences( false);
			builder = dbf.newDocumentBuilder();
		}
		catch (ParserConfigurationException cause)
		{
			throw new Exception( "Could not create document builder", cause);
		}

		try
		{
			return builder.parse( sourceFile);
		}
		catch (SAXException cause)
		{
			throw new Exception( "Caught SAXException while parsing " + sourceFile, cause);
		}
		catch (IOException cause)
		{
			throw new Exception( "Caught IOException while parsing " + sourceFile, cause);
		}
	}

	class TaskStatusMonitor extends TimerTask
	{
		String	fileName;

		File	monitoredFile;

		long	lastModified		= 0;

		public TaskStatusMonitor() throws FileNotFoundException
		{
			super();
			this.monitoredFile = new File( getStatusFileName());
			if ( !this.monitoredFile.exists())
			{
				throw new FileNotFoundException( "File Not Found: " + getStatusFileName());
			}
			// Starting from the current timestamp means the file present at registration is not
			// reloaded.
			this.lastModified = this.monitoredFile.lastModified();
		}

		public void run()
		{
			long lastModified = this.monitoredFile.lastModified();
			if (lastModified != this.lastModified)
			{
				// The timestamp is stored before reloading, so a failing reload is not retried
				// until the file changes again. Writes by saveStates also change the timestamp and
				// trigger a reload.
				this.lastModified = lastModified;
				try
				{
					loadStates( false);
				}
				catch (JStatusFileCreationException e)
				{
					CAT.infoT(LOC, "Recreation of the task states file throws an exception: " + e.getMessage());
				}
				catch (JStatusFileLoadException e)
				{
					CAT.infoT(LOC, "Reloading task states throws an exception: " + e.getMessage());
				}
				catch (JStatusFileProcessingException e)
				{
					CAT.infoT(LOC, "Processing task states file throws an exception: " + e.getMessage());
				}
				catch (JCopyException e)
				{
					CAT.infoT(LOC, "Processing task states file throws an exception: " + e.getMessage());
				}
			}
		}
	}
	
	class SignalFilesMonitor extends TimerTask
		{
			// dump-name to task reference 
	        protected Hashtable<String,MigrationTask>	taskDumpMap	=null;
	        Hashtable<String,String>	processed; // dump names already processed; avoids double processing
	        ArrayList<MigrationTask> toProcess;
	        String directory;
	        
	        public SignalFilesMonitor( String directory)
	        {
	        	taskDumpMap = new Hashtable<String,MigrationTask>();
	        	processed = new Hashtable<String,String>();
	        	toProcess = new ArrayList<MigrationTask>();
	        	this.directory = directory;
	        }
	        
	        public void loadDumpMap()
	        {
	        	for (Iterator<MigrationTask> it = taskList.iterator(); it.hasNext(); ) {
	        		MigrationTask task = it.next();
	        		// Keyed by dump file name. When tasks share a dump name, only the last one
	        		// stays in the map.
	        		this.taskDumpMap.put( task.getDumpFileName(), task);
	        	}
	        }
	        
	        // filters .SGN
	        FilenameFilter filter = new FilenameFilter()
			{
				private Pattern	pattern	= Pattern.compile(".*SGN", Pattern.CASE_INSENSITIVE);

				public boolean accept( File dir, String name)
				{
					Matcher matcher = this.pattern.matcher( name);
					return matcher.matches();
				}
			};

			public void updateSignaledList()
			{
				// scan directory for .SGN-files
				File directory = new File( this.directory);
				File[] signalFiles = directory.listFiles( filter); // .SGN
				if ( null==signalFiles) return;

				// exclude dump-files which are already processed in this session
				for (File signalFile: signalFiles) {
					String signalName = signalFile.getName();
					// The dump name is the signal file name without its last extension: DUMP01.SGN
					// gives DUMP01.
					String dumpFileName = signalName.substring( 0, signalName.lastIndexOf('.'));
					// Dumps already announced in this session are skipped, and names with no
					// matching task are ignored.
					if ( this.processed.containsKey( dumpFileName)) continue;
					MigrationTask signaledTask = this.taskDumpMap.get( dumpFileName);
					if ( null==signaledTask) continue;
					this.toProcess.add( signaledTask);
				}
			}

			// every task is treated as signaled
			public boolean isTaskSignaled( MigrationTask task)
			{
				return true; 
			}
			
			// notifies the listener that the newly signaled waiting tasks are pending
			public synchronized void run()
			{
				try
				{
					{
						updateSignaledList();
						if ( this.toProcess.isEmpty()) return;
						if ( null==listener) return;
						
						// Larger dumps are announced first.
						sortJobs( toProcess); // sort by pkg.sizes
						
						while ( ! this.toProcess.isEmpty())
						{
							MigrationTask task = this.toProcess.get( 0); 
							// Only tasks still waiting are announced as PENDING. Every drained
							// task is marked processed either way.
							if ( TaskStatus.SIGNAL_WAITING.equals( task.getStatus()))
							{
								listener.statusChanged(TaskStatus.PENDING, task);
							}
							this.processed.put( task.getDumpFileName(), ""); // mark as processed
							this.toProcess.remove( task);
						}
					}
					
				}
				finally
				{
					// run is synchronized, so notifyAll holds this object's lock. It wakes threads
					// waiting on this object even when run returned early.
					notifyAll();
				}
			}
		}


}
