/*
 * Stand-in for a log destination of the application server's logging API, which cannot be had
 * here: writes the formatted records that all of its filters let through, one line each.
 */
package com.sap.tc.logging;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Log {

    private final Formatter formatter;
    private final List<Filter> filters = new CopyOnWriteArrayList<>();

    Log(Formatter formatter) {
        this.formatter = formatter;
    }

    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    void write(LogRecord record) {
        for (Filter filter : filters) {
            if (!filter.beLogged(record)) {
                return;
            }
        }
        writeLine(formatter.format(record));
    }

    abstract void writeLine(String line);
}
