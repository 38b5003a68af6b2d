/*
 * Stand-in for the exception of the application server's Java data dictionary, which cannot be
 * had here.
 */
package com.sap.dictionary.database.dbs;

public class JddException extends Exception {

    public JddException(String message) {
        super(message);
    }
}
