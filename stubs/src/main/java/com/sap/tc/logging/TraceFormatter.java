/*
 * Stand-in for the pattern formatter of the application server's logging API, which cannot be had
 * here: %m is the message, %d the time (yyyy-MM-dd HH:mm:ss), %s the severity; other text is
 * copied.
 */
package com.sap.tc.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;

public class TraceFormatter extends Formatter {

    private final String pattern;

    public TraceFormatter(String pattern) {
        this.pattern = pattern;
    }

    String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            char next = (i + 1 < pattern.length()) ? pattern.charAt(i + 1) : 0;
            if (c == '%' && (next == 'm' || next == 'd' || next == 's')) {
                if (next == 'm') {
                    sb.append(record.message);
                } else if (next == 'd') {
                    sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(record.time));
                } else {
                    sb.append(Severity.toString(record.severity));
                }
                i++;
            } else {
                sb.append(c);
            }
        }
        if (record.throwable != null) {
            StringWriter trace = new StringWriter();
            record.throwable.printStackTrace(new PrintWriter(trace));
            sb.append(System.lineSeparator()).append(trace.toString().trim());
        }
        return sb.toString();
    }
}
