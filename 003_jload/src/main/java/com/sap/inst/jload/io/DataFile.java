package com.sap.inst.jload.io;

import com.sap.inst.common.LogUtils;
import com.sap.inst.common.LoggingConstants;
import com.sap.inst.common.exception.DataFileStructureException;
import com.sap.inst.jload.DBJob;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.zip.CRC32;

/**
 * This class implements the JLoad data file format.
 * Each data file consists of a series of DataFileEntry headers, each of them
 * followed by the data stream of the corresponding archive object.
 * The data stream is written as a concatenation of GZIP compressed
 * streams (see ChoppedOutputStream and ChoppedInputStream).
 */
public class DataFile {

	private String baseName;
	private String mode;
	private int dataFileSize = 0;	// 0 means use the default archive file size.
	private SplitInputStream sin = null;
	private SplitOutputStream sout = null;
	private DataInputStream din = null;
	private DataOutputStream dout = null;
	private CRC32 crc = new CRC32();
	private long dataln = 0;

	private static final int SIZE = 16384;
	private static final int CSIZE = 65536;
	private byte[] sizeBuffer = new byte[4];
	private byte[] entryBuffer = new byte[SIZE];
	private StringBuffer comment = new StringBuffer(256);

	private ByteBuffer mb = null;
	private int entrySize = 0;
	private String currentHeaderFile = null;
	private long currentHeaderOffset = 0;

	
	private static Location LOCATION = LoggingConstants.JCOPY_TOOLS_LOCATION;


	/**
	 * Creates an new DataFile object. Note that instantiating an object by using this constructor
	 * does not open any file.
	 * @param baseName The base name of the files associated with the data files (parts). See SplitInputStream and
	 * SplitOutputStream
	 */
	public DataFile(String baseName) {
		this.baseName = baseName;
	}

	public DataFile(String baseName, int dataFileSize) {
		this.baseName = baseName;
		this.dataFileSize = dataFileSize;
	}

	/**
	 * Opens the underlying data file in the specified mode.
	 * @param mode "in" for read mode, "out" for write mode.
	 * @throws IOException
	 */
	public void open (String mode) throws IOException {
		this.mode = mode;

		if(mode.equals("out")) {
			sout = new SplitOutputStream(this.baseName);
			if(dataFileSize != 0)
				sout.setMaxFileSize(dataFileSize);
		} else if (mode.equals("in")) {
			sin = new SplitInputStream(this.baseName);
		}
	}

	/**
	 * Closes the data file. Note that you must close the data file explicitely to avoid degradation
	 * of system resources (mainly file descriptors).
	 * @throws IOException
	 */
	public void close() throws IOException {
		if (sin != null) {
			sin.finish();
		}
		if (sout != null) {
			sout.finish();
		}
		sin = null;
		sout = null;
	}

	public void reopen() throws IOException {
		int seqNr = sin.getSeqNr();
		long offset = sin.getFilePosition();		
		close();
		
		sout = new SplitOutputStream(baseName, seqNr, offset);
	}
	
	/**
	 * Returns the DataInputStream of the current data file entry. 
	 * @param streamLength Number of bytes in the corresponding data stream (from data file entry)
	 * @return The data input stream
	 * @throws IOException
	 */
	public DataInputStream getDataInputStream(long streamLength) throws IOException {
		if (sin == null) {
			return null;
		}

		sin.setStreamLength(streamLength);
		if (din != null) {
			din.close();
		}
		din = new DataInputStream(new BufferedInputStream(new ChoppedInputStream(sin), CSIZE));
		return din;
	}
	
	public void closeDataInputStream() throws IOException {
		din.close();
	}

	/**
	 * Returns the DataOutputStream of the current data file entry. 
	 * @return The data output stream
	 * @throws IOException
	 */
	public DataOutputStream getDataOutputStream() throws IOException {
		if (sout == null) {
			return null;
		}
		
		if (dout != null) {
			dout.close();
		}
		
		dout = new DataOutputStream(new BufferedOutputStream(new ChoppedOutputStream(sout), CSIZE)); 
		return dout;
	}
	
	public void closeDataOutputStream() throws IOException {
		dout.close();
		dataln = sout.size();
	}
	
	/**
	 * Returns a new meta information entry in order to write propertes of the current
	 * archive object. Each of these objects associated with one archive object that can either be 
	 * a table or sequence or view etc.
	 * 
	 * @param job The job associated with the current archive object
	 * @param length The length value stored in the entry comment.
	 * @return The new data File Entry(DFE) in write mode for the current job (library object associated with it).
	 */
	public DataFileEntry newMetaDataEntry(DBJob job, int length) {
		comment.setLength(0);
		comment.append("Length: ").append(length);

		DataFileEntry dfe = new DataFileEntry(job.getId(), comment.toString());
		LOCATION.infoT("Created new metadata entry : " + comment.toString());
		return dfe;
	}

	/**
	 * Return a new data entry in order to write data records.  Each of these entries is associated
	 * to the archive object that can be table, sequence etc.
	 * 
	 * @param job The job associated with the archive object. 
	 * @param rsmd The meta data associated with the archive object which determines the data column properties.
	 * @return The new data File Entry(DFE) instantiated in write mode associated with the current job.
	 * @throws SQLException
	 */
	public DataFileEntry newDataEntry(DBJob job, ResultSetMetaData rsmd)
			throws SQLException {
		int numberOfColumns = rsmd.getColumnCount();

		comment.setLength(0);
		comment.append(job.getName()).append(" ").append(numberOfColumns);
		job.resetFields();
		for (int i=1; i<=numberOfColumns; i++) {
			int jdbcType = rsmd.getColumnType(i);
			String name = rsmd.getColumnName(i);
			comment.append(" ").append(name).append(" ").append(jdbcType);
			job.addField(name, jdbcType);
		}
		String where = job.getWhereCond();
		if (where != null) {
			comment.append(" [").append(where).append(']');
		}
		DataFileEntry dfe = new DataFileEntry(job.getId(), comment.toString());
		LOCATION.infoT("Created new data entry : " + comment.toString());
		return dfe;
	}

	/**
	 * Writes a DataFileEntry of the current data file. This should be done before
	 * the actual data values are written.
	 * @param dfe The entry to be written
	 * @throws IOException
	 */
	public void putEntry(DataFileEntry dfe) throws IOException {
		String entryName = dfe.getName();
		int nameLen = entryName.length();
		String entryComment = dfe.getComment();
		int commentLen = entryComment.length();

		entrySize = 8 + 2*nameLen + 4 + 2*commentLen + 3*8;

		mb = ByteBuffer.allocate(entrySize);

		mb.putInt(entrySize);

		mb.putInt(nameLen);
		for (int i=0; i<nameLen; i++) {
			mb.putChar(entryName.charAt(i));
		}

		mb.putInt(commentLen);
		if (commentLen != 0) {
			for (int i=0; i<commentLen; i++) {
				mb.putChar(entryComment.charAt(i));
			}
		}

		mb.putLong(dfe.getRowCount());
		mb.putLong(dfe.getDataLen());
		mb.putLong(dfe.getChecksum());

		sout.writeEntry(mb.array(), entrySize);
		currentHeaderFile = sout.getCurrentFileName();
		currentHeaderOffset = sout.getCurrentOffset() - entrySize;
	}

	/**
	 * Closes the current data file entry and writes the checksum to file.
	 * @param dfe The entry to be closed.
	 * @throws IOException
	 */
	public void closeEntry(DataFileEntry dfe) throws IOException {
		dfe.setDataLen(dataln);
		int index = 8 + 2*dfe.getName().length() + 4 + 2*dfe.getComment().length();
		mb.putLong(index, dfe.getRowCount());    // row count
		mb.putLong(index + 8, dfe.getDataLen());    // data length
		crc.reset();
		for (int i=0; i<index+16; i++) {
			crc.update(mb.get(i));
		}
		dfe.setChecksum(crc.getValue());
		mb.putLong(index + 16, dfe.getChecksum());   // checksum

		if (currentHeaderFile.equals(sout.getCurrentFileName())) {
			long offset = sout.getCurrentOffset();
			RandomAccessFile fout = sout.getRandomAccessFile();
			fout.seek(currentHeaderOffset);
			fout.write(mb.array(), 0, entrySize);
			fout.seek(offset);
		} else {
			RandomAccessFile fout = new RandomAccessFile(currentHeaderFile, "rw");
			fout.seek(currentHeaderOffset);
			fout.write(mb.array(), 0, entrySize);
			fout.close();
		}

		dataln = 0;
	}

	/**
	 * Retrieves the next data file entry from file
	 * @return the next entry
	 * @throws IOException
	 */
	public DataFileEntry getNextEntry() throws IOException, DataFileStructureException {
		int entrySize;
		int size;		
		if(sin.read(sizeBuffer) == -1)
			throw new EOFException("Unexpected end of file (" + sin.getFileName() + ")");
			
		size = ByteBuffer.wrap(sizeBuffer).asIntBuffer().get();
		if (size < 8 + 4 + 3*8) {
			String message = "Invalid data file entry size " + size + " in file " + sin.getFileName() +
					". Your dump file may be damaged";
			LOCATION.fatalT(message);
			throw new DataFileStructureException(message);
		}
		entrySize = size - 4;
		try {
			if (entryBuffer.length < entrySize) {
				entryBuffer = new byte[entrySize];
			}
		} catch (OutOfMemoryError error){
			if (size > CSIZE){
				LOCATION.fatalT("Unable to allocate " + size + " byte. " +
						"Your dump file may be damaged");
			}
			throw error;
		}		
		
		int readEntrySize = sin.read(entryBuffer, entrySize);
		
		if(readEntrySize != entrySize)
			throw new IOException("Could not read entry from the input stream. Expected size was " +
					entrySize + ", actually read " + readEntrySize);
		
		ByteBuffer bb = ByteBuffer.wrap(entryBuffer);
		DataFileEntry dfe = new DataFileEntry(bb);
		
		/*
		 * Checksum checking
		 */
		crc.reset();
		crc.update(sizeBuffer);
		//omit checksum at end of entry
		crc.update(entryBuffer, 0, size - 12);
		
		if(crc.getValue() != dfe.getChecksum()){
			String message = "Header for entry " + dfe.getName() + " seems to be damaged. Data file entry " +
					"checksum does not match CRC value";
			LOCATION.fatalT(message);
			throw new DataFileStructureException(message);
		}
		
		return dfe;
	}

	/**
	 * Skips the data stream of the current entry.
	 * @param dfe The current entry
	 * @throws IOException
	 */
	public void skipData(DataFileEntry dfe) throws IOException {
		sin.skip(dfe.getDataLen());
	}

	public DataFileEntry findDataEntry(DBJob job) throws IOException, DataFileStructureException {
		DataFileEntry dfe = null;
		try {
			dfe = getNextEntry();
			String where = dfe.getWhereClause();
			while (!dfe.getName().equals(job.getId()) ||
					(where != null && !where.equals(job.getWhereCond()))) {
				sin.skip(dfe.getDataLen());
				dfe = getNextEntry();
				where = dfe.getWhereClause();
			}
		} catch (EOFException e) {
			close();
			open(mode);
			dfe = getNextEntry();
			String where = dfe.getWhereClause();
			while (!dfe.getName().equals(job.getId()) ||
					(where != null && !where.equals(job.getWhereCond()))) {
				sin.skip(dfe.getDataLen());
				dfe = getNextEntry();
				where = dfe.getWhereClause();
			}
		}
		if (dfe != null && job.getId().endsWith(":DATA")) {
			String columns[] = dfe.getColumns();
			job.resetFields();
			for (int i=0; i<columns.length; i+=2) {
				job.addField(columns[i], Integer.parseInt(columns[i+1]));
			}
		}
		return dfe;
	}

	public static void main(String[] args) {
		LogUtils.startConsoleLogging();
		Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;
		
		if(args.length == 0){
			CAT.fatalT(LOCATION, "Usage: java DataFile <dump file[ dump file]*>");
			System.exit(1);
		}
		
		for(int i = 0; i < args.length; i++){
			DataFile df = new DataFile(args[i]);
			
			try {
				df.open("in");
			} catch (IOException e) {
				CAT.fatalT(LOCATION, "Unable to open dump file " + args[i]);
				CAT.logThrowableT(Severity.ERROR, LOCATION, "IO Error while opening file " + e.getMessage(), e);
				System.exit(1);
			}
			
			try{
				long offset = 0;
				while(true){
					offset = df.sin.getFilePosition();
					DataFileEntry dfe = df.getNextEntry();
					StringBuffer buffer = new StringBuffer();
					buffer.append("[Database object entry at file: ").append(df.sin.getFileName());
					buffer.append(" at offset: ").append(offset).append("]\n");
					buffer.append("\tentry name: ").append(dfe.getName()).append("\n");
					buffer.append("\tcomment:    ").append(dfe.getComment()).append("\n");
					buffer.append("\tdata len:   ").append(dfe.getDataLen()).append("\n");
					buffer.append("\trow count:  ").append(dfe.getRowCount()).append("\n");
					buffer.append("\tchecksum:   ").append(dfe.getChecksum()).append("\n\n");
					CAT.infoT(LOCATION, buffer.toString());
					
					df.skipData(dfe);
				}
			} catch (EOFException e){
				CAT.fatalT(LOCATION, "End of file(s) reached");
			} catch (IOException e) {
				CAT.fatalT(LOCATION, "Error while scanning dump file");
				CAT.logThrowableT(Severity.ERROR, LOCATION, "IO Error while scanning file : " + e.getMessage(), e);
				System.exit(1);
			} catch (DataFileStructureException e) {
				CAT.fatalT(LOCATION, "Error while scanning dump file");
				CAT.logThrowableT(Severity.ERROR, LOCATION, "IO Error while scanning file : " + e.getMessage(), e);
				System.exit(1);
			}
			
			try{
				df.close();
			} catch (IOException e) {
				CAT.fatalT(LOCATION, "Error while closing dump file");
				CAT.logThrowableT(Severity.ERROR, LOCATION, "IO Error while closing file : " + e.getMessage(), e);
				System.exit(1);
			}
		}
		
		System.exit(0);
	}
}
