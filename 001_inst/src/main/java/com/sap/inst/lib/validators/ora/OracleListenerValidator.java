/*
 * Supplies Oracle listener wording for the local and remote ping failure messages of
 * PingHostValidator, using its inherited host and port.
 */
package com.sap.inst.lib.validators.ora;

import com.sap.inst.lib.validators.PingHostValidator;

/**
 * This class is responsible for evaluating the Oracle listener validation.
 */
public class OracleListenerValidator extends PingHostValidator {
    public OracleListenerValidator(String host, int port) {
        super(host, port);
    }

    public OracleListenerValidator(int port) {
        super(port);
    }

    protected String prepareLocalPingFailureMessage() {
        // The port is passed as a String, so it appears as plain digits such as 1521 rather than
        // being number-formatted.
        return this.formatMessage(MessageRes.KEY_LISTENER_LOCAL_FAILURE,
            new Object[]{String.valueOf(port)});
    }

    protected String prepareRemotePingFailureMessage() {
        return this.formatMessage(MessageRes.KEY_LISTENER_REMOTE_FAILURE,
            new Object[]{host, String.valueOf(port)});
    }
}
