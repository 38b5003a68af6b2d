package com.sap.inst.lib.validators;

import java.io.File;
import java.util.List;

/**
 * Validator that validates file read access.
 */
public class FileReadValidator extends Validator {


    /**
     * File to validate read access on.
     */
    private File file;


    /**
     * Constructor.
     *
     * @param pathname file path name to validate read access on
     * @throws IllegalArgumentException if path name is *null* or empty
     */
    public FileReadValidator(String pathname) {
        if (pathname == null || pathname.length() == 0) {
            throw new IllegalArgumentException("Pathname cannot be null or empty");
        }
        this.file = new File(pathname);
    }


    /**
     * Constructor.
     *
     * @param file file to validate read access on
     * @throws NullPointerException if file is *null*
     */
    public FileReadValidator(File file) {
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
        // isFile is false for directories as well as missing paths, so both report FILE_NOT_FOUND.
        if (!file.isFile()) {
            addMessage(errorList, MessageRes.KEY_FILE_NOT_FOUND,
                new Object[]{displayName, file.getPath() });
            return false;
        }
        if (!file.canRead()) {
            addMessage(errorList, MessageRes.KEY_FILE_NO_READ,
                new Object[]{displayName, file.getPath() });
            return false;
        }
        return true;
    }


    /**
     * Adds the not-found message without examining the file. The display name rules match
     * validate.
     */
    public void fail(List errorList, String displayName) {
        if (displayName == null || displayName.length() == 0) {
            throw new IllegalArgumentException("Display name cannot be null or empty");
        }
        addMessage(errorList, MessageRes.KEY_FILE_NOT_FOUND,
            new Object[]{displayName, file.getPath() });
    }
}
