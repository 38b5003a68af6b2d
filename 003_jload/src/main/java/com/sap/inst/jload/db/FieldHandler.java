package com.sap.inst.jload.db;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.jload.DBJob;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes one column. In the stream, each value is a boolean null flag followed by the
 * value's own bytes.
 */
public abstract class FieldHandler {
    protected final static long BUF_SIZE = 1024 * 1024;  
	protected String name;
	protected int columnNumber;
	/**
	 * JDBC type code. setNull uses it, so subclasses may change it after construction.
	 */
	protected int type;

	protected static Location LOCATION = LoggingConstants.JCOPY_TOOLS_LOCATION;
	protected static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;

	// Buffers shared with the individual handler classes for char and byte data
    protected DataBuffers bufs;
	
	/**
	 * Set the field name and column number.
	 * @param name Name of the column
	 * @param columnNumber Column number in the JDBC column numbering scheme
	 */
	protected FieldHandler(String name, int columnNumber, int type, DataBuffers bufs) {
		this.name = name;
		this.columnNumber = columnNumber;
		this.type = type;
		this.bufs = bufs;
	}
	
	/**
	 * Initialize for data in case of using only one FieldHandler (which is
	 * reused for all data in the same column and table)
	 * @param name Name of the column
	 * @param columnNumber Column number
	 */
	void init(String name, int columnNumber) {
		this.name = name;
		this.columnNumber = columnNumber;
	}
	
	int getType() {
		return type;
	}
	
	/**
	 * Reads the null flag. When it returns true, no value bytes follow and the caller must not
	 * read any.
	 */
	boolean checkAndSetNullValue(PreparedStatement stmt, DataInputStream data)
	throws IOException, SQLException {

		boolean isNull = data.readBoolean();

		if (isNull)
			stmt.setNull(columnNumber, type);

		return isNull;
	}

	void printValue(ResultSet rs, PrintWriter pw) throws SQLException {
		pw.println(name + " = ?");
	}
	
	abstract long setValue(PreparedStatement stmt, DataInputStream data)
	throws IOException, SQLException;

	abstract void writeValue(ResultSet rs, DataOutputStream data)
	throws IOException, SQLException, IllegalValueException;

	public abstract String getStringValue(ResultSet rs) throws SQLException;

	/**
	 * Get the length the specified field would have in serialized form
	 */
	public abstract long getDataLength(ResultSet rs) throws SQLException;
	
	/**
	 * Method returns FieldHandler for all fields of the current Table
	 * 
	 * @return FieldHandler array
	 * @throws SQLException
	 */
	static FieldHandler [ ] setFieldHandler(DBJob job, DataBuffers bufs)
	throws SQLException {

		// Field numbers start with 1, not with 0 !
		FieldHandler[] fieldList = new FieldHandler[job.getFieldCount() + 1];

		for (int i = 1; i <= job.getFieldCount(); ++i) {
			fieldList[i] = FieldHandlerFactory.getInstance().getFieldHandler(job.getFieldType(i), job.getFieldName(i), i, bufs);
		}
		return fieldList;

	}
}
