/*
 * Round-trips bytes through the dump layer: DataFile entries spread over numbered split files, a
 * ChoppedOutputStream over a SplitOutputStream and back, and the bounds, skips and empty files of
 * SplitInputStream. The data is random but seeded, so every run uses the same bytes. Each test
 * writes under its own base path in the temporary folder and reads back from the start.
 */
package com.sap.inst.jload.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DumpFormatTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A fixed seed gives the same bytes on every run, so a failure can be repeated.
     */
    private static byte[] randomBytes(int size, long seed) {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    @Test
    public void entriesRoundTripAcrossSplitFiles() throws Exception {
        String base = new File(tmp.getRoot(), "EXPDMP_1").getPath();
        // Together this is 2.2 MB, enough that a .002 file is written, as asserted below.
        byte[][] data = { randomBytes(1500000, 1), randomBytes(700000, 2) };
        DataFile out = new DataFile(base, 1);
        out.open("out");
        for (int i = 0; i < data.length; i++) {
            DataFileEntry entry = new DataFileEntry("T" + i + ":DATA", "T" + i + " 1 B -3");
            out.putEntry(entry);
            DataOutputStream dout = out.getDataOutputStream();
            dout.write(data[i]);
            out.closeDataOutputStream();
            // The row count is set after the data and before closeEntry, and it is read back below
            // from the entry.
            entry.setRowCount(i + 10);
            out.closeEntry(entry);
        }
        out.close();
        assertTrue(new File(base + ".002").isFile());

        // The reading constructor takes only the base path, and entries come back in the order
        // they were written.
        DataFile in = new DataFile(base);
        in.open("in");
        for (int i = 0; i < data.length; i++) {
            DataFileEntry entry = in.getNextEntry();
            assertEquals("T" + i + ":DATA", entry.getName());
            assertEquals("T" + i + " 1 B -3", entry.getComment());
            assertEquals(i + 10, entry.getRowCount());
            // The stream is limited to the entry's data length, so the read after the data returns
            // -1 instead of running into the next entry.
            DataInputStream din = in.getDataInputStream(entry.getDataLen());
            byte[] read = new byte[data[i].length];
            din.readFully(read);
            assertArrayEquals(read, data[i]);
            assertEquals(-1, din.read());
        }
        in.close();
    }

    @Test
    public void dataStreamRoundTripsAcrossGzipMembers() throws Exception {
        String base = new File(tmp.getRoot(), "EXPDMP_2").getPath();
        byte[] data = randomBytes(50000, 3);
        SplitOutputStream sout = new SplitOutputStream(base);
        ChoppedOutputStream chopped = new ChoppedOutputStream(sout, 4096);
        for (int off = 0; off < data.length; off += 1000) {
            // 50000 bytes are sent as 50 writes of 1000 bytes through the ChoppedOutputStream
            // built with 4096.
            chopped.write(data, off, 1000);
        }
        chopped.close();
        // The size is taken before finish() and handed to the reader as the stream length, which
        // bounds the read side.
        long length = sout.size();
        sout.finish();

        SplitInputStream sin = new SplitInputStream(base);
        sin.setStreamLength(length);
        DataInputStream in = new DataInputStream(new ChoppedInputStream(sin));
        byte[] read = new byte[data.length];
        in.readFully(read);
        assertArrayEquals(data, read);
        assertEquals(-1, in.read());
    }

    @Test
    public void splitStreamsPassAnEmptyFileAndKeepTheirBounds() throws Exception {
        // exactly 1 MB fills EXPDMP_3.001, and EXPDMP_3.002 stays empty
        String base = new File(tmp.getRoot(), "EXPDMP_3").getPath();
        byte[] data = randomBytes(1024 * 1024, 4);
        SplitOutputStream sout = new SplitOutputStream(base);
        // The unit is megabytes, so exactly 1024 * 1024 bytes fill the first file.
        sout.setMaxFileSize(1);
        sout.write(data);
        sout.finish();
        assertEquals(0, new File(base + ".002").length());
        SplitInputStream sin = new SplitInputStream(base);
        byte[] read = new byte[data.length];
        new DataInputStream(sin).readFully(read);
        assertArrayEquals(data, read);
        // The reader passes over the empty .002 and then reports the end of the data.
        assertEquals(-1, sin.read());
        sin.finish();

        // skipped bytes count against a bounded stream; closing an empty data stream unbounds it
        sin = new SplitInputStream(base);
        // With a bound of 100, skip takes 40, a read of 200 gets only the 60 that remain, and the
        // next read returns -1.
        sin.setStreamLength(100);
        assertEquals(40, sin.skip(40));
        assertEquals(60, sin.read(new byte[200]));
        assertEquals(-1, sin.read());
        // A length of 0 makes an empty data stream. After it is closed, the next read returns
        // data[100], the first byte after the 40 + 60 already used, masked because read() returns
        // 0 to 255.
        sin.setStreamLength(0);
        ChoppedInputStream empty = new ChoppedInputStream(sin);
        assertEquals(0, empty.available());
        assertEquals(0, empty.skip(10));
        empty.close();
        assertEquals(data[100] & 0xff, sin.read());
        sin.finish();

        // an entry longer than the file limit gets a file of its own, and the stream data the next
        base = new File(tmp.getRoot(), "EXPDMP_4").getPath();
        sout = new SplitOutputStream(base);
        sout.setMaxFileSize(1);
        // The entry is 10 bytes larger than the 1 MB limit.
        byte[] entry = randomBytes(data.length + 10, 5);
        sout.writeEntry(entry, entry.length);
        sout.write(data, 0, 100);
        sout.finish();
        // .002 holds the entry whole, 1 MB plus 10 bytes, and .003 holds the 100 stream bytes
        // written after it.
        assertEquals(entry.length, new File(base + ".002").length());
        assertEquals(100, new File(base + ".003").length());
    }
}
