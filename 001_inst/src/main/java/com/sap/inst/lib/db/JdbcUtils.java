package com.sap.inst.lib.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * This is helper class that simplify some JDBC operations: making calls
 * to the database and moving data to/from the database.
 */
public class JdbcUtils {

  private JdbcUtils() {
    //no instance
  }

  /**
   * Sets parameter to a prepared statement.
   * @param stmt Prepared statement to set parameter to. The implementation of
   * this method <b>does not check</b> whether it is null.
   * @param parameterIndex Index of parameter (starting with 1)
   * @param parameter Value of parameter. The implementation of this method
   * <b>does not check</b> value type. Moreover, <code>null</code> is allowed.
   * @throws SQLException if database error occurs
   */
  public static void setParameter(PreparedStatement stmt,
                                  int parameterIndex,
                                  Object parameter) throws SQLException {
    // A null carries no Java type for the driver to map, so it is bound with setNull as VARCHAR;
    // other values go through setObject.
    if (parameter != null) {
      stmt.setObject(parameterIndex, parameter);
    } else {
      //null values are always bound as VARCHAR
      stmt.setNull(parameterIndex, Types.VARCHAR);
    }
  }

  /**
   * Sets a batch of parameters to a prepared statement.
   * This method lets the user to start from a clean state
   * because it first performs <code>clearParameters()</code>.
   * @param stmt Prepared statement of which parameters to be set. The
   * implementation of this method does <b>expect</b> that it is not
   * <code>null</code>.
   * @param parameters A batch of parameters; an element containing a
   * null value is allowed to perform unitary update of one column.
   * If <code>parameters</code> is null, then
   * {@link PreparedStatement#clearParameters()} is performed.
   * @throws NullPointerException if <code>stmt</code> is <code>null</code>
   * @throws SQLException if database error occurs
   */
  public static void setParameters(
        PreparedStatement stmt,
        Object[] parameters) throws SQLException {
    if (stmt == null) {
      throw new NullPointerException("Statement cannot be null");
    }
    // Clearing first makes sure values from an earlier call do not stay bound when the new array
    // is shorter or null.
    stmt.clearParameters();
    // A null array binds nothing. JDBC indices start at 1, so element i is bound at i + 1.
    for (int i = 0; parameters != null && i < parameters.length; i++) {
      setParameter(stmt, i + 1, parameters[i]);
    }
  }

  /**
   * Performs an update command as a prepared statement.
   * This method is similar to {@link #executeUpdate(Connection, String, Object[])}.
   * The only difference is that the command has no parameters.
   * @param conn Connection to use for performing a command. The implementation
   * of this method <b>expects</b> it to be non-null.
   * @param sql SQL command to execute. The implementation of this method <b>does not check</b>
   * it for being null.
   * @return The number of rows affected.
   * @throws SQLException if database error occurs
   * @see #executeUpdate(Connection, String, Object[])
   */
  public static int executeUpdate(Connection conn, String sql) throws SQLException {
    // The cast selects the array overload, so no parameter is bound. Compare executeUpdate(conn,
    // sql, (Object) null), which binds one NULL.
    return executeUpdate(conn, sql, (Object[]) null);
  }

  /**
   * Performs an update command as a prepared statement.
   * This method is similar to {@link #executeUpdate(Connection, String, Object[])}.
   * The only difference is that here we have a single parameter instead of an array.
   * @param conn Connection to use for performing a command. The implementation
   * of this method <b>expects</b> it to be non-null.
   * @param sql SQL command to execute. The implementation of this method <b>does not check</b>
   * it for being null.
   * @param parameter Parameter for the command. The implementation of this method
   * <b>does not check</b> it for being null.
   * @return The number of rows affected.
   * @throws SQLException if database error occurs
   * @see #executeUpdate(Connection, String, Object[])
   */
  public static int executeUpdate(Connection conn, String sql, Object parameter)
        throws SQLException {
    // Even a null parameter is wrapped, giving one bound NULL as VARCHAR.
    return executeUpdate(conn, sql, toArray(parameter));
  }

  /**
   * Performs an update command as a prepared statement.
   * This method saves user from allocating a prepared statement object,
   * assigning parameters to it and closing it.
   * @param conn Connection to use for performing a command. The implementation
   * of this method <b>expects</b> it to be non-null.
   * @param sql SQL command to execute. The implementation of this method <b>does not check</b>
   * it for being <code>null</code>.
   * @param parameters Parameters for the command, may be <code>null</code>.
   * The implementation of this method <b>does not check</b> types.
   * @return The number of rows affected.
   * @throws SQLException if database error occurs
   */
  public static int executeUpdate(
      Connection conn,
      String sql,
      Object[] parameters) throws SQLException {
    // Checked before any statement is prepared. sql itself is passed straight to the driver.
    if (conn == null) {
      throw new NullPointerException("Connection cannot be null");
    }
    PreparedStatement stmt = null;
    try {
      stmt = conn.prepareStatement(sql);
      setParameters(stmt, parameters);
      int rowCount = stmt.executeUpdate();
      return rowCount;
    } finally {
      // stmt stays null if prepareStatement throws. Otherwise it is closed whether execution
      // succeeded or failed.
      if (stmt != null) {
        stmt.close();
      }
    }
  }

  /**
   * Wraps a single parameter into an array.
   * @param obj parameter, may be <code>null</code>
   * @return one-element array containing <code>obj</code>
   */
  private static Object[] toArray(Object obj) {
    return new Object[] {obj};
  }

}
