package com.sap.inst.jload.db;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Moves BLOB columns between JDBC and the dump. The dump layout is a NULL flag, then an 8-byte
 * length, then the raw bytes.
 */
class BlobHandler extends FieldHandler {
    
    // This constant provides the threshold of the size of a BLOB value that
    // has to be kept in memory, rather than written to a file.
    static final long MAX_IN_MEMORY_BLOB = 100L * 1024L * 1024L; // 100 MBytes
    
    BlobHandler(String name, int columnNumber, DataBuffers bufs) {
        super(name, columnNumber, Types.BLOB, bufs);
    }
    
    long setValue(PreparedStatement stmt, DataInputStream data) throws IOException, SQLException  {
        LOCATION.entering();
        // check if value is NULL and set it accordingly
        if (checkAndSetNullValue(stmt, data)) {
            LOCATION.exiting();
            return 0L;
        }
        // Read the LOB length (is stored in the dump as a 8 byte integer).
        final long len = data.readLong();
        // Values over 100 MB (104,857,600 bytes) are streamed from a temporary file. The int casts
        // fit because writeValue never writes a length above Integer.MAX_VALUE.
        if (MAX_IN_MEMORY_BLOB < len) {
            // If the LOB length is too long, keep it in a temporary file
            stmt.setBinaryStream(columnNumber, new BlobFileInputStream(data, len, bufs), (int)len);
        } else {
            // ... otherwise, create a byte array in memory
            byte[] buffer = new byte[(int)len];
            // One read may return fewer bytes than requested, so reading repeats until len bytes
            // are in the buffer.
            for (int read = data.read(buffer); read < len; read += data.read(buffer, read, (int) (len-read)));
            stmt.setBinaryStream(columnNumber, new ByteArrayInputStream(buffer), buffer.length);
        }
        // The byte count goes back to DBTable.load, which adds it up against its LOB threshold.
        return len;
    }
    
    void writeValue(ResultSet rs, DataOutputStream data) throws IOException, SQLException, IllegalValueException {
        LOCATION.entering();
        final Blob blob = rs.getBlob(name);
        if (blob == null) {
            data.writeBoolean(true); // Set flag for "NULL value"
        } else {
            final long len = blob.length();
            // The NULL flag is written before throwing. This keeps the record aligned when the
            // caller catches the exception and goes on with the next column.
            if (len == 0) {
                data.writeBoolean(true);
                throw new EmptyLobException(name);
            }
            if (len > Integer.MAX_VALUE) {
                throw new IOException("Length " + len + " too large, column " + name);
            }
            data.writeBoolean(false);
            data.writeLong(len);
            int read  = 0;
            long total = 0;
            InputStream is = blob.getBinaryStream();
            while ((read = is.read(bufs.byteBuf)) != -1) {
                data.write(bufs.byteBuf, 0, read);
                total += read;
            }
            is.close();
            // A mismatch means the length already written no longer matches the bytes that follow
            // it.
            if (len != total) {
                throw new IOException("BLOB length is " + total +
                                      ", should be " + len +
                                      ", column " + name);
            }
        }
        
        LOCATION.exiting();
    }
    
    public long getDataLength(ResultSet rs) throws SQLException {
        final Blob blob = rs.getBlob(name);
        return (blob==null) ? 0 : blob.length();
    }
    
    public String getStringValue(ResultSet rs) {
    	// LOB values are not returned as strings
    	return null;
    }
}
