/*
 * Drives JLoad packages end to end through JLoadFixture, which writes package XML files, runs them
 * in separate processes against the src and tgt databases and reads the files they leave behind.
 * Each test builds a new fixture in its own temporary folder, so no .sta, .lck or dump file from
 * one test reaches another. The tests check restarts that go by the .sta status file, the entry
 * listing printed by running DataFile as a main class, the CSV made by JobStatistics and the
 * package lock file.
 */
package com.sap.inst.jload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.inst.jload.io.DataFile;
import com.sap.inst.lib.JavaProcess;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Restarts of exports and imports, the dump listing and the statistics CSV.
 */
public class JLoadJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JLoadFixture f;

    @Before
    public void setUp() throws Exception {
        // Runs after the rule has created its folder, so each test starts from a fixture rooted in
        // a fresh, empty directory.
        f = new JLoadFixture(tmp.getRoot());
    }

    /**
     * Returns the first column of the first row. The query must yield a row, as COUNT and SUM do,
     * because the result of next() is not looked at.
     */
    private long count(String db, String sql) throws Exception {
        try (Connection c = f.connect(db); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /**
     * Runs DataFile's main in a child process in the fixture directory. It is given the dump path
     * inside the package directory without its numbered suffix, and the caller inspects the exit
     * code and output.
     */
    private JavaProcess listDump(String base) throws Exception {
        return JavaProcess.run(f.dir, DataFile.class.getName(), new File(f.pkg, base).getPath());
    }

    @Test
    public void exportRerunSkipsFinishedJobsAndKeepsTheDumpReadable() throws Exception {
        // an empty string cannot be exported: the second job of EXPORT_1 and the first of EXPORT_2 fail
        f.createT2();
        f.execute("src", "UPDATE T2 SET V = '' WHERE K = 150");
        // EXPORT_1 exports T1 and then T2 with no condition, so with the empty value in place its
        // first job succeeds and its second fails.
        File export1 = f.writePackage("EXPORT_1.XML", "export", "EXPDMP_1", new String[] { "T1", "T", "select" }, new String[] { "T2", "T", "select" });
        File export2 = f.writePackage("EXPORT_2.XML", "export", "EXPDMP_2", new String[] { "T2", "T", "select", "K > 100" },
            new String[] { "T1", "T", "select", "ID > 900" });
        // The failed job makes the whole run exit 1, yet the job that finished is still recorded
        // as OK in EXPORT_1.sta.
        assertEquals(1, f.run(export1, "SRC").exit);
        assertEquals(1, f.run(export2, "SRC").exit);
        assertTrue(f.read("EXPORT_1.sta").contains("T1:DATA select OK"));
        // With the row repaired, the reruns below complete the packages.
        f.execute("src", "UPDATE T2 SET V = 'v150' WHERE K = 150");

        f.runOk(export1, "SRC");
        f.runOk(export2, "SRC");
        // The rerun keeps the previous status file as a .bck copy beside the new one.
        assertTrue(new File(f.dir, "EXPORT_1.sta.bck").isFile());
        String listing = listDump("EXPDMP_2").output;
        // On failure the message shows the whole listing. The header must come before T2's data
        // even though this package's first run failed on T2. The next line checks that the header
        // was found at all, because an indexOf of -1 would also pass this order check.
        assertTrue(listing, listing.indexOf("entry name: [HEADER]") < listing.indexOf("entry name: T2:DATA"));
        assertTrue(listing.indexOf("entry name: [HEADER]") >= 0);

        // The target gets its tables from a describe export and a create import of the metadata
        // before any data import inserts rows.
        f.runOk(f.writePackage("EXPORT_0_METADATA.XML", "export", "EXPDMP_0", new String[] { "T1", "T", "describe" }, new String[] { "T2", "T", "describe" }), "SRC");
        f.runOk(f.writePackage("IMPORT_0_METADATA.XML", "import", "EXPDMP_0", new String[] { "T1", "T", "create" }, new String[] { "T2", "T", "create" }), "TGT");
        f.runOk(f.writePackage("IMPORT_2.XML", "import", "EXPDMP_2", new String[] { "T2", "T", "insert", "K > 100" },
            new String[] { "T1", "T", "insert", "ID > 900" }), "TGT");
        // EXPORT_2 selected K > 100 of T2 and ID > 900 of T1, which gives 200 and 100 rows with
        // the fixture's data.
        assertEquals(200, count("tgt", "SELECT COUNT(*) FROM T2"));
        assertEquals(100, count("tgt", "SELECT COUNT(*) FROM T1"));

        // a failed insert is deleted before it is loaded again, so no row is doubled
        File import1 = f.writePackage("IMPORT_1.XML", "import", "EXPDMP_1", new String[] { "T1", "T", "insert", "ID <= 900" },
            new String[] { "T2", "T", "insert", "K <= 100" });
        f.execute("src", "DELETE FROM T1 WHERE ID > 900", "DELETE FROM T2 WHERE K > 100");
        f.runOk(f.writePackage("EXPORT_1.XML", "export", "EXPDMP_1", new String[] { "T1", "T", "select", "ID <= 900" },
            new String[] { "T2", "T", "select", "K <= 100" }), "SRC");
        f.runOk(import1, "TGT");
        // Turning the status of every job from OK to ERR makes the next run load both jobs again.
        // The tab after the status keeps the replacement to the status field.
        Files.writeString(new File(f.dir, "IMPORT_1.sta").toPath(), f.read("IMPORT_1.sta").replace(" OK\t", " ERR\t"));
        f.runOk(import1, "TGT");
        // Nothing is doubled: T1 holds 100 + 900 rows and T2 holds 200 + 100. The sum of ID and SM
        // also compares the reloaded rows with the source.
        assertEquals(1000, count("tgt", "SELECT COUNT(*) FROM T1"));
        assertEquals(300, count("tgt", "SELECT COUNT(*) FROM T2"));
        assertEquals(count("src", "SELECT SUM(ID) + SUM(SM) FROM T1 WHERE ID <= 900"), count("tgt", "SELECT SUM(ID) + SUM(SM) FROM T1 WHERE ID <= 900"));
    }

    @Test
    public void dataFileListsTheEntriesAndRejectsADamagedDump() throws Exception {
        // Exporting V1's description and T1's data puts a META entry and a DATA entry into one
        // dump.
        f.runOk(f.writePackage("EXPORT_1.XML", "export", "EXPDMP_1", new String[] { "V1", "V", "describe" }, new String[] { "T1", "T", "select" }), "SRC");
        File dump = new File(f.pkg, "EXPDMP_1.001");
        try (RandomAccessFile raf = new RandomAccessFile(dump, "r")) {
            // readInt is big-endian, so the first four bytes are read as the header entry's length
            // of 80.
            assertEquals("the header entry is 80 bytes", 80, raf.readInt());
        }
        JavaProcess listing = listDump("EXPDMP_1");
        assertEquals(0, listing.exit);
        assertTrue(listing.output.contains("entry name: [HEADER]\n\tcomment:    R 7.12 V 1 A 1\n\tdata len:   0\n\trow count:  0"));
        // The META entry's comment carries the length of the fixture's V1 XML.
        assertTrue(listing.output.contains("entry name: V1:META\n\tcomment:    Length: " + JLoadFixture.V1_XML.length()));
        assertTrue(listing.output.contains("row count:  1000"));
        assertTrue(listing.output.contains("End of file(s) reached"));

        try (RandomAccessFile raf = new RandomAccessFile(dump, "rw")) {
            // read() moves the pointer on to offset 10, so offset 10 receives byte 9 with its
            // lowest bit flipped. Both offsets lie inside the 80-byte header entry that follows
            // the 4-byte length.
            raf.seek(9);
            raf.write(raf.read() ^ 1);
        }
        assertEquals(1, listDump("EXPDMP_1").exit);
        // Run without a dump name, DataFile also exits 1.
        assertEquals(1, JavaProcess.run(f.dir, DataFile.class.getName()).exit);
    }

    @Test
    public void jobStatisticsWritesOneCsvLinePerTable() throws Exception {
        f.createT2();
        // The describe of T1, the select of T1 and the select of T2 are three jobs, which give the
        // three data lines of the CSV below.
        f.runOk(f.writePackage("EXPORT_1.XML", "export", "EXPDMP_1", new String[] { "T1", "T", "describe" },
            new String[] { "T1", "T", "select" }, new String[] { "T2", "T", "select" }), "SRC");
        // without the stylesheet no CSV is written, and the run fails
        assertEquals(1, JavaProcess.run(f.dir, JobStatistics.class.getName(), "EXPORT_1.STAT.XML").exit);
        // The path is relative to the working directory of the test. The stylesheet has to sit in
        // the directory where JobStatistics runs.
        Files.copy(new File("src/main/resources/Stat2Csv.xsl").toPath(), new File(f.dir, "Stat2Csv.xsl").toPath());
        assertEquals(0, JavaProcess.run(f.dir, JobStatistics.class.getName(), "EXPORT_1.STAT.XML").exit);
        // The CSV is named after the statistics file with .csv added.
        String[] csv = f.read("EXPORT_1.STAT.XML.csv").split("\n");
        assertEquals("name,startdate,enddate,rows,size", csv[0]);
        // One header line plus three job lines make four. On failure the message prints the whole
        // CSV.
        assertEquals(String.join("\n", csv), 4, csv.length);
        // The describe job has 0 rows, the T1 select has 1000 rows with a start date of the form
        // yyyy-MM-dd HH:mm:ss, and the T2 select has 300.
        assertTrue(csv[1], csv[1].matches("T1,.*,0,\\d+"));
        assertTrue(csv[2].matches("T1,\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,.*,1000,\\d+"));
        assertTrue(csv[3].matches("T2,.*,300,\\d+"));
    }

    @Test
    public void importFindsTheEntryOfItsWhereConditionInAnyOrder() throws Exception {
        f.createT2();
        // Each of the three conditions becomes its own entry of EXPDMP_1, written in the order K
        // <= 100, then the middle range, then K > 200.
        f.runOk(f.writePackage("EXPORT_1.XML", "export", "EXPDMP_1", new String[] { "T2", "T", "select", "K <= 100" },
            new String[] { "T2", "T", "select", "K > 100 AND K <= 200" }, new String[] { "T2", "T", "select", "K > 200" }), "SRC");
        f.execute("tgt", "CREATE TABLE T2 (K INTEGER NOT NULL PRIMARY KEY, V VARCHAR(20))");
        // the second part lies before the first in the dump, so the dump is read again from its start
        f.runOk(f.writePackage("IMPORT_1.XML", "import", "EXPDMP_1", new String[] { "T2", "T", "insert", "K > 200" },
            new String[] { "T2", "T", "insert", "K > 100 AND K <= 200" }), "TGT");
        // Only the two imported parts arrive, 100 rows each. The lowest key is therefore 101,
        // which shows that the part K <= 100 was not loaded.
        assertEquals(200, count("tgt", "SELECT COUNT(*) FROM T2"));
        assertEquals(101, count("tgt", "SELECT MIN(K) FROM T2"));
    }

    @Test
    public void aLockedPackageFailsAndKeepsTheLock() throws Exception {
        File export = f.writePackage("EXPORT_1.XML", "export", "EXPDMP_1", new String[] { "T1", "T", "select" });
        // The lock is the package path with .lck appended.
        File lock = new File(export.getPath() + ".lck");
        lock.createNewFile();
        // A lock that exists before the run makes the run fail, and the lock is left in place.
        assertEquals(1, f.run(export, "SRC").exit);
        assertTrue(lock.isFile());
        lock.delete();
        // Once the lock is removed the run succeeds and leaves no lock behind.
        f.runOk(export, "SRC");
        assertTrue(!lock.exists());
    }
}
