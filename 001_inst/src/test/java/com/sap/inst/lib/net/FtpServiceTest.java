/*
 * Runs FtpService and the FTP validators against a pyftpdlib server that is started once for the
 * class and serves a temporary root. The root holds a folder whose name contains a space, an empty
 * folder and a text file. The tests write files through the service and compare them with the
 * server's directory on disk. They also read a file back, parse the raw listing and test which
 * directories count as accessible. The password contains reserved URL characters, so logins only
 * work if they are passed through intact.
 */
package com.sap.inst.lib.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.inst.lib.ftp.FtpService;
import com.sap.inst.lib.validators.ftp.FtpDirectoryValidator;
import com.sap.inst.lib.validators.ftp.FtpLoginValidator;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FtpServiceTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static LocalServer server;
    private static File root;
    private static String host;
    /** reserved URL characters in the password */
    private static final String PASSWORD = "p@ss#/%:";

    @BeforeClass
    public static void startServer() throws Exception {
        root = tmp.newFolder("root");
        new File(root, "sub dir").mkdir();
        new File(root, "empty").mkdir();
        Files.writeString(new File(root, "sub dir/a.txt").toPath(), "in a folder with a space");
        // The pyftpdlib options select the interface, the port, write access, the served
        // directory, the user, the password and the passive port range. LocalServer replaces PORT
        // with the free port it picked.
        server = new LocalServer(new File(tmp.getRoot(), "ftp.out"), "pyftpdlib", "-i", "127.0.0.1", "-p", "PORT", "-w",
            "-d", root.getPath(), "-u", "u", "-P", PASSWORD, "-r", "30000-30099");
        // FtpService receives the host and port together as one host:port string.
        host = "127.0.0.1:" + server.port;
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void putGetAndList() throws Exception {
        File local = tmp.newFile("local.bin");
        byte[] content = new byte[20000];
        // The byte cast wraps, so the values run through 0 to 255 again and again. Every byte
        // value is present, and any change made by the binary transfer would break the array
        // comparison.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        Files.write(local.toPath(), content);
        FtpService.put(local.getPath(), host, "u", PASSWORD, "sub dir/b.bin", FtpService.TYPE_BIN);
        assertArrayEquals(content, Files.readAllBytes(new File(root, "sub dir/b.bin").toPath()));

        // The ASCII upload is expected to arrive byte for byte as "text\n" on this server.
        FtpService.put("text\n".getBytes(), host, "u", PASSWORD, "c.txt", FtpService.TYPE_ASCII);
        assertEquals("text\n", Files.readString(new File(root, "c.txt").toPath()));

        try (InputStream in = FtpService.getInputStream(host, "u", PASSWORD, "sub dir/a.txt", FtpService.TYPE_BIN)) {
            assertEquals("in a folder with a space", new String(in.readAllBytes()));
        }

        String[] lines = FtpService.list(host, "u", PASSWORD, "sub dir/");
        assertTrue(lines.length >= 1);
        boolean rawLine = false;
        for (String line : lines) {
            // The listing lines are kept raw: a plain file's line starts with "-" and ends with
            // its name.
            rawLine |= line.endsWith(" a.txt") && line.startsWith("-");
        }
        // The joined listing is the failure message.
        assertTrue(String.join("\n", lines), rawLine);
    }

    @Test
    public void testDirectoryAndValidators() throws Exception {
        assertTrue(FtpService.testDirectory(host, "u", PASSWORD, "sub dir"));
        // The same directory is also found with a leading slash.
        assertTrue(FtpService.testDirectory(host, "u", PASSWORD, "/sub dir"));
        assertFalse(FtpService.testDirectory(host, "u", PASSWORD, "missing"));
        // an empty directory lists nothing and counts as not accessible
        assertFalse(FtpService.testDirectory(host, "u", PASSWORD, "empty"));

        // One error list collects the messages of all the validators, so the counts add up.
        List errors = new ArrayList();
        assertTrue(new FtpLoginValidator(host, "u", PASSWORD).validate(errors, "FTP"));
        assertTrue(new FtpDirectoryValidator(host, "u", PASSWORD, "sub dir").validate(errors, "Directory"));
        assertTrue(errors.isEmpty());
        assertFalse(new FtpLoginValidator(host, "u", "wrong").validate(errors, "FTP"));
        // A failed login adds this message as the first entry.
        assertEquals("Cannot establish FTP connection with '" + host + "' host as 'u' user", errors.get(0));
        assertFalse(new FtpDirectoryValidator(host, "u", PASSWORD, "missing").validate(errors, "Directory"));
        // The missing directory adds the second entry.
        assertEquals(2, errors.size());
    }
}
