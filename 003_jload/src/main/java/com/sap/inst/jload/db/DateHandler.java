/*
 * Moves DATE columns between JDBC and the data stream as a null flag followed by the date text.
 * The handler writes Date.toString (yyyy-mm-dd) with writeChars and reads back exactly ten chars
 * for Date.valueOf.
 */
package com.sap.inst.jload.db;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

class DateHandler extends FieldHandler {
	private static int DATE_FORMAT_SIZE = 10;

	private StringBuffer buf = new StringBuffer(DATE_FORMAT_SIZE);

	DateHandler(String name, int columnNumber, DataBuffers bufs) {
		super(name, columnNumber, Types.DATE, bufs);
	}

	long setValue(PreparedStatement stmt, DataInputStream data)
	throws IOException, SQLException {

		if (checkAndSetNullValue(stmt, data))
			return 0;

		buf.setLength(0);

		// Reads exactly ten chars. This matches the yyyy-mm-dd text that writeValue produces, so
		// "2024-01-05" is read whole.
		for (int i = 0; i < DATE_FORMAT_SIZE; ++i)
			buf.append(data.readChar());

		stmt.setDate(columnNumber, Date.valueOf(buf.toString()));
		
		return 0;
	}

	void writeValue(ResultSet rs, DataOutputStream data)
	throws java.io.IOException, java.sql.SQLException {
		LOCATION.entering();

		// The value is read by column name, while setValue binds by column number.
		java.sql.Date d = rs.getDate(name);
		if (d == null) {
			data.writeBoolean(true);
		} else {
			data.writeBoolean(false);
			data.writeChars(d.toString());
		}

		LOCATION.exiting();
	}
	public String getStringValue(ResultSet rs) throws SQLException {
		Date d = rs.getDate(name);
		return d == null ? null : d.toString();
	}	
	
	public long getDataLength(ResultSet rs) throws SQLException {
	    Date date = rs.getDate(name);
	    
	    // Two bytes per char, matching writeChars: a ten-char date counts as 20. A null date
	    // counts as 0, and the boolean flag is not counted.
	    return date == null?0:date.toString().length()*2;
	}	


	void printValue(ResultSet rs, PrintWriter pw) throws SQLException {
		LOCATION.entering();

		java.sql.Date d = rs.getDate(name);
		if (d == null)
			pw.println(name + " = (null)");
		else
			pw.println(name + " = " + d);

		LOCATION.exiting();
	}
}
