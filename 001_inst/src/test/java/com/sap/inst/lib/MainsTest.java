/*
 * Runs library main classes in child JVMs through JavaProcess, with the temporary folder as
 * working directory, so relative file arguments resolve there. It checks their exit codes, printed
 * output and written files. It also copies files with FileUtils in the test JVM itself.
 */
package com.sap.inst.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.inst.lib.app.SystemProperties;
import com.sap.inst.lib.io.FileUtils;
import com.sap.inst.lib.io.ReverseFileReader;
import com.sap.inst.lib.xml.XslTransformer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void xslTransformerWritesTheResult() throws Exception {
        File xml = tmp.newFile("in.xml");
        Files.writeString(xml.toPath(), "<a><b>one</b><b>two</b></a>");
        File xsl = tmp.newFile("t.xsl");
        Files.writeString(xsl.toPath(), "<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">"
            + "<xsl:output method=\"text\"/><xsl:template match=\"/\"><xsl:for-each select=\"a/b\"><xsl:value-of select=\".\"/>;</xsl:for-each></xsl:template>"
            + "</xsl:stylesheet>");
        JavaProcess p = JavaProcess.run(tmp.getRoot(), XslTransformer.class.getName(), "in.xml", "t.xsl", "out.txt");
        assertEquals(0, p.exit);
        assertEquals("one;two;", Files.readString(new File(tmp.getRoot(), "out.txt").toPath()));
        // With only the input file given, the transformer stops with exit code 1.
        assertEquals(1, JavaProcess.run(tmp.getRoot(), XslTransformer.class.getName(), "in.xml").exit);
        assertTrue(JavaProcess.run(tmp.getRoot(), XslTransformer.class.getName(), "in.xml", "missing.xsl", "o.txt").exit != 0);
    }

    @Test
    public void systemPropertiesPrintsThirtyLines() throws Exception {
        JavaProcess p = JavaProcess.run(tmp.getRoot(), SystemProperties.class.getName());
        assertEquals(0, p.exit);
        // trim drops the final newline, so split yields exactly the printed lines.
        String[] lines = p.output.trim().split("\n");
        assertEquals(30, lines.length);
        assertTrue(p.output.contains("cpu.count = " + Runtime.getRuntime().availableProcessors()));
        // The line separator is printed by name, so "\n" appears as LF.
        assertTrue(p.output.contains("line.separator = LF"));
    }

    @Test
    public void reverseFileReaderPrintsTheLastLineFirst() throws Exception {
        // The second line holds characters that take two and three bytes in UTF-8, so reading
        // backwards must not break them apart.
        Files.writeString(tmp.newFile("r.txt").toPath(), "first\nsecond \u00e4\u20ac\nthird\n");
        // Forces the child to print UTF-8, matching how JavaProcess decodes the merged output.
        JavaProcess p = JavaProcess.run(tmp.getRoot(), List.of("-Dfile.encoding=UTF-8"), ReverseFileReader.class.getName(), "r.txt");
        assertEquals(0, p.exit);
        int third = p.output.indexOf("line: third");
        int first = p.output.indexOf("line: first");
        // The last line must come first, and the second line must follow the third with its
        // characters intact.
        assertTrue(p.output, third >= 0 && first > third && p.output.indexOf("line: second \u00e4\u20ac\n") > third);
    }

    @Test
    public void copyFileCopiesEmptyAndLargeFiles() throws Exception {
        // Seed 1 makes the 20000 random bytes the same on every run. The empty array covers a
        // zero-length copy.
        byte[] large = new byte[20000];
        new Random(1).nextBytes(large);
        for (byte[] content : new byte[][] { new byte[0], large }) {
            File src = tmp.newFile();
            // The target does not exist yet, so copyFile has to create it.
            File dest = new File(tmp.getRoot(), src.getName() + ".copy");
            Files.write(src.toPath(), content);
            FileUtils.copyFile(src, dest);
            assertArrayEquals(content, Files.readAllBytes(dest.toPath()));
        }
    }
}
