/*
 * Stand-in for the tools factory of the application server's Java data dictionary, which cannot
 * be had here.
 */
package com.sap.dictionary.database.friendtools;

import java.sql.Connection;

public class FriendToolsFactory {

    private FriendToolsFactory() {
    }

    public static FriendTools getInstance(Connection connection) {
        return new FriendTools(connection);
    }
}
