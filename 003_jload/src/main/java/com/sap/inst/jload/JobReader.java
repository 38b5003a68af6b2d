package com.sap.inst.jload;

import com.sap.inst.common.LoggingConstants;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.FileLog;

import java.util.ArrayList;

/**
 * A parsed package file: its jobs in file order and the dump they write or read.
 */
public class JobReader {
	/**
	 * The category of the package.
	 */
	public Category CATEGORY = LoggingConstants.JCOPY_TOOLS_CATEGORY;

	private String jobFileName;
	private String jobType;
	private String dataFileName;
	private boolean clearDbMode;
	private ArrayList<DBJob> jobList = new ArrayList<DBJob>();

	JobReader(String jobFileName, String jobType, String dataFileName, boolean clearDbMode) {
		this.jobFileName = jobFileName;
		this.jobType = jobType;
		this.dataFileName = dataFileName;
		this.clearDbMode = clearDbMode;
	}

	void addJob(String name, int action, char type, String whereCond) {
		jobList.add(new DBJob(CATEGORY, name, action, type, whereCond));
	}

	public ArrayList<DBJob> getJobList() {
		return jobList;
	}

	/**
	 * The dump base name, in the package directory.
	 */
	public String getDataFileName() {
		return dataFileName;
	}

	/**
	 * The split size of the dump in MB; 0 is the default size.
	 */
	public int getDataFileSize() {
		return 0;
	}

	public String getJobFileName() {
		return jobFileName;
	}

	/**
	 * @return export or import
	 */
	public String getJobType() {
		return jobType;
	}

	public boolean isClearDbMode() {
		return clearDbMode;
	}

	/**
	 * Logs the package in a category of its own, which also writes to &lt;package file&gt;.log in
	 * the working directory.
	 */
	public void changeCategory(String packageFileName) {
		CATEGORY = Category.getCategory(CATEGORY, packageFileName);
		CATEGORY.addLog(new FileLog(packageFileName + ".log", LoggingConstants.LOG_FILE_FORMATTER));
		for (DBJob job : jobList) {
			job.CATEGORY = CATEGORY;
		}
	}

}
