/*
 * Copies all remaining bytes of one stream to another through a buffer allocated anew on each
 * copy() call. The constructors check their arguments, so a copier never holds a null stream or a
 * buffer size of zero or less.
 */
package com.sap.inst.lib.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an input stream to an output stream until the end of the input. Neither stream is
 * closed; the caller closes both.
 */
public class   StreamCopier
{
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private InputStream     in;
    private OutputStream    out;
    private int             bufferSize;

    public StreamCopier(
            InputStream     in,
            OutputStream    out)
    {
        this(in, out, DEFAULT_BUFFER_SIZE);
    }

    public StreamCopier(
            InputStream     in,
            OutputStream    out,
            int             bufferSize)
    {
        if (in == null)
        {
            throw new NullPointerException("Input stream cannot be null");
        }
        if (out == null)
        {
            throw new NullPointerException("Output stream cannot be null");
        }
        if (bufferSize <= 0)
        {
            throw new IllegalArgumentException("Buffer size must be greater than zero");
        }

        this.in = in;
        this.out = out;
        this.bufferSize = bufferSize;
    }

    public void copy() throws IOException
    {
        byte[] buffer = new byte[this.bufferSize];
        int count;
        // read returns -1 only at the end of input, and only the count of bytes actually read is
        // written, so a short read adds no stale buffer bytes.
        while ((count = this.in.read(buffer)) != -1)
        {
            this.out.write(buffer, 0, count);
        }
        // The flush runs once after the loop, so buffered output reaches the target even when the
        // input was empty.
        this.out.flush();
    }
}
