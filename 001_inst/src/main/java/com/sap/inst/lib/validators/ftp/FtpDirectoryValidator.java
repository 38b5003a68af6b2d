/*
 * Checks that a directory is reachable over FTP with the given login, and adds a formatted message
 * to the caller's error list when it is not. validate asks FtpService to test the stored settings
 * and, only on failure, builds the text through the overridable prepareConnectionFailureMessage.
 */
package com.sap.inst.lib.validators.ftp;

import com.sap.inst.lib.ftp.FtpService;
import com.sap.inst.lib.validators.Validator;

import java.util.List;

/**
 * This class is responsible for evaluating the FTP connection validation.
 */
public class FtpDirectoryValidator extends Validator {
    protected String host;
    protected String user;
    private String password;
    private String dirPath;

    /**
     * Host, user and directory must be non-empty, but the password is stored unchecked, so a null
     * or empty password is accepted.
     */
    public FtpDirectoryValidator(String host, String user, String password, String dirPath) {
        if (host == null || host.length() == 0) {
            throw new IllegalArgumentException("Host name cannot be null or empty");
        }
        if (user == null || user.length() == 0) {
            throw new IllegalArgumentException("User name cannot be null or empty");
        }
        if (dirPath == null || dirPath.length() == 0) {
            throw new IllegalArgumentException("Directory path cannot be null or empty");
        }
        this.host = host;
        this.user = user;
        this.password = password;
        this.dirPath = dirPath;
    }

    /**
     * A null or empty displayName is rejected only when the test fails, because the message is
     * built only then.
     */
    public boolean validate(List errorList, String displayName) {
        if (!FtpService.testDirectory(host, user, password, dirPath)) {
            addMessage(errorList, this.prepareConnectionFailureMessage(displayName));
            return false;
        }
        return true;
    }

    protected String prepareConnectionFailureMessage(final String displayName) {
        if (displayName == null || displayName.length() == 0) {
            throw new IllegalArgumentException("Display name cannot be null or empty");
        }

        // The arguments fill placeholders {0} to {3} of the FTP_DIR_NOT_FOUND pattern in this
        // order.
        return this.formatMessage(
            MessageRes.KEY_FTP_DIR_NOT_FOUND,
            new Object[]{displayName, this.dirPath, this.host, this.user}
        );
    }
}
