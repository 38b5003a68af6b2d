package com.sap.inst.jmigmon.engine.monitor;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.jmigmon.JCopyMode;
import com.sap.inst.jmigmon.exception.JStatusFileCreationException;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * This class represents a task which can be scheduled. 
 * 
 */
public class MigrationTask {

	/**
	 * Logging configurations.
	 */
	private static Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;

	/**
	 * Category of logging messages.
	 */
	private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;

	public static String DUMP_PREFIX = "EXPDMP_";
	
	public static String POSTPROCESS_PACKAGE = "POSTPROCESS";

	/** Reference to monitoring object */
	private MigrationMonitor monitor = null;

	
	/** Defines the current status of the task to execute */
	private TaskStatus status = TaskStatus.PENDING;

	/** Optional message for tasks status */
	private String statusMessage = "not set";

	/** Name of dump file */
	private String dumpFileName;
	
	/** Expected size of package */
	private long expectedSize;

	/** Reference to package folder */
	private File packageFile;

	/** Reference to base directory */
	private File packageDir;	
	
	/** Export or import mode */
	private JCopyMode mode;
	
	/** Export related to metadata */
	private boolean isMetadata = false;
	
	/** Export related to an exclusive package */
	private boolean isExclusive = false;
	
	/** Count of unfinished tasks this task depends on */
	private int dependOnCount = 0;
	
	/** Key which uniquely classifies each task set */
	private String groupKey = "";

	/** Contains all tasks which depend on this task */
	protected List<MigrationTask> dependentTasks = null;
	
	
	
	/**
	 * Default constructor.
	 */
	public MigrationTask() {
		// package own Constructor
	}

	/**
	 * Constructor with all known parameters.
	 * 
	 * @param monitor related monitor reference
	 * @param packageFile package dir
	 * @param packageDir base dir of mig package
	 * @param dumpFileName name of dump file
	 * @param groupKey unique key for all tasks which should be executed together
	 * @param mode export or import mode to be used by task
	 * @param isMetadata true if task refers to a metadata package
	 * @param expectedSize size which this package needs
	 * @param isExclusive flag if set task should not run together with others tasks using same disk
	 */
	public MigrationTask(MigrationMonitor monitor, File packageFile, File packageDir, String dumpFileName, String groupKey, JCopyMode mode, boolean isMetadata, long expectedSize, boolean isExclusive) {
		// Only this constructor creates the dependent-task list. The default constructor leaves
		// both that list and the monitor null.
		this.monitor = monitor;
		this.packageFile = packageFile;
		this.packageDir = packageDir;
		this.mode = mode;		
		this.isMetadata = isMetadata;
		this.expectedSize = expectedSize;
		this.dumpFileName = dumpFileName;
		this.groupKey = groupKey;
		this.isExclusive = isExclusive;		
		this.dependentTasks = new LinkedList<MigrationTask>();
	}

	
	public String getGroupKey() {
		return groupKey;
	}

	/**
	 * This is a case-sensitive suffix test. For example, a dump name ending in "_POSTPROCESS"
	 * counts as post-process. A null dump name throws.
	 */
	public boolean isPostProcess() {
		return dumpFileName.endsWith(POSTPROCESS_PACKAGE);
	}
	
	public void addDependentTask(MigrationTask task) {
		dependentTasks.add(task);
	}
	
	/**
	 * Each call adds one unfinished prerequisite. A prerequisite reaching COMPLETE removes one
	 * again through decrementDependency.
	 */
	synchronized void incrementDependency() {
		dependOnCount++;
	}

	/**
	 * The count never goes below zero, so extra decrements are ignored.
	 */
	synchronized void decrementDependency() {
		if (dependOnCount > 0) {
			dependOnCount--;
		}
	}	
	
	/**
	 * Decides by its state or by depending task,
	 * if this task is able to run
	 * @return true if task can run in this moment 
	 */
	public synchronized boolean isAvailable() {
		// A task is runnable only while it is still PENDING and every counted prerequisite has
		// completed.
		return TaskStatus.PENDING.equals(this.status) && 0 == dependOnCount;
	}

	/**
	 * @return the isExclusive
	 */
	public boolean isExclusive() {
		return isExclusive;
	}

	/**
	 * @return the name of the dump file
	 */
	public String getDumpFileName() {
		return dumpFileName;
	}
	
	/**
	 * @return the package file
	 */
	public File getPackageFile() {
		return packageFile;
	}
	
	/**
	 * @return the package directory
	 */
	public File getPackageDir() {
		return packageDir;
	}
	
	/**
	 * @return the mode
	 */
	public JCopyMode getMode() {
		return mode;
	}

	/**
	 * @return the isMetadata
	 */
	public boolean isMetadata() {
		return isMetadata;
	}
	
	public int getDependOnCount() {
		return dependOnCount;
	}
	
	/**
	 * @return true if this task still depends on other tasks
	 */
	public boolean isDependent() {
		return dependOnCount > 0;
	}
	/**
	 * @return the status
	 */
	public synchronized TaskStatus getStatus() {
		return status;
	}

	/**
	 * @param newStatus The new task status
	 */
	public synchronized void setStatus(TaskStatus newStatus) {
		status = newStatus;
	}
		
	public void updateStatus(TaskStatus newStatus, boolean rewrite) throws JStatusFileCreationException {
		// Only the first move out of PENDING into RUNNING, COMPLETE or ABORTED reports the task as
		// processed. A later RUNNING to COMPLETE step does not report it again.
		if (TaskStatus.PENDING.equals(status) && (TaskStatus.COMPLETE.equals(newStatus) || TaskStatus.ABORTED.equals(newStatus) || TaskStatus.RUNNING.equals(newStatus))) {
			monitor.markAsProcessedTask(this);
		}
		
		// On COMPLETE, each dependent loses one prerequisite. On ABORTED, dependents are only
		// marked processed and keep their count, so they never become available.
		if (TaskStatus.COMPLETE.equals(newStatus)) {
			for (MigrationTask task : dependentTasks) {
				task.decrementDependency();
			}
		} else if (TaskStatus.ABORTED.equals(newStatus)) {
			for(MigrationTask task : dependentTasks) {
				monitor.markAsProcessedTask(task);
			}
		}
		// The status is stored and logged before the signal file is written. If the file cannot be
		// created, the new status remains, but monitor.updateStatus is skipped.
		setStatus(newStatus);
		monitor.logTasksState(); 
		//after task is complete and monitor is running in network export mode, a sgn file is generated in the network exchange directory
		if(monitor.isNetworkExportMode() && newStatus.equals(TaskStatus.COMPLETE)){
			try {
				//sgn filename
				String path = dumpFileName + ".SGN";
				// path to network export dir
				path = monitor.getNetworkExchangeDir() + File.separator + path;
				File file = new File(path);
				file.createNewFile();
		
			} catch (IOException e) {
				throw new JStatusFileCreationException("The signal file can not be created");
			}
		}
		// The monitor is told last, after the status and signal file are in place.
		monitor.updateStatus(this, rewrite);
	}

	public synchronized String getStatusMessage() {
		return statusMessage;
	}

	/**
	 * @return The expected size which task will need on disk
	 */
	public long getExpectedSize() {
		return expectedSize;
	}
	
	/**
	 * @param statusMessage The status message to set
	 */
	public synchronized void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	
	@Override
	public String toString() {
		// Example output: "Task [pkgdir/(EXPDMP_A)]".
		return "Task [" + getPackageFile() + "/(" + getDumpFileName() + ")]";
	}
}
