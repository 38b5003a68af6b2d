/*
 * Runs jMigMon exports and imports end to end as child processes over the packages MigMonFixture
 * writes, then checks the states file, the log and the row counts of the target database. The
 * tests cover a plain export followed by an import, an import that waits for signal files written
 * by the export, a failed package retried after its state is reset, jobNum lowered during a run,
 * and a run that starts paused and is steered by edits to its control and states files. Processes
 * started with f.start run in the background and are awaited with a 120-second limit.
 */
package com.sap.inst.jmigmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.inst.lib.JavaProcess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Export and import runs of jMigMon over JLoad packages on H2 databases.
 */
public class JMigMonTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MigMonFixture f;

    @Before
    public void setUp() throws Exception {
        f = new MigMonFixture(tmp.getRoot());
        f.writePackages();
    }

    /**
     * The table name is concatenated into the SQL, so only the fixed table names of these tests
     * are passed.
     */
    private long count(String table) throws Exception {
        try (Connection c = f.db.connect("tgt"); Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM " + table)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /**
     * The states file must hold exactly the six packages, each with state +.
     */
    private void assertAllComplete(String mode) throws Exception {
        Properties states = f.states(mode);
        assertEquals(6, states.size());
        for (String name : states.stringPropertyNames()) {
            assertEquals(name, "+", states.getProperty(name));
        }
    }

    /**
     * A complete import holds 1000 rows of T1, 300 of T2 and 1000 of V1.
     */
    private void assertTargetComplete() throws Exception {
        assertEquals(1000, count("T1"));
        assertEquals(300, count("T2"));
        assertEquals(1000, count("V1"));
    }

    /**
     * Fails instead of hanging when the child runs past 120 seconds. exitValue is read only after
     * waitFor has returned true.
     */
    private static void awaitExit(Process p, int expected) throws Exception {
        assertTrue("jMigMon did not end", p.waitFor(120, TimeUnit.SECONDS));
        assertEquals(expected, p.exitValue());
    }

    @Test
    public void exportAndImportRunEveryPackage() throws Exception {
        f.control("export", "jobNum=2");
        JavaProcess export = f.run("export");
        assertEquals(export.output, 0, export.exit);
        assertAllComplete("export");
        // T2 is exported in parts, and EXPDMP_3_T2 is the dump of one of them.
        assertTrue(new File(f.db.pkg, "EXPDMP_3_T2.001").isFile());
        assertTrue(f.log("export").contains("Task EXPORT_1.XML finished with status COMPLETE"));

        f.control("import", "jobNum=2");
        JavaProcess imp = f.run("import");
        assertEquals(imp.output, 0, imp.exit);
        assertAllComplete("import");
        assertTargetComplete();

        // nothing is left to run: the second run ends at once
        long start = System.currentTimeMillis();
        // With every package at +, a second import has to end within 20 seconds of starting.
        assertEquals(0, f.run("import").exit);
        assertTrue(System.currentTimeMillis() - start < 20000);
    }

    @Test
    public void networkImportStartsEachPackageOnItsSignal() throws Exception {
        File net = tmp.newFolder("net");
        f.control("import", "exchangeDir=" + net);
        // The import starts first and waits. The export, pointed at the same directory, writes a
        // .SGN file per dump, such as EXPDMP_1.SGN, and the import waits until both runs have
        // finished.
        Process imp = f.start("import");
        f.control("export", "net=true", "netExchangeDir=" + net);
        JavaProcess export = f.run("export");
        assertEquals(export.output, 0, export.exit);
        assertTrue(new File(net, "EXPDMP_1.SGN").isFile());
        awaitExit(imp, 0);
        assertAllComplete("import");
        assertTargetComplete();
    }

    @Test
    public void failedPackageRunsAgainAfterItsStateIsReset() throws Exception {
        // an empty string cannot be exported
        f.db.execute("src", "UPDATE T2 SET V = '' WHERE K = 50");
        f.control("export", "jobNum=2");
        // The bad row fails EXPORT_2_T2 with state - and run exit 0x40. EXPORT_3_T2 still
        // completes, and EXPORT_4_T2_POSTPROCESS stays at 0.
        assertEquals(0x40, f.run("export").exit);
        assertEquals("-", f.states("export").getProperty("EXPORT_2_T2.XML"));
        assertEquals("+", f.states("export").getProperty("EXPORT_3_T2.XML"));
        assertEquals("0", f.states("export").getProperty("EXPORT_4_T2_POSTPROCESS.XML"));

        f.db.execute("src", "UPDATE T2 SET V = 'v50' WHERE K = 50");
        // Setting the state back to 0 lets the next run retry the package. The run after that
        // finds nothing left to do and still exits 0.
        f.setState("export", "EXPORT_2_T2.XML", "0");
        assertEquals(0, f.run("export").exit);
        assertAllComplete("export");
        assertEquals(0, f.run("export").exit);
    }

    @Test
    public void loweringJobNumLowersThePackagesRunningAtOnce() throws Exception {
        // 20 packages of 15 rows of T2, each row taking 100 ms to read
        f.db.execute("src", "CREATE ALIAS PAUSE FOR 'java.lang.Thread.sleep'");
        // Removes the fixture's packages so that only the 20 written below run.
        for (File file : f.db.pkg.listFiles()) {
            file.delete();
        }
        StringBuilder sizes = new StringBuilder("<sizes>\n");
        for (int i = 0; i < 20; i++) {
            // Package i covers 15i < K <= 15(i + 1); for example, i = 2 gives 30 < K <= 45. PAUSE
            // is the alias to Thread.sleep, which returns nothing, so IS NULL keeps every row
            // while delaying it.
            f.db.writePackage("EXPORT_" + i + ".XML", "export", "EXPDMP_" + i, "T2",
                new String[] { "T2", "T", "select", "K > " + 15 * i + " AND K <= " + 15 * (i + 1) + " AND PAUSE(100) IS NULL" });
            // Every package expects the same size, 100.
            sizes.append("<package exportfile=\"EXPORT_" + i + ".XML\" importfile=\"IMPORT_" + i + ".XML\" expected=\"100\"/>\n");
        }
        Files.writeString(new File(f.db.pkg, "sizes.xml").toPath(), sizes.append("</sizes>\n"));
        f.control("export", "jobNum=3");
        Process export = f.start("export");
        // samples of the packages running and left to run
        List<int[]> samples = new ArrayList<>();
        boolean lowered = false;
        while (export.isAlive()) {
            try {
                Collection<Object> states = f.states("export").values();
                // Counts packages at ? and at 0 in each sample. Reading fails while the states
                // file has not been written yet.
                samples.add(new int[] { Collections.frequency(states, "?"), Collections.frequency(states, "0") });
            } catch (IOException e) {
                // not written yet
            }
            // The first sample with three packages at ? triggers a single rewrite of the control
            // file to jobNum=1.
            if (!lowered && !samples.isEmpty() && samples.get(samples.size() - 1)[0] == 3) {
                f.control("export", "jobNum=1");
                lowered = true;
            }
            Thread.sleep(100);
        }
        awaitExit(export, 0);
        assertTrue(lowered);
        Properties states = f.states("export");
        assertEquals(20, states.size());
        assertEquals(20, Collections.frequency(states.values(), "+"));
        int last = samples.size() - 1;
        // Walks back to the last sample with more than one package at ?. From there on, some
        // sample must show exactly one at ? while three or more are still at 0.
        while (samples.get(last)[0] <= 1) {
            last--;
        }
        boolean fell = false;
        for (int[] sample : samples.subList(last, samples.size())) {
            fell |= sample[0] == 1 && sample[1] >= 3;
        }
        assertTrue("one package at a time while packages are left", fell);
    }

    @Test
    public void restartAndUserStatesWhileRunning() throws Exception {
        // the run starts paused: jobNum 0 from the command line, none in the control file
        f.control("export");
        Process export = f.start("export", "-jobNum", "0");
        // Waits until the run reports that it is processing tasks before editing the control file.
        JavaProcess.awaitText(new File(f.exp, "jmigmon.console.log"), "Processing tasks");
        // a control file edit without jobNum keeps the watcher alive
        f.control("export", "# edited");
        // Eight seconds with no task start shows that the run is still paused.
        Thread.sleep(8000);
        assertTrue(!f.log("export").contains("Starting task"));
        // done by the user: its post-process package is released
        f.setState("export", "EXPORT_1.XML", "+");
        // Gives the run time to pick up the user's state change before jobNum=2 lets tasks start.
        Thread.sleep(8000);
        f.control("export", "jobNum=2");
        awaitExit(export, 0);
        assertAllComplete("export");
        // EXPORT_1 ends at + without ever starting, and EXPORT_5_POSTPROCESS still runs.
        assertTrue(!f.log("export").contains("Starting task EXPORT_1.XML"));
        assertTrue(f.log("export").contains("Starting task EXPORT_5_POSTPROCESS.XML"));

        // import part 1 of T2 into a target without the table: it fails while part 2 waits for its signal
        File net = tmp.newFolder("net");
        // Of the six import packages, only IMPORT_2_T2 and IMPORT_3_T2 remain.
        for (String name : new String[] { "0_METADATA", "1", "4_T2_POSTPROCESS", "5_POSTPROCESS" }) {
            new File(f.db.pkg, "IMPORT_" + name + ".XML").delete();
        }
        // Only part 2 has its signal, so part 3 waits until its signal is created below.
        new File(net, "EXPDMP_2_T2.SGN").createNewFile();
        f.control("import", "exchangeDir=" + net);
        Process imp = f.start("import");
        // Part 2 fails with state -. Once the table exists and the state is reset to 0, it is run
        // again until it reaches +.
        JavaProcess.awaitText(new File(f.imp, "import.jmigmon.states"), "IMPORT_2_T2.XML=-");
        f.db.execute("tgt", "CREATE TABLE T2 (K INTEGER NOT NULL PRIMARY KEY, V VARCHAR(20))");
        f.setState("import", "IMPORT_2_T2.XML", "0");
        JavaProcess.awaitText(new File(f.imp, "import.jmigmon.states"), "IMPORT_2_T2.XML=+");
        new File(net, "EXPDMP_3_T2.SGN").createNewFile();
        awaitExit(imp, 0);
        // 300 rows show that both parts were loaded, each once.
        assertEquals(300, count("T2"));
    }
}
