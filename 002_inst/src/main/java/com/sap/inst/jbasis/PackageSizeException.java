package com.sap.inst.jbasis;

/**
 * The data files of a package changed their size while they were scanned.
 */
public class PackageSizeException extends Exception {

    /**
     * Create the exception.
     * @param message the message
     */
    public PackageSizeException(String message) {
        super(message);
    }
}
