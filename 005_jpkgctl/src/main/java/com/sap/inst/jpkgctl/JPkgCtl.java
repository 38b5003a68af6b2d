/*
 * Runs the tool as one static sequence: parse arguments, configure logging, connect to the
 * database, optionally check a split rules file, build split rules, read tables and their sizes,
 * compute row ranges, disconnect, then create packages and write their XML control files into the
 * data directory. Each failing stage logs its message and calls System.exit with its own code, so
 * later stages can assume earlier ones succeeded. Logging goes through the category and location
 * that LoggingUtils configures, so settings made there apply here.
 */
package com.sap.inst.jpkgctl;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.common.api.DatabaseObject;
import com.sap.inst.common.api.JCommonException;
import com.sap.inst.common.db.DBConnection;
import com.sap.inst.common.table.RowRange;
import com.sap.inst.jpkgctl.api.JloadPackage;
import com.sap.inst.jpkgctl.exception.ExitException;
import com.sap.inst.jpkgctl.exception.TableSplitException;
import com.sap.inst.jpkgctl.tablesplit.rules.TableSplitRule;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.ConsoleLog;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JPkgCtl
{
	private static Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;
	private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;

	private static final String PROPERTIES_FILE     = "JSplitter_cmd.properties";

	// Exit codes for JPkgCtl
	public static final int     UNSUPORTED_OBJECT_TYPE_EXIT_CODE       = 144;
	public static final int     JDD_EXIT_CODE                          = 145;
	public static final int     PARSE_SPLIT_RULES_EXIT_CODE            = 146;
	public static final int     MISSING_FILE_EXIT_CODE                 = 147;
	public static final int     ILLEGAL_ARGUMENTS_EXIT_CODE            = 148;
	public static final int     IO_EXIT_CODE                           = 149;
	public static final int     PROPERTIES_FILE_EXIT_CODE              = 150;
	public static final int     DB_CONNECTION_EXIT_CODE                = 151;
	/**
	 * Zero, like VALID_SPLIT_RULES_FILE_FORMAT_EXIT_CODE, marks a requested stop rather than a
	 * failure, and main logs such exits at info level instead of error.
	 */
	public static final int     PRINT_HELP_EXIT_CODE                   = 0;
	public static final int     VALID_SPLIT_RULES_FILE_FORMAT_EXIT_CODE = 0;
	public static final int     TABLE_PROCESS_EXIT_CODE                = 152;
	public static final int     LOGGING_EXIT_CODE                      = 153;
	public static final int     PRINT_CONTROL_FILES_EXIT_CODE          = 154;

	/**
	 * This constructor prohibits the creation of object from this class.
	 */
	private JPkgCtl()
	{

	}

	/**
	 * This method prints the available input arguments of JSplitter program.
	 */
	public static void printHelp()
	{
		// Written at fatal so the help text passes every threshold that setSeverity can choose,
		// since none of them is above FATAL.
		CAT.fatalT(
				LOC,
				"JSplitter <options>: " +
						"\n-sec <SID,data source name[,SecureStore property file, SecureStore key file][,SecureStore key phrase]" +
						"\n\t List of SAPSID and data source name[,SecureStore property file, SecureStore key file][,SecureStore key phrase] " +
						"\n-split <size> " +
						"\n\t Size of the split packages: can be a number of bytes (e.g. '1048576', '200M', '8G' etc.) " +
						"\n-splitrulesfile <split rules file> " +
						"\n\t File that describes which tables shall be split and how. " +
						"\n\t Syntax: <TABLE_NAME>:<NUMBER_OF_PACKAGES_FOR_SPLITTING>:<[COLUMN_TO_BE_USED_FOR_SPLITTING]> " +
						"\n-tablesplit <rules for table splitting> " +
						"\n\t Parameter for specifying rules for table splitting on the command line. " +
						"\n-dataDir <Output data directory>"
						+ "\n\t Directory where the result files will be produced."
						+ "\n-log <log file name>" + "\n\t Log file with program output messages and errors. " +
						"\n-checksplitrules <splitrulesfile> " +
						"\n\t Validates split rules file " +
						"\n-severity <log file severity level>"
						+ "\n-help " 
						+ "\n\t Prints help options for parameters and their usage."
						);
	}

	/**
	 * This is the entry point of the JSplitter tool. In this method parameters
	 * from cmd line are parsed and necessary methods are called.
	 */
	public static void main(String[] args)
	{
		// Console output at full severity is attached before parsing, so parser messages and help
		// text appear before the log and trace files are set up.
		CAT.setEffectiveSeverity(Severity.ALL);
		ConsoleLog consoleLog = new ConsoleLog(LoggingConstants.CONSOLE_FORMATTER);
		CAT.addLog(consoleLog);

		// Read and validate argument list 
		Map<String, ?> arguments = new HashMap<String, Object>();

		try
		{
			// Returns option names mapped to values, and the casts below rely on the parser
			// storing a String, Long or Map under each key. An ExitException ends the run here:
			// code 0 (help) is logged as info, any other code as an error.
			arguments = ArgumentsParserUtils.getArgumentPriority(PROPERTIES_FILE, args);
		}
		catch(ExitException ee)
		{
			if(PRINT_HELP_EXIT_CODE == ee.getReturnCode())
			{
				CAT.infoT(LOC, ee.getMessage());
			}
			else
			{
				// Log all error messages and exit
				CAT.errorT(LOC, ee.getMessage());
			}

			System.exit(ee.getReturnCode());
		}
		String sid = (String) arguments.get("-sid");
		String dsn = (String) arguments.get("-dsn");
		String ssProp =  (String) arguments.get("-ssProp");
		String ssKey =  (String) arguments.get("-ssKey");
		String ssKeyPhrase =  (String) arguments.get("-ssKeyPhrase");
		long sizeLimit = (Long) arguments.get("-size");
		String dataDir = (String) arguments.get("-dataDir");
		String logFile = (String) arguments.get("-log");
		String splitRulesFileName = (String) arguments.get("-splitrulesfile");
		// Rules given on the command line, passed later to extractRules together with the rules
		// file name.
		Map<String, TableSplitRule> rules = (Map<String, TableSplitRule>) arguments.get("-tablesplit");

		String severityLevel = (String) arguments.get("-severity");
		// Attaches the log and trace files and sets the severities; the returned name is the level
		// actually applied, INFO when the option was absent or unrecognised.
		severityLevel = LoggingUtils.setSeverity(severityLevel, logFile);
		CAT.infoT(LOC,
				"Severity set to level " + severityLevel);
		// Start logging 
		DBConnection dbCon = null;
		Connection connection = null;
		try
		{
			LoggingUtils.startLogging(logFile);
		}
		catch (Exception loggingException)
		{
			// startLogging has logged the error
			System.exit(LOGGING_EXIT_CODE);
		} 

		// Trace the program arguments
		StringBuffer sb = new StringBuffer("JPkgCtl is executing with arguments: ");
		// Each option and its value is written to both the trace location and the category; an
		// empty map ends the run with ILLEGAL_ARGUMENTS_EXIT_CODE.
		if(!arguments.isEmpty())
		{
			for(String argument : arguments.keySet())
			{
				sb.append(argument);
				sb.append(" ");
				sb.append(arguments.get(argument));
				sb.append(" ");
			}

			LOC.infoT(sb.toString());
			CAT.infoT(LOC, sb.toString());
		}
		else
		{
			CAT.errorT(LOC, "No input arguments.");
			System.exit(ILLEGAL_ARGUMENTS_EXIT_CODE);
		}

		try
		{
			// Create connection with the database to get objects size information 
			dbCon = new DBConnection(sid, dsn,ssProp, ssKey,ssKeyPhrase);
			// Stays open through rule checking, rule generation, table reading and range
			// computation, and is closed only after the SQL type map is read; a failure to connect
			// exits with status 1.
			connection = dbCon.connect();
		}
		catch(Exception e)
		{
			CAT.fatalT(LOC, e.getMessage());
			System.exit(1);
		}

		try
		{
			// Check consistency of split rules if needed 
			if(arguments.containsKey("-checksplitrules"))
			{
				String fileToCheck = (String) arguments.get("-checksplitrules");
				// The outcome arrives as an ExitException: code 0 means the file is valid and is
				// logged as info, any other code as an error, and in both cases the process exits.
				// If the call returns without throwing, the normal run continues.
				ArgumentsParserUtils.checkSplitRulesFileConsistency(fileToCheck, connection);
			}
		}
		catch(ExitException ee)
		{
			if(VALID_SPLIT_RULES_FILE_FORMAT_EXIT_CODE == ee.getReturnCode())
			{
				// Log information messages and exit
				CAT.infoT(LOC, ee.getMessage());
			}
			else
			{
				// Log all error messages and exit
				CAT.errorT(LOC, ee.getMessage());
			}

			System.exit(ee.getReturnCode());
		}

		try
		{
			// Get the split rules using the "default" algorithm
			if(null != splitRulesFileName)
			{
				// Check for "" split rules file
				if("".equals(splitRulesFileName))
				{
					// Create the split rules file using the default splitting algorithm
					File defaultSplitRulesFile = DBUtils.defaultTableSplitValueProvider(sizeLimit, DBUtils
							.getDbObjectsSizeInformation(DBUtils.getTables(connection), dbCon), connection);
					splitRulesFileName = defaultSplitRulesFile.getAbsolutePath();
				}
			}
		}
		catch(SQLException sqle)
		{
			CAT.errorT(LOC, sqle.getMessage());
			System.exit(DB_CONNECTION_EXIT_CODE);
		}
		catch(IOException ioe)
		{
			CAT.errorT(LOC, ioe.getMessage());
			System.exit(IO_EXIT_CODE);
		}
		catch(Exception e)
		{
			CAT.errorT(LOC, e.getMessage());
			System.exit(JDD_EXIT_CODE);
		}

		// Parse split rules
		Map<String, TableSplitRule> splitRules = new HashMap<String, TableSplitRule>();

		try
		{
			// splitRulesFileName is still null here when -splitrulesfile was not given, and
			// extractRules receives it as is.
			splitRules = DBUtils.extractRules(splitRulesFileName, rules);
		}
		catch(TableSplitException tse)
		{
			CAT.errorT(LOC, tse.getMessage());
			System.exit(TABLE_PROCESS_EXIT_CODE);
		}
		catch(IOException ioe)
		{
			CAT.errorT(LOC, ioe.getMessage());
			System.exit(IO_EXIT_CODE);
		}

		List<DatabaseObject> databaseObjects = null;
		// Retrieve tables from the DB.
		try
		{
			// Read again here even if a default rules file was generated; ranges and packages are
			// built from this full list, not from the filtered one.
			databaseObjects = DBUtils.getTables(connection);
		}
		catch(ExitException e)
		{
			CAT.errorT(LOC, e.getMessage());
			System.exit(e.getReturnCode());
		}

		List<DatabaseObject> tables = new LinkedList<DatabaseObject>();
		// Only TABLE objects are passed on for size information.
		for(DatabaseObject databaseObject : databaseObjects)
		{
			// Keep only objects of type TABLE
			if(databaseObject.getType().equals(DatabaseObject.DatabaseObjectType.TABLE))
			{
				tables.add(databaseObject);
			}
		}
		// Get DB objects size information for the tables
		try
		{

			// The return value is ignored. tables holds the same object references as
			// databaseObjects, so whatever this call records on those objects is seen by the range
			// and package steps that follow.
			DBUtils.getDbObjectsSizeInformation(tables, dbCon);

		}
		catch(ExitException e)
		{
			CAT.errorT(LOC, e.getMessage());
			System.exit(e.getReturnCode());
		}
		tables = null;
		List<RowRange> ranges = new LinkedList<RowRange>();
		try
		{
			ranges =
					DBUtils.storeElementsListForDifferentPackages(splitRules, connection, databaseObjects, sizeLimit);
		}
		catch(TableSplitException e)
		{
			CAT.errorT(LOC, e.getMessage());
			System.exit(TABLE_PROCESS_EXIT_CODE);
		}
		catch(SQLException sqle)
		{
			CAT.errorT(LOC, sqle.getMessage());
			System.exit(DB_CONNECTION_EXIT_CODE);
		}
		catch(IOException ioe)
		{
			CAT.errorT(LOC, ioe.getMessage());
			System.exit(IO_EXIT_CODE);
		}

		// The cast requires getSqlTypes to return a HashMap, otherwise a ClassCastException stops
		// the run. The map is read before disconnecting and passed to the XML writer.
		HashMap<String, Integer> sqlTypes = (HashMap<String, Integer>) DBUtils.getSqlTypes();
		// close connection
		try
		{
			dbCon.disconnect();
		}
		catch(SQLException sqle)
		{
			CAT.fatalT(LOC, sqle.getMessage());
			System.exit(DB_CONNECTION_EXIT_CODE);
		}
		CAT.infoT(LOC, "Creating jobs for database copy ...");
		// Create the packages and print their jload xml control files
		try
		{
			// An empty range list is passed as null. A JCommonException from creating or writing
			// the packages exits with PRINT_CONTROL_FILES_EXIT_CODE and logs a fixed message
			// without the exception text.
			LinkedList<JloadPackage> packages =
					JloadPackage.createPackages(databaseObjects, ranges.size() != 0 ? ranges : null, sizeLimit);
			JloadPackage.printJloadXmlFiles(packages, dataDir, true, sqlTypes);
		}
		catch(JCommonException jce)
		{
			CAT.fatalT(LOC, "Failed to print control files");
			System.exit(PRINT_CONTROL_FILES_EXIT_CODE);
		}
		CAT.infoT(LOC, "Execution completed succesfully");
	}
}
