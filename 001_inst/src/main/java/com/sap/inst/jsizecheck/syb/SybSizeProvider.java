package com.sap.inst.jsizecheck.syb;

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
 * Acquires information about Sybase database size using
 * database's system tables.
 */

public class SybSizeProvider implements DatabaseSizeProvider {
	
	/**
	 * Logger for writing message information.
	 */
	private Logger logger;
	
	/**
	 * Initializes database size provider with an object which will
	 * be responsible for logging messages.
	 * 
	 * @param logger logger to be used.
	 * @throws NullPointerException if logger is <code>null</code>.
	 */
	public SybSizeProvider(Logger logger) {
		if (logger == null) {
			throw new NullPointerException("Logger cannot be null");
		}
		this.logger = logger;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.inst.jsizecheck.DatabaseSizeProvider#readDatabaseSize(Connection, String)
	 */
	public DatabaseSize readDatabaseSize(Connection conn, String schemaName) throws SQLException {
		
		if (conn == null) {
			throw new NullPointerException("Database connection cannot be null");
		}
		if (schemaName == null || schemaName.length() == 0) {
			throw new IllegalArgumentException("Schema name cannot be null or empty");
		}
		
		// This default is replaced by the server value at getPageSize. It is kept there as well
		// when the query returns no row.
		long pgsz        = 8192;
		long pgSchema    = 0;
		int pgSchemaMB   = 0;
		long pgData      = 0;
		int pgDataMB     = 0;
		long pgIndex     = 0;
		int pgIndexMB    = 0;
		int schemaId     = -1;
		
		// The schema is resolved first, so no size queries run for an unknown user.
		schemaId = getSchemaId(conn, schemaName);
		// A result of -1 means no sysusers row matched. An empty record is returned instead of an
		// exception.
		if (schemaId == -1) {
			this.logger.logrb(
				Level.WARNING, getClass().getName(), "getSchemaId", this.logger.getResourceBundleName(),
				"database.syb.noSchema", schemaName
			);
			return new DatabaseSize();
		}
		
		pgsz = getPageSize(conn);
		
		pgData = getDataPagesUsed(conn, schemaId);
		// With no data pages the result is empty even if index pages exist; index pages are not
		// queried at all.
		if (pgData == 0) {
			this.logger.logrb(
				Level.WARNING, getClass().getName(), "getDataPagesUsed", this.logger.getResourceBundleName(),
				"database.syb.noObjects", schemaName
			);
			return new DatabaseSize();
		}
		// Pages are converted to MB and rounded up. For example, 1000 pages of 8192 bytes are
		// 8,192,000 bytes, about 7.81 MB, which becomes 8.
		pgDataMB = (int)Math.ceil(((double) pgData * pgsz) / 1024.0 / 1024.0);
		
		pgIndex = getIndexPagesUsed(conn, schemaId);
		pgIndexMB = (int)Math.ceil(((double) pgIndex * pgsz) / 1024.0 / 1024.0);
		pgSchema = pgIndex + pgData;
		
		if (pgSchema == 0) {
			this.logger.logrb(
				Level.WARNING, getClass().getName(), "pagesUsedForSchema", this.logger.getResourceBundleName(),
				"database.syb.noObjects", schemaName
			);
			return new DatabaseSize();
		}
		
		// The combined figure is rounded once, so it can be one below pgDataMB plus pgIndexMB. For
		// example, 1.5 and 1.5 MB give 2 plus 2, but 3 combined. It is only logged.
		pgSchemaMB = (int)Math.ceil(((double) pgSchema * pgsz) / 1024.0 / 1024.0);
		
		this.logger.logrb(
			Level.INFO, getClass().getName(), "readDatabaseSize", this.logger.getResourceBundleName(),
			"database.syb.schemaPages", new Object[] {
				schemaName, 
				String.valueOf(pgSchema), 
				String.valueOf(pgSchemaMB)
			}
		);
		
		this.logger.logrb(
			Level.INFO, getClass().getName(), "readDatabaseSize", this.logger.getResourceBundleName(),
			"database.syb.DataPages", new Object[] {
				schemaName, 
				String.valueOf(pgData), 
				String.valueOf(pgDataMB)
			}
		);
		
		this.logger.logrb(
			Level.INFO, getClass().getName(), "pagesIndexForSchema", this.logger.getResourceBundleName(),
			"database.syb.IndexPages", new Object[] {
				schemaName, 
				String.valueOf(pgIndex), 
				String.valueOf(pgIndexMB)
			}
		);
		
		// Data and index sizes are returned separately; the combined schema size is not stored.
		DatabaseSize dbSize = new DatabaseSize();
		dbSize.setDataSize(pgDataMB);
		dbSize.setIndexSize(pgIndexMB);
		
		return dbSize;
	}

	/**
	 * Returns byte size of a single page of the source database.
	 * 
	 * @param conn database connection.
	 * @return size of a single page in bytes.
	 * @throws SQLException in case of failure.
	 */
	private long getPageSize(Connection conn) throws SQLException {
		
		if (conn == null) {
			throw new NullPointerException("Database connection cannot be null");
		}
		
		long pgsz = 8192;
		// The page size is read from the server rather than assumed. Isolation level 1 reads only
		// committed rows.
		String selectStmt = "select low from master.dbo.spt_values where number = 1 and type = 'E' at isolation 1";
		PreparedStatement pstmt = null;
		
		pstmt = OpenSQLServices.prepareNativeStatement(conn, selectStmt);
		try {
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				pgsz = rs.getLong(1);
			}
			rs.close();
		} finally {
			pstmt.close();
		}
		
		return pgsz;
	}
	
	/**
	 * Calculates number of database pages used for storing schema data.
	 * 
	 * @param conn database connection.
	 * @param schemaId ID of schema, which is used by Sybase as user ID.
	 * @return number of pages used for schema data.
	 * @throws SQLException in case of failure.
	 */
	private long getDataPagesUsed(Connection conn, int schemaId) throws SQLException {
		
		if (conn == null) {
			throw new NullPointerException("Database connection cannot be null");
		}
		
		long totalPages = 0;
		String selectStmt = null;
		PreparedStatement pstmt = null;
		
		// Counts pages of system ('S') and user ('U') tables owned by the schema user, excluding
		// object id 8. The uid is an int, so it is concatenated directly.
		selectStmt = 
			"select sum(used_pages(db_id(), id, 0) ) " +
			"from sysobjects " + 
			"where id != 8 and type in ('S', 'U') and uid =" + schemaId;
		
		pstmt = OpenSQLServices.prepareNativeStatement(conn, selectStmt);
		try {
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				// SUM over no rows yields SQL NULL, which getLong reads as 0, so an empty schema adds
				// nothing.
				totalPages += rs.getLong(1);
			}
			rs.close();
		} finally {
			pstmt.close();
		}
		
		// Rows with indid 255 hold text and image data and are counted as data, not index.
		selectStmt = 
			"select sum(used_pages(db_id(), SI.id, indid) ) " + 
			"from sysindexes SI, sysobjects SO " + 
			"where SI.id != 8 and indid=255 and SI.id=SO.id and SO.uid=" + schemaId;
		
		pstmt = OpenSQLServices.prepareNativeStatement(conn, selectStmt);
		try {
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				totalPages += rs.getLong(1);
			}
			rs.close();
		} finally {
			pstmt.close();
		}
		
		return totalPages;
	}

	/**
	 * Calculates number of database pages used for storing index data.
	 * 
	 * @param conn database connection.
	 * @param schemaId ID of schema, which is used by Sybase as user ID.
	 * @return number of pages used for index data.
	 * @throws SQLException in case of failure.
	 */
	private long getIndexPagesUsed(Connection conn, int schemaId) throws SQLException {
		
		if (conn == null) {
			throw new NullPointerException("Database connection cannot be null");
		}
		
		long totalPages = 0;
		String selectStmt = null;
		PreparedStatement pstmt = null;
		
		// Only index ids 1 to 254 count as index pages. Ids 0 and 255 are already counted in
		// getDataPagesUsed.
		selectStmt = 
			"select sum(used_pages(db_id(), SI.id, indid) ) " + 
			"from sysindexes SI, sysobjects SO " + 
			"where SI.id != 8 and indid BETWEEN 1 AND 254 and SI.id=SO.id and SO.uid=" + schemaId;
		
		pstmt = OpenSQLServices.prepareNativeStatement(conn, selectStmt);
		try {
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				totalPages += rs.getLong(1);
			}
			rs.close();
		} finally {
			pstmt.close();
		}
		
		return totalPages;
	}
	
	/**
	 * Returns Sybase internal ID for specified database schema name.
	 * 
	 * @param conn database connection.
	 * @param schemaName schema name.
	 * @return ID of a specific schema.
	 * @throws SQLException in case of failure.
	 */
	private int getSchemaId(Connection conn, String schemaName) throws SQLException {
		
		if (conn == null) {
			throw new NullPointerException("Database connection cannot be null");
		}
		if (schemaName == null || schemaName.length() == 0) {
			throw new IllegalArgumentException("Schema name cannot be null or empty");
		}
		
		int uid = -1;
		// quotes in the schema name are doubled to keep the literal intact
		String selectStmt = "select uid from sysusers where name = '" + schemaName.replace("'", "''") + "'";
		PreparedStatement pstmt = null;
		
		pstmt = OpenSQLServices.prepareNativeStatement(conn, selectStmt);
		try {
			ResultSet rs = pstmt.executeQuery();
			// If no user matches, the uid stays -1, which the caller treats as an unknown schema.
			if (rs.next()) {
				uid = rs.getInt(1);
			}
			rs.close();
		} finally {
			pstmt.close();
		}
		
		return uid;
	}
}
