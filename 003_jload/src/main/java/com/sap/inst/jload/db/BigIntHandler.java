/*
 * Converts nullable BIGINT columns to and from a data stream as a null flag followed by an
 * eight-byte long.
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

class BigIntHandler extends FieldHandler {

  BigIntHandler(String name, int columnNumber, DataBuffers bufs) {
    super(name, columnNumber, Types.BIGINT, bufs);
  }

  long setValue(PreparedStatement stmt, DataInputStream data) throws IOException, SQLException {
    // checkAndSetNullValue consumes the flag; when the flag marks null, no long follows it in the
    // stream.
    if (checkAndSetNullValue(stmt, data)) {
      LOCATION.exiting();
      return 0;
    }
    stmt.setLong(columnNumber, data.readLong());
    return 0;
  }

  void writeValue(ResultSet rs, DataOutputStream data) throws IOException, SQLException {
    LOCATION.entering();
    long value = rs.getLong(name);
    // getLong gives 0 for SQL NULL, so wasNull is checked only when the value is 0, to tell a real
    // zero from null.
    if (value == 0 && rs.wasNull()) {
      data.writeBoolean(true);
    } else {
      data.writeBoolean(false);
      data.writeLong(value);
    }
    LOCATION.exiting();
  }

  /**
   * A null column reads as "0" here, whereas printValue shows "(null)".
   */
  public String getStringValue(ResultSet rs) throws SQLException {
    return Long.toString(rs.getLong(name));
  }

  void printValue(ResultSet rs, PrintWriter pw) throws SQLException {
    LOCATION.entering();
    long value = rs.getLong(name);
    if (value == 0 && rs.wasNull()) {
      pw.println(name + " = (null)");
    } else {
      pw.println(name + " = " + value);
    }
    LOCATION.exiting();
  }

  public long getDataLength(ResultSet rs) {
    // Fixed size of the stored long.
    return 8;
  }
}
