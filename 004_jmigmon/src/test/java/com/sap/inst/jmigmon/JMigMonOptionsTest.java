/*
 * Runs jMigMon as a child process through MigMonFixture over export packages that contain no
 * objects. It checks the order in which tasks start, the states file, help and version, and the
 * exit codes for bad options and bad input. setUp writes three packages, a sizes.xml and an export
 * control file with jobNum=1, so the tasks run one at a time. Tests change the states file, the
 * packages or sizes.xml and undo each change before the next check.
 */
package com.sap.inst.jmigmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.inst.lib.JavaProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Options, input checks and ordering, on packages without objects.
 */
public class JMigMonOptionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MigMonFixture f;

    @Before
    public void setUp() throws Exception {
        f = new MigMonFixture(tmp.getRoot());
        f.db.writePackage("EXPORT_0_METADATA.XML", "export", "EXPDMP_0_METADATA", "METADATA");
        f.db.writePackage("EXPORT_1.XML", "export", "EXPDMP_1", "GROUPKEY_1");
        f.db.writePackage("EXPORT_2.XML", "export", "EXPDMP_2", "GROUPKEY_2");
        // EXPORT_2 is listed first but expects 1, while EXPORT_1 expects 3221225472, that is 3
        // GiB. The log order below puts EXPORT_1 first, so the listing order of sizes.xml does not
        // decide.
        sizes("<sizes><package exportfile=\"EXPORT_2.XML\" importfile=\"IMPORT_2.XML\" expected=\"1\"/>"
            + "<package exportfile=\"EXPORT_1.XML\" importfile=\"IMPORT_1.XML\" expected=\"3221225472\"/></sizes>");
        // With one job the order of the start lines in the log is the order in which tasks start.
        f.control("export", "jobNum=1");
    }

    private void sizes(String xml) throws Exception {
        Files.writeString(new File(f.db.pkg, "sizes.xml").toPath(), xml);
    }

    @Test
    public void largestPackageFirstAndMetadataFirstInTheStatusFile() throws Exception {
        assertEquals(0, f.run("export").exit);
        String log = f.log("export");
        int metadata = log.indexOf("Starting task EXPORT_0_METADATA.XML");
        int first = log.indexOf("Starting task EXPORT_1.XML");
        // The metadata package starts first, then EXPORT_1, then EXPORT_2. A start line that is
        // missing gives -1 and breaks the chain.
        assertTrue(log, metadata >= 0 && first > metadata && log.indexOf("Starting task EXPORT_2.XML") > first);
        String states = Files.readString(new File(f.exp, "export.jmigmon.states").toPath());
        // The metadata package also comes before EXPORT_1 in the states file, where + marks both
        // as complete.
        assertTrue(states, states.indexOf("EXPORT_0_METADATA.XML=+") < states.indexOf("EXPORT_1.XML=+"));
    }

    @Test
    public void helpVersionAndOptionErrors() throws Exception {
        assertEquals(0, JavaProcess.run(f.exp, jMigMon.class.getName(), "-help").exit);
        assertEquals(0, JavaProcess.run(f.exp, jMigMon.class.getName(), "-version").exit);
        // Running with no arguments, with the mode both, or as an import with no control file all
        // end with 0x20.
        assertEquals(0x20, JavaProcess.run(f.exp, jMigMon.class.getName()).exit);
        assertEquals(0x20, f.run("both").exit);
        assertEquals("no control file", 0x20, f.run("import").exit);
        JavaProcess net = f.run("export", "-net");
        assertEquals(1, net.exit);
        // -net with no exchange directory names an empty path in quotes and exits 1. A directory
        // that does not exist for -exportDirs also exits 1.
        assertTrue(net.output.contains("Network Exchange Directory: '' does not exist"));
        assertEquals(1, f.run("export", "-exportDirs", new File(tmp.getRoot(), "none").getPath()).exit);
        // With this properties file in the working directory, the run reports missing mandatory
        // options and exits 1.
        Files.writeString(new File(f.exp, "export.jmigmon.properties").toPath(), "exportDirs=" + f.db.pkg + "\n");
        JavaProcess missing = f.run("export");
        assertEquals(1, missing.exit);
        assertTrue(missing.output.contains("Mandatory options are missing"));
    }

    @Test
    public void invalidSizesPackagesAndStates() throws Exception {
        // An unknown state value x in the states file ends the run with 0x31.
        Files.writeString(new File(f.exp, "export.jmigmon.states").toPath(), "EXPORT_1.XML=x\n");
        assertEquals(0x31, f.run("export").exit);
        new File(f.exp, "export.jmigmon.states").delete();
        // A package file that is not well-formed XML gives 0x30, and so does a directory list
        // whose second entry is a file.
        Files.writeString(new File(f.db.pkg, "EXPORT_3.XML").toPath(), "<export");
        assertEquals(0x30, f.run("export").exit);
        new File(f.db.pkg, "EXPORT_3.XML").delete();
        // a second package directory that is a file
        assertEquals(0x30, f.run("export", "-exportDirs", f.db.pkg + File.pathSeparator + new File(f.db.pkg, "sizes.xml")).exit);
        // A sizes.xml without package elements, an expected size that is not a number, and a
        // missing sizes.xml each give 0x34.
        sizes("<foo/>");
        assertEquals(0x34, f.run("export").exit);
        sizes("<sizes><package exportfile=\"EXPORT_1.XML\" importfile=\"IMPORT_1.XML\" expected=\"abc\"/></sizes>");
        assertEquals(0x34, f.run("export").exit);
        new File(f.db.pkg, "sizes.xml").delete();
        assertEquals(0x34, f.run("export").exit);
    }
}
