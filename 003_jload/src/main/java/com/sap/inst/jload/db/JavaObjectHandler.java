package com.sap.inst.jload.db;

import java.sql.Types;

/** Describes field handler for object columns. */
class JavaObjectHandler extends ObjectHandler {

    JavaObjectHandler (String name, int columnNumber, DataBuffers bufs) {
        super(name, columnNumber,bufs);
        type = Types.JAVA_OBJECT;
    }


}
