package com.sap.inst.jload.db;

import java.io.CharArrayReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Moves CLOB columns as a NULL flag, then an 8-byte char count, then two bytes per char.
 */
class ClobHandler extends FieldHandler {
    
    // This constant provides the threshold of the size of a CLOB value that
    // has to be kept in memory, rather than written to a file.
    static final long MAX_IN_MEMORY_CLOB = 50L * 1024L * 1024L; // 50 MBytes
    
    ClobHandler(String name, int columnNumber, DataBuffers bufs) {
        super(name, columnNumber, Types.CLOB, bufs);
        
    }
    
    long setValue(PreparedStatement stmt, DataInputStream data) throws IOException, SQLException  {
        // check if value is NULL and set it accordingly
        if (checkAndSetNullValue(stmt, data)) {
            return 0L;
        }
        // Read the LOB length (is stored in the dump as a 8 byte integer).
        final long len = data.readLong();
        // If the LOB length is too long, keep it in a temporary file
        if (MAX_IN_MEMORY_CLOB < len) {
            stmt.setCharacterStream(columnNumber, new ClobReader(data, len), (int)len);
        } else {
        	// ... otherwise, create a char array in memory
        	char[] buffer = new char[(int)len];
        	for (int i = 0; i < len; i++) {
        		buffer[i] = data.readChar();
        	}
            stmt.setCharacterStream(columnNumber, new CharArrayReader(buffer), (int)len);
        }
        // Returns a char count, not bytes. DBTable adds it to its LOB total.
        return len;
    }
    
    void writeValue(ResultSet rs, DataOutputStream data) throws IOException, SQLException, IllegalValueException {
        LOCATION.entering();
        final Clob clob = rs.getClob(name);
        if (clob == null) {
        	data.writeBoolean(true); // Set flag for "NULL value"
        } else {
        	final long len = clob.length();
        	// The flag is written before throwing so the record stays aligned if the caller
        	// catches the exception and continues.
        	if (len == 0) {
                data.writeBoolean(true);
        		throw new EmptyLobException(name);
        	}
            if (len > Integer.MAX_VALUE) {
                throw new IOException("Length " + len + " too large, field " + name);
            }
            data.writeBoolean(false); // clear flag for "NULL value"
            data.writeLong(len);
            int read  = 0;
            long total = 0;
            Reader reader = clob.getCharacterStream();
            while ((read = reader.read(bufs.charBuf)) != -1) {
                // Each char is written as two bytes, which matches readChar in setValue and
                // ClobReader.
                for (int i = 0; i < read; i++) {
                    data.writeChar(bufs.charBuf[i]);
                }
                total += read;
            }
            reader.close();
            if (len != total) {
                throw new IOException("BLOB length is " + total +
                                      ", should be " + len +
                                      ", column " + name);
            }
        }
        
        LOCATION.exiting();
    }
    
    public String getStringValue(ResultSet rs) {
    	// LOB values are not returned as strings
        return null;
    }
    
    public long getDataLength(ResultSet rs) throws SQLException {
        final Clob clob = rs.getClob(name);
        // For example, 1,000 chars are reported as 2,000.
        return (clob==null) ? 0 : 2 * clob.length(); // assuming 2-byte unicode data
    }
    
}
