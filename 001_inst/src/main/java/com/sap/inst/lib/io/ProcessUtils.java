/*
 * Starts external processes and renders a command array as one display string. The string form is
 * what ProcessExitException stores as the failed command.
 */
package com.sap.inst.lib.io;

import java.io.File;
import java.io.IOException;

public class ProcessUtils
{
    private ProcessUtils() {}
    
    public static Process createProcess(
            String[] cmdarray,
            String[] envp,
            File     dir) throws IOException
    {
        if ((cmdarray == null) ||
            (cmdarray.length == 0))
        {
            throw new IllegalArgumentException("Command array cannot be null or empty");
        }
        
        // Locking the shared Runtime object makes callers that go through this method, or lock it
        // too, run exec one at a time.
        synchronized (Runtime.getRuntime())
        {
            return Runtime.getRuntime().exec(cmdarray,envp,dir);
        }
    }
    
    
    /**
     * Joins the arguments with single spaces and quotes those that contain a space or a tab.
     * {"cp","my file","/tmp"} gives cp "my file" /tmp.
     */
    public static String restoreCommand(
            String[] cmdarray)
    {
        if ((cmdarray == null) ||
            (cmdarray.length == 0))
        {
            throw new IllegalArgumentException("Command array cannot be null or empty");
        }
        
        // build up string representation of command
        // -> each argument in double quotes is necessary if argument contains spaces or tabs
        StringBuffer s = new StringBuffer(100);
        for (int i = 0; i < cmdarray.length; i++)
        {
            String   arg = cmdarray[i];
            if (arg == null ||
                arg.length() == 0)
            {
                // A null or empty element is refused because it cannot be shown as a separate
                // argument in the joined string.
                throw new IllegalArgumentException();
            }
            if (i > 0) s.append(" ");
            if (arg.indexOf(' ') >= 0 ||
                arg.indexOf('\t') >= 0)
            {
                s.append('"').append(arg).append('"');
            }
            else
            {
                s.append(arg);
            }
        }
        
        return   s.toString();
    }
    
    public static void main(
            String   args[])
    {
        return;
    }
}
