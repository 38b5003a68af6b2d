package com.sap.inst.lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a main class in a child JVM with the test class path, in a given working directory.
 */
public class JavaProcess {

    public final int exit;
    public final String output;

    private JavaProcess(int exit, String output) {
        this.exit = exit;
        this.output = output;
    }

    /** Runs java [jvmArgs] mainClass args with standard output and error merged. */
    public static JavaProcess run(File dir, List<String> jvmArgs, String mainClass, String... args) throws IOException, InterruptedException {
        Process p = builder(dir, jvmArgs, mainClass, args).start();
        p.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        return new JavaProcess(p.waitFor(), out.toString(StandardCharsets.UTF_8));
    }

    public static JavaProcess run(File dir, String mainClass, String... args) throws IOException, InterruptedException {
        return run(dir, new ArrayList<String>(), mainClass, args);
    }

    /** Starts java mainClass args without waiting; the output goes to the file. */
    public static Process start(File dir, File output, String mainClass, String... args) throws IOException {
        return builder(dir, new ArrayList<String>(), mainClass, args).redirectOutput(output).start();
    }

    private static ProcessBuilder builder(File dir, List<String> jvmArgs, String mainClass, String... args) {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.addAll(jvmArgs);
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
    }

    /** Waits up to 60 seconds until the file contains the text, and returns its content. */
    public static String awaitText(File file, String text) throws IOException, InterruptedException {
        for (int i = 0; i < 600; i++) {
            if (file.isFile()) {
                String content = Files.readString(file.toPath());
                if (content.contains(text)) {
                    return content;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("'" + text + "' not found in " + file);
    }
}
