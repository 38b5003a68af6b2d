/*
 * Declares each jmigmon option with its command-line name, help text, the mode it belongs to and
 * its default as a string. BOTH marks options shared by import and export. A null default means
 * the option has no fallback; an empty-string default still counts as a default. The jload tuning
 * defaults come from DBTable constants.
 */
package com.sap.inst.jmigmon.configuration;

import com.sap.inst.jload.db.DBTable;
import com.sap.inst.jmigmon.JCopyMode;

public enum Option
{
   /**
    * BOTH with a null default makes MODE mandatory for every mode.
    */
   MODE( "mode", "jmigmon mode: import or export", JCopyMode.BOTH,
         null ), 
   SID( "sid", "SAP SID of the system", JCopyMode.BOTH, null ), 
   DSN( "dsn",
         "name of datasource registered in system's SecureStore; normally jdbc/pool/<SID>",
         JCopyMode.BOTH, null ), 
   SSPROPS( "ssprops", "path of the SecureStore properties file",
         JCopyMode.BOTH, null ), 
   SSKEY( "sskey", "path of the SecureStore key file",
         JCopyMode.BOTH, null ), 
    /**
     * With mode EXPORT and no default, EXPORT_DIRS.isMandatory(EXPORT) is true and
     * EXPORT_DIRS.isMandatory(IMPORT) is false.
     */
    EXPORT_DIRS( "exportDirs", "list of export directories", JCopyMode.EXPORT, null ),
   IMPORT_DIRS( "importDirs", "list of import directories", JCopyMode.IMPORT, null ),
   /**
    * The default '3' makes isMandatory false for this option in every mode.
    */
   JOB_NUMBER( "jobNum", "number of parallel export jobs, default is 3",
         JCopyMode.BOTH, "3" ),
   MONITOR_TIMEOUT( "monitorTimeout", "monitor timeout in seconds, default is 30", JCopyMode.BOTH, "30" ),
   SUPPRESS_VERBOSE_LOG( "suppressVerboseLog", "suppress verbose console log", JCopyMode.BOTH,"false"),
   NETWORK_MODE( "net", "Network operating mode", JCopyMode.EXPORT,"false" ), 
   NETWORK_EXCHANGE_DIR( "netExchangeDir", "Network exchange directory",
         JCopyMode.EXPORT, "" ),
   IMPORT_EXCHANGE_DIR("exchangeDir","Import exchange directory", JCopyMode.IMPORT, ""), 
   DISABLE_STATISTICS( "disableStatistics", "Disable statistics",
         JCopyMode.BOTH, "false" ), 
   JBATCH_SIZE( "jloadBatchSize", "the max jload batch rows, default is 200 rows",  
         JCopyMode.BOTH, String.valueOf(DBTable.DEFAULT_BATCH_SIZE) ), 
   JCOMMIT_COUNT( "jloadCommitCount", "the jload commit count, default is 100000 rows",  
         JCopyMode.BOTH, String.valueOf(DBTable.DEFAULT_COMMIT_COUNT) ),
   JLOB_THRESHOLD( "jloadLobThreshold", "the jload lob threshold in MB, default is 50 MB",  
         JCopyMode.BOTH, String.valueOf(DBTable.DEFAULT_LOB_THRESHOLD) ); 
   
   private String name;
   private String description;
   private String defaultValue;
   private String value;
   private JCopyMode mode;

   private Option( String name, String description, JCopyMode mode,
         String defaultValue )
   {
      this.name = name;
      this.description = description;
      this.mode = mode;
      this.defaultValue = defaultValue;
   }

   /**
    * An option of the given mode or of BOTH is mandatory when it has no default. For example,
    * SID.isMandatory(EXPORT) is true.
    */
   public boolean isMandatory( JCopyMode mode )
   {
      return (mode == this.mode || JCopyMode.BOTH == this.mode)
            && null == defaultValue;
   }
   /**
    * Returns true only for JOB_NUMBER.
    */
   public boolean isForbidden()
   {
      if( this.equals( JOB_NUMBER ) )
         return true;
      return false;
   }

   public String getName(){ return name; }
   public String getDescription(){ return description; }
   public JCopyMode getMode(){ return mode; }
   /**
    * A null result means the option has no fallback value.
    */
   public String getDefault(){ return defaultValue; }
}
