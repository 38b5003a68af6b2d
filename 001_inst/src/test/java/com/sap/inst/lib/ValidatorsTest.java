/*
 * Runs each validator against real resources. A local server socket is checked while it listens
 * and again after it closes, and H2 databases are checked for JDBC access. Every validator returns
 * false on failure and appends one message to the shared errors list. The test then checks the
 * list by index.
 */
package com.sap.inst.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.inst.lib.validators.FreePortValidator;
import com.sap.inst.lib.validators.JdbcConnectionValidator;
import com.sap.inst.lib.validators.PingHostValidator;
import com.sap.inst.lib.validators.ora.OracleListenerValidator;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ValidatorsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void portValidatorsWhileAndAfterAServerListens() throws Exception {
        // One list collects the messages of all calls in order, so each index below points to one
        // specific failure.
        List errors = new ArrayList();
        int port;
        // Port 0 lets the system choose a free port.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            port = server.getLocalPort();
            assertFalse(new FreePortValidator(port).validate(errors, "Port"));
            assertEquals("Server port " + port + " is already in use", errors.get(0));
            // A plain listening socket is enough for both the ping and the listener check to pass
            // without adding messages.
            assertTrue(new PingHostValidator("127.0.0.1", port).validate(errors, "Host"));
            assertTrue(new OracleListenerValidator("127.0.0.1", port).validate(errors, "Listener"));
        }
        // Once the socket is closed, the same port counts as free again.
        assertTrue(new FreePortValidator(port).validate(errors, "Port"));
        // The one-argument constructors target the local host, as their messages show.
        assertFalse(new PingHostValidator(port).validate(errors, "Host"));
        assertEquals("Cannot establish connection with local host using port " + port, errors.get(1));
        assertFalse(new OracleListenerValidator(port).validate(errors, "Listener"));
        assertEquals("Oracle listener is not started on port " + port, errors.get(2));
        // Exactly the three failed calls each added one message.
        assertEquals(3, errors.size());
    }

    @Test
    public void jdbcConnectionValidator() throws Exception {
        List errors = new ArrayList();
        String url = "jdbc:h2:" + tmp.getRoot() + "/db";
        // H2 creates the database at this path on connect, so the check passes.
        assertTrue(new JdbcConnectionValidator("org.h2.Driver", url, "sa", "").validate(errors, null));
        // IFEXISTS=TRUE makes H2 refuse to create the missing database, so the connection fails.
        assertFalse(new JdbcConnectionValidator("org.h2.Driver", "jdbc:h2:" + tmp.getRoot() + "/none;IFEXISTS=TRUE", "sa", "").validate(errors, null));
        assertFalse(new JdbcConnectionValidator("java.lang.String", url, "sa", "").validate(errors, null));
        // Only two messages, because the first call succeeded.
        assertEquals(2, errors.size());
        assertTrue(errors.get(0).toString().startsWith("Cannot establish connection to database using URL"));
        assertEquals("Class 'java.lang.String' does not implement 'java.sql.Driver' interface", errors.get(1));
    }
}
