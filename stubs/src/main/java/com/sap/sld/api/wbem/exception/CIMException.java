/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: any model or persistence
 * error.
 */
package com.sap.sld.api.wbem.exception;

public class CIMException extends Exception {

    public CIMException(String message) {
        super(message);
    }

    public CIMException(String message, Throwable cause) {
        super(message, cause);
    }
}
