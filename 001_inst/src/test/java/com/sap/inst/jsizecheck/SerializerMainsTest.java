/*
 * Runs each database size serializer's main class in a child JVM whose working directory is a
 * temporary folder, then reads the XML file it leaves there. The file is named by the type code
 * followed by DBSIZE.XML. The test checks that each file holds that type's minimum sizes.
 */
package com.sap.inst.jsizecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.inst.lib.JavaProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SerializerMainsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * cls is relative to com.sap.inst.jsizecheck. The exit code is asserted before the file is
     * read, so a failing main shows up as a wrong exit code and not as a missing file.
     */
    private String writeMinimum(String cls, String code) throws Exception {
        assertEquals(0, JavaProcess.run(tmp.getRoot(), "com.sap.inst.jsizecheck." + cls).exit);
        return Files.readString(new File(tmp.getRoot(), code + "DBSIZE.XML").toPath());
    }

    @Test
    public void eachSerializerMainWritesItsMinimumSizes() throws Exception {
        // Oracle output lists datafile elements instead of data and index elements.
        assertTrue(writeMinimum("ora.OracleSizeSerializer", "ORA").contains("<datafile size=\"1000\"/>"));
        // These four types share one layout: a dbsize element carrying the type code and MB unit,
        // with a 1000 MB data minimum.
        for (String[] s : new String[][] { { "ada.AdaSizeSerializer", "ADA" }, { "mss.MssSizeSerializer", "MSS" },
                { "syb.SybSizeSerializer", "SYB" }, { "hdb.HdbSizeSerializer", "HDB" } }) {
            String xml = writeMinimum(s[0], s[1]);
            assertTrue(xml, xml.contains("<dbsize type=\"" + s[1] + "\" unit=\"MB\">") && xml.contains("<data size=\"1000\"/>"));
        }
        // DB2 and DB6 both need 1200 MB of data, but their index minimums differ: 1100 MB for DB2
        // and 300 MB for DB6.
        String db2 = writeMinimum("db2.Db2SizeSerializer", "DB2");
        assertTrue(db2.contains("<data size=\"1200\"/>") && db2.contains("<index size=\"1100\"/>"));
        String db6 = writeMinimum("db6.Db6SizeSerializer", "DB6");
        assertTrue(db6.contains("<data size=\"1200\"/>") && db6.contains("<index size=\"300\"/>"));
    }
}
