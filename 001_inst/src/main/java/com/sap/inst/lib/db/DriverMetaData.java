package com.sap.inst.lib.db;

/**
 * Structure with two simple attributes: class name of JDBC driver
 * and JDBC driver specific URL.
 * Use these meta data to load JDBC driver and connect to a database.
 */
public class DriverMetaData {
  
  /**
   * Both fields are assigned only in constructors and never changed afterwards.
   */
  private String className;
  private String url;
  
  /**
   * Generic constructor.
   * @param className JDBC driver class name, not null and not empty
   * @param url database URL, not null and not empty
   */
  public DriverMetaData(String className, String url) {
    if (className == null || className.length() == 0) {
      throw new IllegalArgumentException("Driver class name cannot be null or empty");
    }
    if (url == null || url.length() == 0) {
      throw new IllegalArgumentException("Database URL cannot be null or empty");
    }
    
    this.className = className;
    this.url = url;
  }
  
  /**
   * Constructor for bridge to ODBC driver.
   * @param dsName ODBC datasource name, not null and not empty
   */
  public DriverMetaData(String dsName) {
    if (dsName == null || dsName.length() == 0) {
      throw new IllegalArgumentException("Data source name cannot be null or empty");
    }
    // Example: data source "X" gives "jdbc:odbc:X".
    this.className = "sun.jdbc.odbc.JdbcOdbcDriver";
    this.url = "jdbc:odbc:" + dsName;
  }
  
  /**
   * Constructor for thin Oracle driver.
   * @param host Oracle listener host name
   * @param port Oracle listener port
   * @param sid Oracle instance name (SID)
   */
  public DriverMetaData(String host, int port, String sid) {
    // This constructor does no checks of its own. getThinUrl throws IllegalArgumentException for
    // an empty host or SID, or a port outside 1..65535.
    this.className = OracleDriver.getClassName();
    this.url = OracleDriver.getThinUrl(host, port, sid);
  }
  
  /**
   * Constructor for OCI Oracle driver.
   * @param tnsName TNS alias for Oracle service descriptor
   * @param osAuthentication set <code>true</code> for OS authentication
   */
  public DriverMetaData(String tnsName, boolean osAuthentication) {
    this.className = OracleDriver.getClassName();
    // tnsName may be null or empty here. The URL then ends right after "@", e.g.
    // "jdbc:oracle:oci8:/@" with OS authentication.
    this.url = OracleDriver.getOciUrl(tnsName, osAuthentication); 
  }
  
  /**
   * Gets JDBC driver's class name.
   * @return class name
   */
  public String getClassName() {
    return className;
  }
  
  /**
   * Gets JDBC driver's URL.
   * @return driver URL
   */
  public String getUrl() {
    return url;
  }

}
