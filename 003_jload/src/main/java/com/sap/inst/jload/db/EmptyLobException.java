/*
 * Signals an empty LOB in a column. snafu returns true when the mode map contains a
 * convertEmptyLobs key, whatever its value is.
 */
package com.sap.inst.jload.db;

import java.util.HashMap;

class EmptyLobException extends IllegalValueException {
	
	private static final long serialVersionUID = 8247873447896533017L;
	private static final String errorText = "Empty LOB in column ";
	
	public EmptyLobException(String columnName) {
		super(errorText + columnName);
	}

	public boolean snafu(HashMap<String,String> snafuMode) {
		if (snafuMode != null && snafuMode.get("convertEmptyLobs") != null)
			return true;
		else
			return false;
	}

}
