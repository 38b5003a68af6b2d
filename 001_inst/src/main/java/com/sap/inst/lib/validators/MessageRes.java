/*
 * Supplies the message templates that validators fetch by key. Validator.formatMessage loads the
 * bundle named after the concrete validator's package plus MessageRes, which resolves to this
 * class for validators in this package. Each template is passed to
 * TextUtils.formatMessageTemplate, whose params arrays fill its {n} placeholders.
 */
package com.sap.inst.lib.validators;

import java.util.ListResourceBundle;

/**
 * Resource bundle.
 */
public class MessageRes extends ListResourceBundle {


    /**
     * Message keys used by all validator classes.
     */
    public static final String KEY_RESOURCE_NOT_FOUND = "RESOURCE_NOT_FOUND";
    /**
     * Each key string must match a row in contents, or getString throws MissingResourceException.
     */
    public static final String KEY_FILE_NOT_FOUND = "FILE_NOT_FOUND";
    public static final String KEY_FILE_NO_READ = "FILE_NO_READ";
    public static final String KEY_FILE_NO_WRITE = "FILE_NO_WRITE";
    public static final String KEY_DIR_NOT_FOUND = "DIR_NOT_FOUND";
    public static final String KEY_DIR_NO_READ = "DIR_NO_READ";
    public static final String KEY_DIR_NO_WRITE = "DIR_NO_WRITE";
    public static final String KEY_PORT_NOT_FREE = "PORT_NOT_FREE";
    public static final String KEY_PING_LOCAL_FAILURE = "PING_LOCAL_FAILURE";
    public static final String KEY_PING_REMOTE_FAILURE = "PING_REMOTE_FAILURE";
    public static final String KEY_JDBC_CLASS_ERROR = "JDBC_CLASS_ERROR";
    public static final String KEY_JDBC_LOAD_ERROR = "JDBC_LOAD_ERROR";
    public static final String KEY_JDBC_CONN_FAILURE = "JDBC_CONN_FAILURE";
    public static final String KEY_JDBC_CONN_ERROR = "JDBC_CONN_ERROR";



    /**
     * {@inheritDoc}
     */
    public Object[][] getContents() {
        return contents;
    }


    /**
     * Doubled apostrophes are MessageFormat's escape for a literal quote. For example,
     * FILE_NOT_FOUND with {"Config file", "a.cfg"} yields Config file 'a.cfg' does not exist. When
     * params are null or empty, the template is returned unformatted, with its doubled quotes
     * kept.
     */
    private static final Object[][] contents = {
        { KEY_RESOURCE_NOT_FOUND, "{0} ''{1}'' does not exist in the classpath" },
        { KEY_FILE_NOT_FOUND, "{0} ''{1}'' does not exist" },
        { KEY_FILE_NO_READ, "{0} ''{1}'' does not have read access" },
        { KEY_FILE_NO_WRITE, "{0} ''{1}'' does not have read/write access" },
        { KEY_DIR_NOT_FOUND, "{0} ''{1}'' does not exist" },
        { KEY_DIR_NO_READ, "{0} ''{1}'' does not have read access" },
        { KEY_DIR_NO_WRITE, "{0} ''{1}'' does not have read/write access" },
        { KEY_PORT_NOT_FREE, "Server port {0} is already in use" },
        { KEY_PING_LOCAL_FAILURE, "Cannot establish connection with local host using port {0}" },
        { KEY_PING_REMOTE_FAILURE,
            "Cannot establish connection between local host and remote host ''{0}'' using port {1}" },
        { KEY_JDBC_CLASS_ERROR, "Class ''{0}'' does not implement ''{1}'' interface" },
        { KEY_JDBC_LOAD_ERROR, "Error loading JDBC driver using ''{0}'' class" },
        { KEY_JDBC_CONN_FAILURE, "Cannot establish connection to database using URL ''{0}'':\n{1}" },
        { KEY_JDBC_CONN_ERROR, "Cannot establish connection to database using URL ''{0}'':\n{1}" }
    };
}
