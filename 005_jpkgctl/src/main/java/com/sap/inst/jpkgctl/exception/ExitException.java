/*
 * A checked exception that carries a process exit code together with either a message or a cause;
 * getReturnCode reads the code back.
 */
package com.sap.inst.jpkgctl.exception;

/**
 * Ends the program with the given exit code.
 */
public class ExitException extends Exception
{

	private static final long serialVersionUID = 0L;

	private final int returnCode;

	public ExitException(String message, int returnCode)
	{
		super(message);
		this.returnCode = returnCode;
	}

	public ExitException(Throwable cause, int returnCode)
	{
		super(cause);
		this.returnCode = returnCode;
	}

	public int getReturnCode()
	{
		return returnCode;
	}

}
