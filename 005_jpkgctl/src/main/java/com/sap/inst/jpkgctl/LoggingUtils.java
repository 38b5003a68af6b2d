/*
 * Configures where, and at what severity, the shared category and location write, and main relies
 * on this for all later output. setSeverity attaches a log file to the category and a trace file
 * to the location and sets both thresholds to one level. startLogging can attach one more file
 * output to the category. main calls setSeverity first and startLogging after it.
 */
package com.sap.inst.jpkgctl;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.jpkgctl.exception.ExitException;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.FileLog;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Log;
import com.sap.tc.logging.Severity;

import java.io.File;

public class LoggingUtils
{
	/**
	 * The same objects JPkgCtl logs through, so outputs and severities set here hold for the whole
	 * run.
	 */
	private static Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;
	private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;

	/**
	 * Adds a file output to the category when logFile is given and does nothing for null. Any
	 * failure is logged at fatal and rethrown as an ExitException carrying LOGGING_EXIT_CODE,
	 * which main turns into a process exit.
	 */
	public static void startLogging(String logFile) throws ExitException 
	{
		LOC.entering("com.sap.inst.jpkgctl.LoggingUtils.startLogging()");
		
		try
		{
			if(null != logFile)
			{
				Log fileLog = new FileLog(logFile, LoggingConstants.LOG_FILE_FORMATTER);
				CAT.addLog(fileLog);             
			}
		}
		catch(Exception e)
		{
			LOC.catching(e);
			CAT.fatalT(LOC, "Error: " + e.toString());
			throw new ExitException(e, JPkgCtl.LOGGING_EXIT_CODE);
		}

		LOC.exiting("com.sap.inst.jpkgctl.LoggingUtils", "startLogging()");
	}

	/**
	 * Derives the log and trace file names from file, then applies a recognised level name,
	 * compared ignoring case, to both the category and the location; null or an unknown name gives
	 * INFO. A recognised string is returned unchanged, so "debug" comes back as "debug"; otherwise
	 * the result is "INFO".
	 */
	public static String setSeverity(String severityLevel, String file)
	{
		LOC.entering("com.sap.inst.jpkgctl.LoggingUtils.setSeverity()");
		String logFile = "";
		String traceFile ="";
		if (file != null && !file.equals(""))
		{
			logFile = file;
			// Trace file name is the log file name with its extension replaced by ".trc"; a dot
			// before the last separator belongs to a directory, not to the file name
			int extensionIndex = file.lastIndexOf(".");
			// For example, with '/' as separator, "logs/run.log" gives "logs/run.trc", while
			// "my.dir/run" has its dot at index 2, before the separator at index 6, and so gives
			// "my.dir/run.trc".
			if (extensionIndex < file.lastIndexOf(File.separatorChar))
				extensionIndex = -1;
			traceFile = (extensionIndex >= 0 ? file.substring(0, extensionIndex) : file).concat(".trc");
		}
		else
		{
			// With no file name, both outputs go to fixed default names.
			logFile = "JPkgCtl.console.log";
			traceFile = "JPkgCtl.trc";
		}
		// Each branch makes the same four changes and differs only in the level. Every call adds
		// new file outputs and removes none added earlier.
		if (severityLevel != null)  
		{ 
			if (severityLevel.equalsIgnoreCase("FATAL")) 
			{
				CAT.setEffectiveSeverity(Severity.FATAL);
				FileLog fileLog = new FileLog(logFile,LoggingConstants.LOG_FILE_FORMATTER);
				CAT.addLog(fileLog);
				
				FileLog filetrace = new FileLog(traceFile,LoggingConstants.LOG_FILE_FORMATTER);
				LOC.addLog(filetrace);
				LOC.setEffectiveSeverity(Severity.FATAL);
	        }
	        else if (severityLevel.equalsIgnoreCase("ERROR")) 
	        {
	        	CAT.setEffectiveSeverity(Severity.ERROR);
	        	FileLog fileLog = new FileLog(logFile,LoggingConstants.LOG_FILE_FORMATTER);
				CAT.addLog(fileLog);
				
				FileLog filetrace = new FileLog(traceFile,LoggingConstants.LOG_FILE_FORMATTER);
				LOC.addLog(filetrace);
				LOC.setEffectiveSeverity(Severity.ERROR);
	        }
	        else if (severityLevel.equalsIgnoreCase("WARNING")) 
	        {
	        	CAT.setEffectiveSeverity(Severity.WARNING);
	        	FileLog fileLog = new FileLog(logFile,LoggingConstants.LOG_FILE_FORMATTER);
				CAT.addLog(fileLog);
				
				FileLog filetrace = new FileLog(traceFile,LoggingConstants.LOG_FILE_FORMATTER);
				LOC.addLog(filetrace);
				LOC.setEffectiveSeverity(Severity.WARNING);
	        }
	        else if (severityLevel.equalsIgnoreCase("INFO")) 
	        {
	        	CAT.setEffectiveSeverity(Severity.INFO);
	        	FileLog fileLog = new FileLog(logFile,LoggingConstants.LOG_FILE_FORMATTER);
				CAT.addLog(fileLog);
				
				FileLog filetrace = new FileLog(traceFile,LoggingConstants.LOG_FILE_FORMATTER);
				LOC.addLog(filetrace);
				LOC.setEffectiveSeverity(Severity.INFO);
	        }
	        else if (severityLevel.equalsIgnoreCase("PATH")) 
	        {
	        	CAT.setEffectiveSeverity(Severity.PATH);
	        	FileLog fileLog = new FileLog(logFile,LoggingConstants.LOG_FILE_FORMATTER);
				CAT.addLog(fileLog);
				
				FileLog filetrace = new FileLog(traceFile,LoggingConstants.LOG_FILE_FORMATTER);
				LOC.addLog(filetrace);
				LOC.setEffectiveSeverity(Severity.PATH);
	        }
	        else if (severityLevel.equalsIgnoreCase("DEBUG")) 
	        {
	          	CAT.setEffectiveSeverity(Severity.DEBUG);
	          	FileLog fileLog = new FileLog(logFile,LoggingConstants.LOG_FILE_FORMATTER);
				CAT.addLog(fileLog);
				
				FileLog filetrace = new FileLog(traceFile,LoggingConstants.LOG_FILE_FORMATTER);
				LOC.addLog(filetrace);
				LOC.setEffectiveSeverity(Severity.DEBUG);
	        }
	        else if (severityLevel.equalsIgnoreCase("ALL")) 
	        {
	        	CAT.setEffectiveSeverity(Severity.ALL);
	        	FileLog fileLog = new FileLog(logFile,LoggingConstants.LOG_FILE_FORMATTER);
				CAT.addLog(fileLog);
				
				FileLog filetrace = new FileLog(traceFile,LoggingConstants.LOG_FILE_FORMATTER);
				LOC.addLog(filetrace);
				LOC.setEffectiveSeverity(Severity.ALL);
	        }
	        else
	        {
	        	// An unrecognised name falls back to INFO, and the returned name is set to match.
	        	CAT.setEffectiveSeverity(Severity.INFO);
	        	FileLog fileLog = new FileLog(logFile,LoggingConstants.LOG_FILE_FORMATTER);
				CAT.addLog(fileLog);
				
				FileLog filetrace = new FileLog(traceFile,LoggingConstants.LOG_FILE_FORMATTER);
				LOC.addLog(filetrace);
	        	LOC.setEffectiveSeverity(Severity.INFO);
	        	severityLevel = "INFO";
	        }
	    }
	    else 
	    {
	    	CAT.setEffectiveSeverity(Severity.INFO);
	    	FileLog fileLog = new FileLog(logFile,LoggingConstants.LOG_FILE_FORMATTER);
			CAT.addLog(fileLog);
			
			FileLog filetrace = new FileLog(traceFile,LoggingConstants.LOG_FILE_FORMATTER);
			LOC.addLog(filetrace);
	        LOC.setEffectiveSeverity(Severity.INFO);
	        severityLevel = "INFO";
	    }
		
		LOC.exiting("com.sap.inst.jpkgctl.LoggingUtils", "setSeverity()"); 
		return severityLevel;	
	}
	
	
}
