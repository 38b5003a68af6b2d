package com.sap.inst.common.api;

/**
 * A dictionary object is neither a table nor a view.
 */
public class UnsupportedObjectTypeException extends JCommonException {

	public UnsupportedObjectTypeException(String message) {
		super(message);
	}
}
