/*
 * Subtype of JCommonException that adds no state of its own; its four constructors pass an
 * optional message and cause straight to the parent.
 */
package com.sap.inst.jpkgctl.exception;

import com.sap.inst.common.api.JCommonException;

public class OversizedRowException extends JCommonException
{

	private static final long serialVersionUID = 0L;

	public OversizedRowException()
	{
		
	}

	public OversizedRowException(String message)
	{
		super(message);
	}

	public OversizedRowException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public OversizedRowException(Throwable cause)
	{
		super(cause);
	}

}
