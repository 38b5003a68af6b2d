/*
 * Transfers TIME columns as fixed hh:mm:ss text. writeValue writes a boolean null flag and the
 * characters of Time.toString. setValue reads exactly eight chars back into a reused buffer and
 * parses them with Time.valueOf. getDataLength counts two bytes per character, with no length
 * prefix.
 */
package com.sap.inst.jload.db;

import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;

/** Describes field handler for time columns. */
class TimeHandler extends FieldHandler {
	private static int TIME_FORMAT_SIZE = 8;
	/**
	 * Shared across calls on this handler; setValue clears it before each read, otherwise the
	 * previous value's characters would precede the new ones.
	 */
	private StringBuffer buf = new StringBuffer(TIME_FORMAT_SIZE);

	TimeHandler(String name, int columnNumber, DataBuffers bufs) {
		super(name, columnNumber, Types.TIME, bufs);
	}

	@Override
	long setValue(PreparedStatement stmt, java.io.DataInputStream data) throws java.io.IOException, SQLException {
		LOCATION.entering();
		if (checkAndSetNullValue(stmt, data)) {
	        LOCATION.exiting();			
			return 0;
		}
			buf.setLength(0);
			for (int i = 0; i < TIME_FORMAT_SIZE; i++)
				buf.append(data.readChar());
			// Time.valueOf throws IllegalArgumentException if the eight characters are not in
			// hh:mm:ss form.
			stmt.setTime(columnNumber, Time.valueOf(buf.toString()));
		return 0;
	}

	@Override
	void writeValue(ResultSet rs, DataOutputStream data) throws java.io.IOException, SQLException {
		LOCATION.entering();
		Time t;
			t = rs.getTime(name);

		if (t == null) {
			data.writeBoolean(true);
		} else {
			data.writeBoolean(false);
			data.writeChars(t.toString());
		}
		LOCATION.exiting();
	}

	@Override
	public String getStringValue(ResultSet rs) throws SQLException {
		Time t = rs.getTime(name);
		return t == null ? null : t.toString();
	}

	@Override
	public long getDataLength(ResultSet rs) throws SQLException {
		long result = 0;
		Time t = rs.getTime(name);
		// For 10:15:30 the string has 8 characters, so the length is 16; a null value reports 0.
		result = t == null ? 0 : t.toString().length() * 2;
		return result;
	}

	@Override
	void printValue(ResultSet rs, PrintWriter pw) throws SQLException {
		LOCATION.entering();
			Time t = rs.getTime(name);
			if (t == null)
				pw.println(name + " = (null)");
			else
				pw.println(name + " = " + t);
		LOCATION.exiting();
	}

} // end class TimeHandler
