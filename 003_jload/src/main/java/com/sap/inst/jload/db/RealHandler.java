/*
 * Transfers REAL columns as four-byte floats behind a boolean null flag. writeValue checks each
 * non-null value with ApproximateNumericHelper.isValidREALValue before writing it. setValue binds
 * the float it reads back with setFloat. getDataLength is fixed at four bytes.
 */
package com.sap.inst.jload.db;

import com.sap.sql.ApproximateNumericHelper;

import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/** Describes field handler for real columns. */
class RealHandler extends FieldHandler {

    RealHandler (String name, int columnNumber, DataBuffers bufs) {
        super(name, columnNumber, Types.REAL, bufs);
    }

    @Override
    long setValue(PreparedStatement stmt, java.io.DataInputStream data) throws java.io.IOException, SQLException {
        if(checkAndSetNullValue(stmt,data)) return 0;
        stmt.setFloat(columnNumber, data.readFloat());
		return 0;

    }

    @Override
    public String getStringValue(ResultSet rs) throws SQLException {
        // getFloat yields 0 for SQL NULL, so a null column is rendered as "0.0".
        return Float.toString(rs.getFloat(name));
    }

    @Override
    void writeValue(ResultSet rs, DataOutputStream data) throws java.io.IOException, SQLException, IllegalValueException {
    LOCATION.entering();
        float f=rs.getFloat(name);
        if(f == 0 && rs.wasNull() )
            data.writeBoolean(true);
        else {
            // The check runs before the null flag is written, so a rejected value leaves nothing
            // in the stream for this field and raises OutOfRangeException naming the column.
            if (!ApproximateNumericHelper.isValidREALValue(f))
                throw new OutOfRangeException(name);
            data.writeBoolean(false);
            data.writeFloat(f);
        }
       LOCATION.exiting();
    }

    

    @Override
    public long getDataLength(ResultSet rs) {
        return 4;
    }

 
    
     @Override
     void printValue(ResultSet rs, PrintWriter pw) throws SQLException {
     LOCATION.entering();
         float f=rs.getFloat(name);
         if(f==0 && rs.wasNull() )
        	  pw.println(name + " = (null)");
         else
        	  pw.println(name + " = " + f);
     LOCATION.exiting();
     }

} // end class RealHandler
