/*
 * Keeps a restart log of job outcomes in a ".sta" file named after the job file. readStatus loads
 * a previous log, if there is one, into a map keyed by "id action [hash]". status(job) and
 * isRestart answer from that map, so readStatus must run before them. writeStatus then writes one
 * line per call to a fresh log, copying a job's earlier OK entry unchanged, and close ends the
 * log. The buffer sb and the timestamp objects are shared by all these calls.
 */
package com.sap.inst.jload;

import com.sap.inst.common.LoggingConstants;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class JobStatus {
	public static final int NEW = 0;   // Record has never been touched. 
	public static final int OK  = 1;   // All went fine.
	public static final int ERR = 2;   // An error occurred.
	public static final int BRK = 3;   // We shouldn't be running.
	public static final int UNK = 4;   // Status for job is different. 

	//location
    private static Location LOCATION = LoggingConstants.JCOPY_TOOLS_LOCATION;
	//category
    private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;	

	// Stuff related for timestamp..
	private static final String format           = "{0,date,short} {0,time,HH:mm:ss}";
	/**
	 * date, args and formatter are reused for every timestamp that writeStatus writes.
	 */
	private  Date           date      = new Date();
 
	private  Object[]       args      = new Object[1];
	private  MessageFormat  formatter = new MessageFormat(format, Locale.GERMANY);
	
	/**
	 * Scratch buffer shared by getStatus and writeStatus to build job keys and log lines.
	 */
	private  StringBuffer sb = new StringBuffer(); 
	private  String statusFileName = null;
	private  PrintWriter out = null;
	/**
	 * Null until readStatus reads at least one line; maps each job key to its stored status word,
	 * date and time.
	 */
	private  HashMap <String,String[]> status = null;

	/**
	 * Holds the id of the last line written to the status file
	 */
	private String lastJobStatusId = null;

	/**
	 * length of last job status message written to the status file 
	 */
	private int lastJobStatusMsgSize = 0;

	/////////////////////////////////////////////////////////////////////////////////////////////////
	public JobStatus(JobReader jobReader) throws IOException {
            
		statusFileName = jobReader.getJobFileName();
                CAT = jobReader.CATEGORY;
		
		int suffix;
		
		// The last ".xml" is cut, and only then an upper-case ".XML". With neither, the whole name
		// is kept, so "jobs.Xml" becomes "jobs.Xml.sta".
		if ((suffix = statusFileName.lastIndexOf(".xml")) == -1)
			if ((suffix  = statusFileName.lastIndexOf(".XML")) == -1)
				suffix = statusFileName.length();
		
		statusFileName = statusFileName.substring(0,suffix) + ".sta";
                
                // Only the base name is kept, so "/exp/jobs.XML" yields "jobs.sta", resolved
                // against the working directory.
                statusFileName = new File(statusFileName).getName();
                
	} // constructor
	/////////////////////////////////////////////////////////////////////////////////////////////////

	public boolean isRestart() { return (status != null); }
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	private String[] getStatus(DBJob job) {

		if (status == null)  return null;

		// Builds the same key that readStatus stores: the id and the action name, plus the hash
		// when the job has one.
		String where_hash  = job.getHashCode();
		
		sb.setLength(0);
		sb.append(job.getId()).append(" ").append(job.getActionName());
		if (where_hash != null) sb.append(" ").append(where_hash);

		return status.get(sb.toString());
	} // getStatus
	/////////////////////////////////////////////////////////////////////////////////////////////////

	/////////////////////////////////////////////////////////////////////////////////////////////////
	public int status(DBJob job) {
		 
		String[] s = getStatus(job);
                
		if (s == null) return NEW;
                
		// Status words are matched ignoring case; any other word yields UNK.
		if (s[0].equalsIgnoreCase("OK"))  return OK; 
		if (s[0].equalsIgnoreCase("ERR")) return ERR;
		if (s[0].equalsIgnoreCase("BRK")) return BRK;
		
		return UNK;

	} // status
	/////////////////////////////////////////////////////////////////////////////////////////////////

	/////////////////////////////////////////////////////////////////////////////////////////////////
	public void readStatus() throws IOException {
            
        LOCATION.entering();

		File        f = null;
		String name = null;
		BufferedReader in = null;
		
		try {
			f = new File(statusFileName);
			name = f.getAbsolutePath();
			CAT.infoT(LOCATION, "Trying to read status file " + name);
			in = new BufferedReader(new FileReader(statusFileName));
			CAT.warningT(LOCATION, "Status file " + name + " found");
		}
		catch(FileNotFoundException e) { // Ok, not a restart.
			// A missing file is the normal first run: status stays null, so isRestart reports
			// false.
			CAT.warningT(LOCATION, "Status file " + statusFileName + " doesn't exist - no restart");
			LOCATION.exiting();
			return;
		} // catch

		String line;
		
		try {
			while ((line = in.readLine()) != null) {

				// The map is created on the first line read, so an empty file leaves isRestart
				// false while a file holding only blank lines makes it true.
				if (status == null) status = new HashMap<String,String[]>();
			
				line = line.trim();
				if (line.equals("")) continue;
                     
				// A five-token line such as "12 load OK <date> <time>" is stored under key "12
				// load" with value [OK, date, time]. With six tokens the hash is the third key
				// part. A later line with the same key replaces the earlier one.
				String[] s = line.split("\\s+");
                        
	            if (s.length != 5 && 
	                s.length != 6)
	            {
					 // Any other token count aborts the read; the finally block still closes the
					 // reader, and entries already stored stay in the map.
					 IOException e = new IOException("Invalid entry in status file: "+  line); 
					 CAT.logThrowableT(Severity.ERROR, LOCATION, "Throwing exception ", e );
					 throw e;
				}
			
	                        if (s.length == 5) {
	                            String id = s[0] + " " + s[1];
	                            status.put(id, new String[] {s[2], s[3], s[4] });
	                        }
	                        else if (s.length == 6) {
	                            String id = s[0] + " " + s[1] + " " + s[2];
	                            status.put(id, new String[] {s[3], s[4], s[5] });
	                        }
			} // while
		} finally {
			in.close();
		}
                
                if (status != null) {
                    CAT.infoT(LOCATION, "Resuming previous execution");
                }
		
		LOCATION.exiting();
                
	} // readStatus
	/////////////////////////////////////////////////////////////////////////////////////////////////

	/////////////////////////////////////////////////////////////////////////////////////////////////
	public void writeStatus(DBJob job, String status) throws IOException {
            
            LOCATION.entering();

            // On the first write of a run, the old file moves to ".sta.bck", replacing an older
            // backup, and a new file is started.
            if (out == null) {
                    File old = new File(statusFileName);                       
                    if (old.exists())
                            Files.move(old.toPath(), Paths.get(statusFileName + ".bck"), StandardCopyOption.REPLACE_EXISTING);
                    
                    // Starts an empty file; from here on each call adds one line.
                    out = new PrintWriter(new FileWriter(statusFileName));
            } // if
            sb.setLength(0);
            sb.append(job.getId()).append(" ").append(job.getActionName());
            String where_hash = job.getHashCode();
            if (where_hash != null) sb.append(" ").append(where_hash);

            // A write for the same key as the previous call replaces that line. The file is cut by
            // the recorded message length plus the line separator, for example 30 + 1 = 31 for a
            // 30-character line ended by "\n", and is then reopened for appending.
            if (sb.toString().equals(lastJobStatusId)) {
 
                //remove last line from status-file if same id is written 
                out.close();
			RandomAccessFile raf = new RandomAccessFile(statusFileName, "rw");
			long separatorLength = System.getProperty("line.separator").length();
			long newLength = raf.length() - lastJobStatusMsgSize - separatorLength;
			raf.setLength(newLength);
                raf.close();
                out = new PrintWriter(new FileWriter(statusFileName, true));
            } 

            lastJobStatusId = sb.toString();

            String[] s = getStatus(job);
            // Only an exact "OK" from the previous run is carried over with its old timestamp; any
            // other case writes the new status and the current time.
            if (s != null && s[0].equals("OK")) 
                    sb.append(" ").append(s[0]).append("\t\t").append(s[1]).append(" ").append(s[2]);
            else {
                    sb.append(" ").append(status).append("\t\t");
                    date.setTime(System.currentTimeMillis());
                    args[0] = date;
                    // Appends the date in German short form and the time as HH:mm:ss; readStatus
                    // later reads these back as two tokens.
                    formatter.format(args, sb, null); 
            } // if..else
            
            // Recorded so that the next call for the same key knows how much to cut.
            lastJobStatusMsgSize = sb.toString().length();
            out.println(sb.toString());
            // Flushed after every line so the log stays current if the run stops.
            out.flush(); 
            LOCATION.exiting();
	} // writeStatus
	/////////////////////////////////////////////////////////////////////////////////////////////////
        
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	public void close() throws IOException {
		// Clearing out means a later writeStatus moves this log to the backup and starts a new
		// one.
		if (out != null) { out.close(); out = null; }
	} // close
	/////////////////////////////////////////////////////////////////////////////////////////////////

} // JobStatus
