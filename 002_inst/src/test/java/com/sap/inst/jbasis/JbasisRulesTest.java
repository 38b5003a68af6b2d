/*
 * Unit checks of the jbasis helpers: time, size and date formatting and parsing, package time
 * taken from table intervals, the order of packages, file name filters, and the empty package list
 * read from a properties file.
 */
package com.sap.inst.jbasis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JbasisRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parseAndFormatTimesDatesAndSizes() {
        // 3900 s is 1 h 5 min 0 s; the hour has no leading zero.
        assertEquals("1:05:00", ParseUtils.formatTimestamp(3900));
        assertEquals("0:00:09", ParseUtils.formatTimestamp(9));
        // Hours do not wrap at a day: 100000 s is 27 h, 46 min and 40 s.
        assertEquals("27:46:40", ParseUtils.formatTimestamp(100000));
        // 3000000 bytes divided by 1048576 is 2.861, which prints as 2.86 with two decimals.
        assertEquals("2.86", ParseUtils.formatDataSize(3000000));
        assertEquals("0.00", ParseUtils.formatDataSize(0));
        // Parsing trims the spaces around the date, and rounding to the minute drops 29 seconds
        // but carries 30 seconds into the next minute.
        assertEquals("2024-05-01 10:20", ParseUtils.formatRoundDate(ParseUtils.parseDate(" 2024-05-01 10:20:29 ")));
        assertEquals("2024-05-01 10:21", ParseUtils.formatRoundDate(ParseUtils.parseDate("2024-05-01 10:20:30")));
        assertEquals("2024-05-01 10:20:09", ParseUtils.formatDate(ParseUtils.parseDate("2024-05-01 10:20:09")));
        assertEquals("", ParseUtils.formatRoundDate(null));
        assertEquals("", ParseUtils.formatDate(null));
        try {
            // Only the year-month-day form is accepted; the dotted day-first form must throw
            // IllegalArgumentException.
            ParseUtils.parseDate("01.05.2024 10:20");
            throw new AssertionError("an unparsable date must be rejected");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void packageTimeFollowsItsIntervals() {
        PackageRecord pkg = new PackageRecord("1", 3000000);
        // A package with no intervals has no time and an empty speed text, not a division by zero.
        assertEquals(0, pkg.getTimestamp());
        assertEquals("", pkg.getDataLoadSpeedText());
        TableRecord a = new TableRecord("TAB_A", pkg);
        pkg.addInterval(a, ParseUtils.parseDate("2024-05-01 10:00:00"), ParseUtils.parseDate("2024-05-01 10:20:00"));
        pkg.addInterval(new TableRecord("TAB_B", pkg), ParseUtils.parseDate("2024-05-01 10:25:00"), ParseUtils.parseDate("2024-05-01 10:26:00"));
        JDateInterval last = pkg.getJDateIntervals()[1];
        // The last interval is moved to end at 10:30, and after that it no longer reports a table.
        last.updateDate(ParseUtils.parseDate("2024-05-01 10:30:00"));
        assertEquals(null, last.getTable());
        pkg.synchronizeTimestamp();
        // 1800 s runs from the first start at 10:00 to the updated end at 10:30. The speed 0.10 is
        // 2.86 MB over those 30 minutes.
        assertEquals(1800, pkg.getTimestamp());
        assertEquals("0.10", pkg.getDataLoadSpeedText());
        // Clearing the intervals resets both the time and the start date.
        pkg.clearIntervals();
        assertEquals(0, pkg.getTimestamp());
        assertEquals(null, pkg.getStartDate());
    }

    @Test
    public void longestPackageFirstThenByName() {
        List<PackageRecord> list = new ArrayList<>();
        for (String[] p : new String[][] { { "b", "10:10:00" }, { "a", "10:10:00" }, { "c", "10:50:00" } }) {
            PackageRecord pkg = new PackageRecord(p[0], 0);
            pkg.addInterval(new TableRecord("T", pkg), ParseUtils.parseDate("2024-05-01 10:00:00"), ParseUtils.parseDate("2024-05-01 " + p[1]));
            list.add(pkg);
        }
        // c spans 50 minutes and comes first; a and b both span 10 minutes, so the tie is broken
        // by name.
        Collections.sort(list);
        assertEquals("[c, a, b]", list.toString());
    }

    @Test
    public void fileFiltersAndEmptyPackages() throws Exception {
        PackageDataFileFilter dumps = new PackageDataFileFilter("1");
        File dir = tmp.getRoot();
        // The dump filter ignores case but matches the package name exactly, so package 10 is not
        // taken for package 1.
        assertTrue(dumps.accept(dir, "EXPDMP_1.001") && dumps.accept(dir, "expdmp_1.002"));
        assertFalse(dumps.accept(dir, "EXPDMP_10.001") || dumps.accept(dir, "EXPORT_1.XML"));
        PackageDefinitionFileFilter definitions = new PackageDefinitionFileFilter();
        assertTrue(definitions.accept(dir, "EXPORT_1.XML") && definitions.accept(dir, "import_0_METADATA.xml"));
        // Statistics files ending in .STAT.XML and dump files are not package definitions.
        assertFalse(definitions.accept(dir, "EXPORT_1.STAT.XML") || definitions.accept(dir, "EXPDMP_1.001"));
        assertEquals("EXPORT_1", Package.getPackageName("EXPORT_1.XML"));

        File config = tmp.newFile("package_config.properties");
        // Names in the list are trimmed after each comma, so " 2" matches package 2.
        Files.writeString(config.toPath(), "emptyPackages= 2, 0_METADATA\n");
        PackageConfig packageConfig = new PackageConfig(config.toURI().toURL());
        assertTrue(packageConfig.isEmptyPackage("2") && packageConfig.isEmptyPackage("0_METADATA"));
        assertFalse(packageConfig.isEmptyPackage("1"));
    }
}
