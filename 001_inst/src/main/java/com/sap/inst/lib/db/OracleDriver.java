package com.sap.inst.lib.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * This is a helper class to open a JDBC connection to Oracle database.
 * It does not depend on particular Oracle JDBC driver at compile time. The only
 * dependency is from JDBC specification.
 * <p>
 * Take into consideration that the Oracle JDBC driver must be loaded before
 * perform any statements with database.
 * <pre>
 * public void loadOracleDriver() throws ClassNotFoundException {
 *   com.sap.inst.lib.db.OracleDriver.load();
 * }
 * </pre>
 * <p>
 * Other JDBC-related methods are in {@link com.sap.inst.lib.db.JdbcUtils}.
 */
public final class OracleDriver {

  /**
   * Name constant for Oracle's JDBC driver.
   * @see #load()
   */
  private static final String DRIVER_CLASS_NAME = "oracle.jdbc.driver.OracleDriver";

  /**
   * Prevents instantiation.
   */
  private OracleDriver() {
  }

  /**
   * Shared with DriverMetaData so both use the same driver class.
   */
  public static String getClassName() {
    return DRIVER_CLASS_NAME;
  }

  /**
   * Generates a JDBC URL for thin Oracle driver.
   * @param host Oracle listener host name
   * @param port Oracle listener port (1..65,535)
   * @param sid Oracle instance name (SID)
   * @return a string value
   * @throws IllegalArgumentException if parameters are invalid
   */
  public static String getThinUrl(String host, int port, String sid) {
    if (host == null || host.length() == 0) {
      throw new IllegalArgumentException("Oracle host name cannot be null or empty");
    }
    if (port <= 0 || port > 65535) {
      throw new IllegalArgumentException("Oracle listener port number must be in range from 1 to 65,535");
    }
    if (sid == null || sid.length() == 0) {
      throw new IllegalArgumentException("Oracle SID cannot be null or empty");
    }
    // Example: host "db", port 1521, SID "ORCL" gives "jdbc:oracle:thin:@db:1521:ORCL".
    return "jdbc:oracle:thin:@" + host + ":" + port + ":" + sid;
  }

  /**
   * Generate JDBC URL for OCI driver.
   * @param tnsAlias TNS alias of the service descriptor
   * @param osAuthentication set <code>true</code> for OS authentication, e.g. /@TEST
   * @return a string value, <code>jdbc:oracle:oci8:/@TNS_ALIAS</code>
   */
  public static String getOciUrl(String tnsAlias, boolean osAuthentication) {
    // No validation is done. With OS authentication, "TEST" gives "jdbc:oracle:oci8:/@TEST";
    // without it, "jdbc:oracle:oci8:@TEST". A null or empty alias leaves nothing after "@".
    String url = "jdbc:oracle:oci8:" + (osAuthentication ? "/" : "") + "@";
    if (tnsAlias != null && tnsAlias.length() > 0) {
      url += tnsAlias;
    }
    return url;
  }

  /**
   * Determines if driver is registered with the DriverManager.
   * @return <code>true</code> if driver is loaded, otherwise <code>false</code>.
   */
  public synchronized static boolean driverLoaded() {
    // Matches by exact class name, so a driver registered under another class name counts as not
    // loaded. DriverManager only lists drivers visible to the caller's class loader.
    List drivers = Collections.list(DriverManager.getDrivers());
    for (int i = 0; i < drivers.size(); i++) {
      String driverClassName = drivers.get(i).getClass().getName();
      if (DRIVER_CLASS_NAME.equals(driverClassName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Loads JDBC driver unless it is already loaded.
   * This method should be called first in order to get database connection.
   * @throws ClassNotFoundException if Oracle JDBC driver class not found
   */
  public synchronized static void load() throws ClassNotFoundException {
    // Both methods are synchronized on the class, so this check and the load below do not
    // interleave with another call.
    if (driverLoaded()) {
      return;
    }
    // Loading and initializing the class lets the driver's static initializer register it with
    // DriverManager, which driverLoaded then sees.
    Class.forName(DRIVER_CLASS_NAME);
  }

  /**
   * Establishes connection to the database using the thin driver URL.
   * @param host Oracle listener host name
   * @param port Oracle listener port (1..65,535)
   * @param sid Oracle instance name (SID)
   * @param user User name to connect database. Optional.
   * @param password User password. Optional.
   * @return an opened database connection
   * @throws IllegalArgumentException if parameters are invalid
   * @throws SQLException if database error occurs
   */
  public static Connection getConnection(String host, int port, String sid,
          String user, String password) throws SQLException {
    // URL validation runs before the driver check, so bad arguments fail with
    // IllegalArgumentException even when no driver is loaded.
    String url = getThinUrl(host, port, sid);
    return getUrlConnection(url, user, password);
  }

  /**
   * Establishes connection to the database using the OCI driver URL.
   * @param tnsAlias TNS alias of the service descriptor
   * @param user User name to connect database. Optional.
   * @param password User password. Optional.
   * @return an opened database connection
   * @throws SQLException if database error occurs
   */
  public static Connection getConnection(String tnsAlias, String user,
          String password) throws SQLException {
    String url = getOciUrl(tnsAlias, false);
    return getUrlConnection(url, user, password);
  }

  /**
   * Establishes connection to the database. It uses OS account for
   * authentication.
   * @param tnsAlias TNS alias of the service descriptor
   * @return Allocated connection ready to use.
   * @throws SQLException if database error occurs
   * @see OracleDriver
   */
  public static Connection getConnection(String tnsAlias) throws SQLException {
    String url = getOciUrl(tnsAlias, true);
    // Null credentials add no user or password properties, leaving authentication to the OS
    // account.
    return getUrlConnection(url, null, null);
  }

  /**
   * Establishes connection to the database.
   * User <code>SYS</code> is connected with the SYSDBA role.
   * @param url Oracle URL, e.g. "jdbc:oracle:oci8:@inst". Not null.
   * @param user User name to connect database. Optional.
   * @param password User password. Optional.
   * @return Allocated connection ready to use.
   * @throws IllegalArgumentException if parameter 'url' is invalid
   * @throws IllegalStateException if Oracle JDBC is not loaded
   * @throws SQLException if database error occurs
   * @see OracleDriver
   */
  public static Connection getUrlConnection(String url, String user,
          String password) throws SQLException {
    if (url == null || url.length() == 0) {
      throw new IllegalArgumentException("Oracle database URL cannot be null or empty");
    }
    // The driver is not loaded implicitly here; callers must call load() first.
    if (!driverLoaded()) {
      throw new IllegalStateException("Oracle JDBC driver must be loaded");
    }

    Properties info = new Properties();
    // Null values are left out because Properties, a Hashtable, throws NullPointerException on a
    // null value.
    if (user != null) {
      info.put("user", user);
    }
    if (password != null) {
      info.put("password", password);
    }

    // equalsIgnoreCase returns false for a null user. Any spelling of SYS adds
    // internal_logon=sysdba, as the method description states.
    if ("SYS".equalsIgnoreCase(user)) {
      info.put("internal_logon", "sysdba");
    }

    return DriverManager.getConnection(url, info);
  }

}
