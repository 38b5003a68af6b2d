package com.sap.inst.lib.util;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Socket utilities.
 */
public class SocketUtils {

    /**
     * Timeout of a connection attempt in milliseconds.
     */
    private static final int CONNECT_TIMEOUT = 5000;


    /**
     * Private constructor to prevent instantiation of utility class (class contains only static
     * methods).
     */
    private SocketUtils() {
    }


    /**
     * Tells whether a server socket can be bound to specified port on this host.
     *
     * @param port port to check
     * @return true if the port is free
     */
    public static boolean isPortFree(int port) {
        try {
            ServerSocket socket = new ServerSocket(port);
            socket.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Tells whether a TCP connection to specified host and port can be opened.
     *
     * @param host host name or address
     * @param port port to connect to
     * @return true if the connection was opened
     */
    public static boolean ping(String host, int port) {
        try {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            } finally {
                socket.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
