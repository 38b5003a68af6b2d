package com.sap.inst.lib.app;

import java.io.PrintStream;

/**
 * Command-line application driven by its options: -badopts fails the option check, -parseerr the
 * parsing, -noresource the resource check, -fail the job; -sleep N keeps the job running N ms.
 * The exclusive lock is used when the system property testapp.lock is set.
 */
public class TestApp extends CommandLineApp {

    protected String getCommandLineFilename() {
        return "TestApp.args";
    }

    protected boolean verifyCommandLine() {
        return !containsOption("badopts");
    }

    protected String prepareCommandLineAdvise() {
        return "Option badopts is not allowed.";
    }

    protected void printHelp(PrintStream stream) {
        stream.println("Usage: TestApp [-options]");
    }

    protected String[] parseCommandLine() {
        return containsOption("parseerr") ? new String[] { "bad value" } : new String[0];
    }

    protected String[] verifySystemResources() {
        return containsOption("noresource") ? new String[] { "resource missing" } : new String[0];
    }

    protected boolean useExclusiveLock() {
        return System.getProperty("testapp.lock") != null;
    }

    protected boolean runMainThread() {
        return false;
    }

    protected void startAppJob() throws Exception {
        CommandLine.getInstance().hideOptionValue("password");
        System.out.println("job options:\n" + CommandLine.getInstance());
        System.err.println("job error stream");
        if (containsOption("fail")) {
            throw new IllegalStateException("job failed");
        }
        if (hasOptionValue("sleep")) {
            Thread.sleep(Long.parseLong(getOptionValue("sleep")));
        }
    }

    public static void main(String[] args) {
        new TestApp().doMain(args);
    }
}
