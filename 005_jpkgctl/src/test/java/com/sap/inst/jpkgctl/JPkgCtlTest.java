/*
 * Tests JPkgCtl, run as a separate Java process, against H2 databases in a temporary folder. setUp
 * writes a secure store that maps SRC and TGT to H2 files, an empty key file, the tables ORDERS
 * (1000 rows) and SMALLT (4 rows, no primary key), a view, and their XML definitions in
 * BC_DDDBTABLERT. Each test runs jpkgctl with split options and checks the package file names in
 * out, the package contents as flattened by read, the order in sizes.xml and the exit codes. The
 * last test feeds the packages to JLoadRun and compares the target with the source.
 */
package com.sap.inst.jpkgctl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.inst.jload.JLoadRun;
import com.sap.inst.lib.JavaProcess;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * JPkgCtl on an H2 database with two tables and a view listed in BC_DDDBTABLERT.
 */
public class JPkgCtlTest {

    /**
     * JUnit gives each test a fresh folder, so every test starts with new H2 files and an empty
     * out.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;
    private File out;

    /**
     * The path is absolute, so the test JVM and the child processes running in dir open the same
     * database file.
     */
    private String url(String db) {
        // no compaction on close: with assertions on, as in this JVM, H2 can stop a compaction at
        // an internal assertion and leave the database file damaged
        return "jdbc:h2:" + new File(dir, db).getAbsolutePath() + ";MAX_COMPACT_TIME=0";
    }

    private void execute(String db, String... sql) throws Exception {
        // The connection is closed before the method returns, so a child process can afterwards
        // open the same embedded H2 file.
        try (Connection c = DriverManager.getConnection(url(db), "sa", ""); Statement s = c.createStatement()) {
            for (String statement : sql) {
                s.execute(statement);
            }
        }
    }

    private long query(String db, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(url(db), "sa", ""); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            // Only the first column of the first row is read, which is the single result of the
            // COUNT and SUM queries used here.
            rs.next();
            return rs.getLong(1);
        }
    }

    @Before
    public void setUp() throws Exception {
        dir = tmp.getRoot();
        out = tmp.newFolder("out");
        // The pool names are the ones that -sec and JLoadRun refer to. Both map to H2 files with
        // user sa and no password line.
        Files.writeString(new File(dir, "store.properties").toPath(), "jdbc/pool/SRC/Url=" + url("src") + "\njdbc/pool/SRC/User=sa\n"
            + "jdbc/pool/TGT/Url=" + url("tgt") + "\njdbc/pool/TGT/User=sa\n");
        // The key file exists but is empty.
        tmp.newFile("store.key");
        // ORDERS gets IDs 1 to 1000, customers C0 to C6 and amount ID * 1.5. SMALLT has a repeated
        // K value and no primary key, which is why later tests expect it to be rejected as a split
        // target with only a count.
        execute("src", "CREATE TABLE BC_DDDBTABLERT (NAME VARCHAR(128) NOT NULL, \"TYPE\" VARCHAR(1) NOT NULL, XMLVALUE CLOB, PRIMARY KEY (NAME, \"TYPE\"))",
            "CREATE TABLE ORDERS (ID INT PRIMARY KEY, CUSTOMER VARCHAR(20), AMOUNT DECIMAL(10,2))",
            "INSERT INTO ORDERS SELECT X, 'C' || MOD(X, 7), X * 1.5 FROM SYSTEM_RANGE(1, 1000)",
            "CREATE TABLE SMALLT (K VARCHAR(5) NOT NULL, V INT)",
            "INSERT INTO SMALLT VALUES ('a', 1), ('a', 2), ('b', 3), ('c', 4)",
            "CREATE VIEW V_ORDERS AS SELECT ID, AMOUNT FROM ORDERS",
            "INSERT INTO BC_DDDBTABLERT VALUES ('ORDERS', 'T', '<table name=\"ORDERS\"><column name=\"ID\" type=\"INT\" notnull=\"true\"/>"
                + "<column name=\"CUSTOMER\" type=\"VARCHAR(20)\"/><column name=\"AMOUNT\" type=\"DECIMAL(10,2)\"/>"
                + "<primarykey><column name=\"ID\"/></primarykey></table>'),"
                + " ('SMALLT', 'T', '<table name=\"SMALLT\"><column name=\"K\" type=\"VARCHAR(5)\" notnull=\"true\"/><column name=\"V\" type=\"INT\"/></table>'),"
                + " ('V_ORDERS', 'V', '<view name=\"V_ORDERS\"><select>SELECT \"ID\", \"AMOUNT\" FROM \"ORDERS\"</select></view>')");
    }

    private JavaProcess jpkgctl(String... options) throws Exception {
        // Every run gets the source store as "SID,pool,properties,key" and out as the data
        // directory. Both are relative to dir, where the process runs.
        List<String> args = new ArrayList<>(Arrays.asList("-sec", "SRC,jdbc/pool/SRC,store.properties,store.key", "-dataDir", "out"));
        args.addAll(Arrays.asList(options));
        return JavaProcess.run(dir, JPkgCtl.class.getName(), args.toArray(new String[0]));
    }

    private void jpkgctlOk(String... options) throws Exception {
        JavaProcess p = jpkgctl(options);
        // The process output serves as the assertion message, so a failure shows what JPkgCtl
        // printed.
        assertEquals(p.output, 0, p.exit);
    }

    /** Root attributes, then one "action name type [cond]" line per object. */
    private List<String> read(String file) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(out, file)).getDocumentElement();
        List<String> lines = new ArrayList<>();
        // The first line holds the root tag, file and groupKey, for example "export EXPDMP_1
        // GROUPKEY_1".
        lines.add(root.getTagName() + " " + root.getAttribute("file") + " " + root.getAttribute("groupKey"));
        NodeList objects = root.getElementsByTagName("object");
        for (int i = 0; i < objects.getLength(); i++) {
            Element o = (Element) objects.item(i);
            // getElementsByTagName searches all descendants, and only the first where element's
            // cond is used.
            NodeList where = o.getElementsByTagName("where");
            lines.add(o.getAttribute("action") + " " + o.getAttribute("name") + " " + o.getAttribute("type")
                + (where.getLength() > 0 ? " " + ((Element) where.item(0)).getAttribute("cond") : ""));
        }
        return lines;
    }

    private TreeSet<String> packageFiles() {
        // out.list() gives names in no fixed order; the TreeSet sorts them so they compare equal
        // to files().
        return new TreeSet<>(Arrays.asList(out.list()));
    }

    private static TreeSet<String> files(String... packages) {
        // sizes.xml is always expected, plus an EXPORT_ and IMPORT_ pair per name; files("1")
        // gives EXPORT_1.XML, IMPORT_1.XML and sizes.xml.
        TreeSet<String> files = new TreeSet<>(Arrays.asList("sizes.xml"));
        for (String p : packages) {
            files.add("EXPORT_" + p + ".XML");
            files.add("IMPORT_" + p + ".XML");
        }
        return files;
    }

    @Test
    public void withoutSplitAllDataGoesIntoPackageOne() throws Exception {
        // the trace file takes the log file's name, even after a "./"
        jpkgctlOk("-log", "./jpkgctl");
        assertTrue(new File(dir, "jpkgctl.trc").isFile());
        assertEquals(files("0_METADATA", "1", "2_POSTPROCESS"), packageFiles());
        assertEquals(Arrays.asList("export EXPDMP_1 GROUPKEY_1", "select ORDERS TABLE", "select SMALLT TABLE"), sorted(read("EXPORT_1.XML")));
        assertEquals(Arrays.asList("import EXPDMP_0_METADATA METADATA", "create ORDERS TABLE", "create SMALLT TABLE", "create V_ORDERS VIEW"),
            sorted(read("IMPORT_0_METADATA.XML")));
        // Unlike the sorted checks, this one reads document order. Index 0 is the root line, so
        // index 3 is the last of the three objects.
        assertEquals("views come last", "describe V_ORDERS VIEW", read("EXPORT_0_METADATA.XML").get(3));
        assertEquals(Arrays.asList("import EXPDMP_2_POSTPROCESS GROUPKEY_1", "postprocess ORDERS TABLE", "postprocess SMALLT TABLE"),
            sorted(read("IMPORT_2_POSTPROCESS.XML")));
        // sizes.xml has one entry per package pair, here 0_METADATA, 1 and 2_POSTPROCESS.
        assertEquals(3, sizes().size());
    }

    private static List<String> sorted(List<String> lines) {
        // The root line stays first and the object lines are sorted, so the assertions do not
        // depend on object order. The TreeSet also drops duplicate lines.
        List<String> result = new ArrayList<>(lines.subList(0, 1));
        result.addAll(new TreeSet<>(lines.subList(1, lines.size())));
        return result;
    }

    /** The packages of sizes.xml as "expected exportfile importfile". */
    private List<String[]> sizes() throws Exception {
        // Package elements are collected at any depth, in document order.
        NodeList packages = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(out, "sizes.xml")).getElementsByTagName("package");
        List<String[]> result = new ArrayList<>();
        for (int i = 0; i < packages.getLength(); i++) {
            Element p = (Element) packages.item(i);
            result.add(new String[] { p.getAttribute("expected"), p.getAttribute("exportfile"), p.getAttribute("importfile") });
        }
        return result;
    }

    private void assertOrdersSplitInThree() throws Exception {
        // ORDERS gets three data packages and its own postprocess package, while SMALLT stays
        // alone in package 1.
        assertEquals(files("0_METADATA", "1", "2_POSTPROCESS", "3_ORDERS", "4_ORDERS", "5_ORDERS", "6_ORDERS_POSTPROCESS"), packageFiles());
        assertEquals(Arrays.asList("export EXPDMP_1 GROUPKEY_1", "select SMALLT TABLE"), read("EXPORT_1.XML"));
        // The three ranges ID <= 332, 332 < ID <= 664 and ID > 664 cover IDs 1 to 1000 once each.
        // The middle one is checked on the import side.
        assertEquals(Arrays.asList("export EXPDMP_3_ORDERS ORDERS", "select ORDERS TABLE ID <= 332"), read("EXPORT_3_ORDERS.XML"));
        assertEquals(Arrays.asList("import EXPDMP_4_ORDERS ORDERS", "insert ORDERS TABLE ID > 332 AND ID <= 664"), read("IMPORT_4_ORDERS.XML"));
        assertEquals(Arrays.asList("export EXPDMP_5_ORDERS ORDERS", "select ORDERS TABLE ID > 664"), read("EXPORT_5_ORDERS.XML"));
        assertEquals(Arrays.asList("import EXPDMP_6_ORDERS_POSTPROCESS ORDERS", "postprocess ORDERS TABLE"), read("IMPORT_6_ORDERS_POSTPROCESS.XML"));
        List<String[]> sizes = sizes();
        // Expected sizes must descend, and equal sizes must be ordered by export file name
        // ascending.
        for (int i = 1; i < sizes.size(); i++) {
            long previous = Long.parseLong(sizes.get(i - 1)[0]);
            long current = Long.parseLong(sizes.get(i)[0]);
            assertTrue("sizes.xml by size, then by file", previous > current || previous == current && sizes.get(i - 1)[1].compareTo(sizes.get(i)[1]) < 0);
        }
    }

    @Test
    public void tableSplitRuleCutsKeyRanges() throws Exception {
        // A rule is table:number of parts:key column.
        jpkgctlOk("-tablesplit", "ORDERS:3:ID");
        assertOrdersSplitInThree();

        // the rule of the properties file holds when the command line gives none
        for (File f : out.listFiles()) {
            f.delete();
        }
        // The same rule is given as the tablesplit key of JSplitter_cmd.properties in the working
        // directory.
        Files.writeString(new File(dir, "JSplitter_cmd.properties").toPath(), "tablesplit=ORDERS:3:ID\n");
        jpkgctlOk();
        assertOrdersSplitInThree();
    }

    @Test
    public void sizeSplitGivesBigTablesTheirOwnPackages() throws Exception {
        // With a 50K threshold ORDERS gets its own package and postprocess package, but its select
        // has no where condition, so it is not cut into ranges.
        jpkgctlOk("-split", "50K");
        assertEquals(files("0_METADATA", "1", "2_POSTPROCESS", "3_ORDERS", "4_ORDERS_POSTPROCESS"), packageFiles());
        assertEquals(Arrays.asList("export EXPDMP_3_ORDERS ORDERS", "select ORDERS TABLE"), read("EXPORT_3_ORDERS.XML"));
    }

    @Test
    public void rulesFileAndSingleRangeAndStringKeys() throws Exception {
        // The file has two lines for ORDERS, and the outcome must equal the three-way split on ID
        // that assertOrdersSplitInThree checks.
        Files.writeString(new File(dir, "rules.txt").toPath(), "ORDERS:2:ID\nORDERS:3\n");
        jpkgctlOk("-splitrulesfile", "rules.txt");
        assertOrdersSplitInThree();

        for (File f : out.listFiles()) {
            f.delete();
        }
        jpkgctlOk("-tablesplit", "ORDERS:1:ID");
        assertEquals(files("0_METADATA", "1", "2_POSTPROCESS", "3_ORDERS", "4_ORDERS_POSTPROCESS"), packageFiles());
        assertEquals("a single range has no where condition", Arrays.asList("export EXPDMP_3_ORDERS ORDERS", "select ORDERS TABLE"), read("EXPORT_3_ORDERS.XML"));

        for (File f : out.listFiles()) {
            f.delete();
        }
        // a quote in a key value is doubled in the condition
        execute("src", "UPDATE SMALLT SET K = 'a''x' WHERE K = 'a'");
        jpkgctlOk("-tablesplit", "SMALLT:2:K");
        assertEquals(Arrays.asList("export EXPDMP_3_SMALLT SMALLT", "select SMALLT TABLE K <= 'a''x'"), read("EXPORT_3_SMALLT.XML"));
        assertEquals(Arrays.asList("export EXPDMP_5_SMALLT SMALLT", "select SMALLT TABLE K > 'a''x'"), read("EXPORT_5_SMALLT.XML"));
    }

    @Test
    public void defaultRulesSplitTablesAboveTheSize() throws Exception {
        jpkgctlOk("-split", "1K", "-splitrulesfile");
        // ORDERS is far above 20 KiB, so it gets the most packages, 20; SMALLT has no primary key
        assertEquals("ORDERS:20:ID", Files.readString(new File(dir, "default_splitrulesfile.txt").toPath()).trim());
        assertTrue(packageFiles().contains("EXPORT_20_ORDERS.XML"));
    }

    @Test
    public void lobColumnsCountTheLengthOfTheirValues() throws Exception {
        // NOTES gets 25 rows, each with a CLOB of 2000 characters (400 times "note ") and a BLOB
        // of 1200 bytes, about 80,000 bytes of LOB data in all.
        execute("src", "CREATE TABLE NOTES (NID INT PRIMARY KEY, BODY CLOB, PIC BLOB)",
            "INSERT INTO NOTES SELECT X, REPEAT('note ', 400), STRINGTOUTF8(REPEAT('p', 1200)) FROM SYSTEM_RANGE(1, 25)",
            "INSERT INTO BC_DDDBTABLERT VALUES ('NOTES', 'T', '<table name=\"NOTES\"><column name=\"NID\" type=\"INT\" notnull=\"true\"/>"
                + "<column name=\"BODY\" type=\"CLOB\"/><column name=\"PIC\" type=\"BLOB\"/><primarykey><column name=\"NID\"/></primarykey></table>')");
        // No split size is given here. The assertions require that NOTES gets no default rule and
        // that every expected size stays below 10,000,000.
        jpkgctlOk("-splitrulesfile");
        assertFalse(Files.readString(new File(dir, "default_splitrulesfile.txt").toPath()).contains("NOTES"));
        for (String[] size : sizes()) {
            assertTrue(size[1] + " " + size[0], Long.parseLong(size[0]) < 10000000);
        }
    }

    @Test
    public void checkSplitRules() throws Exception {
        // A file of valid rules gives exit 0, and so does an empty file.
        Files.writeString(new File(dir, "good.txt").toPath(), "ORDERS:3:ID\nORDERS:2\n");
        assertEquals(0, jpkgctl("-checksplitrules", "good.txt").exit);
        Files.writeString(new File(dir, "empty.txt").toPath(), "");
        assertEquals(0, jpkgctl("-checksplitrules", "empty.txt").exit);
        // An unknown table, an unknown column and SMALLT without a key column each give 146, even
        // after a valid line. A missing file also gives 146.
        for (String bad : new String[] { "NOSUCH:2:ID", "ORDERS:2:NOCOL", "SMALLT:2" }) {
            Files.writeString(new File(dir, "bad.txt").toPath(), "ORDERS:3:ID\n" + bad + "\n");
            assertEquals(bad, 146, jpkgctl("-checksplitrules", "bad.txt").exit);
        }
        assertEquals(146, jpkgctl("-checksplitrules", "missing.txt").exit);
    }

    @Test
    public void helpAndArgumentErrors() throws Exception {
        // -help alone needs no -sec or -dataDir and exits with 0.
        JavaProcess help = JavaProcess.run(dir, JPkgCtl.class.getName(), "-help");
        assertEquals(0, help.exit);
        assertTrue(help.output.contains("\n-checksplitrules <splitrulesfile>"));
        assertTrue(help.output.contains("\n-log <log file name>"));
        // Missing or incomplete -sec, a missing -dataDir and a bad size suffix give 148. A bad
        // table rule gives 146, a missing rules file 152, and a data directory that does not exist
        // 154, without the directory being created.
        assertEquals(148, JavaProcess.run(dir, JPkgCtl.class.getName()).exit);
        assertEquals(148, JavaProcess.run(dir, JPkgCtl.class.getName(), "-sec", "SRC,jdbc/pool/SRC").exit);
        assertEquals(148, JavaProcess.run(dir, JPkgCtl.class.getName(), "-sec", "SRC", "-dataDir", "out").exit);
        assertEquals(148, jpkgctl("-split", "12X").exit);
        assertEquals(146, jpkgctl("-tablesplit", "BAD").exit);
        assertEquals(152, jpkgctl("-splitrulesfile", "missing.txt").exit);
        assertEquals(154, JavaProcess.run(dir, JPkgCtl.class.getName(), "-sec", "SRC,jdbc/pool/SRC,store.properties,store.key", "-dataDir", "none").exit);
        assertFalse(new File(dir, "none").exists());
    }

    @Test
    public void packagesRunThroughJLoadMoveEveryRow() throws Exception {
        jpkgctlOk("-tablesplit", "ORDERS:3:ID");
        // Opening tgt once creates the empty H2 database file.
        execute("tgt", "SELECT 1");
        for (String mode : new String[] { "EXPORT", "IMPORT" }) {
            String sid = mode.equals("EXPORT") ? "SRC" : "TGT";
            // Both modes run the packages in the same order: metadata first, then the data
            // packages, then the postprocess packages. On import the tables therefore exist before
            // the inserts, and postprocessing comes after all data.
            List<String> order = new ArrayList<>(Arrays.asList("0_METADATA", "1", "3_ORDERS", "4_ORDERS", "5_ORDERS", "2_POSTPROCESS", "6_ORDERS_POSTPROCESS"));
            for (String pkg : order) {
                // JLoadRun takes the package file, the data directory, the SID, the pool and the
                // two secure store files.
                JavaProcess p = JavaProcess.run(dir, JLoadRun.class.getName(), new File(out, mode + "_" + pkg + ".XML").getPath(), out.getPath(), sid,
                    "jdbc/pool/" + sid, "store.properties", "store.key");
                assertEquals(mode + "_" + pkg + p.output, 0, p.exit);
            }
        }
        assertEquals(1000, query("tgt", "SELECT COUNT(*) FROM ORDERS"));
        // Comparing SUM(ID * AMOUNT) checks values, not only row counts.
        assertEquals(query("src", "SELECT SUM(ID * AMOUNT) FROM ORDERS"), query("tgt", "SELECT SUM(ID * AMOUNT) FROM ORDERS"));
        assertEquals(4, query("tgt", "SELECT COUNT(*) FROM SMALLT"));
        // The view is created on the target and sees all 1000 ORDERS rows.
        assertEquals(1000, query("tgt", "SELECT COUNT(*) FROM V_ORDERS"));
    }
}
