package com.sap.inst.lib.app;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.channels.FileLock;

/**
 * Base for console applications. doMain handles help and version, then the lock, the console log,
 * option checks, parsing and resource checks, and finally the job. It exits with an ExitStatus
 * code at the first stage that fails. The lock is taken before anything is written to the console
 * log.
 */
public abstract class CommandLineApp
{
  private static final int WAIT_TIMEOUT = 60000; // in milliseconds

  /**
   * This is the method that should be called by main() of the application
   */
  protected final void doMain(String[] args)
  {
    if (args == null)
    {
      throw new NullPointerException("Arguments array cannot be null");
    }

    // process standard arguments
    for (int i = 0; i < args.length; i++)
    {
      // Checked on the raw arguments before locking or logging, so help and version work even with
      // invalid options; both exit with status 0.
      if (StandardArguments.ARG_HELP_1.equals(args[i]) || StandardArguments.ARG_HELP_2.equals(args[i]))
      {
        this.printHelp(System.out);
        System.exit(0);
      }

      if (StandardArguments.ARG_VERSION.equals(args[i]))
      {
        ManifestReader.printVersion(System.out);
        System.exit(0);
      }
    }

    // secure application lock file
    this.protectRunningInstance(false);

    // write system properties to console log file
    this.writeSystemProperties();

    // redirect standard output and error streams
    this.redirectStandardStreams();

    // initialize command line with values from command line arguments and properties file
    CommandLine.init(args, this.getCommandLineFilename());

    // verify values of command line options
    if (!this.verifyCommandLine())
    {
      // A null or empty advice falls back to printing the full help on stderr.
      String adviseMsg = this.prepareCommandLineAdvise();
      if ((adviseMsg != null) && (adviseMsg.length() > 0))
      {
        System.err.println("Incorrect application options:");
        System.err.println(adviseMsg);
      }
      else
      {
        this.printHelp(System.err);
      }

      System.exit(ExitStatus.INVALID_ARGUMENTS);
    }


    // parse command line into model
    String[] parseErrors = this.parseCommandLine();
    // Null and an empty array both mean success.
    if ((parseErrors != null) && (parseErrors.length > 0))
    {
      System.err.println("Parse errors:");
      for (int i = 0; i < parseErrors.length; i++)
      {
        System.err.println("  " + parseErrors[i] + (((i < (parseErrors.length - 1)) ? ";" : ".")));
      }

      System.exit(ExitStatus.INVALID_ARGUMENTS);
    }


    // verify resources like writable directories, access rights to database, etc.
    String[] resourceErrors = this.verifySystemResources();
    if ((resourceErrors != null) && (resourceErrors.length > 0))
    {
      System.err.println("Required system resources are missing or not available:");
      for (int i = 0; i < resourceErrors.length; i++)
      {
        System.err.println("  " + resourceErrors[i] + (((i < (resourceErrors.length - 1)) ? ";" : ".")));
      }

      System.exit(ExitStatus.INVALID_RESOURCES);
    }

    // Pushes startup output to the console and the log before the job starts writing.
    System.out.flush();
    System.err.flush();

    // start main application job
    try
    {
      // Any Throwable from the job, Errors included, ends the process with FATAL_EXCEPTION.
      this.startAppJob();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      System.exit(ExitStatus.FATAL_EXCEPTION);
    }

    // With the default true, doMain never returns and an interrupt is only logged. The process
    // then ends only through System.exit or external termination.
    if (this.runMainThread())
    {
      // repeat forever (until interrupted)
      while (true)
      {
        try
        {
          Thread.sleep(WAIT_TIMEOUT);
        }
        catch (InterruptedException e)
        {
          // unexpected - print error to console
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Shared by the system properties output and the redirected streams, e.g. MyApp.console.log in
   * the working directory for class a.b.MyApp.
   */
  private File getStandardLogFile()
  {
    return (new File(System.getProperty("user.dir"), this.getClassFileName() + ".console.log"));
  }

  /**
   * This convenience method acquires the lock on the file of a running
   * application instance. This method does nothing if
   * {@link #useExclusiveLock()} returns false.
   */
  public final void protectRunningInstance()
  {
    // Called by SecureStartup through reflection by this exact name. The lock is released again
    // before returning, so this only checks that no other process holds it at that moment.
    this.protectRunningInstance(true);
  }

  /**
   * This method acquires the lock on the file of a running application
   * instance.
   * @param releaseLock If true the lock is released. Otherwise the lock is
   * released when the JVM is exited.
   */
  private void protectRunningInstance(boolean releaseLock)
  {
    // On failure the process exits with INSTANCE_RUNNING before the console log is touched.
    if (this.useExclusiveLock())
    {
      if (!this.acquireExclusiveLock(releaseLock))
      {
        System.err.println("Another instance of application is already running.");
        System.err.println("Lock file '" + this.getLockFile().getName() + "'" + " is locked by other process.");
        System.exit(ExitStatus.INSTANCE_RUNNING);
      }
    }
  }

  private void writeSystemProperties()
  {
    try
    {
      new SystemProperties(true).writeSystemProperties(this.getStandardLogFile());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  private void redirectStandardStreams()
  {
    try
    {
      // Opened in append mode, after the system properties were written to the same file; both
      // wrapped streams share this one file stream.
      FileOutputStream logStream = new FileOutputStream(this.getStandardLogFile(), true);
      System.setOut(new DualPrintStream(System.out, logStream));
      System.setErr(new DualPrintStream(System.err, logStream));
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  private File getLockFile()
  {
    // e.g. MyApp.lck in the working directory, so applications with the same simple class name
    // share one lock file.
    return (new File(System.getProperty("user.dir"), this.getClassFileName() + ".lck"));
  }

  private boolean acquireExclusiveLock(boolean releaseLock)
  {
    FileOutputStream lockStream = null;
    boolean lockAcquired = false;

    try
    {
      // Creates or truncates the lock file. A file that cannot be opened for writing counts as
      // locked by another process.
      lockStream = new FileOutputStream(this.getLockFile());
    }
    catch (FileNotFoundException e)
    {
      // file cannot be opened for write access
      return false;
    }

    try
    {
      // try to acquire exclusive lock on file
      FileLock lock = lockStream.getChannel().tryLock();

      // lock was acquired only if not null
      lockAcquired = (lock != null);
    }
    catch (IOException e)
    {
      // lock cannot be obtained because of I/O exception (cannot detect if
      // other process hold the lock)
      lockAcquired = true;
    }
    catch (Exception e)
    {
      // other exceptions meaning error
      lockAcquired = false;
    }

    // Closing the stream releases the lock, so here the result only says whether the lock was
    // free.
    if (releaseLock)
    {
      try
      {
        lockStream.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }

    // Otherwise the stream stays open until the JVM exits, which keeps the lock held. The file is
    // deleted on exit only if this instance got the lock, so a refused start never removes the
    // running instance's file.
    if (!releaseLock)
    {
      // lock file should be closed on exit
      final FileOutputStream appLockStream = lockStream;
      final boolean appLockAcquired = lockAcquired;
      Runtime.getRuntime().addShutdownHook(new Thread()
      {
        public void run()
        {
          try
          {
            appLockStream.close();
            if (appLockAcquired)
            {
              // lock has been acquired by this application instance
              getLockFile().delete();
            }
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      });
    }

    return lockAcquired;
  }

  private String getClassFileName()
  {
    // Nested classes keep the '$' part, e.g. a.b.Outer$App becomes Outer$App.
    String fileName = this.getClass().getName();
    if (fileName.indexOf('.') >= 0)
    {
      // remove package name
      fileName = fileName.substring(fileName.lastIndexOf('.') + 1);
    }
    return fileName;
  }

  /**
   * These helpers throw IllegalStateException if called before doMain has initialized CommandLine.
   */
  protected static boolean containsOption(String optionName)
  {
    return CommandLine.getInstance().containsOption(optionName);
  }

  protected static boolean hasOptionValue(String optionName)
  {
    return CommandLine.getInstance().hasOptionValue(optionName);
  }

  protected static String getOptionValue(String optionName)
  {
    return CommandLine.getInstance().getOptionValue(optionName);
  }

  protected static boolean verifyOptions(String[] optionNames)
  {
    // A null array counts as all options present.
    for (int i = 0; (optionNames != null) && (i < optionNames.length); i++)
    {
      if (!CommandLineApp.hasOptionValue(optionNames[i]))
      {
        // option is missing
        return false;
      }
    }

    // all options are correct
    return true;
  }

  protected static String getOptionDisplayName(String optionName)
  {
    return "'" + optionName + "'";
  }

  /**
   * Returns e.g. "'in', 'out'" for options without a value, in the given order; empty when all
   * have values.
   */
  protected static String collectMissingOptions(String[] optionNames)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; (optionNames != null) && (i < optionNames.length); i++)
    {
      if (!CommandLineApp.hasOptionValue(optionNames[i]))
      {
        sb.append((sb.length() > 0) ? ", " : "").append(getOptionDisplayName(optionNames[i]));
      }
    }

    return sb.toString();
  }

  /**
   * Returns the filename of command line components.
   * The command line arguments will be read from this file.
   * @return Name of command line arguments file. Null if no file should be used.
   */
  protected String getCommandLineFilename()
  {
    return null;
  }

  /**
   * Verifies arguments passed to program from command line. Additional checks
   * can be made on attributes and required library.
   * @return true - command line arguments are correct, false - invalid command line options
   */
  protected abstract boolean verifyCommandLine();

  /**
   * This advise is displayed to user when arguments passed to program are incorrect.
   * This method should be implemented if specific information has to be printed out
   * in case of any error occured when verifying command line options.
   * @return Advise message, or null to print the help instead
   */
  protected String prepareCommandLineAdvise()
  {
    return null;
  }

  /**
   * Prints out help and version information to the given stream.
   * Load manifest information or use class field to implement this method.
   * @param stream stream to be used for printing
   * @see ManifestReader
   */
  protected abstract void printHelp(PrintStream stream);

  /**
   * Parses command line into hierarchical structure.
   *
   * Use CommandLine class to parse parameters.
   *
   * @return Array of error messages or null if there are no messages
   */
  protected abstract String[] parseCommandLine();

  /**
   * Verifies resources like writable directories, access rights to database, etc.
   * @return Array of error messages or null if there are no messages
   */
  protected abstract String[] verifySystemResources();

  /**
   * This method is used to check if the lock on file of the running
   * application instance should be acquired.
   * @return <code>true</code> - lock is acquired
   */
  protected boolean useExclusiveLock()
  {
    return false;
  }

  /**
   * This method controls the execution of the main thread. If true the main
   * thread is kept active after startAppJob() returns.
   * @return <code>false</code> - main thread is left after startAppJob() returns
   */
  protected boolean runMainThread()
  {
    return true;
  }

  /**
   * Main job of application is executed here.
   * @throws Exception Thrown if error occurred during application job.
   */
  protected abstract void startAppJob() throws Exception;
}
