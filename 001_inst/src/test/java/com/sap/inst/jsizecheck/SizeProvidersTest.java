/*
 * Each test builds a vendor catalog on H2 through SourceFixtures and connects with its URL. It
 * derives the type code from the connection's product name and version, and asks the factory's
 * provider for that code to read the size of the connecting user's schema. Rows of other owners in
 * the fixtures carry large values, so any leak into the sums would change the result.
 */
package com.sap.inst.jsizecheck;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each source provider reads the schema's data and index size from its catalog on H2.
 */
public class SizeProvidersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void setLogger() {
        SizeCheckFactory.getInstance().setLogger(Logger.getLogger("test", "com.sap.inst.jsizecheck.SizeCheckMessages"));
    }

    /**
     * The code has to come out of SizeChecker.getSourceDatabaseType, so the connection's metadata
     * must report a product name and version that map to it. The schema read is the user name,
     * SAPABCDB.
     */
    private void assertSize(String code, String url, int data, int index) throws Exception {
        try (Connection c = DriverManager.getConnection(url, SourceFixtures.USER, SourceFixtures.PASSWORD)) {
            String type = SizeChecker.getSourceDatabaseType(c.getMetaData().getDatabaseProductName(), c.getMetaData().getDatabaseProductVersion());
            assertEquals(code, type);
            DatabaseSize size = SizeCheckFactory.getInstance().newDatabaseSizeProvider(type).readDatabaseSize(c, c.getMetaData().getUserName());
            assertEquals(code + " data", data, size.getDataSize());
            assertEquals(code + " index", index, size.getIndexSize());
        }
    }

    /**
     * Uses a fresh catalog per type in the test's own temporary folder.
     */
    private void assertSize(String code, int data, int index) throws Exception {
        assertSize(code, SourceFixtures.create(tmp.getRoot(), code), data, index);
    }

    @Test
    public void oracleSumsTheUsedSpaceOfTheSchemasTablespaces() throws Exception {
        assertSize("ORA", 1400, 0);
    }

    @Test
    public void maxdbAddsATwentyPercentMargin() throws Exception {
        // The fixture holds 1024000 kB of data and 51200 kB of index. With the 20 percent margin
        // these become 1200 MB and 60 MB.
        assertSize("ADA", 1200, 60);
    }

    @Test
    public void sqlServerReadsPartitionStatsOrSysindexesByVersion() throws Exception {
        String url = SourceFixtures.create(tmp.getRoot(), "MSS");
        assertSize("MSS", url, 868, 290);
        // Same H2 file, with MSS/8 in place of MSS in the URL. The expected sizes switch from the
        // partition-stats rows to the sysindexes rows.
        assertSize("MSS", url.replace(":MSS:", ":MSS/8:"), 850, 150);
    }

    @Test
    public void db2ZosFallsBackToTheCatalogWithoutListcat() throws Exception {
        // SPACEF 1024000 kB (1000 MB) and 102400 kB (100 MB), times 0.8, give 800 and 80.
        assertSize("DB2", 800, 80);
    }

    @Test
    public void db2ForIDumpsTheMemberSizes() throws Exception {
        // qcmdexc writes 1073741824 + 536870912 bytes, which is 1536 MB.
        assertSize("DB4", 1536, 0);
    }

    @Test
    public void db2LuwSplitsTablespacesIntoDataAndIndex() throws Exception {
        // 100000 pages of 16 kB are 1562.5 MB, rounded up to 1563, plus 6400 long pages (100 MB).
        // The 12800 index pages are 200 MB.
        assertSize("DB6", 1663, 200);
    }

    @Test
    public void aseCountsTablePagesAndIndexPages() throws Exception {
        // 33000 pages of 16 kB are 515.6 MB, rounded up to 516. 9600 index pages are 150 MB.
        assertSize("SYB", 516, 150);
    }

    @Test
    public void hanaAddsATwentyPercentMargin() throws Exception {
        // 1048576000 bytes are 1000 MB, times 1.2 gives 1200. 104857600 bytes are 100 MB, times
        // 1.2 gives 120.
        assertSize("HDB", 1200, 120);
    }
}
