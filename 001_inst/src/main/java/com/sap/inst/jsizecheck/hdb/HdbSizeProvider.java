package com.sap.inst.jsizecheck.hdb;

import com.sap.inst.jsizecheck.DatabaseSize;
import com.sap.inst.jsizecheck.DatabaseSizeProvider;
import com.sap.sql.services.OpenSQLServices;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to calculate the data/index size.
 * 
 */
public class HdbSizeProvider implements DatabaseSizeProvider {
	// logger
	private Logger logger;

	public HdbSizeProvider(Logger logger) {
		if (null == logger) {
			throw new NullPointerException("Logger cannot be null");
		}
		this.logger = logger;
	}

	/**
	 * This method is used to get the data/index size of the specified schema.
	 * 
	 * @param conn
	 *            Connection object
	 * @param schemaName
	 *            the schema name
	 * @return the data/index size
	 * @throws SQLException
	 */
	public DatabaseSize readDatabaseSize(Connection conn, String schemaName) throws SQLException {
		if (null == conn) {
			throw new NullPointerException("Database connection cannot be null");
		}
		if ((null == schemaName) || (0 == schemaName.length())) {
			throw new IllegalArgumentException("Schema name cannot be null or empty");
		}

		long DatakB = 0;
		int DataMB = 0;
		long IndexkB = 0;
		int IndexMB = 0;

		//Convert schema name to uppercase
		DatakB = readDataUsedSize(conn, schemaName.toUpperCase(Locale.ENGLISH));
		// A 0 result is only a warning. It comes from no matching rows or under 1 kB in total, and
		// processing continues with a size of 0.
		if (DatakB == 0) {
			logger.logrb(Level.WARNING, getClass().getName(), "readDataUsedSize", logger.getResourceBundleName(), "database.hdb.noObjects", schemaName);
		}

		// Calculate data total MB with 20% value
		DataMB = (int) Math.ceil((DatakB * 1.2) / 1024);

		//Convert schema name to uppercase
		IndexkB = readIndexUsedSize(conn, schemaName.toUpperCase(Locale.ENGLISH));
		// This is treated like an empty data result: a warning is logged and the index size stays
		// 0.
		if (IndexkB == 0) {
			logger.logrb(Level.WARNING, getClass().getName(), "readIndexUsedSize", logger.getResourceBundleName(), "database.hdb.noObjects", schemaName);
		}

		// Calculate index total MB with 20% value
		IndexMB = (int) Math.ceil((IndexkB * 1.2) / 1024);

		logger.logrb(Level.INFO, getClass().getName(), "readDatabaseSize", logger.getResourceBundleName(), "database.hdb.datasize", new Object[]{
				schemaName, String.valueOf(DataMB)});
		logger.logrb(Level.INFO, getClass().getName(), "readDatabaseSize", logger.getResourceBundleName(), "database.hdb.indexsize", new Object[]{
				schemaName, String.valueOf(IndexMB)});

		DatabaseSize dbSize = new DatabaseSize();
		dbSize.setDataSize(DataMB);
		dbSize.setIndexSize(IndexMB);

		return dbSize;
	}

	/**
	 * get data used size from table SYS.M_TABLES
	 * 
	 * @param conn
	 *            Connection object
	 * @param schemaName
	 *            the schema name
	 * @return the data used size
	 * @throws SQLException
	 */
	private long readDataUsedSize(Connection conn, String schemaName) throws SQLException {

		if (null == conn) {
			throw new NullPointerException("Database connection cannot be null");
		}
		if ((null == schemaName) || (0 == schemaName.length())) {
			throw new IllegalArgumentException("Schema name cannot be null or empty");
		}

		// initiate table size
		long table_size = 0;

		//String for Select Statement
		String selectStmt_table = null;

		//PreparedStatement to execute Statement
		PreparedStatement pstmt_table = null;

		// The query returns kilobytes. With no rows, SUM is NULL and getLong reads it as 0.
		selectStmt_table = "select SUM(table_size)/1024 from SYS.M_TABLES where schema_name = ?";

		//prepare statement
		pstmt_table = OpenSQLServices.prepareNativeStatement(conn, selectStmt_table);
		try {
			pstmt_table.setString(1, schemaName);

			//Execute query
			ResultSet rs_table = pstmt_table.executeQuery();

			//TableSize value from SYS.M_TABLES
			if (rs_table.next()) {
				table_size = rs_table.getLong(1);
			}

			//close resultset (the statement is closed below)
			rs_table.close();
		} finally {
			pstmt_table.close();
		}

		return table_size;
	}

	/**
	 * get Index used size from M_RS_INDEXES
	 * 
	 * @param conn
	 *            Connection object
	 * @param schemaName
	 *            the schema name
	 * @return the index used size
	 * @throws SQLException
	 */
	private long readIndexUsedSize(Connection conn, String schemaName) throws SQLException {

		if (null == conn) {
			throw new NullPointerException("Database connection cannot be null");
		}
		if ((null == schemaName) || (0 == schemaName.length())) {
			throw new IllegalArgumentException("Schema name cannot be null or empty");
		}

		//initiate index size
		long index_size = 0;

		//String for Select Statement
		String selectStmt = null;

		//PreparedStatement to execute Statement
		PreparedStatement pstmt = null;

		//SELECT statement for INDEX_SIZE column
		selectStmt = "select SUM(index_size)/1024 from SYS.M_RS_INDEXES where schema_name = ?";

		//prepare statement
		pstmt = OpenSQLServices.prepareNativeStatement(conn, selectStmt);
		try {
			pstmt.setString(1, schemaName);

			//Result set
			ResultSet rs = pstmt.executeQuery();

			//Index size value from SYS.M_RS_INDEXES
			if (rs.next()) {
				// The value is in kilobytes, as in readDataUsedSize. A NULL sum reads as 0.
				index_size = rs.getLong(1);
			}

			//close resultset (the statement is closed below)
			rs.close();
		} finally {
			pstmt.close();
		}

		return index_size;
	}
}
