/*
 * Transfers INTEGER column values between a JDBC result set, a binary data stream and a prepared
 * statement. writeValue writes a boolean null flag and then, for non-null values, a four-byte int.
 * setValue binds the int it reads with setInt once checkAndSetNullValue reports the field is not
 * null. getDataLength is fixed at four bytes.
 */
package com.sap.inst.jload.db;

import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/** Describes field handler for integer columns. */
class IntegerHandler extends FieldHandler {

    IntegerHandler (String name, int columnNumber, DataBuffers bufs) {
        super(name, columnNumber, Types.INTEGER, bufs);
    }

    @Override
    long setValue(PreparedStatement stmt, java.io.DataInputStream data) throws java.io.IOException, SQLException {
        if(checkAndSetNullValue(stmt,data)) return 0;
        stmt.setInt(columnNumber, data.readInt());
		return 0;
   }

    @Override
    void writeValue(ResultSet rs, DataOutputStream data) throws java.io.IOException, SQLException {
    LOCATION.entering();
        int i=rs.getInt(name);
        // getInt yields 0 for SQL NULL, so wasNull is consulted only when the value is 0, to tell
        // a stored zero from a null.
        if(i == 0 && rs.wasNull() )
            data.writeBoolean(true);
        else {
            data.writeBoolean(false);
            data.writeInt(i);
        }
        LOCATION.exiting();
     }

    @Override
    public String getStringValue(ResultSet rs) throws SQLException {
        // Because getInt maps SQL NULL to 0, a null column comes out here as "0" rather than null.
        return Integer.toString(rs.getInt(name));
    }

    @Override
    public long getDataLength(ResultSet rs) {
        return 4;
    }

 
    
     @Override
     void printValue(ResultSet rs, PrintWriter pw) throws SQLException {
     LOCATION.entering();
         int i=rs.getInt(name);
         if(i == 0 && rs.wasNull() )
        	  pw.println(name + " = (null)");
         else
        	  pw.println(name + " = " + i);
       LOCATION.exiting();
    }

} // end class IntegerHandler
