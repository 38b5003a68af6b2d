/*
 * Moves DOUBLE columns as a null flag plus an eight-byte writeDouble value. Values rejected by
 * ApproximateNumericHelper raise OutOfRangeException.
 */
package com.sap.inst.jload.db;

import com.sap.sql.ApproximateNumericHelper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

class DoubleHandler extends FieldHandler {

	DoubleHandler(String name, int columnNumber, DataBuffers bufs) {
		super(name, columnNumber, Types.DOUBLE, bufs);
	}

	long setValue(PreparedStatement stmt, DataInputStream data)
	throws IOException, SQLException {

		if (checkAndSetNullValue(stmt, data))
			return 0;

		stmt.setDouble(columnNumber, data.readDouble());

		return 0;
	}

	void writeValue(ResultSet rs, DataOutputStream data)
	throws IOException, SQLException, IllegalValueException {

		LOCATION.entering();
		double d = rs.getDouble(name);
		// A SQL NULL reads as 0, so wasNull is only consulted when d is 0. A real 0.0 still passes
		// to the else branch.
		if (d == 0 && rs.wasNull()) {
			data.writeBoolean(true);	
		} else {
			// The range check runs before the flag is written, so an invalid value leaves nothing
			// in the stream.
			if (!ApproximateNumericHelper.isValidDOUBLEValue(d))
				throw new OutOfRangeException(name);
			data.writeBoolean(false);
			data.writeDouble(d);
		}

		LOCATION.exiting();
	}
	public String getStringValue(ResultSet rs) throws SQLException {
		// A NULL column yields "0.0" here, because getDouble returns 0 for NULL.
		return Double.toString(rs.getDouble(name));
	}
	
	
	public long getDataLength(ResultSet rs) {
	    // Fixed at the eight bytes of writeDouble. The null flag is not counted.
	    return 8;
	}	
	
	void printValue(ResultSet rs, PrintWriter pw) throws SQLException {
		LOCATION.entering();

		double d = rs.getDouble(name);
		if (d == 0 && rs.wasNull())
			pw.println(name + " = (null)");
		else	
			pw.println(name + " = " + d);

		LOCATION.exiting();
	}
}
