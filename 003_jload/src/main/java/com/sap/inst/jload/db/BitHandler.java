/*
 * Stores BIT columns in the data stream as a null flag plus one boolean byte.
 */
package com.sap.inst.jload.db;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

class BitHandler extends FieldHandler {

    BitHandler(String name, int columnNumber, DataBuffers bufs) {
        super(name, columnNumber, Types.BIT, bufs);
    }

    long setValue(PreparedStatement stmt, DataInputStream data) throws IOException, SQLException {
        if (checkAndSetNullValue(stmt, data)) return 0;
        stmt.setBoolean(columnNumber, data.readBoolean());
        return 0;
    }

    void writeValue(ResultSet rs, DataOutputStream data) throws IOException, SQLException {
        LOCATION.entering();
        boolean value = rs.getBoolean(name);
        // getBoolean returns false for SQL NULL, so wasNull is consulted only when the value is
        // false.
        if (!value && rs.wasNull()) {
            data.writeBoolean(true);
        } else {
            data.writeBoolean(false);
            data.writeBoolean(value);
        }
        LOCATION.exiting();
    }

    /**
     * A null column renders as "false".
     */
    public String getStringValue(ResultSet rs) throws SQLException {
        return Boolean.toString(rs.getBoolean(name));
    }

    public long getDataLength(ResultSet rs) {
        // One byte for the stored boolean.
        return 1;
    }
}
