package com.sap.inst.common.exception;

import com.sap.inst.common.api.JCommonException;

/**
 * A dump file is damaged or not in the expected format.
 */
public class DataFileStructureException extends JCommonException {

	public DataFileStructureException(String message) {
		super(message);
	}
}
