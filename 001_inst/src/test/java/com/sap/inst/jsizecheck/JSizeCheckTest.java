/*
 * Runs JSizeCheck as a separate Java process against a fixture source and checks its exit status,
 * its output and the files it leaves in the temporary folder. Both connection modes must give the
 * same seven size files from one fixture. Option errors, an unreachable database and an unknown
 * source product each end with their own status: 1, 2 and 101.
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

public class JSizeCheckTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The seven target types are matched by position to the seven files: the type list splits on
     * commas and the file list on colons.
     */
    private static final String TYPES = "ORA,ADA,MSS,DB2,DB6,SYB,HDB";
    private static final String FILES = "ORA.XML:ADA.XML:MSS.XML:DB2.XML:DB6.XML:SYB.XML:HDB.XML";

    private JavaProcess jsizecheck(String... args) throws Exception {
        return JavaProcess.run(tmp.getRoot(), JSizeCheck.class.getName(), args);
    }

    private String read(String name) throws Exception {
        return Files.readString(new File(tmp.getRoot(), name).toPath());
    }

    /**
     * Both modes read the same ORA fixture, so they are checked against the same expected sizes;
     * only DB2 and DB6 also check an index size.
     */
    private void assertSevenFiles() throws Exception {
        assertTrue(read("ORA.XML").contains("<datafile size=\"1700\"/>"));
        assertTrue(read("ADA.XML").contains("<data size=\"1651\"/>"));
        assertTrue(read("MSS.XML").contains("<data size=\"1522\"/>"));
        assertTrue(read("DB2.XML").contains("<data size=\"1824\"/>") && read("DB2.XML").contains("<index size=\"1100\"/>"));
        assertTrue(read("DB6.XML").contains("<data size=\"2221\"/>") && read("DB6.XML").contains("<index size=\"300\"/>"));
        assertTrue(read("SYB.XML").contains("<data size=\"1735\"/>"));
        assertTrue(read("HDB.XML").contains("<data size=\"1651\"/>"));
    }

    @Test
    public void urlModeWritesOneFilePerTarget() throws Exception {
        String url = SourceFixtures.create(tmp.getRoot(), "ORA");
        JavaProcess p = jsizecheck("-targetDbTypes", TYPES, "-outFiles", FILES, "-driver", "stub.jdbc.EmulatedDriver", "-url", url,
            "-user", SourceFixtures.USER, "-password", SourceFixtures.PASSWORD);
        assertEquals(p.output, 0, p.exit);
        assertSevenFiles();
        String log = read("jsizecheck.log");
        // The logged options show the password masked.
        assertTrue(log.contains("password=*****"));
        assertTrue(log.contains("Source database type ORA"));
    }

    @Test
    public void secureStoreModeReadsTheDataSource() throws Exception {
        String url = SourceFixtures.create(tmp.getRoot(), "ORA");
        // The keys follow the data source jdbc/pool/ABC that the tool derives from -systemName
        // ABC, each with /Url, /User or /Password appended.
        Files.writeString(new File(tmp.getRoot(), "SecStore.properties").toPath(), "jdbc/pool/ABC/Url=" + url
            + "\njdbc/pool/ABC/User=" + SourceFixtures.USER + "\njdbc/pool/ABC/Password=" + SourceFixtures.PASSWORD + "\n");
        String[] args = { "-targetDbTypes", TYPES, "-outFiles", FILES, "-systemName", "ABC", "-ssPropFile", "SecStore.properties" };
        // Without SecStore.key the run fails with 101; an empty key file created by newFile is
        // enough for the second run to succeed.
        assertEquals("no key file", 101, jsizecheck(args).exit);
        tmp.newFile("SecStore.key");
        JavaProcess p = jsizecheck(args);
        assertEquals(p.output, 0, p.exit);
        assertSevenFiles();
    }

    @Test
    public void wrongOptionsAndUnreachableOrUnknownDatabases() throws Exception {
        // DB4 is rejected as a target type with status 1.
        JavaProcess unsupported = jsizecheck("-targetDbTypes", "DB4", "-outFiles", "a.xml", "-driver", "org.h2.Driver", "-url", "jdbc:h2:mem:", "-user", "sa");
        assertEquals(1, unsupported.exit);
        assertTrue(unsupported.output.contains("Unsupported target database type: DB4"));
        JavaProcess counts = jsizecheck("-targetDbTypes", "ORA,DB2", "-outFiles", "a.xml", "-driver", "org.h2.Driver", "-url", "jdbc:h2:mem:", "-user", "sa");
        assertEquals(1, counts.exit);
        assertTrue(counts.output.contains("Count of target database types and output files is not equal"));
        // IFEXISTS=TRUE stops H2 from creating the missing database, so the connection fails and
        // the tool ends with 2.
        JavaProcess unreachable = jsizecheck("-targetDbTypes", "ORA", "-outFiles", "a.xml", "-driver", "org.h2.Driver",
            "-url", "jdbc:h2:" + tmp.getRoot() + "/none;IFEXISTS=TRUE", "-user", "sa");
        assertEquals(2, unreachable.exit);
        // H2 connects, but its product name matches no source type, so run() catches the exception
        // and exits with 101.
        JavaProcess unknown = jsizecheck("-targetDbTypes", "ORA", "-outFiles", "a.xml", "-driver", "org.h2.Driver",
            "-url", "jdbc:h2:" + tmp.getRoot() + "/h2", "-user", "sa");
        assertEquals(101, unknown.exit);
        assertTrue(unknown.output.contains("Unsupported source database: H2"));
    }
}
