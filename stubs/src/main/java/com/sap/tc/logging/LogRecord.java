/*
 * Stand-in for a record of the application server's logging API, which cannot be had here.
 */
package com.sap.tc.logging;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LogRecord {

    final String message;
    final List<Object> args;
    final int severity;
    final Date time = new Date();
    final Throwable throwable;

    LogRecord(int severity, String message, Object[] args, Throwable throwable) {
        this.severity = severity;
        this.message = (message == null) ? "" : message;
        this.args = (args == null) ? Collections.emptyList() : Arrays.asList(args);
        this.throwable = throwable;
    }

    public String getMsgClear() {
        return message;
    }

    public List<Object> getArgs() {
        return args;
    }
}
