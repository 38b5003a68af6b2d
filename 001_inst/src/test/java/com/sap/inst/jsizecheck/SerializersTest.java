/*
 * Serializers come from the singleton SizeCheckFactory by type code. convert builds a target-typed
 * size from a source size and its source code, and round adjusts that result in place. save writes
 * the XML file, raising values to each type's minimum and splitting Oracle data into datafiles of
 * at most 2000 MB.
 */
package com.sap.inst.jsizecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Conversion from a source type and rounding of every target serializer, for an Oracle source of
 * 1400 MB data and no index.
 */
public class SerializersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setLogger() {
        // The factory is a shared singleton, so the logger is set once for the whole class. Its
        // messages resolve through the SizeCheckMessages bundle.
        SizeCheckFactory.getInstance().setLogger(Logger.getLogger("test", "com.sap.inst.jsizecheck.SizeCheckMessages"));
    }

    private static DatabaseSize oracleSource() {
        DatabaseSize src = new DatabaseSize();
        src.setDataSize(1400);
        src.setIndexSize(0);
        return src;
    }

    /** target, converted data/index, rounded data/index */
    private static final Object[][] EXPECTED = {
        { "ORA", 1400, 0, 1700, 0 },
        { "ADA", 1339, 37, 1607, 44 },
        { "MSS", 1227, 42, 1472, 50 },
        { "DB2", 1403, 416, 1824, 541 },
        { "DB6", 1851, 1, 2221, 1 },
        { "SYB", 1404, 42, 1685, 50 },
        { "HDB", 1339, 37, 1607, 44 },
    };

    @Test
    public void convertAndRoundFromOracle() {
        DatabaseSize src = oracleSource();
        for (Object[] e : EXPECTED) {
            DatabaseSizeSerializer s = SizeCheckFactory.getInstance().newDatabaseSizeSerializer((String) e[0]);
            DatabaseSize t = s.convert(src, "ORA");
            assertEquals(e[0] + " converted data", e[1], t.getDataSize());
            // For the ORA target only data is compared, both after conversion and after rounding.
            if (!e[0].equals("ORA")) {
                assertEquals(e[0] + " converted index", e[2], t.getIndexSize());
            }
            // round works on t itself, which is why the same object is read again below.
            s.round(t);
            assertEquals(e[0] + " rounded data", e[3], t.getDataSize());
            if (!e[0].equals("ORA")) {
                assertEquals(e[0] + " rounded index", e[4], t.getIndexSize());
            }
        }
        // One src object is passed to all seven conversions, so convert must leave it untouched or
        // later rows would start from wrong input.
        assertEquals("the source is not changed", 1400, src.getDataSize());
    }

    @Test
    public void oracleDataFilesAreCappedAtTwoThousandMegabytes() throws Exception {
        DatabaseSize t = new DatabaseSize();
        t.setDataSize(4500);
        File out = new File(tmp.getRoot(), "ORADBSIZE.XML");
        // The lower-case code "ora" is accepted here. 4500 MB is saved as datafiles of 2000, 2000
        // and 500.
        SizeCheckFactory.getInstance().newDatabaseSizeSerializer("ora").save(t, out);
        String xml = Files.readString(out.toPath());
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // counts every match, even one at the end.
        assertEquals(2, xml.split("<datafile size=\"2000\"/>", -1).length - 1);
        assertTrue(xml.contains("<datafile size=\"500\"/>"));
    }

    @Test
    public void minimumSizesApplyWhenSaving() throws Exception {
        // 10 MB is below every minimum. Saving raises DB6 to 1200 and 300, and MSS data to 1000.
        DatabaseSize t = new DatabaseSize();
        t.setDataSize(10);
        t.setIndexSize(10);
        File db6 = new File(tmp.getRoot(), "DB6DBSIZE.XML");
        SizeCheckFactory.getInstance().newDatabaseSizeSerializer("DB6").save(t, db6);
        String xml = Files.readString(db6.toPath());
        assertTrue(xml.contains("<data size=\"1200\"/>") && xml.contains("<index size=\"300\"/>"));
        File mss = new File(tmp.getRoot(), "MSSDBSIZE.XML");
        SizeCheckFactory.getInstance().newDatabaseSizeSerializer("MSS").save(t, mss);
        assertTrue(Files.readString(mss.toPath()).contains("<data size=\"1000\"/>"));
    }
}
