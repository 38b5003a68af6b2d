package com.sap.inst.jsizecheck;

import com.sap.inst.lib.app.CommandLine;
import com.sap.inst.lib.app.CommandLineApp;
import com.sap.inst.lib.io.FileUtils;
import com.sap.inst.lib.util.TextUtils;
import com.sap.inst.lib.validators.DirectoryWriteValidator;
import com.sap.inst.lib.validators.FileReadValidator;
import com.sap.inst.lib.validators.JdbcConnectionValidator;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * This application estimates size of target databases.
 * <p>
 * It retrieves the distribution of data and indexes
 * in source database via JDBC connection and computes
 * the size of target databases based on this distribution. 
 * </p> 
 * <p>
 * Application creates the output file(s) with
 * database size for each requested target database type.
 * </p>
 * <p>
 * The following application options are mandatory:<br>
 * <code>-targetDbTypes</code> : The list of target database types. It consists of one or more three-letter codes representing target database type: ORA, ADA, MSS, DB2, DB6, SYB or HDB, divided by comma.
 * See the <code>DatabaseType</code> interface for detailed list of database types.
 * The same type of database can be used more than once in the list.
 * <code>-outFiles</code> : The list of paths to output files containing the size of target databases. Each path consists of a file name or the whole path (relative or absolute) to the file. The count of output files must be equal to the count of target database types.
 * </p>
 * <p>
 * The following options are mandatory if JDBC URL is used
 * for source database connection:<br>
 * <code>-driver</code> : The fully qualified name of the JDBC driver class.<br>
 * <code>-url</code> : The URL of source database.<br>
 * <code>-user</code> : The user name to connect to a source database.<br>
 * The following option is optional in this case:<br>
 * <code>-password</code> : The password for the user to connect to a source database.
 * </p>
 * <p>
 * The following options are mandatory if the connection data
 * is taken from SAP SecureStore:<br>
 * <code>-systemName</code> : The target SAP system name.<br>
 * <code>-ssPropFile</code> : The path to SecStore properties file.
 * (SecureStore.properties)
 * </p>
 * <p>
 * The following option is optional if the connection data
 * is taken from SAP SecureStore:<br>
 * <code>-ssKeyFile</code> : The path to SecStore key file.
 * If omitted, SecStore.key in the directory of the properties file is used.
 * </p>
 */
public class JSizeCheck extends CommandLineApp {

  /**
   * Passes only when both common options are present and one connection mode is complete. URL mode
   * wins when driver and url are both given. Password and ssKeyFile are optional, so they are not
   * listed.
   */
  protected boolean verifyCommandLine() {
    //-------- preparations ------------------------------------
    final String[] commonOptions = {
      "targetDbTypes",
      "outFiles",};
    final String[] urlOptions = {
        "driver",
        "url",
        "user",};
    final String[] ssOptions = {
        "systemName",
        "ssPropFile",};
    
    //-------- common options ----------------------------------
    if (verifyOptions(commonOptions) == false)
      return false;
    
    //-------- url -------------------------------------------
    if (isUrl())
      return verifyOptions(urlOptions);
    //-------- secure store ----------------------------------
    else if (isSecureStore())
      return verifyOptions(ssOptions);
    else
      return false;
  }

  /**
   * These option lists must match those in verifyCommandLine. Returns null when nothing is
   * missing; otherwise it returns one message per problem group, joined by a newline.
   */
  protected String prepareCommandLineAdvise() {
    //-------- preparations ------------------------------------
    final String[] commonOptions = {
      "targetDbTypes",
      "outFiles",};
    final String[] urlOptions = {
        "driver",
        "url",
        "user",};
    final String[] ssOptions = {
        "systemName",
        "ssPropFile",};
    String adviseMsg            = "";
    String adviseCommonMsg      = "";
    String adviseConnectionMsg  = "";

    //-------- common options  ----------------------------------
    String missingCommonOptions = collectMissingOptions(commonOptions);
    if ((missingCommonOptions != null) && (missingCommonOptions.length() > 0))
      adviseCommonMsg = "Mandatory options are missing: " + missingCommonOptions + ".";

    //-------- url and secure store options  ---------------------
    if (isUrl()) {
      // isUrl already requires driver and url, so only user can be reported here. Giving just one
      // of driver or url falls through to the branches below.
      String missingUrlOptions = collectMissingOptions(urlOptions);
      if ((missingUrlOptions != null) && (missingUrlOptions.length() > 0))
        adviseConnectionMsg = "JDBC URL connection options are missing: " + missingUrlOptions + ".";
    }
    else if (isSecureStore()) {
      String missingSecureStoreOptions = collectMissingOptions(ssOptions);
      if ((missingSecureStoreOptions != null) && (missingSecureStoreOptions.length() > 0))
        adviseConnectionMsg = "SecureStore connection options are missing: " + missingSecureStoreOptions + ".";
    }
    else {
      adviseConnectionMsg = "SecureStore or JDBC URL connection options are required.";
    }
    
    //-------- return messages ---------------------------------
    if ((adviseCommonMsg !=null) && (adviseCommonMsg.length() > 0))
      adviseMsg += adviseCommonMsg;
    if (adviseConnectionMsg !=null && (adviseConnectionMsg.length() > 0))
      adviseMsg += (adviseMsg.length() > 0 ? "\n" : "") + adviseConnectionMsg;
    
    if (adviseMsg != null && adviseMsg.length() > 0)
      return adviseMsg;
    return null;
  }
  
  protected void printHelp(PrintStream stream) {
    stream.println(
      "Usage:\n"+
      "java " + getClass().getName() + " [-options] [-SecureStore | -JDBC URL options]\n"+
      "where options include:\n"+
      "  -targetDbTypes    <target database types>\n"+
      "  -outFiles         <output files>\n"+
      "where SecureStore options include:\n"+
      "  -systemName       <SAP system name>\n"+
      "  -ssPropFile       <SecureStore property file>\n"+
      "  -ssKeyFile        <SecureStore key file>\n"+
      "where JDBC URL options include:\n"+
      "  -driver           <fully qualified name of JDBC driver class>\n"+
      "  -url              <database JDBC URL>\n"+
      "  -user             <database user name>\n"+
      "  -password         <database user password>\n"+
      ""
    );
  }
  
  /**
   * Collects all problems instead of stopping at the first one. An empty array means no errors.
   */
  protected String[] parseCommandLine() {
    //-------- preparations ------------------------------------
    ArrayList errorList = new ArrayList();
    String[] targetDbTypes;
    String[] outFilePaths;

    //-------- check target db types ---------------------------
    targetDbTypes = getTargetDatabaseTypes();
    if ((targetDbTypes == null) || (targetDbTypes.length == 0)) {
      errorList.add("List of target database types is empty");
    }

    //-------- check out files ---------------------------------
    outFilePaths = getOutputFilePaths();
    if ((outFilePaths == null) || (outFilePaths.length == 0)) {
      errorList.add("List of output files is empty");
    }
    
    //-------- check target db types and out files equality ----
    targetDbTypes = getTargetDatabaseTypes();
    outFilePaths  = getOutputFilePaths();
    if ((targetDbTypes != null) && (targetDbTypes.length > 0)
        && (outFilePaths != null) && (outFilePaths.length > 0)) {
      // The n-th target type is paired with the n-th output file, so both lists must have the same
      // length.
      if (targetDbTypes.length != outFilePaths.length) {
        errorList.add("Count of target database types and output files is not equal");
      }
    }
    
    //-------- check supported db types ------------------------
    targetDbTypes = getTargetDatabaseTypes();
    // Checked case-insensitively. Repeated types are allowed, and each gets its own output file.
    for (int i = 0; i < targetDbTypes.length; i++)
      if (SizeCheckFactory.targetDatabaseSupported(targetDbTypes[i]) == false)
        errorList.add("Unsupported target database type: " + targetDbTypes[i]);

    //-------- result ------------------------------------------
    return (String[])errorList.toArray(new String[0]);
  }

  /**
   * Collects every problem. An empty array means all resources passed.
   */
  protected String[] verifySystemResources() {
    //-------- preparations ------------------------------------
    ArrayList errorList = new ArrayList();
    
    //-------- check current directory -------------------------
    new DirectoryWriteValidator(FileUtils.getCurrentDirectory())
          .validate(errorList, "Current working directory");
    
    //-------- check output file directories -------------------
    final String[] outFilePaths = getOutputFilePaths();
    for (int i = 0; i < outFilePaths.length; i++) {
      final File file = new File(outFilePaths[i]);
      // A bare file name has no parent. That file is written to the current directory, which is
      // checked above.
      if (file.getParentFile() != null) {
        new DirectoryWriteValidator(file.getParentFile())
              .validate(errorList, "Output file directory");
      }
    }
      
    //-------- check jdbc ----------------------------------
    if (isUrl()) {
      new JdbcConnectionValidator( getOptionValue("driver"),
                                   getOptionValue("url"),
                                   getOptionValue("user"),
                                   getOptionValue("password")
                                 ).validate(errorList, null);
    }

    //-------- check secure store --------------------------
    if (isSecureStore()) {
      // Only the property file is checked here. The key file, whether explicit or default, is not
      // validated.
      new FileReadValidator(getOptionValue("ssPropFile")).validate(errorList, "SecureStore property file");
    }

    //-------- return ------------------------------------------
    return (String[])errorList.toArray(new String[0]);
  }

  protected void startAppJob() throws Exception {
    // process
    CommandLine.getInstance().hideOptionValue("password");
    SizeChecker sizeChecker = new SizeChecker(getTargetDatabaseTypes(), getOutputFilePaths());
    if (isUrl()) {
      sizeChecker.setConnectionInfo
        ( getOptionValue("driver"),
          getOptionValue("url"),
          getOptionValue("user"),
          getOptionValue("password")
      );
    }
    else if (isSecureStore()) {
      String ssKeyFilePath = getOptionValue("ssKeyFile");
      if ((ssKeyFilePath == null) || (ssKeyFilePath.length() == 0)) {
        // default key file lives next to the property file
        File ssPropFile = new File(getOptionValue("ssPropFile"));
        // Without ssKeyFile, SecStore.key beside the property file is used. For a bare property
        // file name, getParent is null and the key file resolves against the current directory.
        ssKeyFilePath = new File(ssPropFile.getParent(), "SecStore.key").getPath();
      }
      sizeChecker.setConnectionInfo(
          getOptionValue("systemName"),
          getOptionValue("ssPropFile"),
          ssKeyFilePath);
    }
    else {
      // Not reached after verifyCommandLine has succeeded, because that check requires one
      // complete connection mode.
      throw new IllegalStateException();
    }
    sizeChecker.run();
  }

  
  //=========== private ==================================
  
  private String[] getTargetDatabaseTypes() {
    // option validation (common options) has been done already
    return TextUtils.split(getOptionValue("targetDbTypes"), ",");
  }
  
  private String[] getOutputFilePaths() {
    // option validation (common options) has been done already
    return TextUtils.getPaths(getOptionValue("outFiles"));
  }

  /**
   * Only driver and url decide the mode. User is checked by verifyCommandLine.
   */
  private boolean isUrl() {
    // option validation (common options) has been done already
    return hasOptionValue("driver") && hasOptionValue("url");
  }

  /**
   * URL mode takes precedence when options for both modes are given.
   */
  private boolean isSecureStore() {
    // option validation (common options) has been done already
    return (isUrl() == false) && hasOptionValue("ssPropFile");
  }

  //========= main ====================
  
  /**
   * Starts the application.
   * @param args command line arguments
   */
  public static void main(String[] args) {
    // run
    new JSizeCheck().doMain(args);
  }
}
