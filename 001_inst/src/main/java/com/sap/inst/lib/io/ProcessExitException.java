/*
 * Checked exception describing a process that ended with an exit code, keeping the command text
 * and any captured standard output and error. Array-based constructors turn the arguments into one
 * command string through ProcessUtils.restoreCommand. getMessage combines the command, the code
 * and non-blank error output.
 */
package com.sap.inst.lib.io;

public class ProcessExitException extends Exception
{
    protected String     command;
    protected int        exitVal;
    protected String     out;
    protected String     err;
    
    static final long    serialVersionUID = -6841072884450573410L;

    public ProcessExitException(
            String[] cmdarray,
            int      exitVal)
    {
        this(cmdarray,exitVal,null,null);
    }
    
    public ProcessExitException(
            String command,
            int    exitVal)
    {
        this(command,exitVal,null,null);
    }

    /**
     * restoreCommand throws IllegalArgumentException for a null or empty array, or for any null or
     * empty element.
     */
    public ProcessExitException(
            String[] cmdarray,
            int      exitVal,
            String   out,
            String   err)
    {
        this(ProcessUtils.restoreCommand(cmdarray),exitVal,out,err);
    }
    
    public ProcessExitException(
            String command,
            int    exitVal,
            String out,
            String err)
    {
        if ((command == null) ||
            (command.length() == 0))
        {
            throw new IllegalArgumentException("Command cannot be null or empty");
        }
        
        this.command = command;
        this.exitVal = exitVal;
        this.out     = out;
        this.err     = err;
    }
    
    public String getCommand()
    {
        return this.command;
    }
    
    public int exitValue()
    {
        return this.exitVal;
    }
    
    public String getOut()
    {
        return this.out;
    }

    public String getErr()
    {
        return this.err;
    }
    
    /**
     * For command "ls -l" and code 2 the message reads "Process 'ls -l' exited with return code
     * 2". Trimmed error output follows on new lines only when it is not blank.
     */
    public String getMessage()
    {
        String    message = "";
        
        message += "Process '" + getCommand() + "' " +
                   "exited with return code " + exitValue();
                   
        if (getErr() != null &&
            getErr().trim().length() > 0)
        {
            message += "\nStandard error output:\n" + getErr().trim();
        }
        
        return message;
    }
}
