package com.sap.inst.common.api;

import com.sap.inst.common.db.DBConnection;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Size provider for every database: the data size of a table is its row count times the row
 * width, the sum of the column sizes. Definitions and views are not sized.
 */
public class ObjectSizeFactory {

	public static SizeProvider getInstance(final DBConnection dbCon) throws JCommonException {
		return new SizeProvider() {
			public void getObjectSizes(List<DatabaseObject> objects) throws SQLException {
				for (DatabaseObject object : objects) {
					for (DatabaseObjectSize element : object.getElements()) {
						if (!element.isMetadata()) {
							element.setDbObjectSize(countRows(dbCon, object.getName()) * rowWidth(dbCon, object.getName()));
						}
					}
				}
			}
		};
	}

	private static long countRows(DBConnection dbCon, String table) throws SQLException {
		Statement statement = dbCon.getConnection().createStatement();
		try {
			ResultSet rs = statement.executeQuery("SELECT COUNT(*) FROM \"" + table + "\"");
			rs.next();
			return rs.getLong(1);
		} finally {
			statement.close();
		}
	}

	private static long rowWidth(DBConnection dbCon, String table) throws SQLException {
		DatabaseMetaData metaData = dbCon.getConnection().getMetaData();
		ResultSet columns = metaData.getColumns(null, null, table, null);
		try {
			long width = 0;
			while (columns.next()) {
				width += columns.getLong("COLUMN_SIZE");
			}
			return width;
		} finally {
			columns.close();
		}
	}
}
