/*
 * Runs TestApp in child JVMs within the temporary folder, so its console log, options file and
 * lock live there. The tests check the exit code of each failing stage, the layout of the console
 * log and option masking. They also check the merge of the options file with the command line, the
 * refusal of a second locked instance, and the version read from a jar manifest.
 */
package com.sap.inst.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.inst.lib.JavaProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommandLineAppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every run uses the same working directory, so files written by one run can be seen by the
     * next one in the same test.
     */
    private JavaProcess run(String... args) throws Exception {
        return JavaProcess.run(tmp.getRoot(), TestApp.class.getName(), args);
    }

    @Test
    public void helpAndVersionExitZeroBeforeAnyCheck() throws Exception {
        // -help is honoured even with an invalid option present, and exits 0.
        JavaProcess help = run("-badopts", "-help");
        assertEquals(0, help.exit);
        assertTrue(help.output.contains("Usage: TestApp"));
        JavaProcess version = run("-version");
        assertEquals(0, version.exit);
        // run from class directories, not from the jar
        assertTrue(version.output.contains("Version information not available"));
        // Neither help nor version creates the console log.
        assertTrue(!new File(tmp.getRoot(), "TestApp.console.log").exists());
    }

    @Test
    public void eachFailingStageHasItsExitCode() throws Exception {
        // The stages fail in turn on options, parsing, resources and an exception. Each one has
        // its own ExitStatus code and message heading.
        JavaProcess badOpts = run("-badopts");
        assertEquals(ExitStatus.INVALID_ARGUMENTS, badOpts.exit);
        assertTrue(badOpts.output.contains("Incorrect application options:\nOption badopts is not allowed."));
        JavaProcess parse = run("-parseerr");
        assertEquals(ExitStatus.INVALID_ARGUMENTS, parse.exit);
        assertTrue(parse.output.contains("Parse errors:"));
        JavaProcess resources = run("-noresource");
        assertEquals(ExitStatus.INVALID_RESOURCES, resources.exit);
        assertTrue(resources.output.contains("Required system resources are missing or not available:"));
        assertEquals(ExitStatus.FATAL_EXCEPTION, run("-fail").exit);
    }

    @Test
    public void consoleLogHoldsSystemPropertiesThenBothStreams() throws Exception {
        // The password value must appear only as five stars. -v without a value gives "v=", and -5
        // becomes the key "5".
        JavaProcess p = run("-password", "secret", "-out", "x", "-v", "-5");
        assertEquals(0, p.exit);
        List<String> lines = Files.readAllLines(new File(tmp.getRoot(), "TestApp.console.log").toPath());
        for (int i = 0; i < 30; i++) {
            assertTrue(lines.get(i), lines.get(i).contains(" = "));
        }
        assertEquals("", lines.get(30));
        String rest = String.join("\n", lines.subList(31, lines.size()));
        assertTrue(rest.contains("job error stream"));
        assertTrue(lines.contains("password=*****"));
        assertTrue(!rest.contains("secret"));
        assertTrue(lines.contains("out=x"));
        assertTrue(lines.contains("v="));
        assertTrue(lines.contains("5="));
    }

    @Test
    public void optionsFileKeepsBackslashesAndCommandLineWins() throws Exception {
        // TestApp.args in the working directory supplies defaults. Backslashes stay literal, and
        // the spaces around "x = 1 " are trimmed. The command line's y=3 overrides y=2 from the
        // file.
        Files.writeString(new File(tmp.getRoot(), "TestApp.args").toPath(), "dir=C:\\usr\\exp\\data\nx = 1 \ny=2\n");
        JavaProcess p = run("-y", "3");
        assertEquals(0, p.exit);
        List<String> lines = Arrays.asList(p.output.split("\n"));
        assertTrue(p.output, lines.contains("dir=C:\\usr\\exp\\data"));
        assertTrue(lines.contains("x=1"));
        assertTrue(lines.contains("y=3"));
    }

    @Test
    public void secondInstanceIsRefusedWhileTheLockIsHeld() throws Exception {
        // The system property turns on the lock in both processes.
        List<String> lock = Arrays.asList("-Dtestapp.lock=true");
        // The first instance runs in a background thread and holds the lock for 8000 ms.
        Thread first = new Thread(() -> {
            try {
                JavaProcess.run(tmp.getRoot(), lock, TestApp.class.getName(), "-sleep", "8000");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        first.start();
        // Waits up to 60 seconds for "job options" in the console log, so the second instance
        // starts only after the first holds the lock.
        JavaProcess.awaitText(new File(tmp.getRoot(), "TestApp.console.log"), "job options");
        JavaProcess second = JavaProcess.run(tmp.getRoot(), lock, TestApp.class.getName());
        // Joining lets the first process finish before the temporary folder is removed.
        first.join();
        assertEquals(ExitStatus.INSTANCE_RUNNING, second.exit);
        assertTrue(second.output.contains("Another instance of application is already running."));
    }

    @Test
    public void versionIsReadFromAJarInAFolderWithAPlusSign() throws Exception {
        // The folder name contains '+', which URL form decoding would turn into a space. The jar
        // path has to survive unchanged for the manifest to be found.
        File jar = new File(tmp.newFolder("a+b"), "lib.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Build-Release", "7.1");
        // Only the ManifestReader class goes into the jar, next to a manifest with Build-Release
        // 7.1.
        String entry = ManifestReader.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
                InputStream in = ManifestReader.class.getResourceAsStream("/" + entry)) {
            out.putNextEntry(new JarEntry(entry));
            in.transferTo(out);
        }
        // This -cp comes after the one the builder adds, and the java launcher uses the last one
        // given. So only the jar is on the class path.
        JavaProcess p = JavaProcess.run(tmp.getRoot(), List.of("-cp", jar.getPath()), ManifestReader.class.getName());
        // The output must be exactly this one line.
        assertEquals("Build-Release: 7.1\n", p.output);
    }
}
