/*
 * Runs TimeAnalyzer as a separate Java process in a work directory and checks its exit codes and
 * the text, XML and HTML reports it writes. Before each test, writeSample creates three packages
 * in each mode: the data directory gets the definition and dump files, and the install directory
 * gets the statistics XML with table start and end times. Each test then passes relative paths
 * from the work directory, along with report and limit options, and reads the report files back.
 */
package com.sap.inst.jmigtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.inst.jbasis.ParseUtils;
import com.sap.inst.lib.JavaProcess;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * TimeAnalyzer on hand-written package, dump and statistics files of three packages.
 */
public class TimeAnalyzerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File data;
    private File inst;
    private File work;

    /**
     * One statistics entry; every table runs on the same day, so only the times vary.
     */
    private static String table(String name, String start, String end) {
        return "<table><name>" + name + "</name><startdate>2024-05-01 " + start + "</startdate><enddate>2024-05-01 " + end
            + "</enddate><rows>10</rows><size>8192</size></table>\n";
    }

    /**
     * A mode's definition file goes to the data directory and its statistics to the install
     * directory. The dump is always named EXPDMP, so both modes share one dump per package.
     */
    private void writePackage(String mode, String name, long dumpSize, String tables) throws Exception {
        new File(data, mode + "_" + name + ".XML").createNewFile();
        // A size of 0 writes no dump, which gives the METADATA package a data size of 0.00.
        if (dumpSize > 0) {
            try (RandomAccessFile dump = new RandomAccessFile(new File(data, "EXPDMP_" + name + ".001"), "rw")) {
                // setLength gives the dump its size without writing any content.
                dump.setLength(dumpSize);
            }
        }
        Files.writeString(new File(inst, mode + "_" + name + ".STAT.XML").toPath(),
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<package name=\"" + mode + "_" + name + "\">\n" + tables + "</package>\n");
    }

    @Before
    public void writeSample() throws Exception {
        data = tmp.newFolder("data");
        inst = tmp.newFolder("inst");
        work = tmp.newFolder("work");
        for (String mode : new String[] { "EXPORT", "IMPORT" }) {
            // Package 1 runs from 10:00 to 10:50 with a gap from 10:20:09 to 10:25. Package 2 runs
            // from 10:05 to 11:10, and 0_METADATA from 09:59 to 10:00.
            writePackage(mode, "1", 3000000, table("TAB_A", "10:00:00", "10:20:00") + table("TAB_B", "10:20:00", "10:20:05")
                + table("TAB_C", "10:20:05", "10:20:09") + table("TAB_D", "10:25:00", "10:50:00"));
            writePackage(mode, "2", 1000000, table("TAB_E", "10:05:00", "11:10:00"));
            writePackage(mode, "0_METADATA", 0, table("TAB_A", "09:59:00", "09:59:30") + table("TAB_E", "09:59:30", "10:00:00"));
        }
    }

    private JavaProcess analyze(String... args) throws Exception {
        // The process runs with work as its working directory, so ../data and ../inst point to the
        // sample folders.
        return JavaProcess.run(work, TimeAnalyzer.class.getName(), args);
    }

    private String read(String name) throws Exception {
        return Files.readString(new File(work, name).toPath());
    }

    @Test
    public void exportReportListsEachPackageAndTheSummary() throws Exception {
        JavaProcess p = analyze("-dataDir", "../data", "-installDir", "../inst", "-top", "3", "-threshold", "10", "-export");
        assertEquals(p.output, 0, p.exit);
        String txt = read("export_time.txt");
        // Rows come longest first: 1:05:00, 0:50:00 and 0:01:00, which add up to 1:56:00. The
        // sizes are 0.95 and 2.86 MB. The speed is in MB per minute: 0.95/65 prints as 0.01 and
        // 2.86/50 as 0.06.
        assertTrue(txt, txt.matches("(?s).*\n2 +1:05:00 +2024-05-01 10:05 +2024-05-01 11:10 +0\\.95 +0\\.01\n"
            + "1 +0:50:00 +2024-05-01 10:00 +2024-05-01 10:50 +2\\.86 +0\\.06\n"
            + "0_METADATA +0:01:00 +2024-05-01 09:59 +2024-05-01 10:00 +0\\.00 +0\\.00\n-+\n +1:56:00 +2024-05-01 09:59 +2024-05-01 11:10 +3\\.81 *\n.*"));
        // With -top 3, the list holds the three longest tables and their package numbers. TAB_E
        // runs 65 minutes, TAB_D 25 and TAB_A 20, for a total of 1:50:00.
        assertTrue(txt.matches("(?s).*TAB_E +2 +1:05:00\nTAB_D +1 +0:25:00\nTAB_A +1 +0:20:00\n-+\n +1:50:00\n.*"));
        // Without -xml, no XML report is written.
        assertFalse(new File(work, "export_time.xml").exists());
    }

    @Test
    public void xmlAndHtmlShowTheMergedGroupAndTheDiagram() throws Exception {
        JavaProcess p = analyze("-dataDir", "../data", "-installDir", "../inst", "-threshold", "10", "-xml", "-html", "-export");
        assertEquals(p.output, 0, p.exit);
        String xml = read("export_time.xml");
        assertTrue(xml.contains("<bar type=\"run\" size=\"35\" table=\"TAB_D\""));
        assertFalse("no table list without -top, -h or -m", xml.contains("<tables>"));
        String html = read("export_time.html");
        assertTrue(html.contains("<td>0:50:00</td>"));
        // The HTML bar title gives the table and its full start and end times.
        assertTrue(html.contains("title=\"TAB_D 2024-05-01 10:25:00 - 2024-05-01 10:50:00\""));
    }

    @Test
    public void tableListLimits() throws Exception {
        String top2 = tableList("-top", "2");
        assertTrue(top2.contains("TAB_E") && top2.contains("TAB_D") && !top2.contains("TAB_A"));
        // -m 21 drops TAB_A's 20 minutes, but -m 20 keeps it, so the minute limit is inclusive.
        String minutes21 = tableList("-m", "21");
        assertTrue(minutes21.contains("TAB_E") && minutes21.contains("TAB_D") && !minutes21.contains("TAB_A"));
        assertTrue(tableList("-m", "20").contains("TAB_A"));
        String hours = tableList("-h", "1");
        // -h 1 keeps only TAB_E, at 65 minutes; TAB_D's 25 minutes fall below the limit.
        assertTrue(hours.contains("TAB_E") && !hours.contains("TAB_D"));
    }

    @Test
    public void thresholdGroupsShortTables() throws Exception {
        // default P10 of 1:56:00 is 696 s: TAB_B and TAB_C form a group after TAB_A
        String p10 = intervals();
        assertTrue(p10.contains("<interval table=\"TAB_A\"") && p10.contains("<interval table=\"*** GROUP OF TABLES ***\" startDate=\""
            + ParseUtils.parseDate("2024-05-01 10:20:00").getTime() + "\" endDate=\"" + ParseUtils.parseDate("2024-05-01 10:20:09").getTime()));
        // P20 is 1392 s: TAB_A (1200 s) takes TAB_B and TAB_C into its interval
        String p20 = intervals("-threshold", "P20");
        assertTrue(!p20.contains("<interval table=\"TAB_A\"") && p20.contains("<interval table=\"TAB_D\""));
        // A threshold of 0 turns grouping off.
        assertFalse(intervals("-threshold", "0").contains("GROUP OF TABLES"));
    }

    private String tableList(String... limit) throws Exception {
        String txt = export("export_time.txt", limit);
        // The table list is the last part of the text report, starting at its "table " header.
        return txt.substring(txt.lastIndexOf("table "));
    }

    private String intervals(String... threshold) throws Exception {
        String xml = export("export_time.xml", threshold);
        // Cuts out the intervals of package 1, which is listed second; the search for the closing
        // tag starts at that package.
        return xml.substring(xml.indexOf("<package num=\"2\" name=\"1\""), xml.indexOf("</package>", xml.indexOf("name=\"1\"")));
    }

    private String export(String file, String... options) throws Exception {
        // Five fixed arguments, then the options, then -export as the last argument, so the array
        // is six longer than the options.
        String[] args = new String[options.length + 6];
        System.arraycopy(new String[] { "-dataDir", "../data", "-installDir", "../inst", "-xml" }, 0, args, 0, 5);
        System.arraycopy(options, 0, args, 5, options.length);
        args[args.length - 1] = "-export";
        JavaProcess p = analyze(args);
        assertEquals(p.output, 0, p.exit);
        return read(file);
    }

    @Test
    public void importReadsTheImportFiles() throws Exception {
        // Removing an export statistics file must not affect an import run, which reads only the
        // IMPORT files.
        new File(inst, "EXPORT_2.STAT.XML").delete();
        JavaProcess p = analyze("-dataDir", "../data", "-installDir", "../inst", "-import");
        assertEquals(p.output, 0, p.exit);
        assertTrue(read("import_time.txt").contains("2           1:05:00"));
    }

    @Test
    public void wrongOptionsMissingDirectoriesAndNoPackages() throws Exception {
        JavaProcess both = analyze("-dataDir", "../data", "-export", "-import");
        // Option errors exit with 1 and name the conflict in the output.
        assertEquals(1, both.exit);
        assertTrue(both.output.contains("One from 'export' or 'import' options is required."));
        assertEquals(1, analyze("-dataDir", "../data").exit);
        assertEquals(1, analyze("-dataDir", "../data", "-h", "1", "-m", "5", "-export").exit);
        assertEquals(1, analyze("-dataDir", "../data", "-top", "0", "-export").exit);
        assertEquals(1, analyze("-dataDir", "../data", "-threshold", "x", "-export").exit);
        JavaProcess noDataDir = analyze("-export");
        assertEquals(1, noDataDir.exit);
        assertTrue(noDataDir.output.contains("Incorrect application options:"));
        // A data directory that does not exist exits with 2.
        assertEquals(2, analyze("-dataDir", "../none", "-export").exit);
        // The install directory holds only .STAT.XML files, which are not package definitions.
        // Finding no packages exits with 102, and no report is written.
        assertEquals(102, analyze("-dataDir", "../inst", "-installDir", "../inst", "-export").exit);
        assertFalse(new File(work, "export_time.txt").exists());
        new File(inst, "EXPORT_2.STAT.XML").delete();
        JavaProcess noStatistics = analyze("-dataDir", "../data", "-installDir", "../inst", "-export");
        // A package without statistics exits with 101 and names the package.
        assertEquals(101, noStatistics.exit);
        assertTrue(noStatistics.output, noStatistics.output.contains("Cannot read the statistics file of package 2"));
    }

    @Test
    public void reportsKeepSpecialTableNamesAndFailOnAFullDisk() throws Exception {
        // The entity in the statistics file reads back as TAB_&E. The XML report must escape it
        // again, so the file still parses and shows &amp;.
        writePackage("EXPORT", "2", 1000000, table("TAB_&amp;E", "10:05:00", "11:10:00"));
        JavaProcess p = analyze("-dataDir", "../data", "-installDir", "../inst", "-xml", "-export");
        assertEquals(p.output, 0, p.exit);
        File xml = new File(work, "export_time.xml");
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
        assertTrue(Files.readString(xml.toPath()).contains("<interval table=\"TAB_&amp;E\""));

        Files.delete(new File(work, "export_time.txt").toPath());
        // Writes to /dev/full fail because the device is full. Pointing the text report there must
        // turn the write failure into exit 101.
        Files.createSymbolicLink(new File(work, "export_time.txt").toPath(), Paths.get("/dev/full"));
        assertEquals(101, analyze("-dataDir", "../data", "-installDir", "../inst", "-export").exit);
    }
}
