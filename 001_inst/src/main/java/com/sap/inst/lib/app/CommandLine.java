/*
 * Holds one option table for the whole process, filled first from an optional properties file and
 * then from the argument array, so an argument overrides a file entry with the same name. init
 * must run exactly once before getInstance: a second init throws, and getInstance throws before
 * the first. Options are kept sorted by name, setOptionValue can change them later, and
 * hideOptionValue masks a value only in toString output.
 */
package com.sap.inst.lib.app;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class CommandLine
{
  /**
   * Set only by init and never reset, so each process gets one parse.
   */
  private static CommandLine instance = null;

  /**
   * Maps option name to its string value; an option given without a value maps to "", which makes
   * containsOption true but hasOptionValue false.
   */
  private Map optionMap = new TreeMap();
  /**
   * Names whose values toString prints as asterisks; toMap and getOptionValue still return the
   * real values.
   */
  private Set hiddenNames = new HashSet();

  private CommandLine(String[] args, String argsFilename)
  {
    if (args == null)
    {
      throw new NullPointerException("Arguments array cannot be null");
    }

    // The file is read before the arguments are parsed so that later puts from the argument array
    // replace same-named file entries.
    if ((argsFilename != null) && (argsFilename.length() > 0))
    {
      this.readPropertyFile(argsFilename);
    }

    // parse command line arguments
    this.parseCommandLine(args);
  }

  public static void init(String[] args, String argsFilename)
  {
    if (instance != null)
    {
      throw new IllegalStateException("CommandLine is already initialized");
    }

    instance = new CommandLine(args, argsFilename);
  }

  public static void init(String[] args)
  {
    init(args, null);
  }

  public static CommandLine getInstance()
  {
    if (instance == null)
    {
      throw new IllegalStateException("CommandLine is not initialized");
    }

    return instance;
  }

  public boolean containsOption(String optionName)
  {
    return this.optionMap.containsKey(optionName);
  }

  public String getOptionValue(String optionName)
  {
    return (String) this.optionMap.get(optionName);
  }

  /**
   * A null value removes the key, so containsOption then returns false; an empty string keeps the
   * key.
   */
  public void setOptionValue(String optionName, String optionVal)
  {
    if (optionVal != null)
    {
      this.optionMap.put(optionName, optionVal);
    }
    else
    {
      this.optionMap.remove(optionName);
    }
  }

  public boolean hasOptionValue(String optionName)
  {
    // True only for a non-null, non-empty value; a flag written without a value is stored as ""
    // and gives false.
    return ((this.getOptionValue(optionName) != null) && (this.getOptionValue(optionName).length() > 0));
  }

  public void hideOptionValue(String optionName)
  {
    this.hiddenNames.add(optionName);
  }

  public Map toMap()
  {
    // A read-only view over the live map, so later setOptionValue calls show through it.
    return Collections.unmodifiableMap(this.optionMap);
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();

    Iterator iter = this.optionMap.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry entry = (Map.Entry) iter.next();
      // Entries come out in name order, joined by newlines with no trailing newline; a hidden
      // option pwd prints as "pwd=*****".
      sb.append(entry.getKey()).append("=").append(this.hiddenNames.contains(entry.getKey()) ? "*****" : entry.getValue());
      if (iter.hasNext())
      {
        sb.append('\n');
      }
    }

    return sb.toString();
  }

  private void readPropertyFile(String argsFilename)
  {
    if ((argsFilename == null) || (argsFilename.length() == 0))
    {
      throw new IllegalArgumentException("Arguments filename cannot be null or empty");
    }

    File argsFile = new File(System.getProperty("user.dir"), argsFilename);
    // A missing file is only reported on standard output, and parsing continues with the arguments
    // alone.
    if (!argsFile.isFile())
    {
      // arguments file does not exist - the file is optional
      System.out.println("File not found: " + argsFile.getPath());
      return;
    }

    InputStream inStream = null;
    try
    {
      Properties props = new Properties();

      inStream = new PropertiesInputStream(new FileInputStream(argsFile));
      props.load(inStream);

      Iterator iter = Collections.list(props.propertyNames()).iterator();
      while (iter.hasNext())
      {
        String propName = (String) iter.next();
        String propVal = props.getProperty(propName);
        // Values are trimmed at both ends; empty values are kept as empty strings.
        if ((propVal != null) && (propVal.length() > 0))
        {
          // remove spaces from both ends
          props.setProperty(propName, propVal.trim());
        }
      }

      // Reached only when load succeeds, so on an IOException no file entries are added.
      this.optionMap.putAll(props);
    }
    catch (IOException e)
    {
      // notify if exception during loading file occured
      System.err.println(e.toString());
    }
    finally
    {
      try
      {
        if (inStream != null)
        {
          inStream.close();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  private void parseCommandLine(String[] args)
  {
    if (args == null)
    {
      throw new NullPointerException("Arguments array cannot be null");
    }

    // verify all elements from array
    for (int i = 0; i < args.length; i++)
    {
      // Every element is checked before any is parsed; a null makes the constructor throw, so init
      // stores no instance.
      if (args[i] == null)
      {
        throw new NullPointerException("Element of arguments array cannot be null");
      }
    }

    for (int i = 0; i < args.length; i++)
    {
      // Elements that do not start with '-' and were not taken as a value are skipped.
      if ((args[i].length() > 0) && (args[i].charAt(0) == '-'))
      {
        // remove leading '-' from option name
        String optionName = args[i].substring(1);
        if (optionName.length() == 0)
        {
          // a lone '-' is not an option
          continue;
        }

        // The next element becomes the value when it is empty or does not start with '-', and ++i
        // skips it. For example, ["-out","a.txt","-v","-x"] gives out=a.txt, v="" and x="", and
        // "-5" after an option counts as an option, not a value.
        if (((i + 1) < args.length) && ((args[i + 1].length() == 0) || (args[i + 1].charAt(0) != '-')))
        {
          // value from next element of array
          this.optionMap.put(optionName, args[++i]);
        }
        else
        {
          // no value has been specified
          this.optionMap.put(optionName, "");
        }
      }
    }
  }
}
