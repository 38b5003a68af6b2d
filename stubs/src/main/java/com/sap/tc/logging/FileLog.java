/*
 * Stand-in for the file log of the application server's logging API, which cannot be had here:
 * appends to its file and flushes each record.
 */
package com.sap.tc.logging;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class FileLog extends Log {

    private final PrintWriter writer;

    public FileLog(String path, Formatter formatter) {
        super(formatter);
        try {
            writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path, true), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot open log file " + path, e);
        }
    }

    synchronized void writeLine(String line) {
        writer.println(line);
        writer.flush();
    }
}
