/*
 * Stand-in for the native-SQL access of the Java application server's Open SQL layer, which
 * cannot be had here: a plain JDBC pass-through on the given connection.
 */
package com.sap.sql.services;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class OpenSQLServices {

    private OpenSQLServices() {
    }

    public static PreparedStatement prepareNativeStatement(Connection c, String sql) throws SQLException {
        return c.prepareStatement(sql);
    }

    public static CallableStatement prepareNativeCall(Connection c, String sql) throws SQLException {
        return c.prepareCall(sql);
    }

    public static Statement createNativeStatement(Connection c) throws SQLException {
        return c.createStatement();
    }

    public static DatabaseInformation getDatabaseInformation(Connection c) throws SQLException {
        return new DatabaseInformation(c.getSchema());
    }
}
