/*
 * Stand-in for the log category of the application server's logging API, which cannot be had
 * here. The location of a call is not written.
 */
package com.sap.tc.logging;

import java.util.Collection;

public class Category extends LogController {

    private Category(Category parent) {
        super(parent);
    }

    public static Category getCategory(Category parent, String name) {
        return new Category(parent);
    }

    public Collection<Log> getLogs() {
        return logs();
    }

    public void infoT(Location location, String message) {
        log(Severity.INFO, message, null, null);
    }

    public void infoT(Location location, String message, Object[] args) {
        log(Severity.INFO, message, args, null);
    }

    public void warningT(Location location, String message) {
        log(Severity.WARNING, message, null, null);
    }

    public void errorT(Location location, String message) {
        log(Severity.ERROR, message, null, null);
    }

    public void fatalT(Location location, String message) {
        log(Severity.FATAL, message, null, null);
    }

    public void logThrowableT(int severity, Location location, String message, Throwable t) {
        log(severity, message, null, t);
    }
}
