/*
 * Stand-in for the secure store's exception, which cannot be had here: the store cannot be used.
 */
package com.sap.security.core.server.secstorefs;

public class InvalidStateException extends Exception {

    public InvalidStateException(String message) {
        super(message);
    }
}
