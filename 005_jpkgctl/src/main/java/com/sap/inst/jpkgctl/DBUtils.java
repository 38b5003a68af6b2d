/*
 * Builds the inputs for splitting large tables into export packages: it reads table and index
 * names from the Java Data Dictionary, attaches sizes, and turns split rules into row ranges.
 * Rules come from a rules file, from caller-supplied rules, or from a generated default file. In
 * the generated file, package counts are derived from table size, total row count and the largest
 * per-key row group. defineRowRangePackages relies on a PersistantResultSet from
 * selectCountStatement, which holds one row per distinct key value in key order. It records each
 * split column's SQL type in the shared static sqlTypes map.
 */
package com.sap.inst.jpkgctl;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.common.api.DatabaseObject;
import com.sap.inst.common.api.DatabaseObjectFactory;
import com.sap.inst.common.api.DatabaseObjectSize;
import com.sap.inst.common.api.JCommonException;
import com.sap.inst.common.api.MetaDataKeyColumnProvider;
import com.sap.inst.common.api.ObjectSizeFactory;
import com.sap.inst.common.api.SizeProvider;
import com.sap.inst.common.api.UnsupportedObjectTypeException;
import com.sap.inst.common.db.DBConnection;
import com.sap.inst.common.table.KeyFieldCondition;
import com.sap.inst.common.table.RowRange;
import com.sap.inst.jload.db.DDICReader;
import com.sap.inst.jpkgctl.exception.ExitException;
import com.sap.inst.jpkgctl.exception.TableSplitException;
import com.sap.inst.jpkgctl.tablesplit.TableSplitter;
import com.sap.inst.jpkgctl.tablesplit.TableSplitterFactory;
import com.sap.inst.jpkgctl.tablesplit.rules.SplitRulesParser;
import com.sap.inst.jpkgctl.tablesplit.rules.TableSplitRule;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DBUtils {

	/**
	 * Shared logging location and category, used for entry/exit tracing and for the messages
	 * written by every method here.
	 */
	private static Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;
	private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;

	/**
	 * Fallback package size of 1024*1024*1024 = 1,073,741,824 bytes, used by
	 * defaultTableSplitValueProvider when the caller passes a size below 1; the int product fits
	 * without overflow.
	 */
	private static long DEFAULT_MAX_PACKAGE_SIZE = 1024*1024*1024;

	/** A temporary map used for storing table column data type */
	public static Map<String, Integer> sqlTypes = new HashMap<String, Integer>();

	/**
	 * @return the sqlTypes
	 */
	public static Map<String, Integer> getSqlTypes() {
		return sqlTypes;
	}

	/**
	 * @param sqlTypes the sqlTypes to set
	 */
	public static void setSqlTypes(Map<String, Integer> sqlTypes) {
		DBUtils.sqlTypes = sqlTypes;
	}

	/*
	 * Extends database objects with size information.
	 *
	 * @param dbCon the database connection
	 *
	 * @param databaseObjects database objects without size information
	 *
	 * @return a list of database objects with size information
	 */
	public static List<DatabaseObject> getDbObjectsSizeInformation(
			List<DatabaseObject> databaseObjects, DBConnection dbCon)
				throws ExitException {
		LOC.entering("com.sap.inst.jpkgctl.DBUtils.getSizeInformation()");
		
		try {
			try {
				// The size provider fills sizes into the given objects in place, so the list
				// passed in is the one that is sorted and returned.
				SizeProvider os = ObjectSizeFactory.getInstance(dbCon);
				CAT.infoT(LOC, "Getting table sizes from database ...");
				os.getObjectSizes(databaseObjects);
			} catch (JCommonException e) {
				LOC.catching(e);
				CAT.fatalT(LOC, "Cannot get information from the database.");
				throw new ExitException(e, JPkgCtl.DB_CONNECTION_EXIT_CODE);
			}
			// Sorts ascending by size, so the smallest objects come first and the largest last.
			Collections.sort(databaseObjects, new Comparator<DatabaseObject>() {
			public int compare(DatabaseObject o1, DatabaseObject o2) {
				return Long.compare(o1.getSize(), o2.getSize());
					}
				});
		} catch (SQLException e) {
			LOC.catching(e);
			CAT.fatalT(LOC, "Caught SQLException");
			throw new ExitException(e, JPkgCtl.DB_CONNECTION_EXIT_CODE);
		}
		
		LOC.exiting("com.sap.inst.jpkgctl.DBUtils", "getSizeInformation()");
		return databaseObjects;
	}

	/*
	 * Get tables and indexes from JavaDataDictionary
	 * @param connection
	 * @return
	 * @throws ExitException
	 */
	private static List<DatabaseObject> getObjectsFromDDIC(final Connection connection) throws ExitException {
		LOC.entering("com.sap.inst.jpkgctl.DBUtils.getObjectsFromDDIC()");
		Map<String, String> dbObjects = null;
		try {
			DDICReader ddic = new DDICReader(connection);
			dbObjects = ddic.getDBObjects();
		} catch (SQLException e) {
			LOC.catching(e);
			CAT.fatalT(LOC, "Couldn't read objects from Java Data Dictionary.");
			throw new ExitException(e, JPkgCtl.JDD_EXIT_CODE);
		}
		
		// Conversion happens outside the try block, so an unsupported object type leaves here as
		// its own ExitException rather than as a JDD read failure.
		List<DatabaseObject> objectsList = convertToList(dbObjects);
		
		LOC.exiting("com.sap.inst.jpkgctl.DBUtils", "getObjectsFromDDIC()");
		return objectsList;
	}

	/**
	 * @param dbObjectsMap
	 * @return a list with all database objects inside the database
	 */
	private static List<DatabaseObject> convertToList(
			final Map<String, String> dbObjectsMap) throws ExitException {
		LOC.entering("com.sap.inst.jpkgctl.DBUtils.convertToList()");
		
		// The map goes from object name to type code, and iteration follows the map's key order. A
		// single unsupported type aborts the whole conversion instead of skipping that entry.
		List<DatabaseObject> dbObjectsList = new LinkedList<DatabaseObject>();
		Iterator<String> dbObjectNameIterator = dbObjectsMap.keySet()
				.iterator();
		while (dbObjectNameIterator.hasNext()) {
			String dbObjectName = dbObjectNameIterator.next();
			String dbObjectType = dbObjectsMap.get(dbObjectName);
			DatabaseObject dbObject = null;
			try {
				// Creates a metadata-only object from the name and type code; sizes are added
				// later by getDbObjectsSizeInformation.
				dbObject = DatabaseObjectFactory.createMetadataObject(dbObjectName, dbObjectType);
			} catch (UnsupportedObjectTypeException e) {
				LOC.catching(e);
				CAT.fatalT(LOC, "Unsupported object type exception.");
				
				throw new ExitException(e, JPkgCtl.UNSUPORTED_OBJECT_TYPE_EXIT_CODE);
			}
			dbObjectsList.add(dbObject);
		}
		LOC.exiting("com.sap.inst.jpkgctl.DBUtils", "convertToList()");
		return dbObjectsList;

	}

	public static List<DatabaseObject> getTables(Connection connection)
			throws ExitException {
		LOC.entering("com.sap.inst.jpkgctl.DBUtils.getTables()");
		
		List<DatabaseObject> databaseObjects = null;
		// Any exception, including an ExitException raised inside with another exit code, is
		// rethrown here as a new ExitException carrying JDD_EXIT_CODE.
		try {
			databaseObjects = getObjectsFromDDIC(connection);
		} catch (Exception e) {
			LOC.catching(e);
			CAT.fatalT(LOC, "Caught exception while getting database objects from JDD.");
			throw new ExitException(e, JPkgCtl.JDD_EXIT_CODE);
		}
		
		LOC.exiting("com.sap.inst.jpkgctl.DBUtils", "getTables()");
		return databaseObjects;
	}

	/**
	 * Returns a list of Row ranges which defines packages. This method performs
	 * a ResultSet iteration for retrieving the different key values, the count
	 * of rows for each key value and after that splits the different row ranges
	 * for creating packages with an approximate average package size
	 * 
	 * @param mostSelectiveColumn
	 * @param persistantResultSet
	 * @param dbObject
	 * @param averageNumberOfRows
	 * @return
	 * @throws TableSplitException
	 * @throws IOException 
	 * @throws SQLException 
	 */
	public static List<RowRange> defineRowRangePackages(
			final String mostSelectiveColumn,
			PersistantResultSet persistantResultSet, DatabaseObject dbObject,
			final long averageNumberOfRows) throws TableSplitException, SQLException, IOException {

		LOC.entering("com.sap.inst.jpkgctl.DBUtils.defineRowRangePackages()");
		
		// Keys are walked in ascending order, and a package is closed as soon as the next key
		// would reach averageNumberOfRows. Example with average 6 and keys A(3), B(4), C(5), D(2):
		// ranges A..A with 3 rows, A..B with 4 and B..C with 5 are emitted. Then the outer bounds
		// are opened, giving null..A, A..B and B..null, so D's rows fall into the last range.
		List<RowRange> rowRangePackages = new LinkedList<RowRange>();
		KeyFieldCondition condition = null;
		RowRange range = null;
		int currentRowCount = 0;
		Object low = null;
		Object high = null;
		Object lastValueOfKey = null;

		// The result set is rewound first because getMaxRowCountPerKey or an earlier pass may
		// already have consumed it.
		persistantResultSet.reset();
		
		while (persistantResultSet.next()) {

			String key = persistantResultSet.getKey();
			int rowCountPerKey = persistantResultSet.getRowCountPerKey();

			// Check for first call
			if (low == null) {
					// The first key seeds both the lower bound and the previous key, so the first
					// emitted range starts at the smallest key.
					low = key;
					lastValueOfKey = key;
			}
			// If an additional key does not raise the package size over the
			// average, add it to the current package
			if (currentRowCount + rowCountPerKey < averageNumberOfRows) {
				// A key is added whole, so all rows sharing one key value always stay in a single
				// package.
				currentRowCount += rowCountPerKey;
			} else {
				// if not define the range between low and high inclusive
					high = lastValueOfKey;
					// The range ends at the previous key, not the current one; the current key's
					// rows start the next package's count.
					condition = new KeyFieldCondition(mostSelectiveColumn, low
							.toString(), high.toString());
				range = new RowRange(dbObject, currentRowCount, condition);
				// The row count stored in the range is the total before the current key, and the
				// counter restarts with the current key's rows.
				currentRowCount = rowCountPerKey;
				CAT.infoT(LOC, "Packaging from row range " + low + " to row range "
						+ high);
				// The next range's lower bound is the key that closed this one, so consecutive
				// ranges share a boundary value.
				low = high;
				rowRangePackages.add(range);
			}
				lastValueOfKey = key;
		}
		// Open the first and the last range so that all remaining rows are covered
			sqlTypes.put(dbObject.getName() + "." + mostSelectiveColumn,
					persistantResultSet.getSqlType());
			// The last range's upper bound is cleared, so the rows accumulated after the final
			// emission are still covered. The list must hold at least one range here.
			rowRangePackages.get(rowRangePackages.size() - 1).getCondition().setHighest(null);
			// Clearing the lower bound of the first range covers any keys below the first one
			// seen.
			rowRangePackages.get(0).getCondition().setLowest(null);
			
		// closing the database objects after finishing  SELECT COUNT(*) statement
		persistantResultSet.close();
		
		LOC.exiting("com.sap.inst.jpkgctl.DBUtils", "defineRowRangePackages");
		return rowRangePackages;
	}

	/**
	 * @return a list of all row ranges
	 * @throws IOException 
	 * @throws SQLException 
	 */
	public static List<RowRange> storeElementsListForDifferentPackages(
			Map<String, TableSplitRule> rules, Connection connection, List<DatabaseObject> databaseObjects, long packageSize) throws TableSplitException, SQLException, IOException {
		LOC.entering("com.sap.inst.jpkgctl.DBUtils.storeElementsListForDifferentPackages()");
		
		// Ranges from all rules are appended into one flat list, in the iteration order of the
		// rules map.
		List<RowRange> ranges = new LinkedList<RowRange>();
		for (Map.Entry<String, TableSplitRule> entry : rules.entrySet()) {
			// get all row ranges for every splitrule

			TableSplitRule rule = entry.getValue();
			CAT.infoT(LOC, "Splitting table " + rule.getTableName() + "...");
			
			// Split table by metadata primary keys if keys are not manually defined by the user.
			List<String> keyFields = new LinkedList<String>();
			// A null first key field means the user gave no key, so the primary key columns from
			// metadata are written back into the rule and used from then on.
			if (rule.getKeyFieldNames().get(0) == null) {
				MetaDataKeyColumnProvider tableMetaData = new MetaDataKeyColumnProvider();
				CAT.infoT(LOC, "Getting key fields from metadata for splitting table " + rule.getTableName() + "...");
				keyFields = tableMetaData.getKeyFromMetadata(connection, rule.getTableName(), true);
				rule.setKeyFieldNames(keyFields);
			}

			CAT.infoT(LOC, "Key columns for splitting are " + rule.getKeyFieldNames().toString());

			// The split cannot run without at least one key column, whether it came from the user
			// or from metadata.
			if (rule.getKeyFieldNames() == null || rule.getKeyFieldNames().isEmpty()) {
				CAT.errorT(LOC, "No key for splitting defined either from user or in the database. " +
						"Please select a key for splitting " + rule.getTableName() + " table and run the splitter again.");
				throw new TableSplitException("Table split rule exception!");
			}           
			
			// Get table size and set it in table which should be  split
			long dbObjSize=0;
			
			// The splitter is chosen from the rule, so the kind of splitting used depends on how
			// the rule is defined.
			TableSplitter splitTableParts = TableSplitterFactory.getSplitter(connection, rule);
			try {
				DatabaseObject dbObject = null;
				for (DatabaseObject databaseObject : databaseObjects) {
					// Matches the table name case-insensitively and stops at the first match. If
					// nothing matches, dbObject stays null and no size is spread over the ranges.
					if (databaseObject.getName().equalsIgnoreCase(rule.getTableName())) {
						dbObject = databaseObject;
						List<DatabaseObjectSize> elementsToRemove = new LinkedList<DatabaseObjectSize>();
						// Sums the sizes of the non-metadata elements, which are the data parts,
						// then removes them from the object. Only metadata elements remain on it,
						// and the data size moves onto the row ranges.
						for (DatabaseObjectSize element : databaseObject.getElements()) {
							if (!element.isMetadata()) {
								dbObjSize += element.getDbObjectSize();
								elementsToRemove.add(element);
							}
							
						}
						// Removal is done after the loop, not while iterating, so the element
						// collection is not changed during the for-each.
						databaseObject.getElements().removeAll(elementsToRemove);
						break;
					}
				}
				
				List<RowRange> currentRange = splitTableParts.getTableParts(rule, packageSize, dbObject);
				int packagesCount = currentRange.size();
				// Sizes are spread only when both the size and the range count are positive, which
				// also keeps the division below from dividing by zero.
				if(0<dbObjSize && 0<packagesCount)
				{
					// Even split with integer division. Example: 900 bytes over 4 ranges gives 225
					// bytes each, and a remainder such as 901 over 4 is dropped.
					dbObjSize /= packagesCount;
					for (RowRange rowRange : currentRange) {
						rowRange.setDbObjectSize(dbObjSize);
					}
				}
				ranges.addAll(currentRange);	
			} catch (TableSplitException e) {
				LOC.catching(e);
				CAT.fatalT(LOC, "Caught exception while splitting table by rule " + rule + ".");
				throw new TableSplitException(e.getMessage());
			} catch (SQLException e) {
				LOC.catching(e);
				CAT.fatalT(LOC, "Table " + rule.getTableName() + " could not be proccessed.");
				throw new SQLException(e.getMessage());
			}
		}
			LOC.exiting("com.sap.inst.jpkgctl.DBUtils", "storeElementsListForDifferentPackages()");
			return ranges;

	}

	/**
	 * Gets the table row count from database
	 *
	 * @param connection 
	 * @param tableSize 
	 * @return the row count
	 * @throws SQLException
	 */    
	public static long getTableRowCount(Connection connection, DatabaseObject tableSize, String splitKeyColumn)
	throws SQLException {
		LOC.entering("com.sap.inst.jpkgctl.DBUtils.getTableRowCount()");    	
		int tableRowCount = 0;  
		try {
			// The statement is closed in the finally block even when the query fails. The count is
			// read with getInt, so the result is held in an int before it is widened to long.
			Statement statement = connection.createStatement();
			try {
				StringBuffer buffer = new StringBuffer("SELECT COUNT(*) FROM ");
				
				buffer.append(tableSize.getName());
				
				ResultSet resultSet = statement.executeQuery(buffer.toString()); 
				
				// COUNT(*) always yields one row, and the count stays 0 only if no row comes back.
				if (resultSet.next()) {
					tableRowCount = resultSet.getInt(1);
				} 
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			LOC.catching(e);
			CAT.fatalT(LOC, "Error: " + e.toString());
			throw new SQLException(e.getMessage());
		} 
		LOC.exiting("com.sap.inst.jpkgctl.DBUtils", "getTableRowCount()");    	
		return tableRowCount;
	}

	/**
	 * Performs ResultSet iteration for retrieving the different key values, the
	 * count of rows for each key value
	 *
	 * @param tableName
	 * @param keyField
	 * @param connection
	 * @return A PersistantResultSet with all different keys and their count of rows
	 * @throws SQLException
	 * @throws IOException
	 */
	public static PersistantResultSet selectCountStatement(
			String tableName, String keyField, Connection connection)
			throws SQLException, IOException {
		LOC.entering("com.sap.inst.jpkgctl.DBUtils.selectCountStatement()");
		
		// Builds SELECT key, COUNT(*) FROM table GROUP BY key ORDER BY key. It returns one row per
		// distinct key value with its row count, in the ascending order that
		// defineRowRangePackages depends on.
		StringBuffer selectStatement = new StringBuffer("SELECT ");
		selectStatement.append(keyField).append(", COUNT(*) FROM ");
		selectStatement.append(tableName).append(" GROUP BY ").append(
				keyField).append(" ORDER BY ").append(keyField);
		Statement statement = connection.createStatement();

		ResultSet resultSet = statement.executeQuery(selectStatement
				.toString());
		// The statement is not closed here, because the returned PersistantResultSet still wraps
		// its result set. defineRowRangePackages calls close on it when it is done.
		PersistantResultSet persistantResultSet = new PersistantResultSet(resultSet);
		
		LOC.exiting("com.sap.inst.jpkgctl.DBUtils", "selectCountStatement()");
		return persistantResultSet;
	}

	/**
	 * Returns the average number of rows per package
	 *
	 * @param connection 
	 * @param numberOfPackages 
	 * @param dbTable 
	 * @return A sum of rows / number of packages round
	 * @throws SQLException 
	 */
	public static int getAverageNumberOfRowsPerPackage(
			Connection connection, int numberOfPackages, DatabaseObject dbTable, String splitKeyColumn)
			throws SQLException {
		LOC.entering("com.sap.inst.jpkgctl.DBUtils.getAverageNumberOfRowsPerPackage()");
		
		long overAllRowCount = getTableRowCount(connection, dbTable, splitKeyColumn);
		// Integer division truncates. Example: 1000 rows over 3 packages gives 333 rows per
		// package.
		int averageRowCount = (int) (overAllRowCount / numberOfPackages);
		
		LOC.exiting("com.sap.inst.jpkgctl.DBUtils", "getAverageNumberOfRowsPerPackage()");
		return averageRowCount;
	}

	/**
	 * Calculate the optimal number of packages for table splitting
	 * 
	 * @param persistantResultSet 
	 * @param dbTable 
	 * @param numberOfPackages 
	 * @param connection 
	 * @return The optimal number of packages calculated
	 * @throws IOException 
	 * @throws SQLException 
	 */
	public static int getOptimalNumberOfPackages(PersistantResultSet persistantResultSet, DatabaseObject dbTable, int numberOfPackages, Connection connection, String splitKeyColumn)
				throws SQLException, IOException {
		LOC.entering("com.sap.inst.jpkgctl.DBUtils.getOptimalNumberOfPackages()");

		CAT.infoT(LOC, "Getting the number of rows for table " + dbTable.getName() + "...");
		long tableRowCount = getTableRowCount(connection, dbTable, splitKeyColumn);
		CAT.infoT(LOC, "The number of rows for table are " + tableRowCount);
		CAT.infoT(LOC, "Getting the maximum row count for key " + splitKeyColumn + "...");
		long maxRowCountPerKey = persistantResultSet.getMaxRowCountPerKey();
		CAT.infoT(LOC, "The maximum row count per key is " + maxRowCountPerKey);
		// No package can be smaller than the largest group of rows sharing one key. Example: 1000
		// rows with at most 100 per key allows at most 10 packages.
		long numOfPkgsAccordingToRowCount = tableRowCount / maxRowCountPerKey;
		if (numOfPkgsAccordingToRowCount < numberOfPackages) {
			CAT.infoT(LOC, "The initial number of packages is not appropriate.");
			numberOfPackages = (int) numOfPkgsAccordingToRowCount;
		}
		// Caps the count at 20, applied after the row-based limit. For example, a request of 50
		// with a limit of 60 ends at 20.
		if (numberOfPackages > 20){
			numberOfPackages = 20;
		}
		// Fewer than 2 packages means no split is worth doing, so 1 is returned at once.
		if (numberOfPackages < 2) {
			CAT.warningT(LOC, "Table " + dbTable.getName() + " fits into one package.");
			return 1;
		}
		CAT.infoT(LOC, "The optimal number of packages is " + numberOfPackages);

		LOC.exiting("com.sap.inst.jpkgctl.DBUtils", "getOptimalNumberOfPackages()");
		return numberOfPackages;
	}

	/**
	 * Returns the most selective key column
	 * 
	 * @param connection 
	 * @param tableName 
	 * @param keyColumns 
	 * @return The name of most frequency key column
	 * @throws SQLException 
	 */
	public static String getMostSelectiveColumn(Connection connection, String tableName, List<String> keyColumns)
			throws SQLException {
		LOC.entering("com.sap.inst.jpkgctl.DBUtils.getMostSelectiveColumn()");

		List<SortClass> keyColumn = new LinkedList<SortClass>();
		try {
			// An empty key list leaves the candidate list empty, so the method returns null.
			if (keyColumns.size() != 0) {
				for (String columnName : keyColumns) {
					StringBuffer buffer = new StringBuffer("SELECT COUNT(DISTINCT ");
					buffer.append(columnName);
					buffer.append(") FROM ");
					buffer.append(tableName);
					Statement statement = connection.createStatement();
					try {
						ResultSet resultSet = statement.executeQuery(buffer.toString()); 
						while (resultSet.next()) {

							keyColumn.add(new SortClass(columnName, resultSet.getInt(1)));
						} 
					} finally {
						statement.close();
					}
				}
			} 
		} catch (SQLException e) {
			LOC.catching(e);
			CAT.fatalT(LOC, "Error: " + e.toString());
			throw new SQLException(e.getMessage());
		}
		// Sorts by distinct-value count in descending order, so the column with the most distinct
		// values comes first. Example: A with 10 distinct values and B with 500 gives B.
		Collections.sort(keyColumn, new Comparator<SortClass>() {
			public int compare(SortClass o1, SortClass o2) {
				return o2.getValue() - o1.getValue();
			}
		});
		Iterator<SortClass> it = keyColumn.iterator();
		String mostFrequencyKeyColumn = null;
		// Only the top entry is used. Ties keep their input order, because Collections.sort is
		// stable.
		if(it.hasNext()) {
			mostFrequencyKeyColumn = it.next().getKey();
		}

		LOC.exiting("com.sap.inst.jpkgctl.DBUtils", "getMostSelectiveColumn()");
		return mostFrequencyKeyColumn;
	}

	/**
	 * Sort class
	 */
	private static class SortClass {
		/**
		 * Pairs a column name with its distinct-value count, so getMostSelectiveColumn can rank
		 * the candidate columns.
		 */
		public String key; 
		public int value; 

		public SortClass(String key, int value) { 
			this.key = key; 
			this.value = value; 
		} 

		public String getKey() {return key;}
		public int getValue() { return value;}
	}
	
	/**
	 * Extract rule from parameter file, add them to manual rules and return
	 * them as a Map.
	 */
	public static Map<String, TableSplitRule> extractRules(String splitRulesFileName, 
			Map<String, TableSplitRule> rules) throws TableSplitException, IOException {
		LOC.entering("com.sap.inst.jpkgctl.DBUtils.extractRules()");
		// The result is always a new map; the caller's map is read but never modified.
		Map<String, TableSplitRule> fileRules = new HashMap<String, TableSplitRule>();
		SplitRulesParser splitRulesParser = new SplitRulesParser();

		try {

			// A null name, an empty name or a literal pair of double quotes all mean no rules
			// file, and only the passed rules are used.
			if (null != splitRulesFileName && splitRulesFileName.length() != 0
					&& !splitRulesFileName.equals("\"\"")) {

				File splitRulesFile = new File(splitRulesFileName);

				// Fails only when the file is missing and no rules were passed. If the file is
				// missing but rules exist, the parser is still called.
				if (!splitRulesFile.exists() && rules.isEmpty()) {
					CAT.fatalT(LOC, "Either key file specified by \"splitrulesfile\" parameter or rules specified by \"tablesplit\" parameter should exist. Passed value is \""
											+ splitRulesFile + "\"");
					throw new TableSplitException("Table split rule exception!");
				} else {   
				    // Parsed file rules fill the result map before the manual rules are merged in.
				    fileRules = splitRulesParser.parseRulesFile(splitRulesFile);
				}
			}
		} catch (TableSplitException e) {
			LOC.catching(e);
			CAT.fatalT(LOC, "Error: " + e.toString());
			throw new TableSplitException(e.getMessage());
		} catch (IOException e) {
			LOC.catching(e);
			CAT.fatalT(LOC, "Error: " + e.toString());
			throw new IOException(e.getMessage());
		}

		// Add manually defined Split-rules to file ones.
		if (rules != null && !rules.isEmpty()) {
			// Manual rules are put after the file rules, so a manual rule replaces a file rule
			// with the same key.
			for (Map.Entry<String, TableSplitRule> entry : rules.entrySet()) {
				fileRules.put(entry.getKey(), entry.getValue());
			}
		}
		rules = fileRules;
		LOC.exiting("com.sap.inst.jpkgctl.DBUtils", "extractRules()");
		return rules;

	}

	/**
	 * Create a generic file from table sizes information
	 */
	public static File defaultTableSplitValueProvider(long packageSize, List<DatabaseObject> tableSizesList, Connection connection)
					throws SQLException, IOException {
			LOC.entering("com.sap.inst.jpkgctl.DBUtils.defaultTableSplitValueProvider()");

			// file where default split rule file will be generated
			MetaDataKeyColumnProvider metadataKey = new MetaDataKeyColumnProvider();
			BufferedWriter bufferedWriter = null;
			// The file is created by relative name in the current working directory, and an
			// existing file is overwritten by the FileWriter.
			File splitRulesFile = new File("default_splitrulesfile.txt");
			try {
				splitRulesFile.createNewFile();
				CAT.infoT(LOC, "Generating \"default_splitrulesfile.txt\"...");

				bufferedWriter = new BufferedWriter(new FileWriter(splitRulesFile));
				// A table qualifies only with type code T, a size above packageSize and a name
				// other than the three excluded views. That size test uses the packageSize value
				// as passed, before the fallback below is applied.
				for (DatabaseObject dbTable : tableSizesList) {
					// fill create default split rule file for tables greater than packageSize
					if (dbTable.getSize() > packageSize && dbTable.getType().getStringCode().equals("T") 
							&& (!dbTable.getName().equals("PVC_OBJVERSVIEW")) && (!dbTable.getName().equals("IMS_SYNCINXVIEW")) && (!dbTable.getName().equals("PVC_ACTVERSVIEW"))) {

						List<String> keyFieldList;
						
						CAT.infoT(LOC, "Processing split rules for table " + dbTable.getName() + "...");
						CAT.infoT(LOC, "Getting primary keys from metadata...");
						keyFieldList = metadataKey.getKeyFromMetadata(connection, dbTable.getName(), true);
						// Tables with no primary key are only logged and get no line in the file.
						if(keyFieldList.size() == 0 || keyFieldList == null) {
							CAT.infoT(LOC, "No suitable primary keys for table " + dbTable.getName() + ". Skipping table...");
						}
						if (keyFieldList.size() != 0 && keyFieldList != null) {
							// Use the first key column for splitting
							String splitKeyColumn = keyFieldList.get(0);

							// calculate the split rule for table
							CAT.infoT(LOC, "Calculating the optimal number of packages for table splitting...");
							// The fallback is applied inside the loop, so it takes effect on the
							// first qualifying table and stays for all later ones.
							if(packageSize < 1){
								CAT.infoT(LOC, "Using default package size of " + DEFAULT_MAX_PACKAGE_SIZE + " bytes");
								packageSize = DEFAULT_MAX_PACKAGE_SIZE;
							}
							// Ceiling division. Example: 2.5 GiB with a 1 GiB package size gives
							// 2, plus 1 for the remainder, which is 3.
							long numPkgs = dbTable.getSize() / packageSize;
							if (dbTable.getSize() % packageSize > 0) {
								numPkgs += 1;
							}
							// Each qualifying table runs one GROUP BY query and one COUNT query.
							PersistantResultSet persistantResultSet = selectCountStatement(dbTable.getName(), splitKeyColumn, connection);
							long tableRowCount = getTableRowCount(connection, dbTable, splitKeyColumn);
							long maxRowCountPerKey = persistantResultSet.getMaxRowCountPerKey();
							long numOfPkgsAccordingToRowCount = 0;
							// A zero row count or a zero per-key maximum leaves the row-based
							// limit at 0, which forces numPkgs below 2 and skips the table.
							if (tableRowCount != 0 && maxRowCountPerKey != 0) {
								numOfPkgsAccordingToRowCount = tableRowCount / maxRowCountPerKey;
							}
							// Takes the smaller of the size-based and row-based counts. Example: 3
							// by size, with 1000 rows and at most 400 per key giving 2, results in
							// 2.
							if (numOfPkgsAccordingToRowCount < numPkgs) 
								numPkgs = numOfPkgsAccordingToRowCount;
							if (numPkgs > 20) 
								numPkgs = 20;
							// Tables that end up with fewer than 2 packages are left out of the
							// file.
							if (numPkgs < 2) {
								CAT.infoT(LOC, "Skipping table " + dbTable.getName() + ". Reason: fit into one package.");
								continue;
							}
							String numberOfPackages = String.valueOf(numPkgs);
							CAT.infoT(LOC, "The optimal number of packages for table splitting are " + numberOfPackages);
							// Each line has the form table:packageCount:keyColumn, which the rules
							// parser reads back as a split rule.
							bufferedWriter.write(dbTable.getName() + 
									":" + numberOfPackages + ":" + splitKeyColumn);
							CAT.infoT(LOC, "Adding table " + dbTable.getName() + " to default split rules file.");
							CAT.infoT(LOC, "Writing split rules for table splitting: " + dbTable.getName() +
									":" + numberOfPackages + ":" + splitKeyColumn);
							bufferedWriter.newLine();

						}
					}
				}
					
				CAT.infoT(LOC, "Default split rules file successfully created."); 
				bufferedWriter.flush();

			} catch (SQLException e) {
				LOC.catching(e);
				CAT.fatalT(LOC, "Error: " + e.toString());
				throw new SQLException(e.getMessage());
			} catch (IOException e) {
				LOC.catching(e);
				CAT.fatalT(LOC, "Error: " + e.toString());
				throw new IOException(e.getMessage());
			} 
			finally {
				if (bufferedWriter != null) {
					bufferedWriter.close();
				}
			}

			LOC.exiting("com.sap.inst.jpkgctl.DBUtils", "defaultTableSplitValueProvider()");
			return splitRulesFile;
		}

}
