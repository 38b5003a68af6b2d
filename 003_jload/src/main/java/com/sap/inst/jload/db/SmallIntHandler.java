/*
 * Transfers SMALLINT columns as two-byte shorts behind a boolean null flag written by writeValue.
 * setValue binds the short it reads back via setShort once checkAndSetNullValue reports a non-null
 * field. getDataLength is fixed at two bytes.
 */
package com.sap.inst.jload.db;

import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

class SmallIntHandler extends FieldHandler {

    SmallIntHandler (String name, int columnNumber, DataBuffers bufs) {
        super(name, columnNumber, Types.SMALLINT, bufs);
    }

    @Override
    long setValue(PreparedStatement stmt, java.io.DataInputStream data) throws java.io.IOException, SQLException {
        if(checkAndSetNullValue(stmt,data)) return 0;
        stmt.setShort(columnNumber, data.readShort());
		return 0;

    }

    @Override
    void writeValue(ResultSet rs, DataOutputStream data) throws java.io.IOException, SQLException {
        short s=rs.getShort(name);
        // getShort returns 0 for SQL NULL, so wasNull is needed only to tell a stored zero from a
        // null.
        if(s==0 && rs.wasNull() )
            data.writeBoolean(true);
        else {
            data.writeBoolean(false);
            data.writeShort(s);
        }
    }

    @Override
    public String getStringValue(ResultSet rs) throws SQLException {
        // A null column comes out as "0" here, since getShort maps SQL NULL to 0.
        return Short.toString(rs.getShort(name));
    }

    @Override
    public long getDataLength(ResultSet rs) {
        return 2;
    }

   
     @Override
     void printValue(ResultSet rs, PrintWriter pw) throws SQLException {
     LOCATION.entering();
         short s=rs.getShort(name);
         if(s==0 && rs.wasNull() )
            pw.println(name + " = (null)");
         else
            pw.println(name + " = " + s);
     LOCATION.exiting();
  }

}
