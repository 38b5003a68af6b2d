package com.sap.inst.jsizecheck.mss;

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
 * The 'DatabaseSizeProvider' implementation for MsSQL databases.
 */
public class MssSizeProvider implements DatabaseSizeProvider {
  
  /** The logger. */
  private Logger logger;
  
  /**
   * The constructor.
   * 
   * @param logger the logger for output messages
   * @throws NullPointerException if parameter 'logger' is null
   */
  public MssSizeProvider(Logger logger) {
    if (logger == null) {
      throw new NullPointerException("Logger cannot be null");
    }
    this.logger = logger;
  }
  
  /* (non-Javadoc)
   * @see com.sap.inst.jsizecheck.DatabaseSizeProvider#readDatabaseSize(java.sql.Connection, java.lang.String)
   */
  public DatabaseSize readDatabaseSize(Connection conn, String schemaName) throws SQLException {
    if (conn == null) {
      throw new NullPointerException("Database connection cannot be null");
    }
    if (schemaName == null || schemaName.length() == 0) {
      throw new IllegalArgumentException("Schema name cannot be null or empty");
    }
	
    // The initial values are fallbacks only; the version and page size are overwritten by query
    // results before use.
    int sqlServerVersion = 8;
    long pgsz = 8192;
    long pgSchema = 0, pgData = 0, pgIndex = 0;
    int pgSchemaMB = 0, pgDataMB = 0, pgIndexMB = 0;
    
    int schemaId = -1;

    // Yields -1 when no sysusers row has this name, which the check below turns into an empty
    // result.
    schemaId = getSchemaId(conn, schemaName);
    
    
	if (schemaId == -1) {
	  // no schema with this name found
      logger.logrb(Level.WARNING, getClass().getName(), "getSchemaId", logger.getResourceBundleName(), "database.mss.noSchema", schemaName);
	  // An empty record, not an exception, signals that nothing was measured for the schema.
	  return new DatabaseSize();
	}
		
	// The page size is read first because every MB figure below is a page count times this size.
	pgsz = getPageSize(conn);
	
	// Only a result of exactly 8 selects the sysindexes queries; any other value uses
	// sys.dm_db_partition_stats.
	sqlServerVersion = getSQLServerVersion(conn);
	
	pgSchema = pagesUsedForSchema(sqlServerVersion, conn,schemaId);
	
	// A SUM over no rows is SQL NULL, which getLong reads as 0, so a schema without objects ends
	// here.
	if (pgSchema == 0) {
	  logger.logrb(Level.WARNING, getClass().getName(), "pagesUsedForSchema", logger.getResourceBundleName(), "database.mss.noObjects", schemaName);
	  return new DatabaseSize();
	}
	
	// The double cast keeps the divisions fractional so ceil rounds up, e.g. 1000 pages of 8192
	// bytes are 7.8125 MB, reported as 8.
	pgSchemaMB = (int)Math.ceil((double)pgSchema * pgsz / 1024 / 1024);
	
	pgData = pagesDataForSchema(sqlServerVersion, conn, schemaId);
	
	// Zero data pages also give an empty record, even when the total page count was positive.
	if (pgData == 0) {
	  logger.logrb(Level.WARNING, getClass().getName(), "pagesDataForSchema", logger.getResourceBundleName(), "database.mss.noObjects", schemaName);
	  return new DatabaseSize();
	}
	
	pgDataMB = (int)Math.ceil((double)pgData * pgsz / 1024 / 1024);
	
	// Index pages are the remainder of the total after data pages, e.g. 1000 total and 600 data
	// pages give 400.
	pgIndex = pgSchema - pgData;
	
	pgIndexMB = (int)Math.ceil((double)pgIndex * pgsz / 1024 / 1024);

	logger.logrb(Level.INFO, getClass().getName(), "readDatabaseSize", logger.getResourceBundleName(), "database.mss.schemaPages", new Object[] { schemaName, String.valueOf(pgSchema), String.valueOf(pgSchemaMB) });
	logger.logrb(Level.INFO, getClass().getName(), "readDatabaseSize", logger.getResourceBundleName(), "database.mss.DataPages", new Object[] { schemaName, String.valueOf(pgData), String.valueOf(pgDataMB) });
	logger.logrb(Level.INFO, getClass().getName(), "pagesIndexForSchema", logger.getResourceBundleName(), "database.mss.IndexPages", new Object[] { schemaName, String.valueOf(pgIndex), String.valueOf(pgIndexMB) });
	
	// Only data and index sizes go into the record; the page counts appear in the log only.
	DatabaseSize dbSize = new DatabaseSize();
	dbSize.setDataSize(pgDataMB);
	dbSize.setIndexSize(pgIndexMB);

	return dbSize;
  }
  
  /**
   * Return the SQLServer Version (8=2000,9=2005)
   * @param conn The connection to the database
   * @return The SQLServer Version
   * @throws SQLException
   */
  private int getSQLServerVersion(Connection conn) throws SQLException {
	    if (conn == null) {
	        throw new NullPointerException("Database connection cannot be null");
	      }
 
	    int version = 8;
		PreparedStatement pstmt = null;
		// Integer division by 65536 and then by 256 keeps only the bits above bit 23; with no row,
		// 8 stays as the result.
		String selectStmt = "select (@@microsoftversion / 65536) / 256";
		
		pstmt = OpenSQLServices.prepareNativeStatement(conn, selectStmt);
		try {
			ResultSet rs = pstmt.executeQuery();
			if (rs.next()) {
				version = rs.getInt(1);
			}
			rs.close();
		} finally {
			pstmt.close();
		}
		
		return version;
  }
  /**
   * Return the system page size (physical disk I/O).
   * @param conn The connection to the database
   * @return the server page size
   * @throws SQLException
   */
  private long getPageSize(Connection conn) throws SQLException {
    if (conn == null) {
      throw new NullPointerException("Database connection cannot be null");
    }
	
    long pgsz = 8192;
    PreparedStatement pstmt = null;
    // The low column of the first matching row is taken as the page size in bytes; with no row the
    // 8192 default is returned.
    String selectStmt = "select low from master.dbo.spt_values where number = 1 and type = 'E'";
	    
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
   * Return the total number of pages used for all objects of the schema.
   * @param sqlServerVersion sqlServerVersion The SQLServer Version
   * @param conn The connection to the database
   * @param schemaId The schema id
   * @return the number of pages
   * @throws SQLException
   */
  private long pagesUsedForSchema(int sqlServerVersion, Connection conn, int schemaId) throws SQLException {
    if (conn == null) {
      throw new NullPointerException("Database connection cannot be null");
    }
	long totalPages = 0;
	String selectStmt = null;
	
	PreparedStatement pstmt = null;
	// Both variants filter objects by sysobjects.uid, which must be the id returned by
	// getSchemaId.
	if(sqlServerVersion == 8) {
		selectStmt = "select sum(SI.used) from sysindexes SI, sysobjects SO where SI.id = SO.id and SO.uid = " + schemaId + " and indid in (0,1,255) ";
	} else {
		// Reserved pages are counted, so allocated but unused pages are part of the total.
		selectStmt = "SELECT sum (SD.reserved_page_count) FROM sys.dm_db_partition_stats SD, sysobjects SO WHERE SD.object_id = SO.id AND SO.uid = " + schemaId;
	}
	pstmt = OpenSQLServices.prepareNativeStatement(conn, selectStmt);
	try {
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
			totalPages +=  rs.getLong(1);
		}
		rs.close();
	} finally {
		pstmt.close();
	}
		
	return totalPages;
  }

  
  /**
   * Return the total number of pages used for data of the schema.
   * @param sqlServerVersion sqlServerVersion The SQLServer Version
   * @param conn The connection to the database
   * @param schemaId The schema id
   * @return the number of pages
   * @throws SQLException
   */
  private long pagesDataForSchema(int sqlServerVersion, Connection conn, int schemaId) throws SQLException {
    if (conn == null) {
      throw new NullPointerException("Database connection cannot be null");
    }
	long totalPages = 0;
	String selectStmt = null;
	
	PreparedStatement pstmt = null;

	// The result is the sum of two queries: pages of index ids below 2, plus large-object pages
	// counted separately.
	if(sqlServerVersion == 8) {
		selectStmt = "select sum(SI.dpages) from sysindexes SI, sysobjects SO where SI.id = SO.id and SO.uid = " + schemaId + " and indid < 2 ";	
	} else {
		selectStmt = "SELECT SUM ( SD.in_row_data_page_count + SD.lob_used_page_count + SD.row_overflow_used_page_count ) FROM sys.dm_db_partition_stats SD, sysobjects SO WHERE SD.index_id < 2 AND SD.object_id = SO.id AND SO.uid = " + schemaId;
	}
	pstmt = OpenSQLServices.prepareNativeStatement(conn, selectStmt);
	try {
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
			totalPages = totalPages + rs.getLong(1);
		}
		rs.close();
	} finally {
		pstmt.close();
	}
	
	// The second query reuses the statement variables; ISNULL or getLong maps an empty sum to 0,
	// so it adds nothing.
	if(sqlServerVersion == 8) {
		 selectStmt = "select isnull(sum(SI.used),0) from sysindexes SI, sysobjects SO where SI.id = SO.id and SO.uid = " + schemaId + " and indid = 255 ";
	} else {
		 selectStmt = "SELECT SUM ( SD.lob_used_page_count + SD.row_overflow_used_page_count ) FROM sys.dm_db_partition_stats SD, sysobjects SO WHERE SD.index_id >= 2 AND SD.object_id = SO.id AND SO.uid = " + schemaId;
	}
	pstmt = OpenSQLServices.prepareNativeStatement(conn, selectStmt);
	try {
		ResultSet rs = pstmt.executeQuery();
		if (rs.next()) {
			totalPages = totalPages + rs.getLong(1);
		}
		rs.close();
	} finally {
		pstmt.close();
	}
		
	return totalPages;

  }
   
  /**
   * Return the schema id.
   * @param conn The connection to the database
   * @param schemaName The name of the schema
   * @return the schema id
   * @throws SQLException
   */
 private int getSchemaId(Connection conn, String schemaName) throws SQLException {
    if (conn == null) {
      throw new NullPointerException("Database connection cannot be null");
    }
    if (schemaName == null || schemaName.length() == 0) {
      throw new IllegalArgumentException("Schema name cannot be null or empty");
    }
	int uid = -1;
	// The name is bound as a parameter; only the first row's uid is used and -1 means no match.
	String selectStmt = "select uid from sysusers where name = ?";
	
	PreparedStatement pstmt = null;

	pstmt = OpenSQLServices.prepareNativeStatement(conn, selectStmt);
	try {
		pstmt.setString(1, schemaName);

		ResultSet rs = pstmt.executeQuery();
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
