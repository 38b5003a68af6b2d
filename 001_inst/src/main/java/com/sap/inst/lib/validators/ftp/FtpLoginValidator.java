package com.sap.inst.lib.validators.ftp;

/**
 * This class is responsible for evaluating the FTP connection validation.
 */
public class FtpLoginValidator extends FtpDirectoryValidator {
    public FtpLoginValidator(String host, String user, String password) {
        // Passing "." makes the check the login's current directory, so a failure is reported as a
        // login failure.
        super(host, user, password, ".");
    }

    /**
     * Unlike the parent, displayName is ignored here and is not checked.
     */
    protected String prepareConnectionFailureMessage(final String displayName) {
        return this.formatMessage(
            MessageRes.KEY_FTP_LOGIN_FAILURE,
            new Object[]{host, user}
        );
    }
}
