package com.sap.inst.lib.validators;

import java.io.File;
import java.util.List;

/**
 * Validator that validates file read and write access.
 */
public class FileWriteValidator extends Validator {

    /**
     * File to validate read and write access on.
     */
    private File file;


    /**
     * Constructor.
     *
     * @param pathname file path name to validate read and write access on
     * @throws IllegalArgumentException if path name is *null* or empty
     */
    public FileWriteValidator(String pathname) {
        if (pathname == null || pathname.length() == 0) {
            throw new IllegalArgumentException("Pathname cannot be null or empty");
        }
        this.file = new File(pathname);
    }


    /**
     * Constructor.
     *
     * @param file file to validate read and write access on
     * @throws NullPointerException if file is *null*
     */
    public FileWriteValidator(File file) {
        if (file == null) {
            throw new NullPointerException("File cannot be null or empty");
        }
        this.file = file;
    }


    /**
     * {@inheritDoc}.
     */
    public boolean validate(List errorList, String displayName) {
        if (displayName == null || displayName.length() == 0) {
            throw new IllegalArgumentException("Display name cannot be null or empty");
        }
        // A file that does not exist yet fails here, so only existing files can pass.
        if (!file.isFile()) {
            addMessage(errorList, MessageRes.KEY_FILE_NOT_FOUND,
                new Object[]{displayName, file.getPath() });
            return false;
        }
        // Both read and write access are required. Lacking either one gives the single
        // "read/write" message.
        if (!file.canRead() || !file.canWrite()) {
            addMessage(errorList, MessageRes.KEY_FILE_NO_WRITE,
                new Object[]{displayName, file.getPath() });
            return false;
        }
        return true;
    }
}
