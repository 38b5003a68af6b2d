/*
 * Moves fixed-length character column values between a result set, the dump stream and an insert
 * statement. Each value is a boolean null flag followed, when not null, by an int length and that
 * many two-byte chars. Writing turns empty strings into null and strips trailing blanks, and
 * reports both through exceptions. Reading turns an empty string into a single blank.
 */
package com.sap.inst.jload.db;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

class CharHandler extends FieldHandler {
    
  private static final int BUFFERSIZE = 16384;
  private StringBuffer buf = new StringBuffer(BUFFERSIZE);

  CharHandler(String name, int columnNumber, DataBuffers bufs) {
    super(name, columnNumber, Types.CHAR, bufs);
  }

  long setValue(PreparedStatement stmt, DataInputStream data) throws IOException, SQLException  {
    if (checkAndSetNullValue(stmt, data)) {
        return 0L;
    } else {
        // read in a unicode string
        buf.setLength(0);
        // The length counts chars, not bytes, and the StringBuffer is reused across rows, so it is
        // reset first.
        int len = data.readInt();
        for (int i=0; i < len; i++) {
            buf.append(data.readChar());
        }
        String value = buf.toString();
        if (value == null || value.equals("")) {
          // empty strings are stored as a single blank
          value = " ";
        }
        stmt.setString(columnNumber, value);
        return value.length();
    }
  }

  void writeValue(ResultSet rs, DataOutputStream data) throws IOException, SQLException, IllegalValueException {

    LOCATION.entering();
    String s = rs.getString(name);
    if (s == null) {
		data.writeBoolean(true); // Set flag for "NULL value"
    } else if (s.equals("")) {
		// empty strings are written as NULL and reported
		data.writeBoolean(true);
        throw new EmptyStringException(name);
    } else if (s.endsWith(" ") && !s.equals(" ")) {
        // Strip trailing blanks
        s = trimEnd(s);
	// Put the string without trailing blanks
	data.writeBoolean(false);
	data.writeInt(s.length());
	data.writeChars(s);
        // The trimmed value is already in the stream when this is thrown, so the row stays
        // readable and the caller only decides whether to log the problem or stop.
        throw new TrailingBlankException(name);
    } else {
	data.writeBoolean(false);
	data.writeInt(s.length());
	data.writeChars(s);            
    }    
    LOCATION.exiting();
  }

  public String getStringValue(ResultSet rs) throws SQLException {
    return rs.getString(name);
  }
    
  public long getDataLength(ResultSet rs) throws SQLException {
    String strValue = rs.getString(name);
    return strValue==null ? 0 : 2 * strValue.length(); // assuming 2-byte unicode data
  }

  void printValue(ResultSet rs, PrintWriter pw) throws SQLException {
    LOCATION.entering();
    String s = rs.getString(name);
    if (s == null) {
        pw.println(name + "= (null)");
    } else {
        pw.println(name + " = " + s);
    }
    LOCATION.exiting();
  }
    

  /**
   * Always keeps the first character: "AB  " gives "AB", while "   " stops at index 0 and gives "
   * ".
   */
  String trimEnd(String s) {
    int index = s.length() - 1;
    while (index > 0 && s.charAt(index) == ' ') {
      index--;
    }
    return s.substring(0, ++index);
  }
}
