/*
 * Stand-in for the log filter of the application server's logging API, which cannot be had here.
 */
package com.sap.tc.logging;

public interface Filter {

    boolean beLogged(LogRecord record);
}
