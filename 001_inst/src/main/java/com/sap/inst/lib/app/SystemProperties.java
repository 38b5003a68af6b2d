package com.sap.inst.lib.app;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes a fixed set of system properties to a file or to the standard output.
 */
public class SystemProperties {
  
  /**
   * cpu.count is not a standard Java system property. Its value is always replaced by
   * availableProcessors() when written, so a -Dcpu.count setting is ignored.
   */
  private final static String PROPERTY_CPU_COUNT = "cpu.count";
  /**
   * Array order is output order. Each name produces exactly one "name = value" line, and a
   * property that is not set prints with an empty value.
   */
  private final static String[] SYSTEM_PROPERTY_NAMES = new String[] {
    //operating system properties
    "os.name", 
    "os.arch", 
    "os.version", 
    PROPERTY_CPU_COUNT,
    "sun.cpu.endian", 
    "sun.arch.data.model",
    "sun.cpu.isalist",
    "file.encoding",
    "file.separator",
    "path.separator",
    "line.separator",
    
    //user properties
    "user.name",
    "user.home",
    "user.dir",
    "user.language",
    "user.country",
    
    //Java environment and process properties
    "java.version",
    "java.vendor",
    "java.vendor.url",
    "java.vm.version",
    "java.vm.vendor",
    "java.vm.name",
    "java.vm.info",
    "java.compiler",
    "java.class.version",
    "java.home",
    "java.ext.dirs",
    "java.class.path",
    "java.library.path",
    "java.io.tmpdir"
  };
  
  /**
   * When true, one blank line follows the last property. Useful when several dumps are appended to
   * the same file.
   */
  private boolean appendEmptyLine;
  
  /**
   * Default constructor. Does not add empty line at end of output.
   */
  public SystemProperties() {
    appendEmptyLine = false;
  }
  
  /**
   * Constructor. Configures add empty line at end of output.
   * @param appendEmptyLine add empty line at the end of output if true, otherwise does not add.
   */
  public SystemProperties(boolean appendEmptyLine) {
    this.appendEmptyLine = appendEmptyLine;
  }
  
  /**
   * Writes system properties to a file, overwriting it.
   * @param outFile not null
   * @throws FileNotFoundException
   * @throws IOException
   */
  public void writeSystemProperties(File outFile) throws FileNotFoundException, IOException {
    writeSystemProperties(outFile, false);
  }
  
  /**
   * Writes system properties to a file.
   * @param outFile not null
   * @param append append to the file if true, otherwise overwrite it
   * @throws FileNotFoundException
   * @throws IOException
   */
  public void writeSystemProperties(File outFile, boolean append) throws FileNotFoundException, IOException {
    if (outFile == null) {
      throw new NullPointerException("Output file cannot be null");
    }
    
    BufferedWriter writer = null;
    
    try {
      // FileWriter uses the platform default encoding. With append false, an existing file is
      // truncated.
      writer = new BufferedWriter(new FileWriter(outFile, append));
    
      for (int i = 0; i < SYSTEM_PROPERTY_NAMES.length; i++) {
        String propName = SYSTEM_PROPERTY_NAMES[i];
        String propVal = System.getProperty(propName, "");
        // A raw separator would break the one-line-per-property format, so it is spelled out, e.g.
        // "\r\n" becomes "CR/LF". The length check is needed because convertLineSeparator rejects
        // an empty string.
        if (propName.equals("line.separator") && propVal.length() > 0) {
          propVal = convertLineSeparator(propVal);
        }
        
        if (propName.equals(PROPERTY_CPU_COUNT)) {
          propVal = Runtime.getRuntime().availableProcessors() + "";
        }
        
        writer.write(propName + " = " + propVal);
        writer.newLine();
      }
      if (appendEmptyLine) {
        writer.newLine();
      }
      // Flushing here lets write errors propagate from the try block.
      writer.flush();
    }
    finally {
      // A failure on close is only printed. If the try block already threw, that exception is the
      // one that reaches the caller.
      try {
        if (writer != null) writer.close();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Same line format as the file output, but on System.out and never followed by an empty line.
   */
  public static void printSystemProperties() {
    for (int i = 0; i < SYSTEM_PROPERTY_NAMES.length; i++) {
      String propName = SYSTEM_PROPERTY_NAMES[i];
      String propVal = System.getProperty(propName, "");
      if (propName.equals("line.separator") && propVal.length() > 0) {
        propVal = convertLineSeparator(propVal);
      }
      
      if (propName.equals(PROPERTY_CPU_COUNT)) {
        propVal = Runtime.getRuntime().availableProcessors() + "";
      }
      System.out.println(propName + " = " + propVal);
    }
  }
  
  /**
   * Line separator is defined as follows:
   * <ul>
   *  <li>On UNIX systems, it is "\n"; 
   *  <li>on Microsoft Windows systems it is "\r\n".
   * </ul>
   * Print line separator as string to visualize it.
   * @param lineSeparator not null and not empty
   * @return string representation of line separator, e.g. CR/LF
   */
  private static String convertLineSeparator(String lineSeparator) {
    if (lineSeparator == null || lineSeparator.length() == 0) {
      throw new IllegalArgumentException("Line separator cannot be null or empty");
    }
    
    // Capacity fits the usual case of two letters per character; the buffer grows if more is
    // needed.
    StringBuffer sb = new StringBuffer(lineSeparator.length() * 2);
    for (int i = 0; i < lineSeparator.length(); i++) {
      char ch = lineSeparator.charAt(i);
      // A slash goes before every item except the first: "\n" becomes "LF" and "\r\n" becomes
      // "CR/LF". Other characters are copied unchanged.
      if (sb.length() > 0) sb.append("/");
      switch (ch) {
        case '\n': sb.append("LF"); break;
        case '\r': sb.append("CR"); break;
        default  : sb.append(ch);
      }
    }
    
    return sb.toString();
  }
  
  /**
   * Prints system properties to the standard output.
   * @param args ignored
   */
  public static void main(String[] args) {
    
    printSystemProperties();
    
  }
  
}
