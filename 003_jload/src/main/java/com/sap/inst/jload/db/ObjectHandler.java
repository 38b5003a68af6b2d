/*
 * Base handler for object-typed columns; the type code defaults to OTHER, which subclasses may
 * overwrite. Each non-null value is written as a boolean flag followed by its own Java
 * serialization stream. setValue opens a fresh ObjectInputStream on the shared data stream, reads
 * one object back and binds it with setObject. getDataLength reports 0 for every value.
 */
package com.sap.inst.jload.db;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/** Describes field handler super class for object columns. */
abstract class ObjectHandler extends FieldHandler {

    ObjectHandler (String name, int columnNumber, DataBuffers bufs) {
        super(name, columnNumber, Types.OTHER, bufs);
    }

    @Override
    long setValue(PreparedStatement stmt, java.io.DataInputStream data) throws java.io.IOException, SQLException {
        if(checkAndSetNullValue(stmt,data)) return 0;
        Object obj;

        try {
            // A new ObjectInputStream reads a stream header, matching the new ObjectOutputStream
            // that writeValue creates for every value.
            ObjectInputStream ois = new ObjectInputStream(data);
            // only classes of the Java base module are read back
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.base/*;!*"));
            // Any class outside java.base is rejected by the filter with an InvalidClassException,
            // which propagates as an IOException.
            obj = ois.readObject();

	        stmt.setObject(columnNumber, obj);
		

        }
        catch(ClassNotFoundException e) {
            // A class that cannot be resolved is reported as an IOException carrying the original
            // exception's text.
            throw new IOException(e.toString());

        }
		return 0;

    }

    @Override
    void writeValue(ResultSet rs, DataOutputStream data) throws java.io.IOException, SQLException {
        LOCATION.entering();
        Object o = rs.getObject (name);

        if (o == null) {
            data.writeBoolean(true);
        } else  {
            data.writeBoolean(false);
            ObjectOutputStream oos = new ObjectOutputStream(data);
            oos.writeObject(o);
        }

        LOCATION.exiting();
    }

    @Override
    public String getStringValue(ResultSet rs) throws SQLException {
        Object o = rs.getObject(name);
        return o == null ? null : o.toString();
    }

  

    @Override
    public long getDataLength(ResultSet rs) throws SQLException {
        return 0;
    }

    

} // end class ObjectHandler
