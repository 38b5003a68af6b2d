/*
 * Measures how much space one schema occupies in the database and returns it as a DatabaseSize in
 * megabytes. readDatabaseSize runs two catalog sums, one over the schema's table files for data
 * and one over its index files. Each sum runs in its own prepared statement, which is closed
 * before the value is returned. Each kilobyte total gets 20 percent added, is converted to
 * megabytes and rounded up, and both results are logged through the injected logger's resource
 * bundle.
 */
package com.sap.inst.jsizecheck.ada;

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
 * Provides size data from an ADABAS D database
 */
public class AdaSizeProvider implements DatabaseSizeProvider {
    
    /**
     * Set once by the constructor and never null, so every log call uses it without a check.
     */
    private Logger logger;
    
    public AdaSizeProvider(Logger logger) {
        if (logger == null) throw new NullPointerException("Logger cannot be null");
        this.logger = logger;
    }
    
    /**
     * The schema is uppercased with a fixed English locale, so the catalog comparison does not
     * depend on the default locale's casing rules. The log messages keep the name as it was passed
     * in.
     */
    public DatabaseSize readDatabaseSize(Connection conn, String schemaName) throws SQLException {
        if (conn == null) throw new NullPointerException("Database connection cannot be null");
        if (schemaName == null || schemaName.length() == 0) throw new IllegalArgumentException("Schema name cannot be null or empty");
        
        long DatakB = 0;
        int DataMB = 0;
        long IndexkB = 0;
        int IndexMB = 0;
        DatakB = readDataUsedSize(conn, schemaName.toUpperCase(Locale.ENGLISH));
        // A zero total means no matching files, or a SUM over no rows that came back as SQL NULL,
        // which getLong reads as 0. This case only logs a warning, and the size stays 0 MB.
        if ( DatakB == 0 ) 
        {
        	logger.logrb(Level.WARNING, getClass().getName(), "readDataUsedSize", logger.getResourceBundleName(), "database.ada.noObjects", schemaName );
        }
        // Adds 20 percent headroom, then rounds up to whole megabytes: 1000 kB gives 1000 * 1.2 /
        // 1024 = 1.17, so 2 MB, while 10240 kB gives exactly 12 MB.
        DataMB = (int) Math.ceil(DatakB * 1.2 / 1024 );
        IndexkB = readIndexUsedSize(conn, schemaName.toUpperCase(Locale.ENGLISH));
        if ( IndexkB == 0 ) 
        {
        	logger.logrb(Level.WARNING, getClass().getName(), "readIndexUsedSize", logger.getResourceBundleName(), "database.ada.noObjects", schemaName );
        }
        IndexMB = (int) Math.ceil(IndexkB * 1.2 / 1024 );
        logger.logrb(Level.INFO, getClass().getName(), "readDatabaseSize", logger.getResourceBundleName(), "database.ada.datasize", new Object[] {schemaName, String.valueOf(DataMB)});
        logger.logrb(Level.INFO, getClass().getName(), "readDatabaseSize", logger.getResourceBundleName(), "database.ada.indexsize", new Object[] {schemaName, String.valueOf(IndexMB)});
        DatabaseSize dbSize = new DatabaseSize();
        dbSize.setDataSize(DataMB);
        dbSize.setIndexSize(IndexMB);
        return dbSize;
    }	    

    /**
     * Sums the tree leaf, tree index and LOB sizes of the file whose id equals each table id in
     * the schema. If there is no row or the sum is NULL, the result stays 0.
     */
    private long readDataUsedSize(Connection conn, String schemaName) throws SQLException {
        if (conn == null) throw new NullPointerException("Database connection cannot be null");
        if (schemaName == null || schemaName.length() == 0) throw new IllegalArgumentException("Schema name cannot be null or empty");
        long table_size = 0;
        String selectStmt_table = null;
        // get the used data space
        PreparedStatement pstmt_table = null;
        selectStmt_table = "select SUM(f.treeleavessize + f.treeindexsize + f.lobsize) from files f, tables t" +
        				   " where t.schemaname=?" +
        				   " and f.fileid=t.tableid";
        pstmt_table = OpenSQLServices.prepareNativeStatement(conn,selectStmt_table);
        try {
            pstmt_table.setString(1, schemaName);
            ResultSet rs_table = pstmt_table.executeQuery();
            if (rs_table.next()) {
                table_size = rs_table.getLong(1);
            }
            rs_table.close();
        } finally {
            pstmt_table.close();
        }
    	return table_size;
}

    /**
     * Sums only the tree sizes of INDEX files whose primary file is a table of the schema, so LOB
     * size is not counted here.
     */
    private long readIndexUsedSize(Connection conn, String schemaName) throws SQLException {
        if (conn == null) throw new NullPointerException("Database connection cannot be null");
        if (schemaName == null || schemaName.length() == 0) throw new IllegalArgumentException("Schema name cannot be null or empty");
        long index_size = 0;
        String selectStmt = null;

        // get the used index space
        PreparedStatement pstmt = null;
        selectStmt = "select SUM(f.treeleavessize + f.treeindexsize) from files f, tables t" +
        			" where t.schemaname=?" +
		   			" and t.tableid = f.primaryfileid and f.type = 'INDEX'";
        pstmt = OpenSQLServices.prepareNativeStatement(conn,selectStmt);
        try {
            pstmt.setString(1, schemaName);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()){
                index_size = rs.getLong(1);
            }
            rs.close();
        } finally {
            pstmt.close();
        }
	    return index_size;
    }
}
