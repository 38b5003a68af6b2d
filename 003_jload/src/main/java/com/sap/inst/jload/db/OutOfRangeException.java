/*
 * Signals an out-of-range column value; the message names the column, and the base class appends
 * its help text.
 */
package com.sap.inst.jload.db;

/** Out of range exception class. */
class OutOfRangeException extends IllegalValueException {

	private static final long serialVersionUID = 8247873447896533014L;
	private static final String errorText = "Value out of range in column "; 

    public OutOfRangeException(String column) {
        super(errorText+column);
    }
}
