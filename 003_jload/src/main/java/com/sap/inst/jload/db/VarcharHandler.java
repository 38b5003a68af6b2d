/*
 * Reuses CharHandler's transfer logic, replacing only the type code with VARCHAR.
 */
package com.sap.inst.jload.db;

import java.sql.Types;

class VarcharHandler extends CharHandler {

    VarcharHandler (String name, int columnNumber,DataBuffers bufs) {
        super(name, columnNumber, bufs);
        type = Types.VARCHAR;
    }

}
