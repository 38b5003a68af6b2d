package com.sap.inst.lib.validators;

import java.io.File;
import java.util.List;

/**
 * Validator that validates directory read access.
 */
public class DirectoryReadValidator extends Validator {

    /**
     * Directory to validate read access on.
     */
    private File dir;


    /**
     * Constructor.
     *
     * @param pathname path name to validate read access on
     * @throws IllegalArgumentException if path name is null or empty
     */
    public DirectoryReadValidator(String pathname) {
        if (pathname == null || pathname.length() == 0) {
            throw new IllegalArgumentException("Pathname cannot be null or empty");
        }
        dir = new File(pathname);
    }


    /**
     * Constructor.
     *
     * @param dir directory to validate read access on
     * @throws NullPointerException if file is *null*
     */
    public DirectoryReadValidator(File dir) {
        if (dir == null) {
            throw new NullPointerException("Directory cannot be null or empty");
        }
        this.dir = dir;
    }


    /**
     * {@inheritDoc}.
     */
    public boolean validate(List errorList, String displayName) {
        // The display name is required even when errorList is null and no message is built.
        if (displayName == null || displayName.length() == 0) {
            throw new IllegalArgumentException("Display name cannot be null or empty");
        }
        // Existence and kind are checked first. A missing path or a plain file reports "does not
        // exist" rather than an access error.
        if (!dir.isDirectory()) {
            addMessage(errorList, MessageRes.KEY_DIR_NOT_FOUND,
                new Object[] { displayName, dir.getPath() });
            return false;
        }
        // Params are {0} display name and {1} path, matching the DIR_NO_READ template.
        if (!dir.canRead()) {
            addMessage(errorList, MessageRes.KEY_DIR_NO_READ,
                new Object[] {displayName, dir.getPath() });
            return false;
        }
        return true;
    }
}
