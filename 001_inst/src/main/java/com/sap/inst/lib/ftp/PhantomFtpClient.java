package com.sap.inst.lib.ftp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * This class provides access to the built-in FtpClient class using the Java reflection API. This mechanism
 * is required, since the built-in FtpClient class is not available on every Java virtual machine.
 */
public class PhantomFtpClient {

    /**
     * The name of the built-in Sun JDK FtpClient class.
     */
    private static final String FTP_CLASS_NAME = "sun.net.ftp.FtpClient";
    
    /**
     * The built-in Sun JDK FtpClient class.
     */
    private final Class ftpClass;
    
    /**
     * The built-in Sun JDK FtpClient object instance, on which the reflected methods are invoked.
     */
    private final Object ftpObj;

    /**
     * Creates a new Phantom FTP client.
     * @throws NoClassDefFoundError If the built-in FtpClient class is not available
     * @throws ClassNotFoundException Should never happen, since we check for the class before loading it
     * @throws IllegalAccessException Should never happen, since we check for the class before loading it
     * @throws InstantiationException If the FtpClient could not been instantiated / created
     */
    public PhantomFtpClient() throws NoClassDefFoundError, ClassNotFoundException, IllegalAccessException, InstantiationException {
        // Checking first means the methods looked up later exist. NoClassDefFoundError is an
        // Error, so callers catching only Exception will not see it.
        if (! available()) {
            throw new NoClassDefFoundError(FTP_CLASS_NAME);
        }
        ftpClass = Class.forName(FTP_CLASS_NAME);
        // This needs the public no-argument constructor whose presence available() verifies.
        ftpObj = ftpClass.newInstance();
    }

    /**
     * Opens an FTP connection with the server on the default port, using the specified host.
     * @param host Host name, not empty
     * @exception NoSuchMethodException If the required method of the built-in FtpClient class is not available
     * @exception IllegalAccessException If the required method of the built-in FtpClient class is not accessible
     * @exception InvocationTargetException If the invoked method of the built-in FtpClient class throws an exception
     */
    public void openServer(String host)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // getMethod finds public methods, inherited ones included. The lookup is repeated on every
        // call.
        Method method = ftpClass.getMethod("openServer", new Class[]{ String.class });
        // An exception thrown by the FtpClient method itself arrives wrapped in
        // InvocationTargetException, with the original as its cause.
        method.invoke(ftpObj, new Object[]{ host });
    }
    
    /**
     * Closes an FTP connection with the server.
     * @exception NoSuchMethodException If the required method of the built-in FtpClient class is not available
     * @exception IllegalAccessException If the required method of the built-in FtpClient class is not accessible
     * @exception InvocationTargetException If the invoked method of the built-in FtpClient class throws an exception
     */
    public void closeServer()
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Null parameter types and arguments select and call a method without parameters.
        Method method = ftpClass.getMethod("closeServer", (Class[]) null);
        method.invoke(ftpObj, (Object[]) null);
    }
    
    /**
     * Logs in to the server with the given user name and password information.
     * @param user User name, not empty
     * @param password Password
     * @exception NoSuchMethodException If the required method of the built-in FtpClient class is not available
     * @exception IllegalAccessException If the required method of the built-in FtpClient class is not accessible
     * @exception InvocationTargetException If the invoked method of the built-in FtpClient class throws an exception
     */
    public void login(String user, String password)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = ftpClass.getMethod("login", new Class[]{ String.class, String.class });
        method.invoke(ftpObj, new Object[]{ user, password });
    }
    
    /**
     * Returns the current working directory.
     * @return Present working directory
     * @exception NoSuchMethodException If the required method of the built-in FtpClient class is not available
     * @exception IllegalAccessException If the required method of the built-in FtpClient class is not accessible
     * @exception InvocationTargetException If the invoked method of the built-in FtpClient class throws an exception
     */
    public String pwd()
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = ftpClass.getMethod("pwd", (Class[]) null);
        // The cast expects the reflected method to return a String.
        return (String) method.invoke(ftpObj, (Object[]) null);
    }

    /**
     * Changes the working directory to the given remote directory.
     * @param remoteDirectory Remote directory, not empty
     * @exception NoSuchMethodException If the required method of the built-in FtpClient class is not available
     * @exception IllegalAccessException If the required method of the built-in FtpClient class is not accessible
     * @exception InvocationTargetException If the invoked method of the built-in FtpClient class throws an exception
     */
    public void cd(String remoteDirectory)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = ftpClass.getMethod("cd", new Class[]{ String.class });
        method.invoke(ftpObj, new Object[]{ remoteDirectory });
    }

    /**
     * Creates a new remote directory.
     * @param remoteDirectory Remote directory path, not empty
     * @exception NoSuchMethodException If the required method of the built-in FtpClient class is not available
     * @exception IllegalAccessException If the required method of the built-in FtpClient class is not accessible
     * @exception InvocationTargetException If the invoked method of the built-in FtpClient class throws an exception
     */
    public void mkdir(String remoteDirectory)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // Sends the raw MKD command, with the directory name appended unchanged.
        issueCommandCheck("MKD " + remoteDirectory);
    }
    
    /**
     * Wraps a command to the FTP server.
     * @param cmd Command to issue
     * @exception NoSuchMethodException If the required method of the built-in FtpClient class is not available
     * @exception IllegalAccessException If the required method of the built-in FtpClient class is not accessible
     * @exception InvocationTargetException If the invoked method of the built-in FtpClient class throws an exception
     */
    protected void issueCommandCheck(String cmd)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // getDeclaredMethod is needed because the method is not public. It only finds methods
        // declared on FtpClient itself, not inherited ones.
        Method method = ftpClass.getDeclaredMethod("issueCommandCheck", new Class[]{ String.class });
        // Without this, invoking a non-public method throws IllegalAccessException. It may itself
        // throw an unchecked exception where access checks forbid it.
        method.setAccessible(true);
        method.invoke(ftpObj, new Object[]{ cmd });
    }
    
    /**
     * Checks whether the built-in sun.net.ftp.FtpClient class is present and has the required properties.
     * Moreover, necessary methods like issueCommandCheck(String) are checked.
     * @return true if required class exists, otherwise false
     */
    public static boolean available() {
        try {
            Class clazz = Class.forName(FTP_CLASS_NAME);
            int classModifiers = clazz.getModifiers();
            // The class must be public and concrete so the constructor can create an instance.
            if (! (Modifier.isPublic(classModifiers) && !Modifier.isAbstract(classModifiers))) {
                return false;
            }
            // getConstructor() without arguments requires a public no-argument constructor, as
            // used by newInstance.
            clazz.getConstructor();
            clazz.getMethod("openServer", new Class[]{ String.class });
            clazz.getMethod("closeServer", (Class[]) null);
            clazz.getMethod("login", new Class[]{ String.class, String.class });
            clazz.getMethod("pwd", (Class[]) null);
            clazz.getMethod("cd", new Class[]{ String.class });
            // This must match the lookup in issueCommandCheck, which is also declared-only.
            clazz.getDeclaredMethod("issueCommandCheck", new Class[]{ String.class });
        } catch(Throwable e) {
            // Any Throwable counts as unavailable, including a missing class, linkage errors and
            // security exceptions, so this never throws.
            return false;
        }
        return true;
    }

    /**
     * Just for testing.
     * @param args Command line parameters
     */
    public static void main(String[] args) {}
}
