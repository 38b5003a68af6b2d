/*
 * Signals an empty string in a column. snafu returns true when the mode map contains a
 * convertEmptyStrings key, whatever its value is.
 */
package com.sap.inst.jload.db;

import java.util.HashMap;

class EmptyStringException extends IllegalValueException {
	
	private static final long serialVersionUID = 8247873447896533016L;

	private static final String errorText = "Empty string in column ";
	
	public EmptyStringException(String columnName) {
		super(errorText + columnName);
	}

	public boolean snafu(HashMap<String,String> snafuMode) {
		if (snafuMode != null && snafuMode.get("convertEmptyStrings") != null)
			return true;
		else
			return false;
	}

}
