package com.sap.inst.jsizecheck.db6;

import com.sap.inst.jsizecheck.DatabaseSize;
import com.sap.inst.jsizecheck.DatabaseSizeProvider;
import com.sap.sql.services.OpenSQLServices;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to calculate the data size of DB2 LUW.
 * 
 */
public class Db6SizeProvider implements DatabaseSizeProvider {
	// logger
	private Logger logger;

	/**
	 * constructor with logger
	 * 
	 * @param logger
	 */
	public Db6SizeProvider(Logger logger) {
		if (null == logger) {
			throw new NullPointerException("Logger cannot be null");
		}
		this.logger = logger;
	}

	/**
	 * This method is used to get the data size of the specified schema in DB6.
	 * 
	 * @param conn
	 *            Connection object
	 * @param schemaName
	 *            the schema name
	 * @return the data size
	 * @throws SQLException
	 */
	public DatabaseSize readDatabaseSize(Connection conn, String schemaName) throws SQLException {
		if (null == conn) {
			throw new NullPointerException("Database connection cannot be null");
		}
		if ((null == schemaName) || (0 == schemaName.length())) {
			throw new IllegalArgumentException("Schema name cannot be null or empty");
		}

		// Read all tablespace data of given schema
		//
		String sqlSelect = "SELECT " + "  TABLESPACE_NAME, USED_PAGES, PAGE_SIZE " + "FROM " + "  TABLE( "
				+ "SNAPSHOT_TBS_CFG ( CAST(NULL AS VARCHAR(10)),0 )) AS SNAP " + "WHERE "
				+ "  TABLESPACE_NAME IN ( select tbspace from syscat.tablespaces TBS where exists "
				+ "  ( select tabname from syscat.tables  where ( tbspace = TBS.tbspace or index_tbspace = TBS.tbspace or long_tbspace = TBS.tbspace ) "
				+ "  and tabschema = ? ) ) " + "AND TABLESPACE_NAME LIKE '%#DB_' ";

		DatabaseSize dbSize = new DatabaseSize();

		PreparedStatement pstmtTablespaces = null;
		try {
			ResultSet rs = null;
			try {
				// This selects each tablespace holding a table, index or long data of the schema.
				// Only names ending in "#DB" plus one character are kept, and that character
				// decides data or index below.
				pstmtTablespaces = OpenSQLServices.prepareNativeStatement(conn, sqlSelect);
				pstmtTablespaces.setString(1, schemaName);
				rs = pstmtTablespaces.executeQuery();
			} catch (SQLException e) {
				// SQL error -873 is logged and ignored, the empty size is returned
				if (e.getErrorCode() == -873) {
					logger.logrb(Level.WARNING, getClass().getName(), "readDatabaseSize", logger.getResourceBundleName(), "database.db6.ignoresqlerror",
							String.valueOf(e.getErrorCode()));
					// SQL error -873 is not raised. The caller gets a fresh DatabaseSize with no
					// sizes set.
					return dbSize;
				}
				throw e;
			}

			while (rs.next()) {
				String tablespaceName = rs.getString("TABLESPACE_NAME");
				int usedPages = rs.getInt("USED_PAGES");
				int pageSize = rs.getInt("PAGE_SIZE");

				// convert to MB and round up value
				int tablespaceSize = (int) Math.ceil(((float) usedPages * (float) pageSize) / 1024f / 1024f);

				logger.logrb(Level.INFO, getClass().getName(), "readDatabaseSize", logger.getResourceBundleName(), "database.db6.tablespaceSize", new Object[]{
						tablespaceName, String.valueOf(tablespaceSize), String.valueOf(usedPages), String.valueOf(pageSize)});

				// DBD and DBL tablespaces add to the data size. DBI replaces the index size, so
				// only the last DBI row is kept. Other suffixes are ignored.
				if (tablespaceName.endsWith("DBD") || tablespaceName.endsWith("DBL")) {
					dbSize.setDataSize(dbSize.getDataSize() + tablespaceSize);
				} else if (tablespaceName.endsWith("DBI")) {
					dbSize.setIndexSize(tablespaceSize);
				}
			}
		} finally {
			// Closing the statement also closes its result set, so rs is not closed separately.
			if (null != pstmtTablespaces) {
				pstmtTablespaces.close();
			}
		}
		return dbSize;
	}
}
