/*
 * Starts a Python module with /usr/bin/python3 on a free local port and writes its merged output
 * to a file. The constructor returns only after the port accepts a connection. close() stops the
 * process and waits for it to end.
 */
package com.sap.inst.lib.net;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A server of Debian's Python packages (pyftpdlib, aiosmtpd) on 127.0.0.1, started for a test and
 * stopped with close(). Its output goes to a file.
 */
public class LocalServer implements AutoCloseable {

    public final int port;
    public final File output;
    private final Process process;

    public LocalServer(File output, String module, String... args) throws Exception {
        this.port = freePort();
        this.output = output;
        // Python's -u switch keeps the output unbuffered, so it reaches the file while the server
        // runs.
        List<String> cmd = new ArrayList<>(Arrays.asList("/usr/bin/python3", "-u", "-m", module));
        for (String arg : args) {
            cmd.add(arg.replace("PORT", String.valueOf(port)));
        }
        process = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(output).start();
        // The port is tried up to 100 times at 100 ms intervals, about 10 seconds. The first
        // connection that succeeds ends the constructor.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        // On timeout the process is stopped before the exception, so no server keeps running.
        process.destroy();
        throw new IllegalStateException(module + " did not start on port " + port);
    }

    public static int freePort() throws IOException {
        // Binding port 0 lets the system pick a free port; the socket is closed again before the
        // server binds it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    public void close() throws Exception {
        process.destroy();
        // close() returns only after the server process has ended.
        process.waitFor();
    }
}
