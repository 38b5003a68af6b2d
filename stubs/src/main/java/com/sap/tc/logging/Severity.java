/*
 * Stand-in for the severities of the application server's logging API, which cannot be had here.
 */
package com.sap.tc.logging;

public class Severity {

    public static final int ALL = 0;
    public static final int DEBUG = 100;
    public static final int PATH = 200;
    public static final int INFO = 300;
    public static final int WARNING = 400;
    public static final int ERROR = 500;
    public static final int FATAL = 600;

    private Severity() {
    }

    static String toString(int severity) {
        switch (severity) {
        case DEBUG: return "Debug";
        case PATH: return "Path";
        case INFO: return "Info";
        case WARNING: return "Warning";
        case ERROR: return "Error";
        case FATAL: return "Fatal";
        default: return String.valueOf(severity);
        }
    }
}
