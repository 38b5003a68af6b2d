package com.sap.inst.jload.io;

import com.sap.inst.common.LoggingConstants;
import com.sap.tc.logging.Location;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GZIPInputSentinel extends FilterInputStream {

	private boolean eof = false;
	private byte[] ibuf = new byte[4];
	
	private static int DEFAULT_BUFFER_SIZE = 1024;
	private byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
	private int bufferSize = DEFAULT_BUFFER_SIZE;
	private int bufferOff = 0;
	private int bufferLimit = 0;
	
	protected static Location LOCATION = LoggingConstants.JCOPY_TOOLS_LOCATION;
	
	public GZIPInputSentinel(InputStream in){
		super(in);
	}

	/**
	 * Reads the four byte length from input stream
	 * 
	 * @return four byte integer or (-1) at end of stream
	 * @throws IOException 
	 */
	private int readLength() throws IOException{
		int result = in.read(ibuf);
		
		if(result == -1){
			eof = true;
			return -1;
		}else if(result != 4){
			throw new IOException("Unexpected end of input stream");
		}
		
		result = ((ibuf[0] & 0xff) << 24) +
				 ((ibuf[1] & 0xff) << 16) +
				 ((ibuf[2] & 0xff) <<  8) +
				 ((ibuf[3] & 0xff));
		
		LOCATION.pathT("readLength(): " + ibuf[0] + ", " + ibuf[1] + ", " + ibuf[2] + ", " + ibuf[3]);
		
		if(result <= 0){
			LOCATION.fatalT("Invalid length: " + result);
			throw new IOException("Invalid length. " + "Length value cannot be less or equal to zero. " +
					"Value that was read is " + result);
		}
		
		return result;
	}
	
	/**
	 * Fills a buffer by the data from underlying stream
	 * 
	 * @throws IOException In case of invalid length or premature end of file 
	 */
	private void fillBuffer() throws IOException{
		int length = readLength();
		
		if(length == -1)
			return;	//eof is checked in the read methods
		
		//Length MUST be more than zero here
		
		if(length > bufferSize){
			bufferSize = length;	//temporary allocation, reusable
			buffer = new byte[bufferSize];
		}
		
		bufferOff = 0;
		bufferLimit = length;
		
		int delta = bufferLimit - bufferOff;
		while(delta > 0){
			length = in.read(buffer, bufferOff, delta);
			
			if(length == -1)
				throw new IOException("Unexpected end of input stream");
			else
				bufferOff += length;
			
			delta = bufferLimit - bufferOff;
		}
		
		bufferOff = 0;
	}
	
	public int available(){
		return bufferLimit - bufferOff;
	}
	
	public void close(){
		//do nothing - do not close the underlying stream
	}
	
	public int read() throws IOException{
		if(eof)
			return -1;
		
		if(available() <= 0){
			fillBuffer();
			if(eof)
				return -1;
		}
			
		//mask to return the byte as unsigned value (0..255)
		return buffer[bufferOff++] & 0xff;
	}
	
	public int read(byte[] b) throws IOException{
		return read(b, 0, b.length);
	}
	
	public int read(byte[] b, int off, int len) throws IOException{
		int result = 0;	//number of copied bytes
		
		if(eof)
			return -1;
		
		if(available() <= 0){
			fillBuffer();
			if(eof)
				return -1;
		}
		
		if(len > available())
			len = available();
		
		System.arraycopy(buffer, bufferOff, b, off, len);
		
		bufferOff += len;
		result = len;
		
		return result;
	}
	
}
