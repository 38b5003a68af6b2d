/*
 * Reads the size of a schema from the database, first through a LISTCAT path built on Schema
 * objects. If that path raises SQLException, it reads the sizes from the catalog tables instead.
 * readDatabaseSize turns autocommit off so the LISTCAT path can commit its two phases explicitly,
 * and restores the caller's setting in a finally block. The catalog path sums per-partition SPACEF
 * values, each rounded up after division by 1024, and scales the result by 0.8. Progress and
 * errors are logged through the injected logger's resource bundle.
 */
package com.sap.inst.jsizecheck.db2;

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
 * Provides size data from a Db2 database: either via LISTCAT or, as a fallback,
 * from SYSTABLEPART and SYSINDEXPART.
 */
public class Db2SizeProvider implements DatabaseSizeProvider {
    
    private Logger logger;
    
    public Db2SizeProvider(Logger logger) {
        if (logger == null) throw new NullPointerException("Logger cannot be null");
        this.logger = logger;
	}
    
    /**
     * The schema is uppercased with the English locale for catalog matching. An SQLException
     * thrown inside the catch block by the catalog path is not caught again; it reaches the caller
     * after autocommit has been restored.
     */
    public DatabaseSize readDatabaseSize(Connection conn, String schemaName) throws SQLException {
        if (conn == null) throw new NullPointerException("Database connection cannot be null");
        if (schemaName == null || schemaName.length() == 0) throw new IllegalArgumentException("Schema name cannot be null or empty");
        
        DatabaseSize dbSize = null;
        // Keeps the caller's autocommit setting so the finally block can restore it on every path.
        boolean autocom = conn.getAutoCommit();
        conn.setAutoCommit(false);
        try 
        {
        	// read sizes via LISTCAT
        	dbSize = getListcatSizefromDb(conn, schemaName.toUpperCase(Locale.ENGLISH));
        }
        catch (SQLException e) 
        {
        	// alternative reading of tablespace and indexspace
        	logger.logrb(Level.INFO, getClass().getName(), "readDatabaseSize", logger.getResourceBundleName(), "database.db2.DatabaseSize.ListcatError.Alternative", new Object[] {schemaName});
        	dbSize = getCatalogSize(conn, schemaName.toUpperCase(Locale.ENGLISH));
        	// The catalog figures are reduced to 80 percent before they are returned in place of
        	// LISTCAT results, so 1000 becomes about 800.
        	dbSize.multiply(0.8f);
        }
        finally 
        {
        	conn.setAutoCommit(autocom);
        }
        return dbSize;
    }	
	
    
	/**
	 * Sums every partition row of the schema's tablespaces whose SPACE is not -1. Each SPACEF is
	 * rounded up after dividing by 1024, so ten partitions of 100 give 10, whereas a single row of
	 * 1000 gives 1.
	 */
	private int readTablespaceSize(Connection conn, String schema) throws SQLException {
		// create select statement for select on SYSTABLESPACE
		String sqlSelect = 
			"SELECT " + 
			"   B.PARTITION, " +
            " B.TSNAME, " +
            " B.DBNAME, " +
            " B.SPACEF " +
            " FROM  " +
            " SYSIBM.SYSTABLESPACE A, " +
            "SYSIBM.SYSTABLEPART B " +
            " WHERE  " +
            " A.CREATOR = ? AND " +
            "  A.NAME = B.TSNAME AND " +
            "  A.DBNAME = B.DBNAME AND " +
            "  B.SPACE <> -1  ";
        PreparedStatement pstmtTablespaces = null;
            
        // Create result
        int tablespaceSize = 0;
        try {
            pstmtTablespaces = OpenSQLServices.prepareNativeStatement(conn, sqlSelect);
            pstmtTablespaces.setString(1, schema);
            ResultSet rs = pstmtTablespaces.executeQuery();
            while (rs.next()) {
                String tablespaceName = rs.getString("DBNAME") + "." + rs.getString("TSNAME");
                float size = rs.getFloat("SPACEF");
                int partition = rs.getInt("PARTITION");
                int intsize = (int) Math.ceil(size / 1024);
                tablespaceSize += intsize;
                // Partition 0 is logged with the plain message key; any other partition uses the P
                // variant, which also shows the partition number.
                if (partition == 0) {
	                logger.logrb(Level.INFO, getClass().getName(), "readTablespaceSize", logger.getResourceBundleName(),
	                        "database.db2.tablespaceSize",
	                        new Object[] {tablespaceName.toUpperCase(Locale.ENGLISH), String.valueOf(intsize)});
                } else {
	                logger.logrb(Level.INFO, getClass().getName(), "readTablespaceSize", logger.getResourceBundleName(),
	                        "database.db2.tablespaceSizeP",
	                        new Object[] {tablespaceName.toUpperCase(Locale.ENGLISH), String.valueOf(intsize), String.valueOf(partition)});
                	
                }
            }
        } finally {
            // Closing the statement also closes the result set it produced.
            if (pstmtTablespaces != null) pstmtTablespaces.close();
        }
        return tablespaceSize;
	}

	/**
	 * Uses the same per-partition rounding and summing as readTablespaceSize, for index partitions
	 * joined on both index name and creator.
	 */
	private int readIndexspaceSize(Connection conn, String schema) throws SQLException {
		// create select statement for select on SYSINDEXES
		String sqlSelect = 
			"SELECT " + 
			"   B.PARTITION, " +
            " B.IXNAME, " +
            " B.SPACEF " +
            " FROM  " +
            " SYSIBM.SYSINDEXES A, " +
            "SYSIBM.SYSINDEXPART B " +
            " WHERE  " +
            " A.CREATOR = ? AND " +
            "  A.NAME = B.IXNAME AND " +
            "  A.CREATOR = B.IXCREATOR AND " +
            "  B.SPACE <> -1  ";
        PreparedStatement pstmtIndexspaces = null;
            
        // Create result
        int indexspaceSize = 0;
        try {
            pstmtIndexspaces = OpenSQLServices.prepareNativeStatement(conn, sqlSelect);
            pstmtIndexspaces.setString(1, schema);
            ResultSet rs = pstmtIndexspaces.executeQuery();
            while (rs.next()) {
                String indexName = rs.getString("IXNAME");
                float size = rs.getFloat("SPACEF");
                int partition = rs.getInt("PARTITION");
                int intsize = (int) Math.ceil(size / 1024);
                indexspaceSize += intsize;
                if (partition == 0) {
	                logger.logrb(Level.INFO, getClass().getName(), "readIndexspaceSize", logger.getResourceBundleName(),
	                        "database.db2.indexspaceSize",
	                        new Object[] {indexName.toUpperCase(Locale.ENGLISH), String.valueOf(intsize)});
                } else {
	                logger.logrb(Level.INFO, getClass().getName(), "readIndexspaceSize", logger.getResourceBundleName(),
	                        "database.db2.indexspaceSizeP",
	                        new Object[] {indexName.toUpperCase(Locale.ENGLISH), String.valueOf(intsize), String.valueOf(partition)});
                }
            }
        } finally {
            if (pstmtIndexspaces != null) pstmtIndexspaces.close();
        }
        return indexspaceSize;
	}
    

	
	// commits only if successful
	public DatabaseSize getListcatSizefromDb(Connection conn, String schemastr) throws SQLException 
    {
            // The first phase builds the Schema from the catalog and commits. A Db2SizeException
            // here is logged and replaced by the SQLException it carries, so readDatabaseSize can
            // switch to the catalog path.
            Schema schema = null;
            try {
                schema = new Schema(schemastr, conn);
                conn.commit();
                logger.logrb(Level.INFO, getClass().getName(), "getListcatSize", logger.getResourceBundleName(), 
                    "database.db2.DatabaseSize.DbVcatInfo", new Object[] {schemastr});
            } 
	    catch (Db2SizeException e) 
            {
                logger.logrb(Level.INFO, getClass().getName(), "getListcatSize", logger.getResourceBundleName(), 
                        "database.db2.DatabaseSize.DbVcatError", new Object[] {schemastr, e.getMessage()});
                throw e.getSqlException();
            }
            
        	// Sorting runs after the first phase has committed and before any LISTCAT size is
        	// read.
        	schema.sort();
	        logger.logrb(Level.INFO, getClass().getName(), "getListcatSize", logger.getResourceBundleName(), 
                "database.db2.DatabaseSize.DbSortInfo", new Object[] {schemastr});
                
		try 
		{
			// The second phase reads the LISTCAT sizes and commits only after that call returns,
			// so a failure leaves this phase's work uncommitted.
			schema.getListcatSizefromDb(conn);
                        conn.commit();
			logger.logrb(Level.INFO, getClass().getName(), "getListcatSize", logger.getResourceBundleName(), 
	                        "database.db2.DatabaseSize.ListcatSuccess", new Object[] {schemastr});
		} 
		catch (Db2SizeException e) 
		{
			// The exception type chooses the log message. Type 0 shows the collected messages,
			// type 1 adds the return code and the main message, and any other type shows the
			// messages alone. Each branch rethrows the wrapped SQLException.
			if (e.getType() == 0) 		// SQL exception
			{
				logger.logrb(Level.INFO, getClass().getName(), "getListcatSize", logger.getResourceBundleName(), 
	                		"database.db2.DatabaseSize.SQLListcatError", new Object[] {e.getStpMessage()});
                                throw e.getSqlException();
			}
			else if (e.getType() == 1)		// stp1 exception
			{
				logger.logrb(Level.INFO, getClass().getName(), "getListcatSize", logger.getResourceBundleName(), 
	                        "database.db2.DatabaseSize.STP1ListcatError", 
				new Object[] {e.getStpMessage(), e.getRc(), e.getMessage()});
                                throw e.getSqlException();
			}
			else
			{
				logger.logrb(Level.INFO, getClass().getName(), "getListcatSize", logger.getResourceBundleName(), 
	                        "database.db2.DatabaseSize.STP2ListcatError", new Object[] {e.getStpMessage()});
                                throw e.getSqlException();
			}
		}
		// Once both phases have succeeded, the schema's tablespace and index totals go into a new
		// DatabaseSize without any scaling.
		schema.log(logger, 0);
        	DatabaseSize dbSize = new DatabaseSize();
        	dbSize.setDataSize(schema.getResultTablespaceSize());
        	dbSize.setIndexSize(schema.getResultIndexSize());
		return dbSize;
	}
	
    
    /**
    * Runs list catalog for one vcat 
    * @param conn the database connection
    * @param schemastr the schema to be analyzed
    * @param vcatstr the vcat to be analyzed
    * @return the resulting schema object
    * @throws SQLException If reading the sizes fails
    */
	public Schema getListcatSizefromDb(Connection conn, String schemastr, String vcatstr) throws SQLException 
        {
            // Runs the same two phases for a single vcat, without logging, and returns the Schema
            // itself rather than a DatabaseSize.
            Schema schema = null;
            try 
            {
                    schema = new Schema(schemastr, vcatstr, conn);
                    conn.commit();
            } 
	        catch (Db2SizeException e) 
            {
                    throw e.getSqlException();
            }
            
        	schema.sort();
                
		try 
		{
			schema.getListcatSizefromDb(conn);
                        conn.commit();
		} 
		catch (Db2SizeException e) 
		{
			// All three types lead to the same rethrow of the wrapped SQLException.
			if (e.getType() == 0) 		// SQL exception
			{
                            throw e.getSqlException();
			}
			else if (e.getType() == 1)		// stp1 exception
			{
                            throw e.getSqlException();
			}
			else
			{
                            throw e.getSqlException();
			}
		}
		return schema;
	}

    
	/**
	 * Returns unscaled catalog sizes: the tablespace sum becomes the data size and the indexspace
	 * sum the index size. The 0.8 factor is applied only by readDatabaseSize.
	 */
	public DatabaseSize getCatalogSize(Connection conn, String schemastr) throws SQLException {
            DatabaseSize dbSize = new DatabaseSize();
            // read tablespace sizes from SYSTABLEPART
            int tablespaceSize = readTablespaceSize(conn, schemastr);
            dbSize.setDataSize(tablespaceSize);
            
            // read indexspace sizes from SYSINDEXPART
            int indexspaceSize = readIndexspaceSize(conn, schemastr);
            dbSize.setIndexSize(indexspaceSize);
            return dbSize;
	}    
}
