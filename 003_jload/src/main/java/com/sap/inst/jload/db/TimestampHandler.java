/*
 * Transfers TIMESTAMP columns as a boolean null flag followed by the epoch milliseconds as a long
 * and the nanosecond field as an int. That is why getDataLength reports 8 + 4 = 12 bytes. setValue
 * rebuilds the Timestamp from the long and then restores the nanoseconds.
 */
package com.sap.inst.jload.db;

import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

class TimestampHandler extends FieldHandler {

    TimestampHandler (String name, int columnNumber, DataBuffers bufs) {
		super(name, columnNumber, Types.TIMESTAMP, bufs);
    }

    @Override
    long setValue(PreparedStatement stmt, java.io.DataInputStream data) throws java.io.IOException, SQLException {
    if(checkAndSetNullValue(stmt,data)) {
        LOCATION.exiting();
        return 0;
    }
        Timestamp t = new Timestamp(data.readLong());
        // The millisecond constructor keeps only millisecond precision in the nanos field;
        // setNanos replaces the whole fractional second, so 123000000 from the long becomes
        // 123456789 again.
        t.setNanos(data.readInt());
        stmt.setTimestamp(columnNumber, t);

	return 0;
    }

    @Override
    void writeValue(ResultSet rs, DataOutputStream data) throws java.io.IOException, SQLException {
        LOCATION.entering();
        Timestamp t; 
			t = rs.getTimestamp (name);

		if (t == null) {
            data.writeBoolean(true);
        } else  {
            data.writeBoolean(false);
			data.writeLong(t.getTime());
			data.writeInt(t.getNanos());
        }
        LOCATION.exiting();
     }

    @Override
    public String getStringValue(ResultSet rs) throws SQLException {
        Timestamp t = rs.getTimestamp(name);
        return t == null ? null : t.toString();
    }

    @Override
    public long getDataLength(ResultSet rs) {
        return 12;
    }

   

     @Override
     void printValue(ResultSet rs, PrintWriter pw) throws SQLException {
     LOCATION.entering();
         Timestamp t=rs.getTimestamp(name);
         if(t==null)
        	  pw.println(name + " = (null)");
         else
          pw.println(name + " = " + t);
         LOCATION.exiting();
    }

} // end class TimestampHandler
