/*
 * Stand-in for the console log of the application server's logging API, which cannot be had
 * here: writes to System.out.
 */
package com.sap.tc.logging;

public class ConsoleLog extends Log {

    public ConsoleLog(Formatter formatter) {
        super(formatter);
    }

    void writeLine(String line) {
        System.out.println(line);
    }
}
