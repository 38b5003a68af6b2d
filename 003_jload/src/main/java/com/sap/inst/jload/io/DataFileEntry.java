package com.sap.inst.jload.io;

import com.sap.inst.common.LoggingConstants;
import com.sap.tc.logging.Location;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Header associated with every data object written into a JLoad data file.
 * It holds the entry name, an optional comment, the row count, the data
 * length and the header checksum.
 * <P>
 * See DataFile
 */
public class DataFileEntry {
	private String name = null;
	private String comment = null;
	private long rowCount = 0;
	private long dataLen = 0;
	private long checkSum = 0;
	
	protected static Location LOCATION = LoggingConstants.JCOPY_TOOLS_LOCATION;

	/**
	 * Instantiates a new DataFileEntry object
	 */
	public DataFileEntry() {
	}

	public DataFileEntry(ByteBuffer bb) throws IOException {
		int nameLen = bb.getInt();
		StringBuffer b = new StringBuffer();
		for (int i=0; i<nameLen; i++) {
			b.append(bb.getChar());
		}
		name = b.toString();

		int commentLen = bb.getInt();
		if (commentLen != 0) {
			b.setLength(0);
			for (int i=0; i<commentLen; i++) {
				b.append(bb.getChar());
			}
			comment = b.toString();
		}

		rowCount = bb.getLong();
		dataLen = bb.getLong();
		checkSum = bb.getLong();
	}

	/**
	 * Instantiates a new DataFileEntry object
	 * @param name The name of the entry
	 * @param comment The comment of the entry
	 */
	public DataFileEntry(String name, String comment) {
		this.name = name;
		this.comment = comment;
	}

	/**
	 * Sets the name of this DataFileEntry.
	 * @param name The name of the entry
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * return The entry's name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the comment of this DataFileEntry.  The optional comment string for the entry.
	 * @param comment The comment of the entry
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/** 
	 * return The entry's comment, null if no comment is available.
	 */
	public String getComment() {
		return comment;
	}
	
	/** 
	 * get the column names and types contained in the comment
	 */
	public String[] getColumns() throws IOException {
		if (!name.endsWith(":DATA")) {
			return null;
		}
		if (comment == null) {
			throw new IOException("Invalid DataFileEntry: " + name);
		}
		int end = comment.indexOf(" [");
		if (end == -1) {
			end = comment.length();
		}
		String columns[] = comment.substring(0, end).split(" ");
		if (columns.length < 3 || columns.length % 2 != 0) {
			throw new IOException("Invalid DataFileEntry: " + name);
		}
		int numberOfColumns = Integer.parseInt(columns[1]);
		if (columns.length != 2*numberOfColumns+2) {
			throw new IOException("Invalid DataFileEntry: " + name);
		}
		String tabColumns[] = new String[2*numberOfColumns];
		for (int i=0; i<2*numberOfColumns; i++) {
			tabColumns[i] = columns[i+2];
		}
		return tabColumns;
	}

	/** 
	 * get the positioning information contained in the comment, if any
	 */
	public String getWhereClause() throws IOException {
		if (!name.endsWith(":DATA")) {
			return null;
		}
		if (comment == null) {
			throw new IOException("Invalid DataFileEntry: " + name);
		}
		int begin = comment.indexOf(" [");
		if (begin == -1) {
			return null;
		}
		int end = comment.lastIndexOf(']');
		if (end == -1) {
			throw new IOException("Invalid DataFileEntry: " + name);
		}
		String where = comment.substring(begin + 2, end);
		return where;
	}

	/** 
	 * Sets the number of records written by this entry.
	 */
	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
	}

	/** 
	 * return Number of records written by this entry
	 */
	public long getRowCount() {
		return rowCount;
	}

	/**
	 * Sets the length of this entry's data.
	 */
	public void setDataLen(long dataLen) {
		this.dataLen = dataLen;
	}

	/** 
	 * return The length of this entry's data
	 */
	public long getDataLen() {
		return dataLen;
	}

	/**
	 * Sets the checksum of this entry's header.
	 */
	public void setChecksum(long checkSum) {
		this.checkSum = checkSum;
	}

	/**
	 * Returns the checksum of this entry's header.
	 */
	public long getChecksum() {
		return checkSum;
	}
}
