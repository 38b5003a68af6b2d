package com.sap.inst.lib.validators;

import com.sap.inst.lib.util.SocketUtils;

import java.util.List;

/**
 * Validates that specified port is free.
 */
public class FreePortValidator extends Validator {


    /**
     * Port to check.
     */
    private int port;


    /**
     * Constructor.
     *
     * @param port port to validate
     * @throws IllegalArgumentException if port number is not in range from 1 to 65,535
     */
    public FreePortValidator(int port) {
        // Port 0 is rejected as well as anything above 65535.
        if (port <= 0 || port > 65535) {
            throw new IllegalArgumentException("Port numbers range from 1 to 65,535");
        }
        this.port = port;
    }


    /**
     * {@inheritDoc}
     */
    public boolean validate(List errorList, String displayName) {
        if (!SocketUtils.isPortFree(port)) {
            // The port is passed as a string so MessageFormat prints it without grouping: "50000",
            // not "50,000". displayName is not used.
            addMessage(errorList, MessageRes.KEY_PORT_NOT_FREE, new Object[] { String.valueOf(port) });
            return false;
        }
        return true;
    }
}
