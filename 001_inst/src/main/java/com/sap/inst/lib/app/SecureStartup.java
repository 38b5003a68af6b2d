package com.sap.inst.lib.app;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Launcher that takes a JVM option string and a class name before the application arguments. With
 * -bg or -secure it starts the application in a new Java process; otherwise it calls the class's
 * main() in this JVM.
 */
public class SecureStartup
{
  private static final String PROTECT_APP_METHOD_NAME = "protectRunningInstance";

  private static void startJavaProcess(String[] args) throws IOException, ClassNotFoundException, InstantiationException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
    if (args == null)
    {
      throw new NullPointerException("Arguments array cannot be null");
    }

    if (args.length < 2)
    {
      throw new IllegalArgumentException("Arguments array must have at least 2 elements");
    }

    final int APP_ARGS_OFFSET = 2;
    // All JVM options arrive as one element, split on spaces and tabs below, so no single option
    // may contain a space; e.g. "-Xmx512m -Dx=1" MyApp -bg.
    String javaArgs = args[0];
    String className = args[1];
    String[] appArgs = new String[args.length - APP_ARGS_OFFSET];
    System.arraycopy(args, APP_ARGS_OFFSET, appArgs, 0, appArgs.length);

    // verify if specified class exists
    Class appClass = Class.forName(className);

    boolean backgroundMode = false;
    boolean secureMode = false;

    // process arguments
    for (int i = 0; i < appArgs.length; i++)
    {
      // Help and version take precedence over -bg and -secure, wherever they appear.
      if (StandardArguments.ARG_HELP_1.equals(appArgs[i]) || StandardArguments.ARG_HELP_2.equals(appArgs[i]) || StandardArguments.ARG_VERSION.equals(appArgs[i]))
      {
        // just start main() when help or version should be displayed
        startAppMain(appClass, appArgs);
        return;
      }

      if (StandardArguments.ARG_BACKGROUND.equals(appArgs[i]))
      {
        backgroundMode = true;
      }

      if (StandardArguments.ARG_SECURE.equals(appArgs[i]))
      {
        secureMode = true;
      }
    }

    if (!backgroundMode && !secureMode)
    {
      // security options are not specified
      startAppMain(appClass, appArgs);
      return;
    }
    else
    {
      // Runs in this launcher before the child starts and releases the lock again. It stops
      // startup only while another instance holds the lock. Classes without a public no-argument
      // constructor and a public no-argument protectRunningInstance() are started unchecked.
      protectRunningAppInstance(appClass);
    }

    // create new Java command line
    List cmdList = new ArrayList();
    // The child uses the same Java installation and classpath as this launcher.
    cmdList.add(new File(System.getProperty("java.home"), "bin" + File.separator + "java").getPath());

    StringTokenizer st = new StringTokenizer(javaArgs, " \t");
    while (st.hasMoreTokens())
    {
      cmdList.add(st.nextToken());
    }

    cmdList.add("-classpath");
    cmdList.add(System.getProperty("java.class.path"));

    if (secureMode)
    {
      // start the application through the secure client
      cmdList.add("com.sap.inst.lib.app.SecureClient");
    }

    // application arguments are put on the command line only in background mode
    cmdList.add(className);
    // In secure mode the arguments stay off the child's command line and are sent through its
    // standard input instead.
    if (!secureMode)
    {
      cmdList.addAll(Arrays.asList(appArgs));
    }

    // start new Java process in given mode (background or secure)
    Process proc = Runtime.getRuntime().exec((String[]) cmdList.toArray(new String[] {}));
    if (secureMode)
    {
      // write application arguments to the child process via pipe
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream(), "UTF-8"));
      // One argument per line, so the child sees an argument containing a line break as several
      // arguments.
      for (int i = 0; i < appArgs.length; i++)
      {
        writer.write(appArgs[i]);
        writer.newLine();
      }
      writer.flush();
      writer.close();
    }
  }

  static void startAppMain(Class appClass, String[] appArgs) throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
    if (appClass == null)
    {
      throw new NullPointerException("Application class cannot be null");
    }
    if (appArgs == null)
    {
      throw new NullPointerException("Application arguments array cannot be null");
    }

    // use reflection mechanism to start main() method of given class
    Method method = appClass.getMethod("main", new Class[] { String[].class});
    // main is static, so the receiver is ignored. Exceptions from main arrive wrapped in
    // InvocationTargetException.
    method.invoke(appClass, new Object[] { appArgs});
  }

  private static boolean hasProtectRunningAppInstanceMethod(Class appClass)
  {
    if (appClass == null)
    {
      throw new NullPointerException("Application class cannot be null");
    }

    // check if class has default constructor
    boolean hasDefaultConstructor = false;

    Constructor[] constructors = appClass.getConstructors();
    for (int i = 0; i < constructors.length; i++)
    {
      Constructor constructor = constructors[i];
      if (constructor.getParameterTypes().length == 0)
      {
        // default constructor found
        hasDefaultConstructor = true;
        break;
      }
    }

    if (!hasDefaultConstructor)
    {
      // class does not have default constructor
      return false;
    }

    // check if class has public method protectRunningInstance() without parameters
    boolean hasProtectAppMethod = false;

    Method[] methods = appClass.getMethods();
    for (int i = 0; i < methods.length; i++)
    {
      Method method = methods[i];
      if (PROTECT_APP_METHOD_NAME.equals(method.getName()) && (method.getParameterTypes().length == 0))
      {
        // appropriate method found
        hasProtectAppMethod = true;
        break;
      }
    }

    if (!hasProtectAppMethod)
    {
      // class not have method to lock on application instance
      return false;
    }

    return true;
  }

  private static void protectRunningAppInstance(Class appClass) throws InstantiationException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
  {
    if (appClass == null)
    {
      throw new NullPointerException("Application class cannot be null");
    }

    if (!hasProtectRunningAppInstanceMethod(appClass))
    {
      // application does not support instance protection
      return;
    }

    // This runs the application's constructor inside the launcher process.
    Object appObj = appClass.newInstance();
    Method method = appClass.getMethod(PROTECT_APP_METHOD_NAME, (Class[]) null);

    // call method of major application component to lock on current instance
    method.invoke(appObj, (Object[]) null);
  }

  public static void main(String[] args)
  {
    // Only fewer than two elements show the usage; everything after the class name goes to the
    // application.
    if (args.length < 2)
    {
      System.err.println("Usage:" + "\n" +
                         "java " + SecureStartup.class.getName() + " <java arguments> <class name> [-options]" +
                         "");
      System.exit(ExitStatus.INVALID_ARGUMENTS);
    }

    try
    {
      startJavaProcess(args);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      System.exit(ExitStatus.FATAL_EXCEPTION);
    }
  }
}
