package com.sap.inst.jload.db;

import java.sql.Types;

/** Describes field handler for Struct columns. */
class StructHandler extends ObjectHandler {

    StructHandler (String name, int columnNumber, DataBuffers bufs) {
        super(name, columnNumber, bufs);
        type = Types.STRUCT;
    }


}
