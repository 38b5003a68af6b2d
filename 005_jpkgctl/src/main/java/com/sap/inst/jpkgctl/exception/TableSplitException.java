package com.sap.inst.jpkgctl.exception;

import com.sap.inst.common.api.JCommonException;

/**
 * 
 * This exception is usually
 * thrown only when some errors ocures during
 * rows splitting in a table.
 */

public class TableSplitException extends JCommonException
{

	/**
	 * Fixed serial version id; keep it unchanged so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -8303972297191348254L;

	/**
	 * Unlike OversizedRowException there is no no-argument constructor, so a message or a cause is
	 * always supplied.
	 */
	public TableSplitException(String message)
	{
		super(message);
	}

	public TableSplitException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public TableSplitException(Throwable cause)
	{
		super(cause);
	}

}
