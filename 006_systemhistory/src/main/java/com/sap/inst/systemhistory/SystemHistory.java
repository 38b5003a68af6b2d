/*
 * Command-line tool that opens a standalone SLD CIM store, using SecureStore files and an SAP SID,
 * and either writes or reads system data. main sets up console logging and parses the arguments.
 * If SAP SID, DB host, DB SID and DB type are all given, it writes the local AS Java system and
 * its database (setSystemHome). Otherwise it reads change log entries for J2EE cluster and
 * database instances and prints them, either grouped into time bins (doPrettyPrinting) or one line
 * per entry (print). The domain context, WBEM client and change log list are created lazily on
 * first use and then shared by all later calls. Every outcome ends in System.exit with one of the
 * RC_ codes, or 0 on success.
 */
package com.sap.inst.systemhistory;

import com.sap.cim.api.admin.ICIMImport;
import com.sap.cim.api.admin.ICIMPreparationStatus;
import com.sap.cim.api.core.CIMDomain;
import com.sap.cim.api.core.CIMStartup;
import com.sap.cim.api.core.ICIMDomainContext;
import com.sap.cim.api.security.AlmightyUser;
import com.sap.cim.srv.api.factories.StandaloneJdbcPersistence;
import com.sap.security.core.server.secstorefs.InvalidStateException;
import com.sap.security.core.server.secstorefs.SecStoreFS;
import com.sap.sld.api.changelog.CLEntry;
import com.sap.sld.api.changelog.CLEventType;
import com.sap.sld.api.changelog.CLFilter;
import com.sap.sld.api.changelog.CLIterator;
import com.sap.sld.api.changelog.CLObjectType;
import com.sap.sld.api.std.tech.SLD_Database;
import com.sap.sld.api.std.tech.SLD_J2EESystem;
import com.sap.sld.api.util.Version;
import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.client.WBEMClient;
import com.sap.sld.api.wbem.client.WBEMClientUtil;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.sap.SLDElementNames;
import com.sap.tc.logging.ConsoleLog;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;
import com.sap.tc.logging.TraceFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;

public class SystemHistory {

	/**
	 * Exit codes passed to System.exit by main, one per failure kind; 10 means the arguments could
	 * not be parsed or help was requested.
	 */
	private static final int RC_PRINT_USAGE = 10;
	private static final String LOCALSYSTEM = "localsystem";
	private static final int RC_IO_EXCEPTION = 11;
	private static final int RC_CIM_EXCEPTION_WRITE = 12;
	private static final int RC_INTERRUPTED_EXCEPTION = 13;
	private static final int RC_CIM_EXCEPTION_READ = 14;
	private static final int RC_ERROR_ACCESSING_SECURE_STORE = 15;

	private ICIMDomainContext domainContext;
	private WBEMClient wbemClient;
	private ArrayList<CLEntry> changeLogEntries;

	private Location location = Location.getLocation(SystemHistory.class);
	private String sapSid;
	private String dbSid;
	private String dbType;
	private String dbHost;

	private String secStoreProps;
	private String secStoreKey;

	/**
	 * Selects doPrettyPrinting in read mode; the -nopp option clears it so print is used instead.
	 */
	private boolean prettyPrinting = true;

	/**
	 * Width in milliseconds of the buckets doPrettyPrinting groups entries into; 1000 * 60 * 5 =
	 * 300000 ms, that is five minutes, unless -t overrides it.
	 */
	private long timeBin = 1000 * 60 * 5;

	/**
	 * @return the WBEMClient, created on first use from the SecureStore files
	 *         and the SAP SID.
	 * @throws InvalidStateException
	 */
	private WBEMClient getWbemClient() throws CIMException, InvalidStateException {
		// Built only once. sapSid, secStoreProps and secStoreKey must be set first, or a
		// NullPointerException is thrown. The SecureStore file names are registered before the
		// persistence factory is created, and the object manager is activated only after that
		// factory is set.
		if (null == wbemClient) {

			if (null == sapSid) {
				throw new NullPointerException("sapSid cannot be null.");
			}
			if (null == secStoreProps) {
				throw new NullPointerException("secStoreProps cannot be null.");
			}
			if (null == secStoreKey) {
				throw new NullPointerException("secStoreKey cannot be null.");
			}

			SecStoreFS.setDefaultFilenames(secStoreProps, secStoreKey);

			ICIMDomainContext domainContext = getDomainContext();
			domainContext.getFactoryManager().setPersistenceFactory(StandaloneJdbcPersistence.newFactory(domainContext, sapSid));
			domainContext.activateObjectManager();

			wbemClient = domainContext.createWBEMLocalClient(new AlmightyUser("EDEN"));
		}
		return wbemClient;
	}

	/**
	 * 
	 * @return the ICIMDomainContext
	 */
	private ICIMDomainContext getDomainContext() throws CIMException {
		// Creates and initializes the standalone EDEN domain once and caches it. This also fills
		// the domainContext field, which getModelVersion reads directly.
		if (null == domainContext) {
			CIMStartup.createStandaloneDomainManager();
			CIMStartup.getStandaloneDomainManager().initializeDomain(CIMDomain.EDEN, null);
			domainContext = CIMStartup.getStandaloneDomainManager().getDomainContext(CIMDomain.EDEN);
		}
		return domainContext;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public String getSapSid() {
		return sapSid;
	}

	public void setSapSid(String sapSid) {
		this.sapSid = sapSid;
	}

	public String getDbSid() {
		return dbSid;
	}

	public void setDbSid(String dbSid) {
		this.dbSid = dbSid;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getDbHost() {
		return dbHost;
	}

	public void setDbHost(String dbHost) {
		this.dbHost = dbHost;
	}

	public void setSecStoreProps(String secStoreProps) {
		this.secStoreProps = secStoreProps;
	}

	public void setSecStoreKey(String secStoreKey) {
		this.secStoreKey = secStoreKey;
	}

	public SystemHistory() {
		super();
	}

	public SystemHistory(String sapSid, String dbHost, String dbSid, String dbType) {
		this();
		this.sapSid = sapSid;
		this.dbHost = dbHost;
		this.dbSid = dbSid;
		this.dbType = dbType;
	}

	private boolean isPrettyPrinting() {
		return this.prettyPrinting;
	}

	/**
	 * A zero value is ignored and the previous bin width stays, because doPrettyPrinting divides
	 * entry times by timeBin. For example, -t 60000 gives one-minute bins.
	 */
	private void setTimeBin(long timeBin) {
		if (0 != timeBin) {
			this.timeBin = timeBin;
		}
	}

	/**
	 * Parse arguments and store in instance variables.
	 * 
	 * @param args
	 * @return true if the arguments could be parsed successfully.
	 */
	private boolean getArguments(String[] args) {
		// Each value option consumes the next argument. A missing value raises
		// ArrayIndexOutOfBoundsException, and a non-numeric -t raises NumberFormatException; both
		// lead to false. Unknown arguments are skipped without error.
		boolean success = true;
		int i = 0;
		try {
			for (; i < args.length; i++) {
				String arg = args[i];

				if ("-sec".equals(arg)) {
					i++;
					secStoreProps = args[i];
				} else if ("-key".equals(arg)) {
					i++;
					secStoreKey = args[i];
				} else if ("-sapSid".equals(arg)) {
					i++;
					sapSid = args[i];
				} else if ("-dbSid".equals(arg)) {
					i++;
					dbSid = args[i];
				} else if ("-dbType".equals(arg)) {
					i++;
					dbType = args[i];
				} else if ("-dbHost".equals(arg)) {
					i++;
					dbHost = args[i];
				} else if ("-nopp".equals(arg)) { // no pretty printing
					prettyPrinting = false;
				} else if ("-t".equals(arg)) { // time bins in milliseconds
					i++;
					setTimeBin(Long.parseLong(args[i]));
				} else if ("-h".equals(arg) || "-help".equals(arg)) {
					success = false;
					break;
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			success = false;
		} catch (NumberFormatException e) {
			success = false;
		}

		// -sapSid and -sec are required. Without -key, the key file name is derived from the
		// properties file name by replacing a trailing ".properties", so "SecStore.properties"
		// becomes "SecStore.key"; any other name is used unchanged.
		if (success) {
			if (null != sapSid && null != secStoreProps) {
				if (null == secStoreKey) {
					secStoreKey = secStoreProps.replaceAll("\\.properties$", ".key");
				}
			} else {
				success = false;
			}
		}
		return success;
	}

	/**
	 * Print usage information of this class.
	 */
	public void printUsage() {
		location.infoT("Usage: " + this.getClass().getName() + "\n" + "\t-sapSid <SAP System ID>" + "\n"
				+ "\t-sec <SecureStore properties file>" + "\n" + "\t[-key <SecureStore key file>]" + "\n"
				+ "\t[-h print this help]" + "\n");
	}

	/**
	 * Init the logging framework for writing to STDOUT.
	 */
	private void initLoggingForStdOut() {
		// INFO severity with the "%m" format makes infoT output appear on the console as bare
		// message text.
		getLocation().setEffectiveSeverity(Severity.INFO);
		TraceFormatter tFormat = new TraceFormatter("%m");
		ConsoleLog console = new ConsoleLog(tFormat);
		getLocation().addLog(console);
	}

	/**
	 * Create or modify the local system object.
	 * 
	 * @throws InvalidStateException
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws CIMException
	 */
	public void setSystemHome() throws CIMException, InterruptedException, IOException, InvalidStateException {

		// Ensures the CIM model is loaded before the local system instance is read or created.
		getModelVersion();

		SLD_J2EESystem localSystem = getLocalSystem(sapSid, dbHost);
		localSystem.setSAPSystemName(sapSid);
		localSystem.setSystemHome(dbHost);
		location.infoT("Save local system (SAP SID: " + sapSid + ", DB host: " + dbHost + ").");
		localSystem.save();

		// Any database already attached to the local system is removed before a new one is created
		// from dbSid and dbType, so only the database from this run stays attached.
		SLD_Database dbOld = localSystem.getDatabase();
		if (null != dbOld) {
			dbOld.remove();
		}
		SLD_Database db = SLD_Database.createDatabase(getWbemClient(), localSystem, dbSid, dbType);
		location.infoT("Save database (DB SID: " + dbSid + ", DB type: " + dbType + ").");
		db.save();
		location.infoT("...done");
	}

	/**
	 * Get local system object from SLD. If it doesn't exist, create it first.
	 * 
	 * @param sapSid
	 * @param dbHost
	 * @throws InvalidStateException
	 */
	private SLD_J2EESystem getLocalSystem(String sapSid, String dbHost) throws CIMException, InvalidStateException {

		// If no local system exists yet, an instance is built from the complete J2EEEngineCluster
		// class template with name and caption "localsystem" and stored. The local system is then
		// read again so the typed SLD_J2EESystem wrapper is returned.
		SLD_J2EESystem localSystem = SLD_J2EESystem.getLocalSystem(getWbemClient());
		if (localSystem == null) {
			location.infoT("Local system is null, create it...");

			CIMClass j2eeclass = WBEMClientUtil.getClassComplete(getWbemClient(), SLDElementNames.C_SAP_J2EEEngineCluster);
			CIMInstance j2eeinstance = j2eeclass.createInstanceTemplateComplete();
			j2eeinstance.setValue(SLDElementNames.P_SAPSystemName, sapSid);
			j2eeinstance.setValue(SLDElementNames.P_SystemHome, dbHost);
			j2eeinstance.setValue(SLDElementNames.P_Name, LOCALSYSTEM);
			j2eeinstance.setValue(SLDElementNames.P_CreationClassName, j2eeclass.getElementName().toString());
			j2eeinstance.setValue(SLDElementNames.P_Caption, LOCALSYSTEM);
			getWbemClient().createInstance(j2eeinstance);

			localSystem = SLD_J2EESystem.getLocalSystem(getWbemClient());
		}
		return localSystem;
	}

	/**
	 * Imports the SLD CIM model, if it does not exist yet.
	 * 
	 * @throws InterruptedException
	 * @throws IOException
	 * @throws InvalidStateException
	 */
	private void getModelVersion() throws CIMException, InterruptedException, IOException, InvalidStateException {
		// Calling getWbemClient first initializes domainContext, which the import branch below
		// reads directly as a field.
		Version modelVersion = WBEMClientUtil.getSAPModelVersion(getWbemClient());
		if (modelVersion == null) {
			location.infoT("No model loaded, import it...");
			ICIMImport importManager = domainContext.getImportManager();
			final String MODEL_FILE = "cimmodel.dat";
			// The model file is resolved relative to this class's package on the classpath.
			URL url = getClass().getResource(MODEL_FILE);
			if (null == url) {
				throw new IOException("Cannot access " + MODEL_FILE + ".");
			}
			InputStream inputStream = url.openStream();
			try {
				ICIMPreparationStatus prepStat = importManager.prepareImport(inputStream, getWbemClient().getTargetNamespace(),
						new AlmightyUser("EDEN"));
				importManager.performImport(prepStat);
				// join waits for the import to finish, so later writes see the imported model.
				importManager.join();
			} finally {
				// the model file is closed once the import is done or has failed
				inputStream.close();
			}

		}
	}

	/**
	 * Copies the keys, whose order in a HashMap is unspecified, into an array and selection-sorts
	 * them ascending. Example: {7, 3, 5} becomes {3, 7, 5} when i=0 swaps in 3, then {3, 5, 7}
	 * when i=1 swaps in 5. The run time grows with the square of the number of keys.
	 */
	private Long[] getKeysSorted(HashMap<Long, Object> map) {
		int size = map.size();
		Long[] ret = new Long[size];

		int i = 0;
		Iterator<Long> iter = map.keySet().iterator();
		while (iter.hasNext()) {
			ret[i++] = iter.next();
		}

		for (i = 0; i < size; i++) {
			// Search for lowest key
			int index = i;
			Long initial = ret[i];
			Long lowest = ret[i];
			for (int j = i + 1; j < size; j++) {
				if (ret[j] < lowest) {
					index = j;
					lowest = ret[index];
				}
			}
			if (index != i) {
				ret[i] = lowest;
				ret[index] = initial;
			}
		}
		return ret;
	}

	/**
	 * Get SID and DB host change log entries from the data repository.
	 * 
	 * @return the result of the query as a list.
	 * @throws InvalidStateException
	 */
	private ArrayList<CLEntry> getChangeLogEntries() throws CIMException, InvalidStateException {

		// The query runs only on the first call; later calls return the same cached list. The
		// filter keeps only instance-level changes of J2EE cluster and database system objects.
		if (null == changeLogEntries) {
			changeLogEntries = new ArrayList<CLEntry>();

			// Create filter for change log
			CLFilter filter = new CLFilter(getWbemClient().getTargetNamespace());
			filter.setNames(new ElementName[] { SLDElementNames.C_SAP_J2EEEngineCluster, SLDElementNames.C_SAP_DatabaseSystem });
			filter.setObjectTypes(EnumSet.of(CLObjectType.INSTANCE));

			// Run query
			CLIterator entryIterator = getDomainContext().createChangeLogLocalClient(new AlmightyUser("EDEN")).getEntryIterator(
					filter);
			// The iterator is closed even if reading an entry throws.
			try {
				for (CLIterator iter = entryIterator; iter.hasNext();) {
					changeLogEntries.add(iter.next());
				}
			} finally {
				entryIterator.close();
			}
		}
		return changeLogEntries;
	}

	/**
	 * Finally do some formatting and print all change log entries.
	 * 
	 * @throws InvalidStateException
	 */
	public void doPrettyPrinting() throws CIMException, InvalidStateException {

		// Maps a bin number to either a SAPSystemProperties row (create or modify events) or a
		// String (any other event).
		HashMap<Long, Object> map = new HashMap<Long, Object>();

		// Iterate through change log entries and write output
		for (CLEntry entry : getChangeLogEntries()) {

			CLEventType eventType = entry.getEventType();
			Date date = entry.getTime();
			// Integer division assigns the bin. With timeBin 300000, times 900000 and 1199999 ms
			// both fall into bin 3, while 1200000 falls into bin 4.
			Long timeModuloTimeBinInterval = date.getTime() / timeBin;

			SAPSystemProperties sysProps = null;
			if (map.containsKey(timeModuloTimeBinInterval)) {
				Object obj = map.get(timeModuloTimeBinInterval);
				if (obj instanceof SAPSystemProperties) {
					sysProps = (SAPSystemProperties) obj;
				}
			}
			// A new row takes the date of the first entry seen in its bin; later entries in that
			// bin add fields but keep this date.
			if (null == sysProps) {
				sysProps = new SAPSystemProperties();
				sysProps.setDate(date);
			}

			// Cluster entries fill SID and DB host, and database entries fill DB SID and DB type.
			// Both kinds in the same bin merge into one row, and this row replaces any String
			// stored earlier for the bin.
			if (CLEventType.CREATE.equals(eventType) || CLEventType.MODIFY.equals(eventType)) {
				CIMInstance cimInstance = ((CIMObjectWithReference) entry.getElement()).getInstance();
				ElementName elementName = ((CIMObjectWithReference) entry.getElement()).getReference().getClassName();

				if (SLDElementNames.C_SAP_J2EEEngineCluster.equals(elementName)) {
					String sid = cimInstance.getValue(SLDElementNames.P_SAPSystemName);
					String dbhost = cimInstance.getValue(SLDElementNames.P_SystemHome);
					sysProps.setSid(sid);
					sysProps.setDbhost(dbhost);
				} else if (SLDElementNames.C_SAP_DatabaseSystem.equals(elementName)) {
					String dbsid = cimInstance.getValue(SLDElementNames.P_DBName);
					String dbtype = cimInstance.getValue(SLDElementNames.P_DBTypeForSAP);
					sysProps.setDbsid(dbsid);
					sysProps.setDbtype(dbtype);
				}
				map.put(timeModuloTimeBinInterval, sysProps);
			} else {
				// Any other event is recorded only if the bin is still empty. It never overwrites
				// a row, and further such events in the same bin are dropped.
				if (!map.containsKey(timeModuloTimeBinInterval)) {
					map.put(timeModuloTimeBinInterval, eventType.toString() + "\t" + entry.getTime().toString());
				}
			}
		}

		Long[] sorted = getKeysSorted(map);
		location.infoT("");
		location.infoT(SAPSystemProperties.HEADER);
		location.infoT("===========================================");

		// Carries forward the last non-null value of each field across bins in time order, so each
		// printed row shows the full state after that bin. For example, a bin that only changed
		// the database still shows the previous SID and DB host.
		SAPSystemProperties out = new SAPSystemProperties();
		for (Long date : sorted) {
			String str;
			Object changed = map.get(date);
			if (changed instanceof SAPSystemProperties) {
				SAPSystemProperties prop = (SAPSystemProperties) changed;
				if (null != prop.getSid()) {
					out.setSid(prop.getSid());
				}
				if (null != prop.getDbsid()) {
					out.setDbsid(prop.getDbsid());
				}
				if (null != prop.getDbhost()) {
					out.setDbhost(prop.getDbhost());
				}
				if (null != prop.getDbtype()) {
					out.setDbtype(prop.getDbtype());
				}
				// The date always comes from the current bin's row, which set it when the row was
				// created.
				out.setDate(prop.getDate());
				str = out.toString();
			} else {
				// Non-row entries are printed as "event type<TAB>time".
				str = changed.toString();
			}
			location.infoT(str);
		}
	}

	/**
	 * Print all change log entries unformatted, one line per entry.
	 * 
	 * @throws InvalidStateException
	 */
	public void print() throws CIMException, InvalidStateException {
		// Iterate through change log entries and write output
		for (CLEntry entry : getChangeLogEntries()) {

			// Unlike doPrettyPrinting, no binning or merging is done; every entry gives exactly
			// one line.
			CLEventType eventType = entry.getEventType();
			Date date = entry.getTime();

			String out = "";
			if (CLEventType.CREATE.equals(eventType) || CLEventType.MODIFY.equals(eventType)) {

				CIMInstance cimInstance = ((CIMObjectWithReference) entry.getElement()).getInstance();
				ElementName elementName = ((CIMObjectWithReference) entry.getElement()).getReference().getClassName();

				if (SLDElementNames.C_SAP_J2EEEngineCluster.equals(elementName)) {
					String sid = cimInstance.getValue(SLDElementNames.P_SAPSystemName);
					String dbhost = cimInstance.getValue(SLDElementNames.P_SystemHome);
					out += "SAP SID: " + sid + ", DB host: " + dbhost;
				} else if (SLDElementNames.C_SAP_DatabaseSystem.equals(elementName)) {
					String dbsid = cimInstance.getValue(SLDElementNames.P_DBName);
					String dbtype = cimInstance.getValue(SLDElementNames.P_DBTypeForSAP);
					out += "DB SID: " + dbsid + ", DB type: " + dbtype;
				}
			} else if (CLEventType.DELETE_WITH_REFERENCES.equals(eventType)) {
				out += "Delete with reference\t";
			} else {
				out += "Event type unknown: " + eventType.toString();
			}
			// Each line ends with the readable date and the raw epoch milliseconds, for example
			// "... (1199999 ms)".
			out += "\t" + date.toString() + " (" + Long.toString(date.getTime()) + " ms)";
			location.infoT(out);
		}
	}

	/**
	 * Command line entry point.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		int rc = 0;
		SystemHistory systemHistory = new SystemHistory();
		systemHistory.initLoggingForStdOut();

		// Parse arguments ...
		{
			// parseArgs stays false if getArguments throws, so the finally block prints usage and
			// exits with 10 in that case too.
			boolean parseArgs = false;
			try {
				parseArgs = systemHistory.getArguments(args);
			} finally {
				if (!parseArgs) {
					systemHistory.printUsage();
					System.exit(RC_PRINT_USAGE);
				}
			}
		}

		// ... do operation
		{
			// Write mode needs all four values. If any of them is missing, the tool falls back to
			// read mode and prints the history.
			if (null != systemHistory.getSapSid() && null != systemHistory.getDbHost() && null != systemHistory.getDbSid() && null != systemHistory.getDbType()) {
				try {
					systemHistory.setSystemHome();
				} catch (IOException e) {
					systemHistory.getLocation().traceThrowableT(Severity.ERROR, "Error: ", e);
					rc = RC_IO_EXCEPTION;
				} catch (CIMException e) {
					systemHistory.getLocation().traceThrowableT(Severity.ERROR, "Error: ", e);
					rc = RC_CIM_EXCEPTION_WRITE;
				} catch (InterruptedException e) {
					systemHistory.getLocation().traceThrowableT(Severity.ERROR, "Error: ", e);
					rc = RC_INTERRUPTED_EXCEPTION;
				} catch (InvalidStateException e) {
					systemHistory.getLocation().traceThrowableT(Severity.ERROR, "Error", e);
					// An InvalidStateException is mapped to the same exit code 15 in write mode
					// and in read mode.
					rc = RC_ERROR_ACCESSING_SECURE_STORE;
				}
			} else {
				try {
					if (systemHistory.isPrettyPrinting()) {
						systemHistory.doPrettyPrinting();
					} else {
						systemHistory.print();
					}
				} catch (CIMException e) {
					systemHistory.getLocation().traceThrowableT(Severity.ERROR, "Error", e);
					rc = RC_CIM_EXCEPTION_READ;
				} catch (InvalidStateException e) {
					systemHistory.getLocation().traceThrowableT(Severity.ERROR, "Error", e);
					rc = RC_ERROR_ACCESSING_SECURE_STORE;
				}
			}
		}
		// rc is still 0 here unless one of the catch blocks above set an error code.
		System.exit(rc);
	}
}
