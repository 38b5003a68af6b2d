/*
 * Signals an empty binary value in a column. snafu returns true when the mode map has a
 * convertEmptyBinary key, whatever its value is.
 */
package com.sap.inst.jload.db;

import java.util.HashMap;

class EmptyBinaryStringException extends IllegalValueException {
	
	private static final long serialVersionUID = 8247873447896533015L;

	private static final String errorText ="Empty binary string in column ";
	
	public EmptyBinaryStringException(String columnName) {
		super(errorText + columnName);
	}

	public boolean snafu(HashMap<String,String> snafuMode) {
		if (snafuMode != null && snafuMode.get("convertEmptyBinary") != null)
			return true;
		else
			return false;
	}

}
