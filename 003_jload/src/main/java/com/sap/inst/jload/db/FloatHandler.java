package com.sap.inst.jload.db;

import java.sql.Types;

/**
 * This class represents the handler to deal with columns with type Float.
 * It reuses the handling of DOUBLE type columns.
 *
 */

class FloatHandler extends DoubleHandler {

    /**
     * Creates a new instance of the handler to deal with columns with type Float.
     *
     * @param name       name of the column
     * @param columnNumber  the column number in the result set to be exported
     * @param bufs       data buffers passed on to the super class
     */
    FloatHandler(String name, int columnNumber, DataBuffers bufs) {
        super(name, columnNumber, bufs);
        type = Types.FLOAT;
    }


} // end class FloatHandler
