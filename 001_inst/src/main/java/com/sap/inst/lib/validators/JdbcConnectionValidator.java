package com.sap.inst.lib.validators;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;

/**
 * DB connection validator.
 */
public class JdbcConnectionValidator extends Validator {


    /**
     * JDBC driver class name.
     */
    protected String className;


    /**
     * JDBC URL.
     */
    protected String url;


    /**
     * Database user name.
     */
    protected String user;


    /**
     * Database user password.
     */
    private String password;


    /**
     * Constructor.
     *
     * @param className JDBC driver class name
     * @param url JDBC URL
     * @param user database user name
     * @param password database user password
     * @throws IllegalArgumentException if class name or JDBC URL are *null* or
     *  empty
     */
    public JdbcConnectionValidator(String className, String url, String user,
        String password) {
        // user and password may be null and are passed to DriverManager as given.
        if (className == null || className.length() == 0) {
            throw new IllegalArgumentException("Driver class name cannot be null or empty");
        }
        if (url == null || url.length() == 0) {
            throw new IllegalArgumentException("Database URL cannot be null or empty");
        }
        this.className = className;
        this.url = url;
        this.user = user;
        this.password = password;
    }


    /**
     * {@inheritDoc}
     */
    public boolean validate(List errorList, String displayName) {
        Class clazz = null;
        try {
            // Loading runs the class's static initializer, which for a JDBC driver normally
            // registers it with DriverManager. Catching Throwable also covers
            // ClassNotFoundException, linkage errors and initializer failures, all reported as a
            // load error.
            clazz = Class.forName(className);
            // A class that loads but does not implement java.sql.Driver gets its own message,
            // naming both the class and the interface.
            if (!Driver.class.isAssignableFrom(clazz)) {
                addMessage(errorList, prepareDriverClassErrorMessage());
                return false;
            }
        } catch (Throwable e) {
            addMessage(errorList, prepareLoadDriverFailureMessage());
            return false;
        }
        Connection conn = null;
        try {
            // The connection is opened only to prove that the URL and credentials work. It is
            // closed again in finally.
            conn = DriverManager.getConnection(url, user, password);
        } catch (SQLException e) {
            addMessage(errorList, prepareConnectionFailureMessage(e));
            return false;
        } catch (Throwable e) {
            addMessage(errorList, prepareConnectionErrorMessage(e));
            return false;
        } finally {
            // A failure while closing is only printed and does not turn a successful connection
            // into a failure.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * Prepares message to indicate that driver class has not implemented
     * required interface.
     *
     * @return driver class error message
     */
    protected String prepareDriverClassErrorMessage() {
        return formatMessage(MessageRes.KEY_JDBC_CLASS_ERROR,
            new Object[] { className, Driver.class.getName() });
    }


    /**
     * Prepares message to indicate that JDBC driver loading error has occurred.
     *
     * @return driver load error message
     */
    protected String prepareLoadDriverFailureMessage() {
        return formatMessage(MessageRes.KEY_JDBC_LOAD_ERROR,
            new Object[] { className });
    }


    /**
     * Prepares message to indicate that database connection failure has
     * occurred.
     *
     * @param e SQL exception to extract error message from
     * @return connection failure message
     */
    protected String prepareConnectionFailureMessage(SQLException e) {
        if (e == null) {
            throw new NullPointerException("Exception object cannot be null");
        }
        return formatMessage(MessageRes.KEY_JDBC_CONN_FAILURE,
            new Object[] { url, e.getMessage() });
    }


    /**
     * Prepares message to indicate that database connection error has occurred.
     *
     * @param e throwable to extract error message from.
     * @return connection failure message
     */
    protected String prepareConnectionErrorMessage(Throwable e) {
        if (e == null) {
            throw new NullPointerException("Exception object cannot be null");
        }
        return formatMessage(MessageRes.KEY_JDBC_CONN_ERROR,
            new Object[] { url, e.toString() });
    }
}
