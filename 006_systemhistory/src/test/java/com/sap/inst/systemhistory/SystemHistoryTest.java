/*
 * Tests SystemHistory, run as a separate process in UTC, against an H2 database under sld. setUp
 * writes a secure store where C11 and C12 share that database and C99 points to a database that
 * does not exist, plus an empty key file. With -dbHost, -dbSid and -dbType the tool records the
 * local system and database. Without them it prints the history: one raw line per change with
 * -nopp, otherwise a table whose rows are grouped by the bin time given with -t. The tests compare
 * outputs and exit codes.
 */
package com.sap.inst.systemhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.inst.lib.JavaProcess;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SystemHistoryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The header starts with a newline, then the tab-separated column names and a rule line.
     */
    private static final String HEADER = "\nSID\tDB SID\tDB host\tDB type\tDate\n===========================================\n";

    @Before
    public void setUp() throws Exception {
        // The database is the file sld inside the directory sld.
        String url = "jdbc:h2:" + new File(tmp.getRoot(), "sld/sld").getAbsolutePath();
        Files.writeString(new File(tmp.getRoot(), "SecStore.properties").toPath(), "jdbc/pool/C11/Url=" + url + "\njdbc/pool/C11/User=sa\n"
            + "jdbc/pool/C12/Url=" + url + "\njdbc/pool/C12/User=sa\njdbc/pool/C99/Url=jdbc:h2:" + tmp.getRoot() + "/none;IFEXISTS=TRUE\n");
        tmp.newFile("SecStore.key");
    }

    private JavaProcess history(String... args) throws Exception {
        // Fixing the time zone keeps the printed dates in UTC, so the expected strings are stable.
        return JavaProcess.run(tmp.getRoot(), Arrays.asList("-Duser.timezone=UTC"), SystemHistory.class.getName(), args);
    }

    private String historyOk(String... args) throws Exception {
        JavaProcess p = history(args);
        assertEquals(p.output, 0, p.exit);
        return p.output;
    }

    private static int lines(String text) {
        // split drops trailing empty strings, so a final newline adds no line. HEADER's leading
        // newline gives an empty first element, so HEADER alone counts 3.
        return text.split("\n").length;
    }

    @Test
    public void recordTheSystemTwiceThenPrintItsChanges() throws Exception {
        assertEquals("No model loaded, import it...\nLocal system is null, create it...\nSave local system (SAP SID: C11, DB host: hostA).\n"
            + "Save database (DB SID: C11, DB type: ora).\n...done\n",
            historyOk("-sapSid", "C11", "-sec", "SecStore.properties", "-dbHost", "hostA", "-dbSid", "C11", "-dbType", "ora"));
        // A second recording prints no model import and no creation of the local system.
        assertEquals("Save local system (SAP SID: C12, DB host: hostB).\nSave database (DB SID: C12, DB type: hdb).\n...done\n",
            historyOk("-sapSid", "C12", "-sec", "SecStore.properties", "-dbHost", "hostB", "-dbSid", "C12", "-dbType", "hdb"));

        String raw = historyOk("-sapSid", "C11", "-sec", "SecStore.properties", "-nopp");
        String[] rawLines = raw.split("\n");
        // The six raw lines are the C11 system, one unchecked line, the C11 database, the C12
        // system, the deletion and the C12 database.
        assertEquals(6, rawLines.length);
        assertTrue(rawLines[0].startsWith("SAP SID: C11, DB host: hostA\t"));
        assertTrue(rawLines[2].startsWith("DB SID: C11, DB type: ora\t"));
        assertTrue(rawLines[3].startsWith("SAP SID: C12, DB host: hostB\t"));
        assertTrue(rawLines[4].startsWith("Delete with reference\t\t"));
        // Each raw line ends with the date in UTC, the year and the time in milliseconds in
        // parentheses.
        assertTrue(rawLines[5].matches("DB SID: C12, DB type: hdb\t.* UTC \\d{4} \\(\\d+ ms\\)"));

        // A bin of 1 ms keeps every change in its own row: 3 header lines plus 6 rows.
        String oneRowEach = historyOk("-sapSid", "C12", "-sec", "SecStore.properties", "-key", "SecStore.key", "-t", "1");
        assertTrue(oneRowEach.startsWith(HEADER));
        assertEquals(3 + 6, lines(oneRowEach));
        String binned = historyOk("-sapSid", "C12", "-sec", "SecStore.properties");
        // Without -t all changes fall into one row that holds the latest values.
        assertTrue(binned, binned.matches("(?s)" + HEADER + "C12\tC12\thostB\thdb\t[^\n]*UTC \\d{4}\n"));
    }

    @Test
    public void historyGroupsChangesIntoBinsAndCarriesValues() throws Exception {
        // On an empty database only the header prints. This run leaves the changelog tables in
        // place for the inserts below.
        assertEquals(HEADER, historyOk("-sapSid", "C11", "-sec", "SecStore.properties"));
        try (Connection c = DriverManager.getConnection("jdbc:h2:" + new File(tmp.getRoot(), "sld/sld").getAbsolutePath(), "sa", "");
                Statement s = c.createStatement()) {
            // The sixth change is in namespace other/ns. The outputs below never show it.
            s.execute("INSERT INTO SLD_CHANGELOG VALUES (1, 'sld/active', TIMESTAMP '2021-03-01 10:00:00', 'CREATE', 'INSTANCE', 'SAP_J2EEEngineCluster', 'localsystem'),"
                + " (2, 'sld/active', TIMESTAMP '2021-03-01 10:00:05', 'CREATE', 'INSTANCE', 'SAP_DatabaseSystem', 'C11.DBSystem.hostA'),"
                + " (3, 'sld/active', TIMESTAMP '2022-06-15 08:30:00', 'MODIFY', 'INSTANCE', 'SAP_J2EEEngineCluster', 'localsystem'),"
                + " (4, 'sld/active', TIMESTAMP '2023-01-10 12:00:00', 'DELETE_WITH_REFERENCES', 'INSTANCE', 'SAP_DatabaseSystem', 'C11.DBSystem.hostA'),"
                + " (5, 'sld/active', TIMESTAMP '2023-01-10 12:20:00', 'CREATE', 'INSTANCE', 'SAP_DatabaseSystem', 'C12.DBSystem.hostB'),"
                + " (6, 'other/ns', TIMESTAMP '2023-01-10 12:30:00', 'CREATE', 'INSTANCE', 'SAP_DatabaseSystem', 'X')");
            s.execute("INSERT INTO SLD_CHANGELOG_VALUE VALUES (1, 'SAPSystemName', 'C11'), (1, 'SystemHome', 'hostA'), (2, 'DBName', 'C11'),"
                + " (2, 'DBTypeForSAP', 'ora'), (3, 'SAPSystemName', 'C12'), (3, 'SystemHome', 'hostB'), (5, 'DBName', 'C12'), (5, 'DBTypeForSAP', 'hdb'),"
                + " (6, 'DBName', 'X'), (6, 'DBTypeForSAP', 'x')");
        }
        // Each row carries forward values it does not change. Change 3 sets C12 and hostB but
        // keeps database C11 and ora, and the deletion gets a row of its own.
        assertEquals(HEADER + "C11\tC11\thostA\tora\tMon Mar 01 10:00:00 UTC 2021\nC12\tC11\thostB\tora\tWed Jun 15 08:30:00 UTC 2022\n"
            + "DELETE_WITH_REFERENCES\tTue Jan 10 12:00:00 UTC 2023\nC12\tC12\thostB\thdb\tTue Jan 10 12:20:00 UTC 2023\n",
            historyOk("-sapSid", "C11", "-sec", "SecStore.properties"));
        String raw = historyOk("-sapSid", "C11", "-sec", "SecStore.properties", "-nopp");
        assertTrue(raw.startsWith("SAP SID: C11, DB host: hostA\tMon Mar 01 10:00:00 UTC 2021 (1614592800000 ms)\n"));
        assertTrue(raw.contains("\nDelete with reference\t\tTue Jan 10 12:00:00 UTC 2023 (1673352000000 ms)\n"));
        // The five lines are changes 1 to 5; change 6 is not printed.
        assertEquals(5, lines(raw));
        // a bin of an hour joins the first two changes, and the creation replaces the deletion in its bin
        String hours = historyOk("-sapSid", "C11", "-sec", "SecStore.properties", "-t", "3600000");
        // Three header lines plus three rows.
        assertEquals(3 + 3, lines(hours));
        assertTrue(hours, hours.endsWith(HEADER.substring(1) + "C11\tC11\thostA\tora\tMon Mar 01 10:00:00 UTC 2021\n"
            + "C12\tC11\thostB\tora\tWed Jun 15 08:30:00 UTC 2022\nC12\tC12\thostB\thdb\tTue Jan 10 12:20:00 UTC 2023\n"));
    }

    @Test
    public void usageAndSecureStoreAndDatabaseErrors() throws Exception {
        // Usage errors, including a non-numeric -t, give 10. An unknown SID or a missing store
        // file gives 15. C99's database gives 14 when printing and 12 when recording.
        assertEquals(10, history().exit);
        assertEquals(10, history("-sec", "SecStore.properties").exit);
        assertEquals(10, history("-sapSid", "C11").exit);
        assertEquals(10, history("-sapSid", "C11", "-sec", "SecStore.properties", "-t", "x").exit);
        assertEquals(15, history("-sapSid", "C13", "-sec", "SecStore.properties").exit);
        assertEquals(15, history("-sapSid", "C11", "-sec", "none.properties").exit);
        assertEquals(14, history("-sapSid", "C99", "-sec", "SecStore.properties").exit);
        assertEquals(12, history("-sapSid", "C99", "-sec", "SecStore.properties", "-dbHost", "h", "-dbSid", "C99", "-dbType", "ora").exit);
    }
}
