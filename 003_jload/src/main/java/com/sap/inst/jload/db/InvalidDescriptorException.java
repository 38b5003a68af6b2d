package com.sap.inst.jload.db;

	/**
	 * Exception class for objects used with -exclude  which cannot be interpreted
	 * as a table name or a path to an existing file or directory
	 *
	 */
class InvalidDescriptorException extends Exception {

	private static final long serialVersionUID = 1L;
	private static final String errorText = " is not a valid argument for -exclude"; 

	/**
	 * Constructs a new exception with an explanation
	 * @param descriptor offending table name or file path
	 */
	public InvalidDescriptorException(String descriptor) {
		super(descriptor + errorText);
	}

	/**
	 * Constructs a new exception without a explanation
	 */
	public InvalidDescriptorException() {
		super();
	}
}
