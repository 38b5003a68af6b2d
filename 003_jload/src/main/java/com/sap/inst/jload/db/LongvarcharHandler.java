/*
 * Reuses the CharHandler transfer logic, replacing only the type code with LONGVARCHAR.
 */
package com.sap.inst.jload.db;

import java.sql.Types;

class LongvarcharHandler extends CharHandler {

    LongvarcharHandler (String name, int columnNumber, DataBuffers bufs) {
        super(name, columnNumber, bufs);
        type = Types.LONGVARCHAR;
    }

}
