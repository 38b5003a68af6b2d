/*
 * Sends a message with MailUtils to an aiosmtpd server on a free local port. The Debugging handler
 * writes each received message to the server's output file, and the test polls that file for the
 * message text.
 */
package com.sap.inst.lib.net;

import static org.junit.Assert.assertTrue;

import com.sap.inst.lib.mail.MailUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MailUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void messageArrivesAtTheSmtpServer() throws Exception {
        File received = tmp.newFile("smtp.out");
        try (LocalServer server = new LocalServer(received, "aiosmtpd", "-n", "-l", "127.0.0.1:PORT", "-c", "aiosmtpd.handlers.Debugging")) {
            // sendMessage gets only the host, and the server's port is given as the system
            // property mail.smtp.port.
            System.setProperty("mail.smtp.port", String.valueOf(server.port));
            MailUtils.sendMessage("127.0.0.1", "jobs@example.com", "admin@example.com", "Export finished", "All packages are done.");
            String text = "";
            // The message reaches the file after sendMessage returns, so the file is reread every
            // 100 ms, at most 50 times.
            for (int i = 0; i < 50 && !text.contains("All packages are done."); i++) {
                Thread.sleep(100);
                text = Files.readString(received.toPath());
            }
            assertTrue(text, text.contains("Subject: Export finished"));
            assertTrue(text.contains("All packages are done."));
            assertTrue(text.contains("admin@example.com"));
        }
    }
}
