/*
 * Supplies Oracle-specific error texts for the message hooks of JdbcConnectionValidator, and fills
 * them from the inherited user and url fields plus the exception message.
 */
package com.sap.inst.lib.validators.ora;

import com.sap.inst.lib.validators.JdbcConnectionValidator;

import java.sql.SQLException;
import java.util.Locale;

/**
 * This class is responsible for evaluating the Oracle connection validation.
 */
public class OracleConnectionValidator extends JdbcConnectionValidator {
    public OracleConnectionValidator(String className, String url, String user,
        String password)
    {
        super(className, url, user, password);
        // The check runs after super because Java requires the superclass constructor first, so
        // that constructor already sees a possibly empty user.
        if (user == null || user.length() == 0) {
            throw new IllegalArgumentException("User name cannot be null or empty");
        }
    }

    protected String prepareDriverClassErrorMessage() {
        // The pattern has no placeholders, so no arguments are passed.
        return this.formatMessage(MessageRes.KEY_ORACLE_CLASS_ERROR, null);
    }

    protected String prepareLoadDriverFailureMessage() {
        return this.formatMessage(MessageRes.KEY_ORACLE_LOAD_ERROR, null);
    }

    protected String prepareConnectionFailureMessage(SQLException sqlEx) {
        if (sqlEx == null) {
            throw new NullPointerException("Exception object cannot be null");
        }

        // The user is upper-cased with Locale.ENGLISH so that the result does not depend on the
        // default locale; for example, app_user becomes APP_USER.
        return this.formatMessage(MessageRes.KEY_ORACLE_CONN_FAILURE,
            new Object[]{user.toUpperCase(Locale.ENGLISH), url, sqlEx.getMessage()});
    }

    protected String prepareConnectionErrorMessage(Throwable th) {
        if (th == null) {
            throw new NullPointerException("Exception object cannot be null");
        }

        return this.formatMessage(MessageRes.KEY_ORACLE_CONN_ERROR,
            new Object[]{user.toUpperCase(Locale.ENGLISH), url, th.getMessage()});
    }
}
