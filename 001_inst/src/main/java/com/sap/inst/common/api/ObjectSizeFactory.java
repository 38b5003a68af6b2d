package com.sap.inst.common.api;

import com.sap.inst.common.db.DBConnection;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

/**
 * Size provider for every database: the data size of a table is its row count times the row
 * width, the sum of the column sizes, where LOB columns count the length of their values.
 * Definitions and views are not sized.
 */
public class ObjectSizeFactory {

	/** Types whose column size is the type's maximum, not a width: their values count by length. */
	private static final List<Integer> LOB_TYPES = Arrays.asList(Types.CLOB, Types.BLOB, Types.NCLOB, Types.LONGVARCHAR,
		Types.LONGVARBINARY, Types.LONGNVARCHAR);

	public static SizeProvider getInstance(final DBConnection dbCon) throws JCommonException {
		return new SizeProvider() {
			public void getObjectSizes(List<DatabaseObject> objects) throws SQLException {
				for (DatabaseObject object : objects) {
					for (DatabaseObjectSize element : object.getElements()) {
						if (!element.isMetadata()) {
							element.setDbObjectSize(dataSize(dbCon, object.getName()));
						}
					}
				}
			}
		};
	}

	/**
	 * The row count times the width of the other columns, plus the length of the LOB values.
	 */
	private static long dataSize(DBConnection dbCon, String table) throws SQLException {
		StringBuilder select = new StringBuilder("SELECT COUNT(*)");
		long width = 0;
		DatabaseMetaData metaData = dbCon.getConnection().getMetaData();
		ResultSet columns = metaData.getColumns(null, null, table, null);
		try {
			while (columns.next()) {
				if (LOB_TYPES.contains(columns.getInt("DATA_TYPE"))) {
					select.append(", SUM(OCTET_LENGTH(\"").append(columns.getString("COLUMN_NAME")).append("\"))");
				} else {
					width += columns.getLong("COLUMN_SIZE");
				}
			}
		} finally {
			columns.close();
		}
		Statement statement = dbCon.getConnection().createStatement();
		try {
			ResultSet rs = statement.executeQuery(select + " FROM \"" + table + "\"");
			rs.next();
			long size = rs.getLong(1) * width;
			for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
				size += rs.getLong(i);
			}
			return size;
		} finally {
			statement.close();
		}
	}
}
