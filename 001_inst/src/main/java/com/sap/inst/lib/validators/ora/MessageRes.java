/*
 * Maps the Oracle listener and connection message keys to their text patterns as a
 * ListResourceBundle, for the listener and connection validators in this package.
 */
package com.sap.inst.lib.validators.ora;

import java.util.ListResourceBundle;

/**
 * Message resource for Oracle message IDs.
 */
public class MessageRes extends ListResourceBundle {
    public static final String KEY_LISTENER_LOCAL_FAILURE  = "LISTENER_LOCAL_FAILURE";
    public static final String KEY_LISTENER_REMOTE_FAILURE = "LISTENER_REMOTE_FAILURE";
    /**
     * Unlike the two listener keys above, these four key strings keep a KEY_ prefix in their
     * value.
     */
    public static final String KEY_ORACLE_CLASS_ERROR      = "KEY_ORACLE_CLASS_ERROR";
    public static final String KEY_ORACLE_LOAD_ERROR       = "KEY_ORACLE_LOAD_ERROR";
    public static final String KEY_ORACLE_CONN_FAILURE     = "KEY_ORACLE_CONN_FAILURE";
    public static final String KEY_ORACLE_CONN_ERROR       = "KEY_ORACLE_CONN_ERROR";

    public Object[][] getContents() { return contents; }

    /**
     * The class and load errors share one text, and so do connection failure and connection error.
     * In the connection texts, {0} is the user, {1} the URL and {2} the exception message on a new
     * line.
     */
    private static final Object[][] contents = {
        { KEY_LISTENER_LOCAL_FAILURE,  "Oracle listener is not started on port {0}" },
        { KEY_LISTENER_REMOTE_FAILURE, "Host ''{0}'' is unreachable or Oracle listener is not started on port {1}" },
        { KEY_ORACLE_CLASS_ERROR,      "Error loading Oracle JDBC driver" },
        { KEY_ORACLE_LOAD_ERROR,       "Error loading Oracle JDBC driver" },
        { KEY_ORACLE_CONN_FAILURE,     "Cannot establish connection to Oracle database as user {0} using URL ''{1}'':\n{2}" },
        { KEY_ORACLE_CONN_ERROR,       "Cannot establish connection to Oracle database as user {0} using URL ''{1}'':\n{2}" },
    };
}
