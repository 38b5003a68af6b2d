/*
 * Stand-in for the trace location of the application server's logging API, which cannot be had
 * here.
 */
package com.sap.tc.logging;

/**
 * Sends records at fixed severities through LogController, so PATH-level entering and exiting
 * calls are dropped below the default INFO; each getLocation call builds a new, parentless
 * location.
 */
public class Location extends LogController {

    private final String name;

    private Location(String name) {
        super(null);
        this.name = name;
    }

    public static Location getLocation(Class c) {
        return new Location(c.getName());
    }

    public void entering() {
        log(Severity.PATH, "Entering " + name, null, null);
    }

    public void entering(String method) {
        log(Severity.PATH, "Entering " + method, null, null);
    }

    public void entering(String method, Object[] args) {
        log(Severity.PATH, "Entering " + method, args, null);
    }

    public void exiting() {
        log(Severity.PATH, "Exiting " + name, null, null);
    }

    public void exiting(String method) {
        log(Severity.PATH, "Exiting " + method, null, null);
    }

    public void exiting(String method, Object result) {
        log(Severity.PATH, "Exiting " + method + " with " + result, new Object[] { result }, null);
    }

    public void pathT(String message) {
        log(Severity.PATH, message, null, null);
    }

    public void debugT(String message) {
        log(Severity.DEBUG, message, null, null);
    }

    public void infoT(String message) {
        log(Severity.INFO, message, null, null);
    }

    public void warningT(String message) {
        log(Severity.WARNING, message, null, null);
    }

    public void errorT(String message) {
        log(Severity.ERROR, message, null, null);
    }

    public void fatalT(String message) {
        log(Severity.FATAL, message, null, null);
    }

    public void catching(Throwable t) {
        log(Severity.WARNING, "Caught " + t, null, t);
    }

    public void traceThrowableT(int severity, String message, Throwable t) {
        log(severity, message, null, t);
    }
}
