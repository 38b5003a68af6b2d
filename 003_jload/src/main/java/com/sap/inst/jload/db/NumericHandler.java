/*
 * Transfers NUMERIC columns as text. writeValue writes a boolean null flag, then the length of the
 * BigDecimal's toString as an int, followed by its characters as two-byte chars. setValue reads
 * that length and those characters back and parses them into a BigDecimal. getDataLength and
 * getStringValue derive from the same string.
 */
package com.sap.inst.jload.db;

import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/** Describes field handler for decimal columns. */
class NumericHandler extends FieldHandler {

    NumericHandler (String name, int columnNumber, DataBuffers bufs) {
        super(name, columnNumber, Types.NUMERIC, bufs);
    }

    @Override
    long setValue(PreparedStatement stmt, java.io.DataInputStream data) throws java.io.IOException, SQLException {

    if(checkAndSetNullValue(stmt,data)) return 0;
        
        // The length counts characters, not bytes; each char read below consumes two bytes of the
        // stream.
        int len = data.readInt();

    StringBuffer buf = new StringBuffer(len);
    for (int i = 0; i < len; i++) buf.append(data.readChar());
    // new BigDecimal accepts the exponent form that toString can produce, such as "1E+3", so both
    // value and scale round-trip.
    stmt.setBigDecimal(columnNumber, new BigDecimal(buf.toString()));
		return 0;

    }

    @Override
    void writeValue(ResultSet rs, DataOutputStream data) throws java.io.IOException, SQLException {
        LOCATION.entering();
        BigDecimal d;
        d = rs.getBigDecimal (name);
        if (d == null) {
            data.writeBoolean(true);
        } else  {
            data.writeBoolean(false);
            String s = d.toString();
            data.writeInt(s.length());
            data.writeChars(s);
        }
        LOCATION.exiting();
     }

    @Override
    public String getStringValue(ResultSet rs) throws SQLException {
        BigDecimal d = rs.getBigDecimal(name);
        return d == null ? null : d.toString();
    }

    @Override
    public long getDataLength(ResultSet rs) throws SQLException {
        String stringValue;
        // For 12.50 the string "12.50" has 5 characters, giving 5*2+4 = 14 bytes; a null value
        // reports 0.
        BigDecimal value = rs.getBigDecimal(name);
        stringValue = value == null ? null : value.toString();
        // length prefix (4 bytes) plus two bytes per character
        return stringValue == null ? 0 :  stringValue.length()*2 + 4;
    }

 
    
     @Override
     void printValue(ResultSet rs, PrintWriter pw) throws SQLException {
     LOCATION.entering();
        BigDecimal d = rs.getBigDecimal(name);
        if (d == null) {
            pw.println(name + " = (null)");
        } else  {
          pw.println(name + " = " + d);
        }
        LOCATION.exiting();
    }

} // end class NumericHandler
