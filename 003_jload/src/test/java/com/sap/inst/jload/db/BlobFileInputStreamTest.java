/*
 * Checks that BlobFileInputStream delivers a blob of the given length in full when the stream
 * beneath it returns only short reads.
 */
package com.sap.inst.jload.db;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.Test;

public class BlobFileInputStreamTest {

    @Test
    public void aLargeBlobIsCopiedWholeFromShortReads() throws Exception {
        // The size is 3 MB plus 5 bytes, which is no multiple of 1000. i % 251 repeats with a
        // prime period, so a chunk placed at the wrong offset shows up in the comparison.
        byte[] data = new byte[3 * 1024 * 1024 + 5];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 251);
        }
        // a stream that returns at most 1000 bytes a read, as a compressed stream may
        FilterInputStream shortReads = new FilterInputStream(new ByteArrayInputStream(data)) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1000));
            }
        };
        // The length passed marks where the blob ends, so readAllBytes has to gather about 3146
        // short reads into exactly that many bytes.
        BlobFileInputStream blob = new BlobFileInputStream(new DataInputStream(shortReads), data.length, new DataBuffers());
        assertArrayEquals(data, blob.readAllBytes());
    }
}
