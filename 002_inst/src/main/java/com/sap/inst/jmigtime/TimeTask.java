package com.sap.inst.jmigtime;

import com.sap.inst.jbasis.JDateInterval;
import com.sap.inst.jbasis.PackageConfig;
import com.sap.inst.jbasis.PackageDataFileFilter;
import com.sap.inst.jbasis.PackageDefinitionFileFilter;
import com.sap.inst.jbasis.PackageRecord;
import com.sap.inst.jbasis.PackageSizeException;
import com.sap.inst.jbasis.ParseUtils;
import com.sap.inst.jbasis.StatisticLogFileLoader;
import com.sap.inst.jbasis.TableRecord;
import com.sap.inst.lib.app.CommandLine;
import com.sap.inst.lib.app.ExitStatus;
import com.sap.inst.lib.io.FileUtils;
import com.sap.inst.lib.util.LogUtils;
import com.sap.inst.lib.util.SystemStream;
import com.sap.inst.lib.util.TextUtils;
import com.sap.inst.lib.xml.XslTransformer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Analyze the time it takes to load data.
 */
public abstract class TimeTask {
	/** The logger */
	protected Logger logger;
	/** File path to sap install */
	protected String installDir;
    /** Directory containing the dump files */
    protected String dataDir;
    /** Number of tables to show in the report */
    protected int topLimit = 0;
    /** Restrict report to only tables that take longer than timeLimit (in seconds) */
    protected int timeLimit = 0;
	/** Create additional text file */
    protected boolean createTextFile = true;
	/** Number of relative points in time to show in diagram */
	private int timePoints = 0;
	/** Package configuration */
	protected PackageConfig packageConfig;
	/** List of predefined package records */
	protected List packageList = new ArrayList();
	/** Set of predefined table for the TOP n table set */
	private SortedSet tableSet = new TreeSet();
	/** Threshold in seconds for including a table into the table result list */
	protected long tableThreshold = 10;
	/** Threshold is given in percent */
	protected boolean tableThresholdPercent = true;
	/** The XSL diagram file */
	private URL diagramXslFile;

	/**
	 * Constructs an export/import analyzer with certain options specified
	 * on the command line.
	 * @param configFile the package configuration file to use
	 * @param diagramXslFile the XSL-formatter diagram transformer
	 * @throws IOException if a I/O error occurred while accessing the file system
	 */
	protected TimeTask(URL configFile, URL diagramXslFile) throws IOException {
		super();
		if (configFile == null) throw new NullPointerException("URL of configuration file cannot be null");
		if (diagramXslFile == null) throw new NullPointerException("Diagram XSL file cannot be null");
		this.diagramXslFile = diagramXslFile;
        this.dataDir = getOptionValue("dataDir");
        this.installDir = getOptionValue("installDir");
        // Defaults to the current working directory.
        if ((this.installDir == null) || (this.installDir.length() == 0)) this.installDir = FileUtils.getCurrentDirectory().getPath();
        this.topLimit = TextUtils.parseInt(getOptionValue("top"), 0);
        int hourLimit = TextUtils.parseInt(getOptionValue("h"), 0);
        int minuteLimit = TextUtils.parseInt(getOptionValue("m"), 0);
        // The hour option takes precedence over the minute option, for example h=2 gives 7200
        // seconds.
        if (hourLimit > 0) this.timeLimit = hourLimit * 60 * 60;
        else if (minuteLimit > 0) this.timeLimit = minuteLimit * 60;
        else this.timeLimit = 0;
        // Only used by the XML output for the diagram.
        this.timePoints = TextUtils.parseInt(getOptionValue("timePoints"), 0);
		if (this.hasOptionValue("threshold") ) {
			String textVal = getOptionValue("threshold");
			// A plain non-negative number means seconds, for example "30"; "0" disables merging of
			// short tables.
			int val = TextUtils.parseInt(textVal, -1);
			if (val < 0) {
				// threshold value is given in percent
				if (textVal.length() > 1 && textVal.toLowerCase(Locale.ENGLISH).startsWith("p")) {
					textVal = textVal.substring(1, textVal.length());
					val = TextUtils.parseInt(textVal, -1);
					if (val > 0) {
						this.tableThreshold = val;
						this.tableThresholdPercent = true;
					}
				}
			} else {
				// threshold value is given in seconds
				this.tableThreshold = val;
				this.tableThresholdPercent = false;
			}
		}
		preCreate(configFile);
	}

	/**
	 * Constructs an export/import analyzer with certain options not specified
	 * on the command line.
	 * @param configFile the package configuration file to use
	 * @param diagramXslFile the XSL-formatter diagram transformer
	 * @throws IOException if a I/O error occurred while accessing the file system
	 */
	protected TimeTask(URL configFile, URL diagramXslFile, String dataDir, int topLimit, int minuteLimit) throws IOException {
		super();
		if (configFile == null) throw new NullPointerException("URL of configuration file cannot be null");
		if (diagramXslFile == null) throw new NullPointerException("Diagram XSL file cannot be null");
		this.diagramXslFile = diagramXslFile;
        this.dataDir = dataDir;
        this.installDir = getOptionValue("installDir");
        if ((this.installDir == null) || (this.installDir.length() == 0)) this.installDir = FileUtils.getCurrentDirectory().getPath();
		if ((this.installDir == null) || (this.installDir.length() == 0)) throw new IllegalArgumentException("Installation path cannot be null or empty");
        this.topLimit = topLimit;
        // This constructor takes only a minute limit, for example 15 gives 900 seconds.
        this.timeLimit = minuteLimit * 60;
        this.timePoints = TextUtils.parseInt(getOptionValue("timePoints"), 0);
		if (this.hasOptionValue("threshold") ) {
			String textVal = getOptionValue("threshold");
			int val = TextUtils.parseInt(textVal, -1);
			if (val < 0) {
				// threshold value is given in percent
				if (textVal.length() > 1 && textVal.toLowerCase(Locale.ENGLISH).startsWith("p")) {
					textVal = textVal.substring(1, textVal.length());
					val = TextUtils.parseInt(textVal, -1);
					if (val > 0) {
						this.tableThreshold = val;
						this.tableThresholdPercent = true;
					}
				}
			} else {
				// threshold value is given in seconds
				this.tableThreshold = val;
				this.tableThresholdPercent = false;
			}
		}
		preCreate(configFile);
	}

	private void preCreate(URL configFile) throws IOException {
		if (configFile == null) throw new NullPointerException("URL of configuration file cannot be null");
		// This runs from the constructor, so the subclass implementations of the abstract methods
		// are called before the subclass's own fields are initialised.
		this.logger = LogUtils.setupLogger("migtime", LogUtils.parseLevel(getOptionValue("trace")), this.getResourceBundleName(), FileUtils.getCurrentDirectory(), getLogFilename(), false);
		this.packageConfig = new PackageConfig(configFile);
		this.logger.logrb(Level.INFO, null, null, this.logger.getResourceBundleName(), "analyzer.log.start");
		this.logger.logrb(Level.CONFIG, null, null, this.logger.getResourceBundleName(), "analyzer.log.options", CommandLine.getInstance());
	}

	/**
	 * Get the application dependent resource bundle name.
	 * @return the resource bundle name
	 */
	protected abstract String getResourceBundleName();

	/**
	 * Get the application dependent file name to be used for
	 * resource bundle logging.
	 * @return the log file name
	 */
	protected abstract String getLogFilename();

	/**
	 * Get the application dependent file base name to be used
	 * for writing the results.
	 * @return the base name for output file
	 */
	protected abstract String getOutputFilenameBase();

	/**
	 * Get the value of a command line option.
	 * @param optionName the name of the option
	 * @return the value of the option
	 */
	protected String getOptionValue(String optionName) {
		return (CommandLine.getInstance().getOptionValue(optionName));
	}

	/**
	 * Check if an option has been specified on the command line.
	 * @param optionName the name of the option
	 * @return <code>true</code> if option has been specified
	 */
	public boolean hasOptionValue(String optionName) {
		return (CommandLine.getInstance().hasOptionValue(optionName));
	}

	/**
	 * Check if an option has been specified on the command line.
	 * @param optionName the name of the option
	 * @return <code>true</code> if option has been specified
	 */
	protected boolean containOption(String optionName) {
		return (CommandLine.getInstance().containsOption(optionName));
	}

	/**
	 * Check if any of the three <em>top</em>, <em>h</em>, or <em>m</em> options
	 * were specified.
	 * @return <code>true</code> if statics are limited
	 */
	protected boolean checkTables() {
		// A top limit or a time limit of 0 means no limit of that kind.
		return ((this.topLimit != 0) || (this.timeLimit != 0));
	}

	/**
	 * Run the analyzer and exit with the resulting status code.
	 */
	public void run() {
		int exitStatus = runExternal();
		// Terminates the JVM; embedding code should call runExternal instead.
		System.exit(exitStatus);
	}

    /**
     * Run the analyzer and return the resulting status code.
     * This allows the analyzer to be embedded in another framework, so it
     * doesn't exit itself.
     *
     * @return the status code
     */
    public int runExternal() {
		try {
			collectTimeData();
			int exitStatus = 0;
			// Exit status is 0 on success, FATAL_ERROR (102) when no package was found and
			// FATAL_EXCEPTION (101) on any error.
			if (this.packageList.isEmpty()) {
				exitStatus = ExitStatus.FATAL_ERROR;
				this.logger.logrb(Level.SEVERE, null, null, this.logger.getResourceBundleName(), "analyzer.log.packageProcessing.noPackagesFound");
				SystemStream.err.println(this.logger.getResourceBundle().getString("analyzer.log.packageProcessing.noPackagesFound")); 
			}
			this.logger.logrb(Level.INFO, null, null, this.logger.getResourceBundleName(), "analyzer.log.stop");
			return exitStatus;
		} catch (Throwable e) {
			this.logger.logrb(Level.SEVERE, getClass().getName(), "run", this.logger.getResourceBundleName(), "analyzer.log.runError", e);
			this.logger.logrb(Level.INFO, null, null, this.logger.getResourceBundleName(), "analyzer.log.stop");
            e.printStackTrace();
			return ExitStatus.FATAL_EXCEPTION;
		}
	}

	/**
	 * Get the sorted list of processed packages.
	 * @return the processed packages
	 */
	public List getPackages() {
		// Sorts the field in place, so later index-based access to packageList sees the sorted
		// order.
		Collections.sort(this.packageList);
		return Collections.unmodifiableList(this.packageList); 
	}

	/**
	 * Get the list of the most time consuming tables.
	 * @return the list of tables
	 */
	public List getTables() {
		// Returns a snapshot copy, so later changes to the table set are not visible to the
		// caller.
		return (Collections.unmodifiableList(new ArrayList(this.tableSet)));
	}

	/**
	 * Collect the time statistics of all packages and write the requested output files.
	 * @throws PackageSizeException if the data files of a package has changed its size while
	 * 	    scanning the files for contained objects
	 */
	private void collectTimeData() throws FileNotFoundException, IOException, javax.xml.transform.TransformerFactoryConfigurationError, javax.xml.transform.TransformerException, PackageSizeException {
		// Packages are loaded first; everything below works on packageList.
		this.initPackages(this.dataDir); // First step is to load the package definition files
		if (this.packageList.isEmpty()) return; // not a single package found, subsequent processing does not make sense
		long timestamp = 0;
		for (int i = 0; i < this.packageList.size(); i++) {
			PackageRecord pkg = (PackageRecord) this.packageList.get(i);
			processPackage(pkg, this.dataDir);
			// Sums the package timestamps as the base for a percentage threshold.
			timestamp += pkg.getTimestamp();
		}
		if (this.tableThresholdPercent) {
			// threshold is given in percent - compute the actual threshold value
			this.tableThreshold = (long) ((((float) timestamp) / 100.0) * ((float) this.tableThreshold));
			// and redo the processing now with the absolute threshold value
			this.tableSet.clear();
			for (int i = 0; i < this.packageList.size(); i++) {
				PackageRecord pkg = (PackageRecord) this.packageList.get(i);
				// Intervals from the first pass must be dropped, otherwise every table would be
				// recorded twice.
				pkg.clearIntervals();
				processPackage(pkg, this.dataDir);
			}
		}
        // The text file is written by default; the table list is passed only when a top, hour or
        // minute limit was given, otherwise null.
        if (this.createTextFile || CommandLine.getInstance().containsOption("text")) new TimeTableSerializer().save(new File(FileUtils.getCurrentDirectory(), getOutputFilenameBase() + ".txt"), getPackages(), this.checkTables() ? getTables() : null);
		if (CommandLine.getInstance().containsOption("xml") || CommandLine.getInstance().containsOption("html")) {
			// The XML file is also written for HTML output because the transformation reads it.
			new XmlSerializer(this.timePoints).save(new File(FileUtils.getCurrentDirectory(), getOutputFilenameBase() + ".xml"), getPackages(), this.checkTables() ? getTables() : null);
			// When only HTML was requested, the intermediate XML file is removed when the JVM
			// exits.
			if (!CommandLine.getInstance().containsOption("xml")) new File(FileUtils.getCurrentDirectory(), getOutputFilenameBase() + ".xml").deleteOnExit();
		}
		// Relies on the XML file written above having the same base name.
		if (CommandLine.getInstance().containsOption("html")) XslTransformer.transform(new File(FileUtils.getCurrentDirectory(), getOutputFilenameBase() + ".xml"), this.diagramXslFile, new File(FileUtils.getCurrentDirectory(), getOutputFilenameBase() + ".html"));
	}

	/**
	 * Compute the total size of all data files of a package.
	 * @param packageName the package name
	 * @return the total size in bytes of the package's data files
	 */
	protected long calculateDumpSize(String packageName) throws FileNotFoundException {
		long totalSize = 0;
		File dataDir = new File(this.dataDir);
		File[] packageDataFiles = dataDir.listFiles(new PackageDataFileFilter(packageName));
		// A null listing, for example for an unreadable directory, counts as size 0.
		for (int j = 0; (packageDataFiles != null) && (j < packageDataFiles.length); j++) totalSize += packageDataFiles[j].length();
		return (totalSize);
	}

	/**
	 * Create the package records from the package definition files in the dump directory.
	 * @param dumpDirPath the path to the dump directory
	 * @exception IllegalArgumentException if the installation path is <code>null</code> or empty
	 * @exception FileNotFoundException if the given path does not refer to a directory
	 * @exception IOException if some I/O error occurs
	 * @exception PackageSizeException if the data files of a package have changed their size while
	 * 	    scanning the files for contained objects
	 */
	protected void initPackages(String dumpDirPath) throws FileNotFoundException, IOException, PackageSizeException {
		if ((this.installDir == null) || (this.installDir.length() == 0)) throw new IllegalArgumentException("Installation path cannot be null or empty");
        Set packageNames = new HashSet(); // set of already seen names
		File dataDir = new File(dumpDirPath);
		if (dataDir.isDirectory() == false) throw new FileNotFoundException(dataDir.getPath());
		FilenameFilter filter = new PackageDefinitionFileFilter();
		String[] pkgFilenames = dataDir.list(filter);
		for (int i = 0; (pkgFilenames != null) && (i < pkgFilenames.length); i++) {
			String packageName = com.sap.inst.jbasis.Package.getPackageName(pkgFilenames[i]);
			// The export option selects which package definition files are considered; names
			// without the prefix are ignored.
			String prefix = this.containOption("export") ? "EXPORT" : "IMPORT";
			if (packageName.toUpperCase(Locale.ENGLISH).startsWith(prefix)) {
				// Strips the prefix plus one separator character, for example "EXPORT_X" becomes
				// "X"; the prefix is matched case-insensitively but the rest keeps its case.
				packageName =packageName.substring(prefix.length() + 1, packageName.length());
				// Several definition files of the same package yield a single record.
				if (packageNames.contains(packageName) == false) {
					// Empty packages are skipped and get no record.
					if (this.packageConfig.isEmptyPackage(packageName)) continue;
					long dataSize = calculateDumpSize(packageName);
					this.packageList.add(new PackageRecord(packageName, dataSize));
				}
				packageNames.add(packageName);
			}
		}
	}

	/**
	 * Collect the time statistics for the given package.
	 * @param pkg the package to process
	 * @param dumpDirPath the path to the dump directory
	 * @exception NullPointerException if the package is <code>null</code>
	 * @exception IllegalArgumentException if the installation path is <code>null</code> or empty
	 * @exception IOException if some I/O error occurs
	 */
	protected void processPackage(PackageRecord pkg, String dumpDirPath) throws FileNotFoundException, IOException {
		if (pkg == null) throw new NullPointerException("Package record cannot be null");
		if ((this.installDir == null) || (this.installDir.length() == 0)) throw new IllegalArgumentException("Installation path cannot be null or empty");
		this.logger.logrb(Level.FINE, getClass().getName(), "processPackage", this.logger.getResourceBundleName(), "analyzer.log.packageProcessing.begin", pkg); // entering
		collectLogFileTimeStatistics(pkg);
	}

	/**
	 * Read the statistic log file of the given package and record the time
	 * intervals of its tables.
	 * @param pkg the package to process
	 * @exception NullPointerException if the package is <code>null</code>
	 * @exception IOException if some I/O error occurs
	 */
	private void collectLogFileTimeStatistics(PackageRecord pkg) throws FileNotFoundException, IOException {
		if (pkg == null) throw new NullPointerException("Package record cannot be null");
		Map packageTableMap = new HashMap();
		org.w3c.dom.Document document = null;
		org.w3c.dom.Element root = null;
		org.w3c.dom.NodeList tableNodes = null;
		String prefix = this.containOption("export") ? "EXPORT" : "IMPORT";
		try {
			// The statistics file is read from the installation directory as PREFIX_name.STAT.XML.
			document = StatisticLogFileLoader.loadDocument(new File(this.installDir + "/" + prefix + "_" + pkg.getName() + ".STAT.XML"));
		} catch (Exception e) {
			throw new IOException("Cannot read the statistics file of package " + pkg.getName() + ": " + e, e);
		}
		root = document.getDocumentElement();
		tableNodes = root.getElementsByTagName("table");
		TableRecord previousTable = null;
		for (int inx = 0; inx < tableNodes.getLength(); inx++) {
			org.w3c.dom.Node node = tableNodes.item(inx);
			if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
				org.w3c.dom.Element table = (org.w3c.dom.Element)node;
				// Each table element must contain name, startdate and enddate elements with text
				// content.
				org.w3c.dom.Node nameNode = table.getElementsByTagName("name").item(0).getChildNodes().item(0);
				org.w3c.dom.Node startDateNode = table.getElementsByTagName("startdate").item(0).getChildNodes().item(0);
				org.w3c.dom.Node endDateNode = table.getElementsByTagName("enddate").item(0).getChildNodes().item(0);
				String tableName = nameNode.getNodeValue();
				java.util.Date startDate = ParseUtils.parseDate(startDateNode.getNodeValue());
				java.util.Date endDate = ParseUtils.parseDate(endDateNode.getNodeValue());
				// Duration in whole seconds from start to end of the table.
				long tableTimestamp = getTimestamp(endDate, startDate);
				// consecutive short tables are merged into the last interval
				if ((null != previousTable) && (0 != this.tableThreshold) && (previousTable.getTimestamp() <= this.tableThreshold) && (tableTimestamp <= this.tableThreshold)) {
					// The last interval is the one added for previousTable, because previousTable
					// is not advanced on a merge.
					JDateInterval dateInterval = (JDateInterval)pkg.getDateIntervals()[pkg.getDateIntervals().length - 1];
					dateInterval.updateDate(endDate);
					pkg.synchronizeTimestamp();
				} else {
					// Only tables that get their own interval go into the table map, so merged
					// tables never reach the top table list.
					TableRecord tableRecord = new TableRecord(tableName, pkg);
					tableRecord.increaseDataTimestamp(tableTimestamp);
					pkg.addInterval(tableRecord, startDate, endDate);
					packageTableMap.put(tableName, tableRecord);
					previousTable = tableRecord;
				}
			}
		}
		// The top table list is only built when a top, hour or minute limit was given.
		if (this.checkTables() == false) return;
        findExpensiveTables(packageTableMap); // store expensive tables for later output to top n tables list
	}

	/**
	 * Find the most time consuming tables and add all top n tables to the
	 * global list of time consuming tables.
	 * @param packageTableMap the map containing the table descriptions
	 * 		  of the package
	 * @exception NullPointerException if the table map is <code>null</code>
	 */
	protected void findExpensiveTables(Map packageTableMap) {
		if (packageTableMap == null) throw new NullPointerException("Package table map cannot be null");
        // Only tables with their own record are considered here.
        Iterator iter = packageTableMap.values().iterator();
        while (iter.hasNext()) {
            TableRecord table = (TableRecord) iter.next();
			boolean addRecord = true;
	        // Tables with less time than the limit in seconds are left out.
	        if (addRecord && (this.timeLimit != 0)) {
	        	// if the table time is below the time limit, do not add it to the output list
	    		if (table.getTimestamp() < this.timeLimit) addRecord = false;
	        }
	        if (addRecord && (this.topLimit != 0)) {
	        	// The top list is capped only if the set ordering puts the entry with the least
	        	// time last; a table that is not longer than that entry is skipped once the set is
	        	// full.
	        	if ((this.tableSet.size() >= this.topLimit) && (((TableRecord) this.tableSet.last()).getTimestamp() >= table.getTimestamp())) addRecord = false;
	        }
	        if (addRecord) {
	            // The weakest entry is evicted before adding so the set never grows beyond
	            // topLimit.
	            if ((this.topLimit != 0) && (this.tableSet.size() == this.topLimit)) this.tableSet.remove(this.tableSet.last());
	        	// Being a sorted set, a record that compares equal to one already present is not
	        	// added.
	        	this.tableSet.add(table);
	        }
	    }
	}

	/**
	 * Retrieve the table's map entry and return the first found or a newly
	 * constructed table.
	 * @param packageTableMap the map containing the table descriptions of the package
	 * @param pkg the package under process
	 * @param tableName the name of the desired table
	 * @return the table
	 * @exception NullPointerException if the table map or package record is <code>null</code>
	 * @exception IllegalArgumentException if the table name is <code>null</code> or an empty string
	 */
	protected TableRecord findTable(Map packageTableMap, PackageRecord pkg, String tableName) {
		if (packageTableMap == null) throw new NullPointerException("Package table map cannot be null");
		if (pkg == null) throw new NullPointerException("Package record cannot be null");
		if ((tableName == null) || (tableName.length() == 0)) throw new IllegalArgumentException("Table name cannot be null or empty");
		TableRecord table = (TableRecord) packageTableMap.get(tableName);
		// if the table is not found insert it with the package in which it occurs
		if (table == null) {
			table = new TableRecord(tableName, pkg);
			packageTableMap.put(tableName, table);
		}
		return table;
	}

	/**
	 * Compute the time in seconds between two timestamps.
	 * @param date the current date
	 * @param prevDate the date of the previous table or <code>null</code> if
	 * 	      there was no previous table
	 * @return the time in seconds
	 * @exception NullPointerException if the current date is <code>null</code>
	 */
	protected static long getTimestamp(java.util.Date date, java.util.Date prevDate) {
		if (date == null) throw new NullPointerException("Date cannot be null");
		// The difference is truncated to whole seconds, for example 90500 ms gives 90; without a
		// previous date the result is 0.
		return (prevDate != null) ? ((date.getTime() - prevDate.getTime()) / 1000): 0;
	}
}
