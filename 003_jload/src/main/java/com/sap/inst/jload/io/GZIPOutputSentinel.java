package com.sap.inst.jload.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Frames the bytes of a GZIP member as blocks of a four byte length followed by that many bytes,
 * the format that GZIPInputSentinel reads. Closing does not close the underlying stream, which
 * goes on with the next member or entry.
 */
public class GZIPOutputSentinel extends FilterOutputStream {

	private static int DEFAULT_BUFFER_SIZE = 1024;
	private byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
	private int bufferLimit = 0;

	public GZIPOutputSentinel(OutputStream out){
		super(out);
	}

	/**
	 * Writes the buffered bytes as one block; an empty buffer writes nothing.
	 * 
	 * @throws IOException 
	 */
	private void writeBlock() throws IOException{
		if(bufferLimit == 0)
			return;
		
		out.write(bufferLimit >>> 24);
		out.write(bufferLimit >>> 16);
		out.write(bufferLimit >>>  8);
		out.write(bufferLimit);
		out.write(buffer, 0, bufferLimit);
		bufferLimit = 0;
	}
	
	public void write(int b) throws IOException{
		if(bufferLimit == buffer.length)
			writeBlock();
		
		buffer[bufferLimit++] = (byte)b;
	}
	
	public void write(byte[] b, int off, int len) throws IOException{
		while(len > 0){
			if(bufferLimit == buffer.length)
				writeBlock();
			
			int count = Math.min(len, buffer.length - bufferLimit);
			System.arraycopy(b, off, buffer, bufferLimit, count);
			bufferLimit += count;
			off += count;
			len -= count;
		}
	}
	
	public void flush() throws IOException{
		writeBlock();
		out.flush();
	}
	
	public void close() throws IOException{
		//do not close the underlying stream
		writeBlock();
	}
	
}
