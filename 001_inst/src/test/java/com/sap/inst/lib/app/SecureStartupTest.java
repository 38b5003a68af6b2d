/*
 * Starts SecureStartup in a separate Java process in a temporary folder and checks how it runs
 * TestApp with and without the -bg and -secure arguments. The start helper builds the argument
 * list: one string of Java options, then the class to run, then the application options. In
 * background and secure mode the job output is read from TestApp.console.log in that folder
 * instead of from the started process.
 */
package com.sap.inst.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.inst.lib.JavaProcess;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecureStartupTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JavaProcess start(String... appArgs) throws Exception {
        String[] args = new String[appArgs.length + 2];
        // All Java options travel as one argument.
        args[0] = "-Xmx128m -Dx=1";
        args[1] = TestApp.class.getName();
        System.arraycopy(appArgs, 0, args, 2, appArgs.length);
        return JavaProcess.run(tmp.getRoot(), SecureStartup.class.getName(), args);
    }

    private File consoleLog() {
        return new File(tmp.getRoot(), "TestApp.console.log");
    }

    @Test
    public void withoutModeTheClassRunsInProcess() throws Exception {
        JavaProcess p = start("-out", "x");
        assertEquals(0, p.exit);
        assertTrue(p.output.contains("job options:\nout=x"));
    }

    @Test
    public void backgroundModeStartsAChildProcess() throws Exception {
        JavaProcess p = start("-bg", "-out", "x");
        assertEquals(0, p.exit);
        // The job ran in another process, so its option listing is missing from this process's
        // output.
        assertTrue(!p.output.contains("job options"));
        // TestApp writes this error-stream line right after printing its options, so the options
        // are in the log once the line is there.
        String log = JavaProcess.awaitText(consoleLog(), "job error stream");
        assertTrue(log.contains("out=x"));
        assertTrue(log.contains("bg="));
    }

    @Test
    public void secureModePassesTheArgumentsThroughStandardInput() throws Exception {
        JavaProcess p = start("-secure", "-password", "secret", "-dir", "a b");
        assertEquals(0, p.exit);
        String log = JavaProcess.awaitText(consoleLog(), "job error stream");
        assertTrue(log.contains("dir=a b"));
        // TestApp hides the password option value, so the listing shows asterisks.
        assertTrue(log.contains("password=*****"));
        assertTrue(log.contains("secure="));
        // The plain value must appear nowhere in the log, not only in the option listing.
        assertTrue(!log.contains("secret"));
    }

    @Test
    public void tooFewArgumentsShowTheUsage() throws Exception {
        // Only the Java options and no class name must give INVALID_ARGUMENTS and the usage text.
        JavaProcess p = JavaProcess.run(tmp.getRoot(), SecureStartup.class.getName(), "-Dx=1");
        assertEquals(ExitStatus.INVALID_ARGUMENTS, p.exit);
        assertTrue(p.output.contains("Usage:"));
    }
}
