/*
 * Stand-in for the table modification tools of the application server's Java data dictionary,
 * which cannot be had here: adds the primary key and the indexes that were deferred until after
 * the data load.
 */
package com.sap.dictionary.database.friendtools;

import com.sap.dictionary.database.dbs.DictionaryXml;
import com.sap.dictionary.database.dbs.JddException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

/**
 * Adds a table's primary key and indexes from its XML description over JDBC, skipping the key when
 * the database reports one and any index whose name it already lists.
 */
public class FriendTools {

    private final Connection connection;

    FriendTools(Connection connection) {
        this.connection = connection;
    }

    public void modifyTable(String name, InputStream xml) throws JddException {
        DictionaryXml table = new DictionaryXml(xml);
        try (Statement statement = connection.createStatement()) {
            DatabaseMetaData metaData = connection.getMetaData();
            boolean hasPrimaryKey;
            try (ResultSet pk = metaData.getPrimaryKeys(null, null, name)) {
                hasPrimaryKey = pk.next();
            }
            if (!hasPrimaryKey && table.primaryKey() != null) {
                statement.execute("ALTER TABLE " + DictionaryXml.quote(name) + " ADD " + table.primaryKey());
            }
            Set<String> existing = new HashSet<>();
            try (ResultSet indexes = metaData.getIndexInfo(null, null, name, false, false)) {
                while (indexes.next()) {
                    existing.add(indexes.getString("INDEX_NAME"));
                }
            }
            for (String[] index : table.createIndexes(name)) {
                if (!existing.contains(index[0])) {
                    statement.execute(index[1]);
                }
            }
        } catch (SQLException e) {
            throw new JddException(e.getMessage());
        }
    }
}
