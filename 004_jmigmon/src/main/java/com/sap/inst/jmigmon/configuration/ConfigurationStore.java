package com.sap.inst.jmigmon.configuration;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.jmigmon.ConsoleFilter;
import com.sap.inst.jmigmon.JCopyMode;
import com.sap.inst.jmigmon.exception.ConfigurationException;
import com.sap.inst.jmigmon.exception.JConfigMissingModeException;
import com.sap.inst.lib.app.CommandLineApp;
import com.sap.inst.lib.util.TextUtils;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.ConsoleLog;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Log;
import com.sap.tc.logging.Severity;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Holds the command line options of jmigmon and its configuration.
 */
public class ConfigurationStore extends CommandLineApp {

   private static Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;
   private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;

   /**
    * The single shared instance, created on the first getInstance call.
    */
   private static ConfigurationStore store = null;
   private Configuration configuration = null;
   /**
    * Package-visible so that Configuration can build the control file name from it. Stays null
    * until processArguments sees a valid mode.
    */
   JCopyMode mode = null;

   /**
    * Class constructor
    */
   private ConfigurationStore() {
   }

   /**
    * Gets instance of configuration store
    * 
    * @return instance of configuration store
    */
   public static ConfigurationStore getInstance() {
      if (null != store )return store;
      store = new ConfigurationStore();
      return store;
   }
   
   /**
    * Determines the mode, loads the configuration and processes the command line
    */
   public void processArguments( String[] args ) 
            throws JConfigMissingModeException, ConfigurationException {
      boolean infoOption = false;
      boolean suppressOption = false;
      // First pass over the arguments. It spots the info options -version, -help and -?, which
      // skip mode parsing and config loading, and the bare -suppressVerboseLog flag.
      for( int i = 0; i < args.length; i++ )
         if( args[i].equals("-version") || args[i].equals("-help") || args[i].equals("-?"))
            infoOption = true;
         else
            if(("-" + Option.SUPPRESS_VERBOSE_LOG.getName()).equals(args[i]))
               suppressOption = true;
      
      if( !infoOption )
      {
         // Only "import" and "export" are accepted. "both", any other word, or no value throws
         // JConfigMissingModeException.
         String modeStr = parseCMDMode( args );
         if( null != modeStr && modeStr.equals( JCopyMode.IMPORT.getName() ) )
            mode = JCopyMode.IMPORT;
         else if( null != modeStr
               && modeStr.equals( JCopyMode.EXPORT.getName() ) )
            mode = JCopyMode.EXPORT;
         else
         {
            JConfigMissingModeException e = new JConfigMissingModeException(
                  "Missing or icorrect 'mode' option in command line!" );
            CAT.fatalT( LOC, e.getMessage() );
            LOC.traceThrowableT( Severity.FATAL, "Caught Throwable while running jmigmon",
                  e );
            throw e;
         }
         // The control file can load only after the mode is set, because the mode is part of its
         // file name.
         configuration = new Configuration( this );
         configuration.load();
      }
      
      // Every ConsoleLog of the category gets a ConsoleFilter, so only the queue-loaded message
      // and records with arguments reach the console. File logs are left unfiltered.
      if(suppressOption) {
         Collection<Log> logs = CAT.getLogs();
         for (Log log: logs) {
            if(log instanceof ConsoleLog)
            log.addFilter(new ConsoleFilter());
         }
      }
     
      CAT.infoT( LOC, "Processing arguments ..." );
      // Passes the full argument array, including -mode, to the command line framework.
      this.doMain( args );
   }

   /**
    * Returns the name of the command line file, or <code>null</code> if the
    * mode is unknown or the file does not exist
    */
   @Override
   protected String getCommandLineFilename() {
      // The command line file name is derived from the mode, so with no mode there is no file.
      if( null == mode )
         return null;
      String propFileName = Configuration.getConfigFileName( mode );
      File confFile = new File( propFileName );
      if( !confFile.exists() )
         return null;
      CAT.infoT( LOC, "ConfigurationStore: CommandLineName='" + confFile.getAbsolutePath() + "'" );
      return propFileName;
    }

   /*
    * Returns the value following the mode option, or null if there is none
    */
   private String parseCMDMode( String[] args ) {
      // Nulls are rejected first so that the scan below can call length() and charAt() without
      // checks.
      if( args == null )
         throw new NullPointerException( "Arguments array cannot be null" );
      for( int i = 0; i < args.length; i++ ) {
         if( args[i] == null )
            throw new NullPointerException( "Element of arguments array cannot be null" );
      }
      // Returns the argument after -mode unless it starts with '-'; an empty string counts as a
      // value. For example, {"-mode","export"} gives "export", while {"-mode","-sid"} and
      // {"-mode"} give null.
      for( int i = 0; i < args.length; i++ ) {
         if( args[i].length() > 0 && args[i].charAt( 0 ) == '-' ) {
            String optionName = args[i].substring( 1 );
            if( optionName.length() != 0 && Option.MODE.getName().equals( optionName ) && i + 1 < args.length
                  && ( args[i + 1].length() == 0 || args[i + 1].charAt( 0 ) != '-' ) ) {
               i++;
               return args[i];
            }
         }
      }
      return null;
   }


   /**
    * Checks that the mandatory options of the current mode have values.
    * 
    * @return true, if checking shall move on; false, if checking shall be aborted
    */
   @Override
   protected boolean verifyCommandLine() {
      // sid, dsn, sskey, ssprops and the directory option for the current mode must each have a
      // value or a default.
      List<Option> commonOptions = new LinkedList<Option>(); 
      
      commonOptions.add( Option.SID );
      commonOptions.add( Option.DSN );
      commonOptions.add( Option.SSKEY );
      commonOptions.add( Option.SSPROPS );

      if (mode.equals(JCopyMode.EXPORT)) {
         commonOptions.add(Option.EXPORT_DIRS);
      }
      else {
         commonOptions.add(Option.IMPORT_DIRS);
      }
      if (mode.equals(JCopyMode.EXPORT)) {
         commonOptions.add(Option.EXPORT_DIRS);
         // NETWORK_MODE defaults to "false", so the value here is never null. netExchangeDir
         // becomes mandatory only in export runs where net is "true", compared case-insensitively.
         if ("true".equals(getNETWORK_MODE().toLowerCase(Locale.ENGLISH))) {
            commonOptions.add(Option.NETWORK_EXCHANGE_DIR);      
         }
      } 
      else {
         commonOptions.add(Option.IMPORT_DIRS);
      }
      commonOptions.add(Option.JOB_NUMBER);
      
      return verifyOptionsWithDefaults(commonOptions.toArray(new Option[0]));

   }    

   // --------------------------------------------------------------------------

   /**
    * Verifies if every parameter of specified options exists in command line
    * or command line file or default value exists
    * 
    * @param options
    *            options to verify
    * @return <code>true</code> if all options are specified,
    *         <code>false</code> otherwise
    */
   protected boolean verifyOptionsWithDefaults(Option options[]) {
      
      // An option passes if it has a value or a non-null default. A null array passes.
      for( int i = 0; options != null && i < options.length; i++ ) {
         if (!hasOptionValue(options[i].getName()) && null == options[i].getDefault())
            return false;
      }
      return true;

   }
   
   
   /**
    * Print the "help" menu onto the specified print stream.
    * 
    * @param stream
    *           the stream to print the "help" menu onto
    */
   @Override
   protected void printHelp(PrintStream stream) {
      StringBuilder buff = new StringBuilder();
      buff.append("Usage:").append( '\n' ).append(
            "com.sap.inst.jmigmon.jMigMon -mode [-options][-dirs]")
            .append( '\n' ).append("where:").append('\n').append(
            "  -mode              <jmigmon mode: 'import' or 'export'>")
            .append( '\n' )
      .append("where [options] include:").append('\n')
      .append("  -sid               <SAP SID of the system>").append('\n')
      .append("  -dsn               <name of datasource registered in system's SecureStore; normally jdbc/pool/<SID>>").append('\n')
      .append("  -ssprops           <path of the SecureStore properties file>").append('\n')
      .append("  -sskey             <path of the SecureStore key file>").append('\n')
      .append("  -jobNum            <").append(Option.JOB_NUMBER.getDescription()).append(". The property file option 'jobNum' take precedence over the command line one.>").append('\n')
      .append("  -monitorTimeout    <").append(Option.MONITOR_TIMEOUT.getDescription()).append(">").append('\n')
      .append("where [dirs] include:").append('\n')
      .append("  -exportDirs        <export directory. It is used with 'export' mode>").append('\n')
      .append("  -importDirs        <import directory. It is used with 'import' mode>").append('\n')
      .append("  -jloadBatchSize    <").append(Option.JBATCH_SIZE.getDescription()).append(">").append('\n')
      .append("  -jloadCommitCount  <").append(Option.JCOMMIT_COUNT.getDescription()).append(">").append('\n')
      .append("  -jloadLobThreshold <").append(Option.JLOB_THRESHOLD.getDescription()).append(">").append('\n').append("");
      
            
      stream.println(buff.toString());

   } 
   
   /**
    * Builds an advise listing the mandatory options that are missing.
    * 
    * @return a string containing a commandline advise, or <code>null</code> if
    *         there is nothing to say
    */
   @Override
   protected String prepareCommandLineAdvise() {
      // Builds the same mandatory set as verifyCommandLine and reports the missing options by
      // display name.
      List<Option> commonOptions = new LinkedList<Option>();
      String adviseMsg = "";
      
      commonOptions.add( Option.SID );
      commonOptions.add( Option.DSN );
      commonOptions.add( Option.SSKEY );
      commonOptions.add( Option.SSPROPS );
      commonOptions.add( Option.JOB_NUMBER );
      
      if (mode.equals(JCopyMode.EXPORT)) {
         commonOptions.add(Option.EXPORT_DIRS);
         if ("true".equals(getNETWORK_MODE().toLowerCase(Locale.ENGLISH))) {
            commonOptions.add(Option.NETWORK_EXCHANGE_DIR);   
         }
      } else {
         commonOptions.add(Option.IMPORT_DIRS);
      }
      
      String missingCommonOptions = collectMissingOptionsWithDefaults( commonOptions.toArray( new Option[0]) );
      
      if(null != missingCommonOptions && missingCommonOptions.length() > 0) {
         adviseMsg = "Mandatory options are missing: " + missingCommonOptions + ".";
      }
      
      // adviseMsg is never null here. An empty message means nothing is missing, which is returned
      // as null.
      if(null != adviseMsg && adviseMsg.length() > 0) {
         return adviseMsg;
      }
      return null;
   } 
   
   /**
    * Collects missing options from the specified options array
    * 
    * @param options
    *           options array to investigate
    * @return comma separated display names of the missing options
    */
   protected String collectMissingOptionsWithDefaults(Option options[]) {
      // Names are joined with ", " and no separator at the end, for example "A, B".
      StringBuffer sb = new StringBuffer();
      for( int i = 0; options != null && i < options.length; i++ ) {
         if (!hasOptionValue(options[i].getName()) && null == options[i].getDefault()) {
            sb.append((sb.length() > 0 ? ", " : "")).append(getOptionDisplayName(options[i].getName()));
         }
         
      }
      return sb.toString();
   }   
   
   /**
    * Checks the directories given in the command line.
    * 
    * @return an array containing application-specific lines of texts, regarding
    *           the correctness of the user-given parameters of the commandline
    */
   @Override
   protected String[] parseCommandLine() {
      
      // Each entry is an error line, so an empty array means every checked directory exists.
      ArrayList<String> errorList = new ArrayList<String>();
      String path = null;
      /* first check if exists the list of directories */
      
      if (JCopyMode.EXPORT.equals(mode)) {
         path = getOptionValueWithDefaults(Option.EXPORT_DIRS);
      } else {
         path = getOptionValueWithDefaults(Option.IMPORT_DIRS);
      }
      // Every path in the mode's directory list must exist. A list with no paths is itself an
      // error.
      String[] paths = TextUtils.getPaths( path );
      if (null == paths || paths.length == 0) {
         errorList.add("List of " + mode.getName() + " directories is empty");
      } else {
         for (String thePath: paths) {
            thePath = thePath.replaceAll("\\\\:",":");
            thePath = thePath.replaceAll("\\:",":");
            if (!(new File(thePath).exists())) {
               errorList.add("Path: '" + thePath + "' does not exist");
            }   
         }
      }
      
      /* second, check if network mode is selected and exists the network exchange dir */ 
      if ("true".equals(getNETWORK_MODE().toLowerCase(Locale.ENGLISH))) {
         // The network exchange directory is checked only when net is "true".
         path = getOptionValueWithDefaults(Option.NETWORK_EXCHANGE_DIR);
         if (!(new File(path).exists())) {
            errorList.add("Network Exchange Directory: '" + path + "' does not exist");
         }   
      }
      /* third, check if exchange directory exists */ 
      path = getOptionValueWithDefaults(Option.IMPORT_EXCHANGE_DIR);
      // The exchange directory is optional. Its default is empty, and an empty value is not
      // checked.
      if (!("".equals(path)) && !(new File(path).exists())) {
            errorList.add("Exchange Directory: '" + path + "' does not exist");
      }   

      return errorList.toArray(new String[0]);
   }   
   
   /**
    * No application-specific job is started.
    */
   @Override
   protected void startAppJob() throws Exception {
   }

   /**
    * @return false, the application does not run its own main thread
    */
   @Override
   protected boolean runMainThread() {
      return false;
   }

   /**
    * No system resources are verified.
    * 
    * @return an empty array
    */
   @Override
   protected String[] verifySystemResources() {
      return new String[0];
   }
   
   /**
    * Returns SID
    */
   public String getSID() {
      return getOptionValueWithDefaults( Option.SID );
   }
   
   /**
    * Returns DSN
    */
   public String getDSN() {
      return getOptionValueWithDefaults( Option.DSN );
   }
   
   /**
    * Returns SSKEY
    */
   public String getSSKEY() {
      return getOptionValueWithDefaults( Option.SSKEY );
   }
   
   /**
    * Returns SSPROPS
    */
   public String getSSPROPS() {
      return getOptionValueWithDefaults( Option.SSPROPS );
   }
   
   /**
    * Returns DIRS
    */
   public String getDIRS() {
      String dirs = "";
      
      // Returns an empty string while the mode is unset.
      if (JCopyMode.EXPORT == mode) {
         dirs = getOptionValueWithDefaults(Option.EXPORT_DIRS);
      }
      else if (JCopyMode.IMPORT == mode) {
            dirs = getOptionValueWithDefaults(Option.IMPORT_DIRS);
      }
      return dirs;
   }
   
   /**
    * Returns JOB_NUMBER
    */
   public String getJOB_NUMBER() {
      return getOptionValueWithDefaults( Option.JOB_NUMBER );
   }

   /**
    * Returns MONITOR_TIMEOUT
    */
   public String getMONITOR_TIMEOUT() {
      return getOptionValueWithDefaults( Option.MONITOR_TIMEOUT );
   }

   /**
    * Returns NETWORK_MODE
    */
   public String getNETWORK_MODE() {
      // A value given for -net is returned as it is. Without a value, the result is "true" if
      // containsOption reports the option and "false" otherwise.
      if (hasOptionValue(Option.NETWORK_MODE.getName())) 
         return getOptionValueWithDefaults( Option.NETWORK_MODE );
      else 
         return (containsOption(Option.NETWORK_MODE.getName())?"true":"false");
   }

   /**
    * Returns NETWORK_EXCHANGE_DIR
    */
   public String getNETWORK_EXCHANGE_DIR() {
      return getOptionValueWithDefaults( Option.NETWORK_EXCHANGE_DIR );
   }   

   /**
    * Returns EXCHANGE_DIR
    */
   public String getEXCHANGE_DIR() {
      return getOptionValueWithDefaults( Option.IMPORT_EXCHANGE_DIR );
   }   

   /**
    * Returns DISABLE STATISTICS parameter
    */
   public String getDISABLE_STATISTICS() {
      // Follows the same rule as getNETWORK_MODE: an explicit value wins, otherwise presence alone
      // decides between "true" and "false".
      if (hasOptionValue(Option.DISABLE_STATISTICS.getName())) 
         return getOptionValueWithDefaults( Option.DISABLE_STATISTICS );
      else 
         return (containsOption(Option.DISABLE_STATISTICS.getName())?"true":"false");
   }     
   
   /**
    * return the jload batch size
    */
   public String getJBATCH_SIZE() {
      return getOptionValueWithDefaults( Option.JBATCH_SIZE );
   }

   /**
    * return the jload commit count
    */
   public String getJCOMMIT_COUNT() {
      return getOptionValueWithDefaults( Option.JCOMMIT_COUNT );
   }

   /**
    * return the jload LOB threshold
    */
   public String getJLOB_THRESHOLD() {
      return getOptionValueWithDefaults( Option.JLOB_THRESHOLD );
   }
   /*
    * If value not specified in command line return a default value.
    */
   public String getOptionValueWithDefaults(Option option) {
      // Falls back to the option's default when no value was given on the command line or in the
      // command line file.
      String value = getOptionValue(option.getName());
      
      if (null == value)
         value = option.getDefault();
      // A backslash before a colon is removed, so "C\:/exp" becomes "C:/exp".
      value = value.replaceAll("\\\\:",":");
      value = value.replaceAll("\\:",":");
      
      return value;
   }

   /**
    * Get configuration object 
    * 
    * @return configuration object
    */
   public Configuration getConfiguration() {
      return this.configuration;
   }

   /**
    * Gets the migration mode
    * 
    * @return migration mode
    */
   public JCopyMode getMode() {
      return this.mode;
   }

}
