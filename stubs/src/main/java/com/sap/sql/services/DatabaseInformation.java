/*
 * Stand-in for the database information of the Open SQL layer, which cannot be had here: holds
 * the connection's current schema.
 */
package com.sap.sql.services;

public class DatabaseInformation {

    private final String schemaName;

    DatabaseInformation(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getSchemaName() {
        return schemaName;
    }
}
