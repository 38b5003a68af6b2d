package com.sap.inst.jsizecheck;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Database size provider for source databases.
 * <p>
 * Implemented by provider for each supported database.
 * </p>
 * <p>
 * An instance of {@link DatabaseSizeProvider} is instantiated via {@link SizeCheckFactory} class.
 * </p>
 * <p>
 * The size of source database is retrieved via {@link #readDatabaseSize(Connection, String)} method.
 * </p>
 * 
 */
public interface DatabaseSizeProvider {
  
  /**
   * Returns the size of specified database
   * @param jdbcConnection JDBC connection to database
   * @param databaseName name of database
   * @return size of database
   * @throws SQLException when a database access error occurs
   * @throws IOException when an I/O error occurs
   */
  public DatabaseSize readDatabaseSize(Connection jdbcConnection, String databaseName) throws SQLException, IOException;

}
