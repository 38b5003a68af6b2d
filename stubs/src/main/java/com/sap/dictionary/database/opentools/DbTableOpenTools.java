/*
 * Stand-in for the table tools of the application server's Java data dictionary, which cannot be
 * had here: creates and drops tables and views over JDBC from their XML description.
 */
package com.sap.dictionary.database.opentools;

import com.sap.dictionary.database.dbs.DictionaryXml;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates and drops tables and views over JDBC. The create methods catch any failure, keep its
 * message for getInfoText and return false, while the drop methods let an SQLException through.
 */
public class DbTableOpenTools {

    private final Connection connection;
    private String infoText = "";

    public DbTableOpenTools(Connection connection) {
        this.connection = connection;
    }

    public boolean createTable(String name, InputStream xml, boolean pkAfterLoad, boolean indexesAfterLoad) {
        try {
            DictionaryXml table = new DictionaryXml(xml);
            execute(table.createTable(name, !pkAfterLoad));
            if (!indexesAfterLoad) {
                for (String[] index : table.createIndexes(name)) {
                    execute(index[1]);
                }
            }
            return true;
        } catch (Exception e) {
            infoText = e.getMessage();
            return false;
        }
    }

    public boolean createView(String name, InputStream xml) {
        try {
            execute(new DictionaryXml(xml).createView(name));
            return true;
        } catch (Exception e) {
            infoText = e.getMessage();
            return false;
        }
    }

    public boolean dropTable(String name) throws SQLException {
        execute("DROP TABLE " + DictionaryXml.quote(name));
        return true;
    }

    public boolean dropView(String name) throws SQLException {
        execute("DROP VIEW " + DictionaryXml.quote(name));
        return true;
    }

    public String getInfoText() {
        return infoText;
    }

    private void execute(String sql) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }
}
