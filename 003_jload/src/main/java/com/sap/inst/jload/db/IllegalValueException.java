package com.sap.inst.jload.db;

import java.util.HashMap;

/**
 * Base class for exceptions that provide some help info in addition to the standard message
 * 
 */
public class IllegalValueException extends Exception {

	private static final long serialVersionUID = 8247873447896533019L;
    private static final String help = "\nThis error is probably caused by a bug in an application\n"
                                        + "failing to comply with the rules of portability\n";

	public IllegalValueException() {
		super();
	}

	public IllegalValueException(String text) {
		super(text + help);
	}

	/**
	 * Method to check if the SNAFU mode bears the potential to handle this particular exception.
	 * The base class handles none
	 * @param snafuMode Map<String, String> with the enabled fixes (SNAFU modes)
	 * @return boolean telling whether the potential is there or not.
	 */
	public boolean snafu(HashMap<String, String> snafuMode) {
		return false;
	}
}
