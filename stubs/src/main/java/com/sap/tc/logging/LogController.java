/*
 * Stand-in for the common part of locations and categories of the application server's logging
 * API, which cannot be had here: a record at or above the effective severity goes to the
 * controller's own logs, then to its parent's, and so on up the chain.
 */
package com.sap.tc.logging;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class LogController {

    private final LogController parent;
    private final List<Log> logs = new CopyOnWriteArrayList<>();
    private Integer severity;

    LogController(LogController parent) {
        this.parent = parent;
    }

    public void addLog(Log log) {
        logs.add(log);
    }

    public void setEffectiveSeverity(int severity) {
        this.severity = severity;
    }

    int getEffectiveSeverity() {
        if (severity != null) {
            return severity;
        }
        return (parent != null) ? parent.getEffectiveSeverity() : Severity.INFO;
    }

    Collection<Log> logs() {
        return Collections.unmodifiableList(logs);
    }

    void log(int severity, String message, Object[] args, Throwable throwable) {
        if (severity < getEffectiveSeverity()) {
            return;
        }
        LogRecord record = new LogRecord(severity, message, args, throwable);
        for (LogController c = this; c != null; c = c.parent) {
            for (Log log : c.logs) {
                log.write(record);
            }
        }
    }
}
