/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: the JDBC data of a system's
 * database, read from the secure store entries jdbc/pool/<SID>/Url, /User and /Password.
 */
package com.sap.cim.srv.api.factories;

import com.sap.cim.api.core.ICIMDomainContext;
import com.sap.security.core.server.secstorefs.InvalidStateException;
import com.sap.security.core.server.secstorefs.SecStoreFS;

public class StandaloneJdbcPersistence {

    private final String url;
    private final String user;
    private final String password;

    private StandaloneJdbcPersistence(String url, String user, String password) {
        this.url = url;
        this.user = user;
        this.password = password;
    }

    public static StandaloneJdbcPersistence newFactory(ICIMDomainContext context, String sapSid) throws InvalidStateException {
        String dsn = "jdbc/pool/" + sapSid;
        String url = SecStoreFS.getEntry(dsn + "/Url");
        if (url == null) {
            throw new InvalidStateException("No entry " + dsn + "/Url in the secure store");
        }
        String password = SecStoreFS.getEntry(dsn + "/Password");
        return new StandaloneJdbcPersistence(url, SecStoreFS.getEntry(dsn + "/User"), password == null ? "" : password);
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
