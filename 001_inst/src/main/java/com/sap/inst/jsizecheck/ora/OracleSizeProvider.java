package com.sap.inst.jsizecheck.ora;

import com.sap.inst.jsizecheck.DatabaseSize;
import com.sap.inst.jsizecheck.DatabaseSizeProvider;
import com.sap.inst.lib.util.TextUtils;
import com.sap.sql.services.OpenSQLServices;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The 'DatabaseSizeProvider' implementation for Oracle databases.
 */
public class OracleSizeProvider implements DatabaseSizeProvider {
  
  /** The logger. */
  private Logger logger;
  
  /**
   * The constructor.
   * 
   * @param logger the logger for output messages
   * 
   * @throws NullPointerException if parameter 'logger' is null
   */
  public OracleSizeProvider(Logger logger) {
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
    
    // Only names of the form SAP, three word characters, DB yield an id, e.g. sapabcdb gives ABC
    // and default tablespace PSAPABCDB; other names skip the default tablespace.
    String schemaId = getSchemaId(schemaName);
    String defaultTablespaceName = (schemaId != null) ? prepareDefaultTablespaceName(schemaId) : null;
    
    long tablespaceUsedSize = 0;
    
    // get the default tablespace size
    if (defaultTablespaceName != null && defaultTablespaceName.length() > 0) {
      // A default tablespace that does not exist is only logged, not counted.
      boolean hasDefaultTablespace = hasTablespace(conn, defaultTablespaceName);
      if (hasDefaultTablespace) {
        tablespaceUsedSize += readTablespaceUsedSize(conn, defaultTablespaceName);
      }
      else {
        logger.logrb(Level.WARNING, getClass().getName(), "readDatabaseSize", logger.getResourceBundleName(), "database.ora.noDefaultTablespace", defaultTablespaceName.toUpperCase(Locale.ENGLISH));
      }
    }
    
    // read the list of all custom tablespaces
    String[] customTablespaceNames = readCustomTablespaceNames(conn, defaultTablespaceName);
    if (customTablespaceNames != null && customTablespaceNames.length > 0) {
      // output list of custom tablespaces
      String[] quotedTablespaceNames = new String[customTablespaceNames.length];
      for (int i = 0; i < customTablespaceNames.length; ++i) {
        // Quotes are added only for the log message; the sums below use the raw names.
        quotedTablespaceNames[i] = "'" + customTablespaceNames[i] + "'";
      }
      logger.logrb(Level.INFO, getClass().getName(), "readDatabaseSize", logger.getResourceBundleName(), "database.ora.customTablespaces", TextUtils.join(quotedTablespaceNames, ", "));
      
      // sum up space of all custom tablespaces
      for (int i = 0; i < customTablespaceNames.length; ++i) {
        tablespaceUsedSize += readTablespaceUsedSize(conn, customTablespaceNames[i]);
      }
    }
    
    // convert bytes size to MB
    DatabaseSize dbSize = new DatabaseSize();
    // Rounds up, e.g. 1,572,864 bytes (1.5 MB) give 2 MB, and any non-zero byte count gives at
    // least 1. Only the data size is set.
    dbSize.setDataSize((int)Math.ceil((double)tablespaceUsedSize / 1024 / 1024));
    return dbSize;
  }
  
  /**
   * Returns the used size of a tablespace.
   * 
   * @param conn the database connection
   * @param tablespaceName the tablespace name
   * @return the used tablespace size in bytes
   * 
   * @throws SQLException if database error occurs
   */
  private long readTablespaceUsedSize(Connection conn, String tablespaceName) throws SQLException {
    if (conn == null) {
      throw new NullPointerException("Database connection cannot be null");
    }
    if (tablespaceName == null || tablespaceName.length() == 0) {
      throw new IllegalArgumentException("Tablespace name cannot be null or empty");
    }
    
    long tablespaceSize = readTablespaceSize(conn, tablespaceName);
    long tablespaceFreeSize = readTablespaceFreeSize(conn, tablespaceName);
    // Clamps at zero when free space is not below the total. Example: 500 MB total and 120 MB free
    // give 380 MB used.
    return (tablespaceSize > tablespaceFreeSize) ? tablespaceSize - tablespaceFreeSize : 0; 
  }
  
  /**
   * Returns the total size of a tablespace.
   * 
   * @param conn the database connection
   * @param tablespaceName the tablespace name
   * @return the total tablespace size in bytes
   * 
   * @throws SQLException if database error occurs
   */
  private long readTablespaceSize(Connection conn, String tablespaceName) throws SQLException {
    if (conn == null) {
      throw new NullPointerException("Database connection cannot be null");
    }
    if (tablespaceName == null || tablespaceName.length() == 0) {
      throw new IllegalArgumentException("Tablespace name cannot be null or empty");
    }
    
    // query to get the information about total tablespace size
    final String sqlSelect =
        "SELECT" +
        "   tablespace_name," +
        "   SUM(bytes) AS tablespace_bytes," +
        "   ROUND(SUM(bytes) / 1024 / 1024) AS tablespace_mb" +
        " FROM" +
        "   dba_data_files" +
        " WHERE" +
        "   UPPER(tablespace_name) = UPPER(?)" +
        " GROUP BY tablespace_name";
    
    PreparedStatement pstmtTablespace = null;
    try {
      // UPPER on both sides makes the name match case-insensitive; GROUP BY sums all data files of
      // the tablespace into one row.
      pstmtTablespace = OpenSQLServices.prepareNativeStatement(conn, sqlSelect);
      pstmtTablespace.setString(1, tablespaceName);
      
      // get result set
      ResultSet rs = pstmtTablespace.executeQuery();
      if (rs.next()) {
        long tablespaceSize = rs.getLong("tablespace_bytes");
        int tablespaceSizeMB = rs.getInt("tablespace_mb");
        logger.logrb(Level.INFO, getClass().getName(), "readTablespaceSize", logger.getResourceBundleName(), "database.ora.tablespaceSize", new Object[] { tablespaceName.toUpperCase(Locale.ENGLISH), String.valueOf(tablespaceSizeMB), String.valueOf(tablespaceSize) });
        return tablespaceSize;
      }
      // there is not any tablespace for this name
      else {
        logger.logrb(Level.WARNING, getClass().getName(), "readTablespaceSize", logger.getResourceBundleName(), "database.ora.noTablespace", tablespaceName.toUpperCase(Locale.ENGLISH));
        // A missing tablespace contributes 0 bytes instead of failing the whole reading.
        return 0;
      }
    }
    finally {
      // Closing the statement also closes its result set under JDBC rules.
      if (pstmtTablespace != null) {
        pstmtTablespace.close();
      }
    }
  }
  
  /**
   * Returns the free size of a tablespace.
   * 
   * @param conn the database connection
   * @param tablespaceName the tablespace name
   * @return the free tablespace size in bytes
   * 
   * @throws SQLException if database error occurs
   */
  private long readTablespaceFreeSize(Connection conn, String tablespaceName) throws SQLException {
    if (conn == null) {
      throw new NullPointerException("Database connection cannot be null");
    }
    if (tablespaceName == null || tablespaceName.length() == 0) {
      throw new IllegalArgumentException("Tablespace name cannot be null or empty");
    }
    
    // query to get the information about free tablespace size
    final String sqlSelect =
        "SELECT" +
        "   tablespace_name," +
        "   SUM(bytes) AS tablespace_bytes," +
        "   ROUND(SUM(bytes) / 1024 / 1024) AS tablespace_mb" +
        " FROM" +
        "   dba_free_space" +
        " WHERE" +
        "   UPPER(tablespace_name) = UPPER(?)" +
        " GROUP BY tablespace_name";
    
    PreparedStatement pstmtTablespace = null;
    try {
      // Same matching as readTablespaceSize but over dba_free_space; a tablespace with no free
      // extents has no row and yields 0 free bytes.
      pstmtTablespace = OpenSQLServices.prepareNativeStatement(conn, sqlSelect);
      pstmtTablespace.setString(1, tablespaceName);
      
      // get result set
      ResultSet rs = pstmtTablespace.executeQuery();
      if (rs.next()) {
        long tablespaceFreeSize = rs.getLong("tablespace_bytes");
        int tablespaceFreeSizeMB = rs.getInt("tablespace_mb");
        logger.logrb(Level.INFO, getClass().getName(), "readTablespaceFreeSize", logger.getResourceBundleName(), "database.ora.tablespaceFreeSize", new Object[] { tablespaceName.toUpperCase(Locale.ENGLISH), String.valueOf(tablespaceFreeSizeMB), String.valueOf(tablespaceFreeSize) });
        return tablespaceFreeSize;
      }
      // there is not any tablespace for this name
      else {
        logger.logrb(Level.WARNING, getClass().getName(), "readTablespaceFreeSize", logger.getResourceBundleName(), "database.ora.noTablespace", tablespaceName.toUpperCase(Locale.ENGLISH));
        return 0;
      }
    }
    finally {
      if (pstmtTablespace != null) {
        pstmtTablespace.close();
      }
    }
  }
  
  /**
   * Returns <code>true</code> if a tablespace exists for the specified name.
   * 
   * @param conn the database connection
   * @param tablespaceName the tablespace name
   * @return <code>true</code> if a tablespace exists for the specified name
   * @throws SQLException if database error occurs
   */
  private boolean hasTablespace(Connection conn, String tablespaceName) throws SQLException {
    if (conn == null) {
      throw new NullPointerException("Database connection cannot be null");
    }
    if (tablespaceName == null || tablespaceName.length() == 0) {
      throw new IllegalArgumentException("Tablespace name cannot be null or empty");
    }
    
    // query to check whether the tablespace exists
    final String sqlSelect =
        "SELECT" +
        "   tablespace_name" +
        " FROM" +
        "   dba_tablespaces" +
        " WHERE" +
        "   UPPER(tablespace_name) = UPPER(?)";
    
    PreparedStatement pstmtTablespace = null;
    try {
      pstmtTablespace = OpenSQLServices.prepareNativeStatement(conn, sqlSelect);
      pstmtTablespace.setString(1, tablespaceName);
      
      // get result set
      ResultSet rs = pstmtTablespace.executeQuery();
      // Any row means the tablespace exists; the name is matched case-insensitively.
      return rs.next(); // record returned -> tablespace exists
    }
    finally {
      if (pstmtTablespace != null) {
        pstmtTablespace.close();
      }
    }
  }
  
  /**
   * Reads the list of names of custom tablespaces for the application schema.
   * 
   * @param conn the database connection
   * @param defaultTablespaceName the default tablespace name (is excluded from the result list)
   * @return list of names of custom tablespaces for the application schema, sorted by name in ascending order
   * @throws SQLException if database error occurs
   */
  private String[] readCustomTablespaceNames(Connection conn, String defaultTablespaceName) throws SQLException {
    if (conn == null) {
      throw new NullPointerException("Database connection cannot be null");
    }
    
    // query for the tablespaces of the current user's tables and indexes
    final String sqlSelect =
        "SELECT DISTINCT" +
        "   tablespace_name" +
        " FROM" +
        " (" +
        " SELECT DISTINCT" +
        "   tablespace_name, owner" +
        " FROM" +
        "   dba_tables" +
        " UNION" +
        " SELECT DISTINCT" +
        "   tablespace_name, owner" +
        " FROM" +
        "   dba_indexes" +
        " )" +
        " WHERE" +
        "   UPPER(owner) = (SELECT UPPER(USER) FROM DUAL)" +
        " AND" +
        "   tablespace_name IS NOT NULL" +
        " ORDER BY tablespace_name";
    
    List tablespaceNameList = new ArrayList();
    
    PreparedStatement pstmtTablespaces = null;
    try {
      // Covers tablespaces of both tables and indexes owned by the connected user; DISTINCT, the
      // NULL filter and ORDER BY give unique names in ascending order.
      pstmtTablespaces = OpenSQLServices.prepareNativeStatement(conn, sqlSelect);
      // get result set
      ResultSet rs = pstmtTablespaces.executeQuery();
      
      // run through list of known tablespaces
      while (rs.next()) {
        // Excluding the default tablespace keeps it from being counted twice; with a null default
        // name nothing is skipped, because equalsIgnoreCase(null) is false.
        String tablespaceName = rs.getString("tablespace_name");
        // skip default tablespace
        if (! tablespaceName.equalsIgnoreCase(defaultTablespaceName)) {
          tablespaceNameList.add(tablespaceName);
        }
      }
    }
    finally {
      if (pstmtTablespaces != null) {
        pstmtTablespaces.close();
      }
    }
    
    // An empty array, never null, when no tablespace qualifies.
    return (String[])tablespaceNameList.toArray(new String[0]);
  }
  
  /**
   * Builds the default tablespace name for the specified schema id.
   * 
   * @param schemaId the schema id
   * 
   * @return the default tablespace name for the specified schema id
   */
  private static String prepareDefaultTablespaceName(String schemaId) {
    if (schemaId == null || schemaId.length() == 0) {
      throw new IllegalArgumentException("Schema id cannot be null or empty");
    }
    // Locale.ENGLISH keeps upper-casing independent of the default locale.
    return "PSAP" + schemaId.toUpperCase(Locale.ENGLISH) + "DB";
  }
  
  /**
   * Gets the schema id from the schema name.
   * 
   * @param schemaName the schema name
   * 
   * @return the schema id, provided the schema name has format 'SAP???DB'; <code>null</code> otherwise
   * 
   * @throws IllegalArgumentException if parameter 'schemaName' is <code>null</code> or empty
   */
  private static String getSchemaId(String schemaName) {
    if (schemaName == null || schemaName.length() == 0) {
      throw new IllegalArgumentException("Schema name cannot be null or empty");
    }
    
    // 'SAP???DB'
    if (schemaName.matches("(?i)SAP\\w{3}DB")) {
      // Characters 3 to 5 are the three between SAP and DB, so sapxyzdb gives XYZ; the
      // word-character class also admits digits and underscores.
      return schemaName.substring(3, 6).toUpperCase(Locale.ENGLISH);
    }
    return null;
  }
}
