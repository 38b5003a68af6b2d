package com.sap.inst.lib.app;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Child process of SecureStartup in secure mode: reads the application arguments from standard
 * input, one per line until the end of input, and calls main() of the class given as the only
 * command line argument. The arguments never appear on the child's command line.
 */
public class SecureClient
{
  public static void main(String[] args)
  {
    if (args.length < 1)
    {
      System.err.println("Usage:" + "\n" +
                         "java " + SecureClient.class.getName() + " <class name> < arguments" +
                         "");
      System.exit(ExitStatus.INVALID_ARGUMENTS);
    }

    try
    {
      // read application arguments from the pipe, one per line
      List argList = new ArrayList();
      BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
      String line;
      while ((line = reader.readLine()) != null)
      {
        argList.add(line);
      }
      reader.close();

      SecureStartup.startAppMain(Class.forName(args[0]), (String[]) argList.toArray(new String[] {}));
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      System.exit(ExitStatus.FATAL_EXCEPTION);
    }
  }
}
