/*
 * Moves SQL ARRAY column values between a result set and a data stream as a null flag followed by
 * the Java-serialized array object. On reading, deserialization is limited to the array and value
 * classes that isArrayValueClass accepts, and proxy classes are rejected.
 */
package com.sap.inst.jload.db;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

class ArrayHandler extends FieldHandler {

    ArrayHandler(String name, int columnNumber, DataBuffers bufs)  {
	super(name, columnNumber, Types.ARRAY, bufs);
    }

    long setValue(PreparedStatement stmt, DataInputStream data) throws IOException, SQLException {
        if (checkAndSetNullValue(stmt, data)) return 0;
		ObjectInputStream ois;
		try {
			// The anonymous stream checks every class descriptor before resolving it, so a class
			// that is not allowed raises InvalidClassException before an object of that class is
			// built.
			ois = new ObjectInputStream(data) {
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!isArrayValueClass(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class in array value");
					return super.resolveClass(desc);
				}

				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Unexpected proxy class in array value");
				}
			};
	        stmt.setObject(columnNumber, ois.readObject());
		} catch (ClassNotFoundException e) {
			throw new IOException(e.toString());
		}
		return 0;
    }

    /**
     * Strips leading "[" from the name. "[I" leaves "I", a primitive array, and is accepted;
     * "[Ljava.lang.String;" unwraps to "java.lang.String" and is accepted. A bare one-letter name
     * without "[" is refused.
     */
    private static boolean isArrayValueClass(String className) {
	String n = className;
	while (n.startsWith("[")) n = n.substring(1);
	if (n.length() == 1) return className.startsWith("[");
	if (n.length() != className.length()) {
	    if (!n.startsWith("L") || !n.endsWith(";")) return false;
	    n = n.substring(1, n.length() - 1);
	}
	// Allows only java.lang, java.math and java.sql classes, plus java.util.Date.
	return n.startsWith("java.lang.") || n.startsWith("java.math.")
	    || n.startsWith("java.sql.") || n.equals("java.util.Date");
    }

    void writeValue(ResultSet rs, DataOutputStream data) throws IOException, SQLException {
	LOCATION.entering();
	Array array = rs.getArray(name);
	if (array == null) {
	    data.writeBoolean(true);
	} else {
	    data.writeBoolean(false);
	    ObjectOutputStream oos = new ObjectOutputStream(data);
	    oos.writeObject(array.getArray());
        }
	LOCATION.exiting();
    }

    public String getStringValue(ResultSet rs) {
	// no string representation for array values
	return null;
    }

    /**
     * Array values add nothing to the data length count.
     */
    public long getDataLength(ResultSet rs) {
	return 0;
    }
}
