/*
 * Entry point: starts console logging, adds the 'jmigmon.console.log' file log to the tools
 * category, runs the migration engine with the raw arguments and exits with the engine's return
 * code. If the file log cannot be created, the error is logged and the process exits with status 1
 * before the engine starts.
 */
package com.sap.inst.jmigmon;

import com.sap.inst.common.LogUtils;
import com.sap.inst.common.LoggingConstants;
import com.sap.inst.jmigmon.engine.MigrationEngine;
import com.sap.inst.jmigmon.exception.ReturnCode;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.FileLog;
import com.sap.tc.logging.Location;

/** 
 * Main class of the migration module (jMigMon)
 */
public class jMigMon {
    
   private static Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;
   private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;
   
    public static void main(String args[]) {
       
       LogUtils.startConsoleLogging();
       
       try {
         FileLog jFile  = new FileLog( "jmigmon.console.log",LoggingConstants.CONSOLE_FORMATTER);
          CAT.addLog( jFile );
          
       } catch( Exception e ) {
          CAT.fatalT( LOC, "Error: " + e.toString() );
          System.exit( 1 );
       }

       ReturnCode ret = MigrationEngine.getInstance().startEngine(args);
       System.exit(ret.getCode());
       
   }
}
