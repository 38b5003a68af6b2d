/*
 * Stand-in for the formatter base of the application server's logging API, which cannot be had
 * here.
 */
package com.sap.tc.logging;

public abstract class Formatter {

    abstract String format(LogRecord record);
}
