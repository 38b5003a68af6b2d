/*
 * Transfers TINYINT columns as single bytes behind a boolean null flag written by writeValue.
 * setValue binds the byte it reads back with setByte once checkAndSetNullValue reports a non-null
 * field. getDataLength is fixed at one byte.
 */
package com.sap.inst.jload.db;

import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

class TinyIntHandler extends FieldHandler {

    TinyIntHandler (String name, int columnNumber, DataBuffers bufs) {
        super(name, columnNumber, Types.TINYINT, bufs);
    }

    @Override
    long setValue(PreparedStatement stmt, java.io.DataInputStream data) throws java.io.IOException, SQLException {
    if(checkAndSetNullValue(stmt,data)) return 0;
        stmt.setByte(columnNumber, data.readByte());
		return 0;

    }

    @Override
    void writeValue(ResultSet rs, DataOutputStream data) throws java.io.IOException, SQLException {
        LOCATION.entering();
        byte b=rs.getByte(name);
        // getByte returns 0 for SQL NULL, so wasNull is consulted only for a zero, to tell it
        // apart from a null.
        if(b==0 && rs.wasNull() )
            data.writeBoolean(true);
        else {
            data.writeBoolean(false);
            data.writeByte(b);
        }
        LOCATION.exiting();
    }

    @Override
    public String getStringValue(ResultSet rs) throws SQLException {
        // A null column is rendered as "0", since getByte maps SQL NULL to 0.
        return Byte.toString(rs.getByte(name));
    }

    

    @Override
    public long getDataLength(ResultSet rs) {
        return 1;
    }

   

     @Override
     void printValue(ResultSet rs, PrintWriter pw) throws SQLException {
    LOCATION.entering();
         byte b=rs.getByte(name);
       if(b==0 && rs.wasNull() )
            pw.println(name + " = (null)");
       else
            pw.println(name + " = " + b);
    LOCATION.exiting();
    }

}
