package com.sap.inst.lib.validators;

import java.io.File;
import java.util.List;

/**
 * Validator that validates directory read and write access.
 */
public class DirectoryWriteValidator extends Validator {

    /**
     * Directory to validate read and write access on.
     */
    private File dir;


    /**
     * Constructor.
     *
     * @param pathname path name to validate read and write access on
     * @throws IllegalArgumentException if path name is *null* or empty
     */
    public DirectoryWriteValidator(String pathname) {
        if (pathname == null || pathname.length() == 0) {
            throw new IllegalArgumentException("Pathname cannot be null or empty");
        }
        dir = new File(pathname);
    }


    /**
     * Constructor.
     *
     * @param dir directory to validate read and write access on
     * @throws NullPointerException if file is *null*
     */
    public DirectoryWriteValidator(File dir) {
        if (dir == null) {
            throw new NullPointerException("Directory cannot be null or empty");
        }
        this.dir = dir;
    }


    /**
     * {@inheritDoc}.
     */
    public boolean validate(List errorList, String displayName) {
        if (displayName == null || displayName.length() == 0) {
            throw new IllegalArgumentException("Display name cannot be null or empty");
        }
        // isDirectory is false for a missing path and for a plain file alike, and both are
        // reported as not found.
        if (!dir.isDirectory()) {
            addMessage(errorList, MessageRes.KEY_DIR_NOT_FOUND,
                new Object[] {displayName, dir.getPath() });
            return false;
        }
        // Both read and write access are required. Lacking either one gives the single
        // "read/write" message.
        if (!dir.canRead() || !dir.canWrite()) {
            addMessage(errorList, MessageRes.KEY_DIR_NO_WRITE,
                new Object[]{displayName, dir.getPath() });
            return false;
        }
        return true;
    }
}
