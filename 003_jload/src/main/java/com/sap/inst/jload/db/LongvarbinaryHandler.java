/*
 * Reuses the BinaryHandler transfer logic, replacing only the type code with LONGVARBINARY.
 */
package com.sap.inst.jload.db;

import java.sql.Types;

class LongvarbinaryHandler extends BinaryHandler {

    LongvarbinaryHandler (String name, int columnNumber, DataBuffers bufs) {
        super(name, columnNumber, bufs);
        type = Types.LONGVARBINARY;
    }

}
