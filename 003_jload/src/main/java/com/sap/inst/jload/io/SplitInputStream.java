package com.sap.inst.jload.io;

import com.sap.inst.common.LoggingConstants;
import com.sap.tc.logging.Location;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

/**
 * This class implements a split input stream. All split files must have the
 * same name up to the suffix. all split files must be named xxxx.001 xxxx.002
 * ... The naming scheme must ensure that all files are found when opened in
 * lexicographic order.
 * 
 * 
 */
public class SplitInputStream extends InputStream {

	private int BUFSIZE = 1024*1024; // 1 MB read buffer size
	private byte[] buffer = new byte[BUFSIZE];
	private int limit = 0;
	private int next = 0;
	private int seqNr = 0;

	private boolean noMoreFiles = false;
	private String baseName; // base name of all files
	private String fileName; // current file name
	private FileInputStream fin = null; // current input stream
	private long size; // size of the current file
	private long read = 0; // read from current size
	private long streamLength = -1; // remaining length of stream, -1: means
	// indefinite/unknown

	// Logging Infrastructure
	private static Location LOCATION = LoggingConstants.JCOPY_TOOLS_LOCATION;

	/**
	 * Constructor. Will open the first file of the split file.
	 * 
	 * @param baseName
	 *            base name of the split files
	 * @throws IOException
	 */
	public SplitInputStream(String baseName) throws IOException {
		this.baseName = baseName;
		// seqNr starts at 0 and getNextFileName increments it before formatting, so the first file
		// opened is always baseName.001.
		fileName = getNextFileName();
		fin = new FileInputStream(fileName);
		LOCATION.infoT("Reading from file " + fileName);
		getFileSize();
		// An empty first file is rejected here. Later files may be empty, and fillBuffer then
		// simply switches past them.
		if (size == 0) {
			fin.close();
			throw new IOException("File " + fileName + " is empty");
		}
		read = 0;
	}

	/**
	 * Get next file name to read from
	 * 
	 * @return
	 */
	private String getNextFileName() {
		// Three-digit zero padding: seqNr 1 gives ".001" and 12 gives ".012". From 1000 on the
		// suffix has four digits.
		DecimalFormat f = new DecimalFormat("000");
		seqNr++;
		fileName = baseName + "." + f.format(seqNr);
		return fileName;
	}

	/**
	 * Determine file size for split file switching.
	 * 
	 * @return
	 * @throws IOException
	 */
	private long getFileSize() throws IOException {
		FileChannel fc = fin.getChannel();
		size = fc.size();
		LOCATION.infoT("Size of dump file is " + size);
		return size;
	}

	private void switchFile() throws IOException {
		fin.close(); // close current file
		read = 0;
		size = 0;

		fileName = getNextFileName(); // open next file
		try {
			fin = new FileInputStream(fileName);
			getFileSize();
			LOCATION.infoT("Switched reading from file " + fileName);
		} catch (FileNotFoundException fnf) {
			LOCATION.infoT("No more files to read from.");
			noMoreFiles = true;
		}
	}

	/**
	 * Fill the buffer Open next file, if we are at the end of the current file
	 * initialize the buffer and iteration counts.
	 * 
	 * @throws IOException
	 */
	private int fillBuffer() throws IOException {
		if (noMoreFiles) {
			return -1;
		} else {
			next = 0;
		}
		// The current file has been fully buffered, so move to the next one before reading, past
		// any empty files. A missing next file marks the end of the stream.
		while (read == size) {
			switchFile(); // checks for end of streams
			if (noMoreFiles) {
				limit = 0;
				return -1;
			}
		}
		// This may return fewer bytes than the buffer holds. Getting -1 before read reaches size
		// means the file is shorter than the size taken when it was opened.
		limit = fin.read(buffer);
		if (limit == -1) {
			throw new IOException("Unexpected end of file " + fileName);
		}
		read += limit;
		return limit;
	}

	/**
	 * Returns the sequence number of the currently cached file.
	 * 
	 * @return
	 */
	public int getSeqNr() {
		return seqNr;
	}

	/**
	 * Returns the filename to the currently cached file.
	 * 
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns the current file byte position.
	 * 
	 * @return
	 */
	public long getFilePosition() {
		// read counts every byte buffered from this file, so subtract the unconsumed part. With
		// read=3145728, limit=1048576 and next=200, the position is 2097352.
		return read - limit + next;
	}

	/**
	 * Set length to read from the stream
	 * 
	 * @param streamLength
	 */
	public void setStreamLength(long streamLength) {
		this.streamLength = streamLength;
	}

	/**
	 * @return remaining length of the stream, negative if unknown
	 */
	public long remaining() {
		return streamLength;
	}

	/**
	 * @return number of bytes available
	 */
	public int available() {
		int avl = limit - next;
		if (avl < 0) {
			avl = 0;
		}
		// A negative streamLength means unbounded. Otherwise never report more than the bytes left
		// in the bounded stream.
		if (streamLength < 0) {
			return avl;
		} else if (avl > streamLength) {
			return (int)streamLength;
		} else {
			return avl;
		}
	}

	public void close() throws IOException {
		// Skips what is left of the bounded stream so the next reader starts right after it. The
		// file itself stays open until finish().
		if (streamLength > 0) {
			this.skip(streamLength);
		}
		streamLength = -1;
	}

	/**
	 * Close all files belonging to the stream we have read.
	 * 
	 * @throws IOException
	 */
	public void finish() throws IOException {
		fin.close();
		fin = null;
		size = 0;
		streamLength = -1;
	}

	/**
	 * Reads next byte from the input stream. Ensures that all files belonging
	 * to the stream are opened
	 * 
	 * @return
	 * @throws IOException
	 */
	public int read() throws IOException {
		if (next >= limit) {
			fillBuffer();
			if (noMoreFiles) {
				return -1;
			}
		}
		// Checked after the refill, so a bounded stream that is used up returns -1 even when more
		// data is buffered.
		if (streamLength == 0) {
			return -1;
		} else if (streamLength > 0) {
			streamLength--;
		}
		return buffer[next++] & 0xff;
	}

	/**
	 * Fills the buffer b with data from the input stream.
	 * 
	 * @param b
	 * @return
	 * @throws IOException
	 */
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Fills the buffer b with req bytes read from the input stream.
	 * 
	 * @param b
	 * @param req
	 * @return
	 * @throws IOException
	 */
	public int read(byte[] b, int req) throws IOException {
		return read(b, 0, req);
	}

	/**
	 * Reads len bytes of data from the input stream into the buffer b starting
	 * at position off.
	 * 
	 * @param b
	 * @param off
	 * @param len
	 * @return
	 * @throws IOException
	 */
	public int read(byte[] b, int off, int len) throws IOException {

		if ((off + len) > b.length) {
			throw new IOException("buffer too small");
		}
		int s, avl = available();
		if (streamLength == 0) {
			return -1;
		} else if (streamLength > 0) {
			// Reads never go past the end of a bounded stream.
			if (len > streamLength) {
				len = (int)streamLength;
			}
		}
		if (avl == 0) {
			fillBuffer();
			if (noMoreFiles) {
				return -1;
			}
			avl = available();
		}
		s = 0;
		while (len > 0) {
			if (len <= avl) {
				System.arraycopy(buffer, next, b, off, len);
				next += len;
				off += len;
				s += len;
				// With an unknown length streamLength only becomes more negative, so it stays
				// "unknown".
				streamLength -= len;
				len = 0;
			} else {
				System.arraycopy(buffer, next, b, off, avl);
				len -= avl;
				off += avl;
				s += avl;
				streamLength -= avl;
				fillBuffer();
				if (noMoreFiles) {
					// The files ran out partway, so the caller gets only the bytes copied so far.
					return s;
				}
				avl = available();
			}
		}
		return s;
	}

	/**
	 * Skip n bytes in the input stream
	 * 
	 * @param n
	 * @return
	 * @throws IOException
	 */
	public long skip(long n) throws IOException {
		long s = 0;
		if (n <= available()) {
			next += n;
			streamLength -= n;
			return n;
		}
		// Buffered bytes count as skipped. The buffer is then dropped so the next read refills
		// from the file position.
		s = available(); // due to trigger to fillBuffer
		limit = 0;
		next = 0;
		while (s < n) {
			// size - read is what is left of the current file that has not been buffered yet.
			if (size - read < n - s) { // not enough data in current file
				s += (size - read);	
				switchFile();
				if (noMoreFiles) { // file are missing in load
					throw new IOException("Not enough files, skip(" + n
							+ ") failed ");
				}
			} else { // we're done
				// FileInputStream.skip may skip fewer bytes than asked, so the loop repeats until
				// n is reached.
				long t = fin.skip(n - s);
				s += t;
				read += t;
			}
		}
		streamLength -= s;
		return s;
	}

}
