/*
 * Uses NumericHandler's logic but reports Types.DECIMAL as its type.
 */
package com.sap.inst.jload.db;

import java.sql.Types;

class DecimalHandler extends NumericHandler {
	
	DecimalHandler(String name, int columnNumber, DataBuffers bufs) {
		super(name, columnNumber, bufs);
		type = Types.DECIMAL;
	}
	
}
