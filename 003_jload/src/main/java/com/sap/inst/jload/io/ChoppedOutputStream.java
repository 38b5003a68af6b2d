package com.sap.inst.jload.io;

import com.sap.inst.common.LoggingConstants;
import com.sap.tc.logging.Location;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Writes the underlying data stream (in our case zipped data records) as a
 * concatenation of several GZIP fragments. Whenever the number of
 * uncompressed bytes would exceed the limit, the current GZIP stream is
 * closed and a new one is started. ChoppedImputStream is responsible for
 * the stream concatenation.
 */
public class ChoppedOutputStream extends FilterOutputStream {

	private GZIPOutputStream gzipOut = null;
	private GZIPOutputSentinel outSntl = null;

	private static int DEFAULT_LIMIT = 1073741824;	//1Gb
	private int uncompressedByteLimit = DEFAULT_LIMIT; 
	private int uncompressedByteCount = 0;

	protected static Location LOCATION = LoggingConstants.JCOPY_TOOLS_LOCATION;
	
	/**
	 * Creates a new instance of ChoppedOuputStream, that is used for splitting of data stream to 
	 * a concatenations of different streams.
	 * The objects of this class are used in DataFile class.
	 * 
	 * @param out SplitOuputStream that is used as underlying output stream for that one
	 * @param limit maximum number of uncompressed bytes written into one GZIP stream
	 * @throws IOException
	 */
	public ChoppedOutputStream(OutputStream out, int limit) throws IOException {
		super(out);
		
		//First creation of zipped sentinel stream on the base of underlying output stream
		outSntl = new GZIPOutputSentinel(out);
		gzipOut = new GZIPOutputStream(outSntl);
		
		uncompressedByteLimit = limit;
	}
	
	public ChoppedOutputStream(OutputStream out) throws IOException {
		super(out);
		
		//First creation of zipped sentinel stream on the base of underlying output stream
		outSntl = new GZIPOutputSentinel(out);
		gzipOut = new GZIPOutputStream(outSntl);
	}
	
	private void checkLimit(int length) throws IOException{
		//Starts a new GZIP stream if the pending write would pass the uncompressed limit
		if(uncompressedByteCount + length > uncompressedByteLimit){
			LOCATION.infoT("Passed uncompressed byte limit for zip stream. New stream will be opened");
			
			gzipOut.flush();
			gzipOut.close();
			//creation of new sentinel stream and initialize from underlying output stream
			outSntl = new GZIPOutputSentinel(out);
			gzipOut = new GZIPOutputStream(outSntl);
			
			uncompressedByteCount = 0;
			LOCATION.infoT("switched to next GZIPOutputStream");
		}
		
		uncompressedByteCount += length;
	}

	public void flush() throws IOException {
		if(gzipOut != null)
			gzipOut.flush();
	}

	public void close() throws IOException {
		if(gzipOut != null)
			gzipOut.close();
		gzipOut = null;
	}

	public void write(int b) throws IOException {
		checkLimit(1);
		gzipOut.write(b);
	}
	
	public void write(byte[] b) throws IOException {
		checkLimit(b.length);
		gzipOut.write(b);
	}
	
	public void write(byte[] b, int off, int len) throws IOException {
		checkLimit(len);
		gzipOut.write(b, off, len); 
	}
	
}
