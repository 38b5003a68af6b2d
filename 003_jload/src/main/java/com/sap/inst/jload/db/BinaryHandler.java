/*
 * Carries BINARY column values through a data stream as a null flag, an int length and the raw
 * bytes. setValue reports the number of bytes it bound.
 */
package com.sap.inst.jload.db;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

class BinaryHandler extends FieldHandler {

  BinaryHandler(String name, int columnNumber, DataBuffers bufs) {
    super(name, columnNumber, Types.BINARY, bufs);
  }

  long setValue(PreparedStatement stmt, DataInputStream data) throws IOException, SQLException {
    if (checkAndSetNullValue(stmt, data)) {
      return 0;
    }
    int length = data.readInt();

    byte[] bytes = new byte[length];

    // read may return fewer bytes than requested, so reading continues at the current offset until
    // length bytes are in.
    for (int read = data.read(bytes); read < length; read += data.read(bytes, read, length - read));

    stmt.setBytes(columnNumber, bytes);
    return length;
  }

  void writeValue(ResultSet rs, DataOutputStream data) throws IOException, SQLException, IllegalValueException {
    LOCATION.entering();
    byte[] bytes = rs.getBytes(name);

    if (bytes == null) {
      data.writeBoolean(true);
    } else if (bytes.length == 0) {
      data.writeBoolean(true);
      throw new EmptyBinaryStringException(name);
    } else {
      data.writeBoolean(false);
      data.writeInt(bytes.length);
      data.write(bytes);
    }

    LOCATION.exiting();
  }

  public String getStringValue(ResultSet rs) {
    // no string representation for binary values
    return null;
  }

  public long getDataLength(ResultSet rs) throws SQLException {
    byte[] bytes = rs.getBytes(name);
    // A null value counts as zero bytes.
    return (bytes == null) ? 0 : bytes.length;
  }
}
