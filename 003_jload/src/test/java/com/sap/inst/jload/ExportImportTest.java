/*
 * Copies tables and a view from the H2 source to the empty target through a chain of JLoad runs,
 * then checks that the target rows, primary key and index match the source. The metadata package
 * is exported first to describe the objects, then the data package is exported. On import, the
 * definitions are created, the data is inserted and the postprocess package runs last, each as a
 * separate process.
 */
package com.sap.inst.jload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExportImportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private JLoadFixture f;

    @Before
    public void setUp() throws Exception {
        f = new JLoadFixture(tmp.getRoot());
        f.createT2();
    }

    /**
     * Turns every row into text so that two databases can be compared by value. Binary and BLOB
     * columns become byte lists, and CLOBs become their string, because the objects themselves
     * would not compare equal across connections.
     */
    private static String digest(Connection c, String sql) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                for (int i = 1; i <= columns; i++) {
                    Object value = rs.getObject(i);
                    sb.append(value instanceof byte[] ? java.util.Arrays.toString((byte[]) value)
                        : value instanceof java.sql.Clob ? rs.getString(i)
                        : value instanceof java.sql.Blob ? java.util.Arrays.toString(rs.getBytes(i)) : String.valueOf(value)).append('|');
                }
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    private void assertSameRows(String table, int rows) throws Exception {
        String sql = "SELECT * FROM " + table + " ORDER BY 1";
        try (Connection src = f.connect("src"); Connection tgt = f.connect("tgt")) {
            String expected = digest(src, sql);
            // The row count is checked on the source first, so an empty or partial table cannot
            // pass the comparison.
            assertEquals(rows, expected.split("\n").length);
            assertEquals(table, expected, digest(tgt, sql));
        }
    }

    @Test
    public void exportAndImportMoveEveryRowUnchanged() throws Exception {
        f.runOk(f.writePackage("EXPORT_0_METADATA.XML", "export", "EXPDMP_0_METADATA",
            new String[] { "T1", "T", "describe" }, new String[] { "T2", "T", "describe" }, new String[] { "V1", "V", "describe" }), "SRC");
        // T2 is exported in two parts by where condition, rows 1 to 100 and 101 to 300, into the
        // same dump.
        f.runOk(f.writePackage("EXPORT_1.XML", "export", "EXPDMP_1", new String[] { "T1", "T", "select" },
            new String[] { "T2", "T", "select", "K <= 100" }, new String[] { "T2", "T", "select", "K > 100" }), "SRC");
        assertTrue(new File(f.pkg, "EXPDMP_1.001").isFile());
        assertTrue(f.read("EXPORT_1.STAT.XML").contains("<name>T1</name>"));
        for (String line : f.read("EXPORT_1.sta").split("\n")) {
            // Every status line must name a data entry, the select action and OK.
            assertTrue(line, line.matches("T[12]:DATA select( \\w+)? OK\t\t.*"));
        }

        // Tables and the view must exist in the target before their data is inserted, so the
        // metadata import comes first.
        f.runOk(f.writePackage("IMPORT_0_METADATA.XML", "import", "EXPDMP_0_METADATA",
            new String[] { "T1", "T", "create" }, new String[] { "T2", "T", "create" }, new String[] { "V1", "V", "create" }), "TGT");
        f.runOk(f.writePackage("IMPORT_1.XML", "import", "EXPDMP_1", new String[] { "T1", "T", "insert" },
            new String[] { "T2", "T", "insert", "K <= 100" }, new String[] { "T2", "T", "insert", "K > 100" }), "TGT");
        f.runOk(f.writePackage("IMPORT_2_POSTPROCESS.XML", "import", "EXPDMP_0_METADATA",
            new String[] { "T1", "T", "postprocess" }, new String[] { "V1", "V", "postprocess" }), "TGT");
        assertTrue(f.read("IMPORT_2_POSTPROCESS.sta").contains("V1:META postprocess OK"));

        assertSameRows("T1", 1000);
        // Both halves of T2 must arrive, 300 rows in total.
        assertSameRows("T2", 300);
        assertSameRows("V1", 1000);
        // Besides the rows, the copied definition of T1 must keep the primary key on ID and the
        // non-unique index T1_I1.
        try (Connection tgt = f.connect("tgt"); ResultSet pk = tgt.getMetaData().getPrimaryKeys(null, null, "T1");
                ResultSet ix = tgt.getMetaData().getIndexInfo(null, null, "T1", false, false)) {
            assertTrue(pk.next());
            assertEquals("ID", pk.getString("COLUMN_NAME"));
            boolean index = false;
            while (ix.next()) {
                index |= "T1_I1".equals(ix.getString("INDEX_NAME"));
            }
            assertTrue(index);
        }
    }
}
