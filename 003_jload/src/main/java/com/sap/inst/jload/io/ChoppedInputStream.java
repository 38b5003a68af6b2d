package com.sap.inst.jload.io;

import com.sap.inst.common.LoggingConstants;
import com.sap.tc.logging.Location;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Reads the underlying data stream (in our case zipped data records) as a
 * concatenation of several GZIP fragments, each of them preceded by its
 * integer length. When one fragment is exhausted, the next one is opened
 * transparently. ChoppedOutputStream is responsible for the stream
 * generation.
 */
public class ChoppedInputStream extends FilterInputStream {

	private SplitInputStream in = null;
	private GZIPInputStream gzipIn = null;
	private GZIPInputSentinel inSntl = null;
	private boolean eof = false;

	protected static Location LOCATION = LoggingConstants.JCOPY_TOOLS_LOCATION;

	/**
	 * Creates a new instance that un-compressing data stream of type SplitInputStream.
	 * Together with ChoppedOuputStream this class is used in DataFile class
	 * 
	 * @param in The splitted input stream that needs un-compression.
	 * @throws IOException
	 */
	public ChoppedInputStream(SplitInputStream in) throws IOException {
		super(in);
		this.in = in;
		if(in.remaining() > 0){
			inSntl = new GZIPInputSentinel(in);
			gzipIn = new GZIPInputStream(inSntl);
		}
	}
	
	public int available() throws IOException {
		return gzipIn == null ? 0 : gzipIn.available();
	}
	
	public void close() throws IOException {
		//The second call of close() operation must be ignored.
		if(gzipIn != null){
			gzipIn.close();
			gzipIn = null;
			in.close();
		}else if(!eof){
			//an empty stream has no GZIP reader, but the split stream is closed all the same
			in.close();
		}
		
		//ChoppedOuputStream is responsible for the stream generation, 
		//so no additional stream creation after close happens.
		eof = true;
	}
	
	public boolean markSupported() { return false; }
	
	private void switchStream() throws IOException{
		gzipIn.close();
		gzipIn = null;
		if(!eof && in.remaining() > 0){
			inSntl = new GZIPInputSentinel(in);
			gzipIn = new GZIPInputStream(inSntl);
			LOCATION.pathT("switched to next GZIPInputStream");
		}else{
			in.close();
			eof = true;
			throw new EOFException();	//just to remember about end of stream
		}
	}

	/**
	 * read() implementation
	 */
	public int read() throws IOException {
		if(eof || gzipIn == null)
			return -1;

		int result = gzipIn.read();
		if(result == -1){
			try{
				switchStream();
				//That means that switch was Ok
				result = gzipIn.read();
			}catch(EOFException eofEx){
				//This was a real question of end of all the streams
				result = -1;	//return EOF to outer stream.
			}
		}
		
		return result;
	}

	public int read(byte[] b) throws IOException{
		return read(b, 0, b.length);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if(eof || gzipIn == null)
			return -1;

		int result = gzipIn.read(b, off, len);
		if(result == -1){
			try{
				switchStream();
				
				//That means that switch was Ok
				result = gzipIn.read(b, off, len);
			}catch(EOFException eofEx){
				//This was a real question of end of all the streams
				result = -1;	//return EOF to outer stream.
			}
		}
		
		return result;
	}

	/**
	 * skip operation implementation. It's almost the same as the one of GZIPInputStream but it's able
	 * to handle stream terminations.
	 */
	public long skip(long n) throws IOException {
		long result = 0;
		while(result != n && gzipIn != null){
			int numOfAvailable = gzipIn.available();
			
			if(numOfAvailable == 0){
				//All skips in unzipped stream were done.
				try{
					switchStream();
				}catch(EOFException eofEx){
					//no skip available. exit
					break;	//result may be > 0.
				}
			}
			
			result += gzipIn.skip(n - result);
		}
		
		return result;
	}
}
