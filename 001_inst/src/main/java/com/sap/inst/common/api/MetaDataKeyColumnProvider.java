package com.sap.inst.common.api;

import com.sap.inst.common.LoggingConstants;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Reads the key columns of a table from the database metadata.
 */
public class MetaDataKeyColumnProvider {

	public MetaDataKeyColumnProvider() {
	}

	/**
	 * The primary key columns in key order, or all columns of the table. A table typed in another
	 * case than the database stores it is found too. A database error is logged and gives an
	 * empty list.
	 */
	public List<String> getKeyFromMetadata(Connection con, String tableName, boolean primaryKeyOnly) {
		try {
			List<String> columns = readColumns(con.getMetaData(), tableName, primaryKeyOnly);
			if (columns.isEmpty()) {
				DatabaseMetaData metaData = con.getMetaData();
				if (metaData.storesUpperCaseIdentifiers()) {
					columns = readColumns(metaData, tableName.toUpperCase(Locale.ENGLISH), primaryKeyOnly);
				} else if (metaData.storesLowerCaseIdentifiers()) {
					columns = readColumns(metaData, tableName.toLowerCase(Locale.ENGLISH), primaryKeyOnly);
				}
			}
			return columns;
		} catch (SQLException e) {
			LoggingConstants.JCOPY_TOOLS_CATEGORY.errorT(LoggingConstants.JCOPY_TOOLS_LOCATION, "Cannot read the key of table " + tableName + ": " + e.getMessage());
			return new ArrayList<String>();
		}
	}

	private static List<String> readColumns(DatabaseMetaData metaData, String tableName, boolean primaryKeyOnly) throws SQLException {
		TreeMap<Integer, String> columns = new TreeMap<Integer, String>();
		ResultSet rs = primaryKeyOnly ? metaData.getPrimaryKeys(null, null, tableName) : metaData.getColumns(null, null, tableName, null);
		try {
			while (rs.next()) {
				columns.put(rs.getInt(primaryKeyOnly ? "KEY_SEQ" : "ORDINAL_POSITION"), rs.getString("COLUMN_NAME"));
			}
		} finally {
			rs.close();
		}
		return new ArrayList<String>(columns.values());
	}
}
