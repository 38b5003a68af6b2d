package com.sap.inst.jload.io;

import com.sap.inst.common.LoggingConstants;
import com.sap.tc.logging.Location;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

/**
 * This class implements a split output stream. It supports random access
 * writing through the current file. Output is written to files named
 * baseName.001, baseName.002, ... ; a new file is started when the current
 * one reaches LIMIT bytes.
 * 
 */
public class SplitOutputStream extends OutputStream {

	private int BUFSIZE = 1024*1024; // MBytes buffer size

	/**
	 * 1931476992 bytes is 1842 * 1024 * 1024, which is the unit setMaxFileSize takes.
	 */
	private long LIMIT = 1931476992; // max file size

	private byte[] buffer = new byte[BUFSIZE];
	private int used = 0;
	private int seqNr = 0;

	private String baseName; // base name of all files
	private String fileName; // current file name
	private RandomAccessFile fout = null; // current output file
	private String mode = "rw";
	private long written = 0; // written to current file
	private long size = 0;
	private byte[] intb = new byte[1];

	// Logging infrastructure
	private static Location LOCATION = LoggingConstants.JCOPY_TOOLS_LOCATION;

	/**
	 * Constructor. will open first file; fails if we can't write/create the
	 * current file name.
	 * 
	 * @param baseName
	 * @throws FileNotFoundException
	 */
	public SplitOutputStream(String baseName) throws FileNotFoundException {
		this(baseName, "rw");
	}

	/**
	 * Constructor. will open first file; fails if we can't write/create the
	 * current file name.
	 * 
	 * @param baseName
	 * @throws FileNotFoundException
	 */
	public SplitOutputStream(String baseName, String mode) throws FileNotFoundException {
		this.baseName = baseName;
		this.mode = mode;
		fileName = getNextFileName();
		fout = new RandomAccessFile(fileName, mode);
		LOCATION.infoT("Writing to file " + fileName);
	}

	/**
	 * Constructor. will open the file with the given sequence number and
	 * position it at offset; fails if we can't write/create the file.
	 * 
	 * @param baseName
	 * @param seqNr
	 * @param offset
	 * @throws IOException
	 */
	public SplitOutputStream(String baseName, int seqNr, long offset)
			throws IOException {
		this.baseName = baseName;
		this.mode = "rw";
		// Stored one lower because getNextFileName increments first, so seqNr 3 reopens
		// baseName.003.
		this.seqNr = seqNr - 1;
		// Bytes already in the file count toward LIMIT.
		this.written = offset;
		fileName = getNextFileName();
		fout = new RandomAccessFile(fileName, mode);
		fout.seek(offset);
	}

	/**
	 * Get next file name to Write to
	 * 
	 * @return
	 */
	private String getNextFileName() {
		DecimalFormat f = new DecimalFormat("000");
		seqNr++;
		fileName = baseName + "." + f.format(seqNr);
		LOCATION.infoT("Next file name is " + fileName);
		return fileName;
	}

	/**
	 * Close current file and open next file.
	 * 
	 * @throws IOException
	 */
	private void switchFile() throws IOException {

		LOCATION.infoT("Switching to new file - Closing output file");
		fout.close();
		LOCATION.infoT("Output file closed");
		fileName = getNextFileName(); // open next file
		fout = new RandomAccessFile(fileName,mode);
		written = 0;
		LOCATION.infoT("Switched output to new file with name " + fileName);
	}

	/**
	 * Set max file size
	 * 
	 * @param megaBytes
	 */
	public void setMaxFileSize(int megaBytes) {
		LOCATION.infoT("Setting max size in MB to " + megaBytes);
		// The factor 1024L makes the result a long. For example, 100 gives 104857600 bytes.
		LIMIT = megaBytes * 1024 * 1024L;
	}

	/**
	 * returns the number of bytes written since the last call and resets
	 * the counter
	 * 
	 * @return
	 */
	public long size() {
		// Counts only bytes passed through write(), not through writeEntry.
		long temp = size;
		size = 0;
		return temp;
	}

	/**
	 * returns the current file name
	 * 
	 * @return
	 */
	public String getCurrentFileName() {
		return fileName;
	}

	/**
	 * returns the current offset
	 * 
	 * @return
	 */
	public long getCurrentOffset() throws IOException {
		return fout.getFilePointer();
	}

	/**
	 * returns then current RAFile 
	 * 
	 * @return
	 */
	public RandomAccessFile getRandomAccessFile() {
		return(fout);
	}
	
	/**
	 * Write the buffer as given into the file. The entry is not split; if it
	 * does not fit into the current file, a new file is started.
	 * 
	 * @param b
	 * @param length
	 * @throws IOException
	 */
	public void writeEntry(byte[] b, int length) throws IOException {
		// Buffered stream data is written first so it stays ahead of the entry. An entry longer
		// than LIMIT is still written whole and makes the file exceed LIMIT.
		flush();
		if (length > LIMIT - written) {
			switchFile();
		}
		LOCATION.infoT("Writing entry of length " + length);
		fout.write(b, 0, length);
		written += length;
		LOCATION.infoT("Current length of SplitOutputStream is " + written);
	}

	/**
	 * Only flushes; the file stays open until finish() is called.
	 * 
	 */
	public void close() throws IOException {
		LOCATION.pathT("close() dummy function called; just flushing");
		flush();
	}

	public void finish() throws IOException {
		LOCATION.pathT("Finish method called - flushing and closing target file");
		flush();
		fout.close();
		fout = null;
		LOCATION.pathT("File closed");
	}

	/**
	 * Flush the current buffer, handles switching to next file if neccessary.
	 */
	public void flush() throws IOException {

		if (used == 0) {
			return;
		}
		// The comparison is strict. When written + used equals LIMIT the else branch fills the
		// file exactly, switches, and leaves the new file empty.
		if (written + used < LIMIT) {
			LOCATION.pathT("Writing buffer to output file");
			fout.write(buffer, 0, used); // we can write complete buffer
			written += used;
			LOCATION.pathT("Size of stream after write : " + written);
		} else {
			// With LIMIT=10, written=7 and used=5, 3 bytes end this file and 2 start the next, and
			// written becomes 2. Only one switch happens per flush. A file that an entry longer than
			// LIMIT has already filled past LIMIT takes none of the buffer.
			int f = (int) Math.max(0, LIMIT - written); // part of buffer for this file
			int s = used-f; // part for second files ( last file )
	
			if (f != 0) { // fill up the current file
				fout.write(buffer, 0, f);
			}
			switchFile();
			if (s != 0) { // remainder goes to the new file
				fout.write(buffer, f, s);
			}
			written = s;
		}
		used = 0;
	}

	/**
	 * Write an integer byte as part of the stream.
	 * 
	 * @param b
	 */
	public void write(int b) throws IOException {
		// The one-byte array is reused so a single byte takes the same path as an array write.
		intb[0] = (byte) b;
		write(intb, 0, 1);
	}

	/**
	 * Write a buffer as part of the stream.
	 * 
	 * @param b
	 */
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * Copies the data into the buffer, flushing full buffers to the file,
	 * and increases size.
	 * 
	 * @param b
	 * @param off
	 * @param len
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		int f;
		size += len;
		// The comparison is strict, so a write that exactly fills the buffer goes through flush.
		if (len < BUFSIZE - used) {
			System.arraycopy(b, off, buffer, used, len);
			used += len;
		} else {
			if (used < BUFSIZE) {
				System.arraycopy(b, off, buffer, used, BUFSIZE - used);
			}
			// f is the index in b of the first byte not copied yet. With off=0, used=BUFSIZE-100
			// and len=300, 100 bytes are copied and flushed, then 200 stay buffered.
			f = off + BUFSIZE - used;
			int rest = len - (BUFSIZE - used);
			used = BUFSIZE;
			flush();
			while (rest > 0) {
				// Only a remainder larger than BUFSIZE is flushed in full chunks. The last piece,
				// even one of exactly BUFSIZE, stays buffered.
				if (rest > BUFSIZE) {
					System.arraycopy(b, f, buffer, 0, BUFSIZE);
					used = BUFSIZE;
					f += BUFSIZE;
					rest -= BUFSIZE;
					flush();
				} else { // we can finish
					System.arraycopy(b, f, buffer, 0, rest);
					used = rest;
					rest = 0;
				}
			}
		}
	}

}
