package com.sap.inst.lib.validators;

import com.sap.inst.lib.util.SocketUtils;

import java.util.List;

/**
 * Host validator based on ping.
 */
public class PingHostValidator extends Validator {


    /**
     * Remote host name.
     */
    protected String host;


    /**
     * Port address.
     */
    protected int port;


    /**
     * Constructor.
     *
     * @param host host name
     * @param port port address
     * @throws IllegalArgumentException if host name is *null* or empty or if port number
     *  is not in range from 1 to 65,535
     */
    public PingHostValidator(String host, int port) {
        if (host == null || host.length() == 0) {
            throw new IllegalArgumentException("Host name cannot be null or empty");
        }
        if (port <= 0 || port > 65535) {
            throw new IllegalArgumentException("Port numbers range from 1 to 65,535");
        }
        this.host = host;
        this.port = port;
    }


    /**
     * Constructor. Uses local host - this is for use with *ping* mechanism
     * provided by *SocketUtils.ping* method.
     *
     * @param port port address
     * @throws IllegalArgumentException if port number is not in range from
     *  1 to 65,535
     */
    public PingHostValidator(int port) {
        // "localhost" is also the exact string validate compares against to pick the local
        // message.
        this("localhost", port);
    }


    /**
     * {@inheritDoc}
     */
    public boolean validate(List errorList, String displayName) {
        // displayName is not used. Both messages need only the host and port.
        if (!SocketUtils.ping(host, port)) {
            String message;
            if ("localhost".equals(host)) {
                message = prepareLocalPingFailureMessage();
            } else {
                message = prepareRemotePingFailureMessage();
            }
            addMessage(errorList, message);
            return false;
        }
        return true;
    }


    /**
     * Prepares local host ping failure message.
     *
     * @return failure message
     */
    protected String prepareLocalPingFailureMessage() {
        return formatMessage(MessageRes.KEY_PING_LOCAL_FAILURE,
            new Object[]{String.valueOf(port)});
    }


    /**
     * Prepares remote host ping failure message.
     *
     * @return failure message
     */
    protected String prepareRemotePingFailureMessage() {
        // The port is passed as a string so it prints without grouping: "8080", not "8,080".
        return formatMessage(MessageRes.KEY_PING_REMOTE_FAILURE,
            new Object[]{host, String.valueOf(port)});
    }
}
