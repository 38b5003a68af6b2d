package com.sap.inst.jload.db;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies exactly length bytes from the data stream into a temporary file and serves them from
 * there. The file is deleted on close, or as soon as the last byte has been read.
 */
class BlobFileInputStream extends InputStream {
  
  long length;
  File file;
  FileInputStream fis;
  boolean isOpen;

  BlobFileInputStream(DataInputStream dis, long length, DataBuffers bufs) throws IOException 
  {
    this.length = length;
    isOpen = false;

    file = File.createTempFile("jload", ".tmp");
    FileOutputStream fos = new FileOutputStream(file);

    // copy full 1 MB chunks first, then the remainder
    long len;
    try {
      // bufs.byteBuf must hold at least 1 MiB. For example, 2,500,000 bytes give two full chunks
      // and a 402,848-byte remainder. Exactly 1 MiB goes to the remainder step.
      for (len = length; len > DataBuffers.DATABUF_SIZE; len -= DataBuffers.DATABUF_SIZE) {
        int read = dis.readNBytes(bufs.byteBuf, 0, DataBuffers.DATABUF_SIZE);
        // A stream that ends before the chunk is full aborts with IOException; the catch below
        // closes and deletes the temporary file.
        if (read != DataBuffers.DATABUF_SIZE) {
          throw new IOException("Invalid stream data");
        }
        fos.write(bufs.byteBuf);
      }
      if (0 < len) {
        int read = dis.readNBytes(bufs.byteBuf, 0, (int)len);
        if (read != len) {
          throw new IOException("Invalid stream data");
        }
        fos.write(bufs.byteBuf, 0, (int)len);
      }
    } catch (IOException e) {
      fos.close();
      file.delete();
      throw e;
    }
    fos.close();
    fis = new FileInputStream(file);
    isOpen = true;
  }

  /**
   *  length counts the remaining unread bytes in the blob stream
   *  so we can close the filehandle and delete the file as soon as all data have been read.
   */
  public int read() throws IOException {
    
    // Reading with no bytes left closes the stream and deletes the file.
    if (length > 0) {
      length--;
      return fis.read();
    }
    close();
    return -1;
  }

  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  public int read(byte[] b, int off, int len) throws IOException {
    if (length > 0) {
      // A request is capped at the remaining byte count.
      int available = (length > len) ? len : (int)length;
      int read = fis.read(b, off, available);
      length -= read;
      // The file is closed and deleted right after the last byte, without waiting for the caller
      // to close.
      if (0 >= length) 
        close();
      return read;
    }
    close();
    return -1;
  }
  
  /**
   * close can run more than once, for example from read after the data is used up and again from
   * the caller.
   */
  public void close() {
    isOpen = false;
    try {
      fis.close();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
    file.delete();
  }
}
