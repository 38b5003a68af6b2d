/*
 * Splits a table into row ranges through a chain of DBUtils calls on the connection this instance
 * holds. getTableParts picks one key column and runs a count query on it. It then lets DBUtils
 * adjust the rule's package count, derives the average number of rows per package from that count,
 * and builds the ranges from the count result and the average. Each step feeds the next, so their
 * order is fixed.
 */
package com.sap.inst.jpkgctl.tablesplit;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.common.api.DatabaseObject;
import com.sap.inst.common.table.RowRange;
import com.sap.inst.jpkgctl.DBUtils;
import com.sap.inst.jpkgctl.PersistantResultSet;
import com.sap.inst.jpkgctl.exception.TableSplitException;
import com.sap.inst.jpkgctl.tablesplit.rules.NumberOfPackagesSplitRule;
import com.sap.inst.jpkgctl.tablesplit.rules.TableSplitRule;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class TableSplitterImpl implements TableSplitter {

	/**
	 * Used by every DBUtils query in getTableParts; setConnection changes it only for later calls.
	 */
	private Connection connection;

	private static Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;
	private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;

	public Connection getConnection() {
		return connection;
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}
	
	public TableSplitterImpl(Connection connection) {
		this.connection = connection;
	}
	
	/**
	 * @param rule
	 * @param sizeOfTable
	 * @return the row ranges, one per package, into which the table is split
	 * @throws TableSplitException
	 * @throws IOException 
	 * @throws SQLException 
	 */
	public List<RowRange> getTableParts(TableSplitRule rule, long sizeOfTable, DatabaseObject dbObject)
			throws TableSplitException, SQLException, IOException {
		LOC.entering("com.sap.inst.jpkgctl.tablesplit.getTableParts()");
		
		String mostSelectiveColumn = null;
		PersistantResultSet persistantResultSet = null;
		int numberOfPackages;
		int averageNumberOfRows;
		List<String> keyFieldList = rule.getKeyFieldNames();
		
		try {
			// With several key columns DBUtils chooses the one to split on.
			if (keyFieldList.size() > 1) {
				CAT.infoT(LOC, "Getting the most appropriate column for table splitting...");
				mostSelectiveColumn = DBUtils.getMostSelectiveColumn(connection, rule.getTableName(), keyFieldList);
				CAT.infoT(LOC, "The most appropriate key column is " + mostSelectiveColumn);
			} else {
				// A rule from SplitRulesParser always has at least one entry here, which is null
				// when no keys were given; an empty list would make get(0) throw.
				mostSelectiveColumn = keyFieldList.get(0);
			}
		} catch (SQLException e) {
			LOC.catching(e);
			CAT.fatalT(LOC, "Error: " + e.toString());
			// After logging, callers get a new SQLException built from the message text alone.
			throw new SQLException(e.getMessage());
		}
	// This one count result feeds both the package-count check and the range definition below.
	persistantResultSet = DBUtils.selectCountStatement(rule.getTableName(),
	mostSelectiveColumn, connection);

		// The cast throws ClassCastException for any rule that is not a NumberOfPackagesSplitRule.
		numberOfPackages = ((NumberOfPackagesSplitRule)rule).getNumberOfPackages();
		CAT.infoT(LOC, "The initial number of packages for splitting are " + numberOfPackages);
		CAT.infoT(LOC, "Checking if the number of packages is appropriate for splitting table " + rule.getTableName() + "...");
		// The requested count may be replaced here, and all later steps use the adjusted value.
		numberOfPackages = DBUtils.getOptimalNumberOfPackages(persistantResultSet, dbObject, numberOfPackages, connection, mostSelectiveColumn);
		CAT.infoT(LOC, "Getting the average number of rows per package...");
		// This must follow the adjustment above, since the average is computed from the final
		// package count.
		averageNumberOfRows = DBUtils.getAverageNumberOfRowsPerPackage(connection, numberOfPackages, dbObject, mostSelectiveColumn);
		CAT.infoT(LOC, "The average number of rows per package is " + averageNumberOfRows);
		List<RowRange> tableParts = new LinkedList<RowRange>();
		CAT.infoT(LOC, "Defining row ranges per packages...");
		CAT.infoT(LOC, "Getting the highest selectiveness per key column for table splitting...");		
		tableParts = DBUtils.defineRowRangePackages(mostSelectiveColumn, persistantResultSet, dbObject, averageNumberOfRows);

		LOC.exiting("com.sap.inst.jpkgctl.tablesplit", "getTableParts()");
		return tableParts;
	}

}
