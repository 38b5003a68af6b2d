/*
 * Spools a CLOB of known char length from the dump stream into a temporary file, then serves it
 * back as a Reader. It counts down the chars left and deletes the file on close.
 */
package com.sap.inst.jload.db;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;

/**
 * Reader for large CLOB values that are buffered in a temporary file.
 */
class ClobReader extends Reader {

    long length;
    File tempFile;
    DataInputStream dis;
    boolean isOpen;

    /**
     * Consumes exactly length two-byte chars from dis before returning, so the caller's stream is
     * left at the next field; on a read or write error the partial file is removed and the error
     * rethrown.
     */
    ClobReader(DataInputStream dis, long length) throws IOException {
        this.length = length;
        isOpen = false;
        // Create a temporary file
        tempFile = File.createTempFile("jload", ".tmp");
        DataOutputStream dos = new DataOutputStream(new FileOutputStream(tempFile));
        // Write all data from dis to dos
        try {
            for (long i = 0; i < length; i++) {
                char c = dis.readChar();
                dos.writeChar(c);
            }
        } catch (IOException e) {
            dos.close();
            tempFile.delete();
            throw e;
        }
        dos.close();
        // Open temporary file again for reading
        this.dis = new DataInputStream(new FileInputStream(tempFile));
        this.isOpen = true;
    }

    public int read() throws IOException {
        if (length > 0) {
            length--;
            return (dis.readChar());
        } else {
            close();
            return (-1);
        }
    }

    public int read(char[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    public int read(char[] buffer, int off, int len) throws IOException {
        if (length > 0) {
            // Returns at most the chars still left: with 5 left and len 3 it returns 3, then 2,
            // then -1.
            int available = (length > len) ? len : (int)length;
            for (int i=0; i < available; i++) {
                buffer[off+i] = dis.readChar();
            }
            length -= available;
            if (0L >= length) {
                close();
            }
            return (available);
        } else {
            close();
            return (-1);
        }
    }

    /**
     * isOpen makes every call after the first do nothing, including the calls that read makes
     * after the end.
     */
    public void close() {
        if (isOpen) {
            isOpen = false;
            try {
                dis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            tempFile.delete();
        }
    }

}
