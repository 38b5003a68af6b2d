/*
 * Reuses BinaryHandler's transfer logic, replacing only the type code with VARBINARY.
 */
package com.sap.inst.jload.db;

import java.sql.Types;

class VarbinaryHandler extends BinaryHandler {

    VarbinaryHandler (String name, int columnNumber,DataBuffers bufs) {
        super(name, columnNumber, bufs);
        type = Types.VARBINARY;
    }

}
