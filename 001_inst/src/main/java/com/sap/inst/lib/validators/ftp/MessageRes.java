/*
 * Maps the two FTP validator message keys to their text patterns as a ListResourceBundle.
 */
package com.sap.inst.lib.validators.ftp;

import java.util.ListResourceBundle;

/**
 * Message resource for FTP message IDs.
 */
public class MessageRes extends ListResourceBundle {
    public static final String KEY_FTP_LOGIN_FAILURE  = "FTP_LOGIN_FAILURE";
    public static final String KEY_FTP_DIR_NOT_FOUND  = "FTP_DIR_NOT_FOUND";

    public Object[][] getContents() { return contents; }

    /**
     * The patterns use MessageFormat syntax, where a doubled single quote prints one quote, so
     * ''{0}'' shows the argument inside quotes.
     */
    private static final Object[][] contents = {
        { KEY_FTP_LOGIN_FAILURE, "Cannot establish FTP connection with ''{0}'' host as ''{1}'' user" },
        { KEY_FTP_DIR_NOT_FOUND, "Cannot establish FTP connection to {0} ''{1}'' on ''{2}'' host as ''{3}'' user" },
    };
}
