package com.sap.inst.jload.executor;

import com.sap.dictionary.database.dbs.JddException;
import com.sap.inst.common.LoggingConstants;
import com.sap.inst.common.api.DatabaseObject;
import com.sap.inst.common.api.DatabaseObjectFactory;
import com.sap.inst.common.api.JCommonException;
import com.sap.inst.common.api.ObjectSizeFactory;
import com.sap.inst.common.api.SizeProvider;
import com.sap.inst.common.db.DBConnection;
import com.sap.inst.common.exception.DBConnectionException;
import com.sap.inst.common.exception.DataFileStructureException;
import com.sap.inst.common.exception.TaskExecutionException;
import com.sap.inst.jload.DBJob;
import com.sap.inst.jload.JobReader;
import com.sap.inst.jload.JobStatistics;
import com.sap.inst.jload.JobStatus;
import com.sap.inst.jload.db.DBTable;
import com.sap.inst.jload.db.DBView;
import com.sap.inst.jload.db.DbObjectCreationSettings;
import com.sap.inst.jload.io.DataFile;
import com.sap.inst.jload.io.DataFileEntry;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;
import com.sap.tc.logging.Severity;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class JobExecutor {
    /**
     * These three values go into the data file header; ACCEPTS lists, separated by spaces, the
     * versions readHeader will take.
     */
    public static String RELEASE =			"7.12";					// current release
    public static String VERSION =			"1";					// current version
    public static String ACCEPTS =			"1";					// accepted versions to read/import
    
    private Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;
    private boolean statisticsDisable = false;
    private String statLogFile = null;

    // block processing controls
	private int batchSize = -1;
	private int commitCount = -1;
	private int lobThreshold = -1;

	
	
	public JobExecutor() {
	}

	/**
	 * The block controls are handed unchanged to every DBTable. The no-argument constructor leaves
	 * them at -1 and keeps statistics enabled.
	 */
	public JobExecutor(boolean statisticsDisable, String statLogFile, int batchSize, int commitCount, int lobThreshold) {
		this.statisticsDisable = statisticsDisable;
		this.statLogFile = statLogFile;
		this.batchSize = batchSize;
		this.commitCount = commitCount;
		this.lobThreshold = lobThreshold;
	}

	// --------------------------------------------------------------------- //
	// The main control block for export jobs                                //
	// --------------------------------------------------------------------- //
	private int dbExport(DBConnection dbCon, JobReader jr, HashMap snafuMode) throws SQLException, IOException, JddException, DataFileStructureException {
		LOC.entering("com.sap.inst.jload.Jload.dbExport(DBConnection, JobReader, HashMap)", new Object[]{dbCon, jr, snafuMode});

		int errorCount = 0;
        
		ArrayList<DBJob> jobList = jr.getJobList();
		if (jobList.size() == 0) {
			jr.CATEGORY.infoT(LOC, "Job list is empty.");
			LOC.exiting("com.sap.inst.jload.Jload.dbExport(DBConnection, JobReader, HashMap)");
			return errorCount;
		}
		
		// setup control objects
		DataFile df = new DataFile(jr.getDataFileName(), jr.getDataFileSize());
		DBTable tab = new DBTable(dbCon, batchSize, commitCount, lobThreshold);
		DBView  view = new DBView(dbCon);
		JobStatus js = new JobStatus(jr);

		// check restart
		js.readStatus();
		boolean restart = js.isRestart();
		
		// On restart the existing data file is read rather than overwritten, so no new header is
		// written; the header is read, so that the file is reopened after it.
		if (restart) {
			// reopen existing data file
			df.open("in");
			readHeader(df);
		} else {
			// new data file
			df.open("out");
			writeHeader(df);
		}

		Map<String, DatabaseObject> objectSizeMap = null;
		// When statistics are enabled the map is non-null past this check, and the containsKey
		// calls below rely on that. It stays null when statistics are disabled and is not touched
		// then.
		if (!statisticsDisable) {
			objectSizeMap = getObjectSizes(dbCon, jr);
			if (null == objectSizeMap) {
				errorCount++;
				jr.CATEGORY.infoT(LOC, "Failed to get object sizes");
				LOC.exiting("com.sap.inst.jload.Jload.dbExport(DBConnection, JobReader, HashMap)");
				return errorCount;
			}
		}

		// export all jobs
		Iterator<DBJob> iter = jobList.iterator();
		while (iter.hasNext()) {
			DBJob job = iter.next();

			// Jobs run in job-list order, which is also the order of entries in the data file.
			// While restarting, each job already marked done (status OK) has its entry skipped to
			// move the file position forward. The first job that is not done reopens the file at
			// that point and ends restart mode, so that job and every later one are exported again
			// whatever their status.
			if (restart) {
				if (js.status(job) == JobStatus.OK) {
					// skip entry
					DataFileEntry dfe = df.findDataEntry(job);
					df.skipData(dfe);
					js.writeStatus(job, "OK");
					continue;
				} else {
					// try to spot the right data file position
					df.reopen();
					restart = false;
				}
			}

			try {
				JobStatistics jobStat;
				
				// BRK is written before any work and replaced by OK only after success, so a job
				// cut off midway stays BRK in the status file.
				js.writeStatus(job, "BRK");
				switch (job.getAction()) {
					case 1:
						jobStat = null;
						if (!statisticsDisable) {
							jobStat = new JobStatistics(job, jr.getJobFileName());
							// Only tables and views are sized, so other job types have no table
							// size recorded.
							if (objectSizeMap.containsKey(job.getName())) {
								DatabaseObject jobObject = objectSizeMap.get(job.getName());
								long tableSize = jobObject.getSize();
								jobStat.setTableSize(tableSize);
							}
							jobStat.setStartDate();
						}
						jr.CATEGORY.infoT(LOC, "Exporting data from table "+job.getName());
						
						long rowCount = tab.unload(job, df, snafuMode);
						StringBuffer sb = new StringBuffer(job.getName());
						if (job.getWhereCond() != null) {
							sb.append(" [" + job.getWhereCond() + "]");
						}
						sb.append(" exported ("+rowCount+" rows)");

						jr.CATEGORY.infoT(LOC, sb.toString());
						if (!statisticsDisable) {
							jobStat.setEndDate();
							jobStat.setRowCount(rowCount);
							// Statistics go to statLogFile when it is set, otherwise to the job's
							// own statistics file.
							jobStat.appendToFile(null == statLogFile ? jobStat.getStatFileName() : statLogFile);
						}
						break;
					case 6:
						jobStat = null;
						if (!statisticsDisable) {
							jobStat = new JobStatistics(job, jr.getJobFileName());
							if (objectSizeMap.containsKey(job.getName())) {
								DatabaseObject jobObject = objectSizeMap.get(job.getName());
								long tableSize = jobObject.getSize();
								jobStat.setTableSize(tableSize);
							}
							jobStat.setStartDate();
						}
						// Types other than T and V write nothing and still end with status OK.
						switch (job.getType()) {
							case 'T':
								jr.CATEGORY.infoT(LOC, "Exporting metadata of table "+job.getName());
								tab.describe(job, df);
								jr.CATEGORY.infoT(LOC, job.getName()+" meta data exported");
								break;
							case 'V':
								jr.CATEGORY.infoT(LOC, "Exporting metadata of view "+job.getName());
								view.describe(job, df);
								jr.CATEGORY.infoT(LOC, job.getName()+" meta data exported");
								break;
						}
						if (!statisticsDisable) {
							jobStat.setEndDate();
							jobStat.setRowCount(0);
							jobStat.appendToFile(null == statLogFile ? jobStat.getStatFileName() : statLogFile);
						}
						break;
				}
				js.writeStatus(job, "OK");
			} catch (SQLException e) {
				// On a failure the job keeps status BRK, the loop ends and the remaining jobs are
				// not run, so the export returns at most one error.
				errorCount++;
				jr.CATEGORY.fatalT(LOC, "DB Error during export of "+job.getName());
				printSQLException(e, jr.CATEGORY);
				// processing stops at the first error
				break;
			} catch (Throwable e) {
				errorCount++;
				jr.CATEGORY.fatalT(LOC, "Error during export of "+job.getName());
				printErrorInformation(e, jr.CATEGORY);
				// processing stops at the first error
				break;
			}
		} // while over job list

		js.close();
		df.close();

		LOC.exiting("com.sap.inst.jload.Jload.dbExport(DBConnection, JobReader, HashMap)", Integer.valueOf(errorCount));
		return errorCount;
	}


	// --------------------------------------------------------------------- //
	// The main control block for import jobs                                //
	// --------------------------------------------------------------------- //
	private int dbImport(DBConnection dbCon, JobReader jr, boolean useObjectCreationSettings) throws Throwable {
		LOC.entering("com.sap.inst.jload.Jload.dbImport(DBConnection, JobReader)", new Object[]{dbCon, jr});
		
		int errorCount = 0;

		ArrayList<DBJob> jobList = jr.getJobList();
		if (jobList.size() == 0) {
			jr.CATEGORY.infoT(LOC, "Job list is empty");
			LOC.exiting("com.sap.inst.jload.Jload.dbImport(DBConnection, JobReader)");
			return errorCount;
		}

		// setup other control objects
		DataFile df = null;
		// In clear db mode df stays null. The status-based skipping below and actions 4, 7 and 2
		// all need the data file, so in that mode only drop (5) and delete (3) do any work.
		if (!jr.isClearDbMode()) {	// clear db mode needs no data file
			df = new DataFile(jr.getDataFileName());
			df.open("in");
			readHeader(df);
		} 
		DBTable tab = new DBTable(dbCon, batchSize, commitCount, lobThreshold);
		DBView  view = new DBView(dbCon);
		JobStatus js = new JobStatus(jr);
		js.readStatus();
	
		JobStatistics jobStat = null;
		
		// import all jobs
		Iterator<DBJob> iter = jobList.iterator();
		while (iter.hasNext()) {
			DBJob job = iter.next();

			// try to spot the right data file position
			if (!jr.isClearDbMode()) {
				// OK jobs have their data entry skipped to keep the file position aligned
				// with the job list. UNK jobs are skipped without moving the position.
				if (js.status(job) == JobStatus.OK) {
					// skip already done jobs
					DataFileEntry dfe = df.findDataEntry(job);
					df.skipData(dfe);
					js.writeStatus(job, "OK");
					continue;
				} else if (js.status(job) == JobStatus.UNK) {
					// jobs with unknown status are skipped
					LOC.warningT(job.getName()+" "+job.getActionName()+" has unknown status");
					continue;
				}
			}
			
			// try to run the job
			try {
				js.writeStatus(job, "BRK");
				
				// Settings are built only for create (4) and postprocess (7). runJob asks for
				// per-object settings, while the deprecated executeJob passes false and gets fixed
				// settings with both flags off.
				DbObjectCreationSettings objectCreationSettings = null;
				
				// creating the settings
				if (   job.getAction() == 4 || 
					job.getAction() == 7) {
					
					if ( useObjectCreationSettings ) {
						objectCreationSettings = 
							DbObjectCreationSettings.getSettings(dbCon.getDBType(), 
															 	job.getName());
					} else {
						objectCreationSettings = new DbObjectCreationSettings( false, false );	
					}
				}

				if (job.getAction() == 4) {
					if (jr.isClearDbMode()) {
						continue;
					}
					jobStat = null;
					if (!statisticsDisable) {
						jobStat = new JobStatistics(job, jr.getJobFileName());
						jobStat.setStartDate();
					}
					switch (job.getType()) {
						case 'T':
							// Status ERR or BRK means an earlier attempt may have left the object
							// behind, so it is dropped first. A failed drop is only logged, and
							// the create is still attempted.
							if (js.status(job) == JobStatus.ERR || 
								js.status(job) == JobStatus.BRK) {
								// we have been in this call before
								try {
									jr.CATEGORY.infoT(LOC, "Trying to drop table "+job.getName());
									tab.drop(job);
									jr.CATEGORY.infoT(LOC, "Table dropped");
								} catch (SQLException e) {
									jr.CATEGORY.infoT(LOC, "Failed to drop table "+job.getName());
									printSQLException(e, jr.CATEGORY);
								}
							}
							jr.CATEGORY.infoT(LOC, "Trying to create table "+job.getName());
							tab.create(job, df, objectCreationSettings );
							jr.CATEGORY.infoT(LOC, job.getName()+" created");
							js.writeStatus(job, "OK");
							break;
						case 'V':
							if (js.status(job) == JobStatus.ERR || 
								js.status(job) == JobStatus.BRK) {
								// we've been here already
								try {
									jr.CATEGORY.infoT(LOC, "Trying to drop view "+job.getName());
									view.drop(job);
									jr.CATEGORY.infoT(LOC, "View dropped");
								} catch (SQLException e) {
									jr.CATEGORY.infoT(LOC, "Failed to drop view "+job.getName());
									printSQLException(e, jr.CATEGORY);
								}
							}
							jr.CATEGORY.infoT(LOC, "Trying to create table "+job.getName());
							view.create(job, df, objectCreationSettings );
							js.writeStatus(job, "OK");
							jr.CATEGORY.infoT(LOC, job.getName()+" created");
							break;
						case 'I':
						case 'P':
							// it's not possible to recreate these guys
							errorCount++;
							jr.CATEGORY.fatalT(LOC, "Cannot create object with type " + job.getType());
							js.writeStatus(job, "ERR");
							break;
					}
					if (!statisticsDisable) {
						jobStat.setEndDate();
						// The size is measured after the job ran, so it reflects the object just
						// created or processed. getObjectSize returns null for types other than T
						// and V.
						DatabaseObject jobObject = getObjectSize(dbCon, job);
						if (null != jobObject) {
							long tableSize = jobObject.getSize();
							jobStat.setTableSize(tableSize);
						}
						jobStat.setRowCount(0);
						jobStat.appendToFile(null == statLogFile ? jobStat.getStatFileName() : statLogFile);
					}					
				} else if (job.getAction() == 7) {
					if (jr.isClearDbMode()) {
						continue;
					}
					jobStat = null;
					if (!statisticsDisable) {
						jobStat = new JobStatistics(job, jr.getJobFileName());
						jobStat.setStartDate();
					}
					switch (job.getType()) {
						case 'T':
							jr.CATEGORY.infoT(LOC, "Postprocessing table "+job.getName());
							tab.postProcessDataImport(job, df, objectCreationSettings);
							js.writeStatus(job, "OK");
							jr.CATEGORY.infoT(LOC, "Postprocessing done");
							break;
						case 'V':
							jr.CATEGORY.infoT(LOC, "Postprocessing view "+job.getName());
							view.postProcessDataImport(job, df, objectCreationSettings);
							js.writeStatus(job, "OK");
							jr.CATEGORY.infoT(LOC, "Postprocessing done");
							break;
						default:
							errorCount++;
							jr.CATEGORY.fatalT(LOC, "Cannot postprocess object with type " + job.getType());
							js.writeStatus(job, "ERR");
							break;
					}
					if (!statisticsDisable) {
						jobStat.setEndDate();
						DatabaseObject jobObject = getObjectSize(dbCon, job);
						if (null != jobObject) {
							long tableSize = jobObject.getSize();
							jobStat.setTableSize(tableSize);
						}
						jobStat.setRowCount(0);
						jobStat.appendToFile(null == statLogFile ? jobStat.getStatFileName() : statLogFile);
					}					
				} else if (job.getAction() == 5) {
					switch (job.getType()) {
						case 'T':
							jr.CATEGORY.infoT(LOC, "Trying to drop table "+job.getName());
							tab.drop(job);
							js.writeStatus(job, "OK");
							jr.CATEGORY.infoT(LOC, "Table dropped");
							break;
						case 'V':
							jr.CATEGORY.infoT(LOC, "Trying to drop view "+job.getName());
							view.drop(job);
							js.writeStatus(job, "OK");
							jr.CATEGORY.infoT(LOC, "View dropped");
							break;
						case 'I':
						case 'P':
							errorCount++;
							jr.CATEGORY.fatalT(LOC, "Cannot drop object with type " + job.getType());
							js.writeStatus(job, "ERR");
							break;
					}
				} else if (job.getAction() == 2) {
					if (jr.isClearDbMode()) {
						continue;
					}
					jobStat = null;
					if (!statisticsDisable) {
						jobStat = new JobStatistics(job, jr.getJobFileName());
						jobStat.setStartDate();
					}
					if (js.status(job) == JobStatus.ERR || 
						js.status(job) == JobStatus.BRK) {
						// BOTH entries may indicate the load's first run
						// or a partial run. There is no diff - delete.
						jr.CATEGORY.infoT(LOC, "Trying to delete from table "+job.getName());
						tab.delete(job);
						StringBuffer sb = new StringBuffer(job.getName());
						if (job.getWhereCond() != null) {
							sb.append(" [" + job.getWhereCond() + "]");
						}
						sb.append(" deleted");
						jr.CATEGORY.infoT(LOC, sb.toString());
					}
					jr.CATEGORY.infoT(LOC, "Importing data into table "+job.getName());
					long rowCount = tab.load(job, df);
					js.writeStatus(job, "OK");
					StringBuffer sb = new StringBuffer(job.getName());
					if (job.getWhereCond() != null) {
						sb.append(" [" + job.getWhereCond() + "]");
					}
					sb.append(" loaded ("+rowCount+" rows)");
					jr.CATEGORY.infoT(LOC, sb.toString());
					if (!statisticsDisable) {
						jobStat.setEndDate();
						DatabaseObject jobObject = getObjectSize(dbCon, job);
						if (null != jobObject) {
							long tableSize = jobObject.getSize();
							jobStat.setTableSize(tableSize);
						}
						jobStat.setRowCount(rowCount);						
						jobStat.appendToFile(null == statLogFile ? jobStat.getStatFileName() : statLogFile);
					}					
				} else if (job.getAction() == 3) {
					jr.CATEGORY.infoT(LOC, "Trying to delete from table "+job.getName());
					tab.delete(job);
					js.writeStatus(job, "OK");
					StringBuffer sb = new StringBuffer(job.getName());
					if (job.getWhereCond() != null) {
						sb.append(" [" + job.getWhereCond() + "]");
					}
					sb.append(" deleted");
					jr.CATEGORY.infoT(LOC, sb.toString());
				}
			} catch (SQLException e) {
				// SQL errors and missing elements mark the job ERR, and the loop continues with
				// the next job.
				errorCount++;
				js.writeStatus(job, "ERR");
				jr.CATEGORY.fatalT(LOC, "DB Error during import of "+job.getName());
				printSQLException(e, jr.CATEGORY);
			} catch (NoSuchElementException e) {
				errorCount++;
				js.writeStatus(job, "ERR");
				printErrorInformation(e, jr.CATEGORY);
			}catch (Throwable e) {
				// Any other Throwable also marks the job ERR, but it ends the import by
				// propagating, after the status file and the data file are closed.
				errorCount++;
				js.writeStatus(job, "ERR");
				js.close();
				if (null != df)
					df.close();
				throw e;
			}
		} // while over job list
		
		// cleanup
		js.close();
		if (null != df)
			df.close();

		LOC.exiting("com.sap.inst.jload.Jload.dbImport(DBConnection, JobReader)", new Integer(errorCount));
		return errorCount;
	}


	// Write the header record for this data file - only called during
	// export. 
	private void writeHeader(DataFile df) throws IOException, DataFileStructureException {
		LOC.entering("com.sap.inst.jload.Jload.writeHeader(DataFile)", new Object[]{df});
		
		// Build a single table entry for the header record
		String id = "[HEADER]";
		// No field may contain a space, because readHeader splits this text on single spaces and
		// reads fixed positions.
		String comment = "R "+RELEASE+" V "+VERSION+" A "+ACCEPTS;
		DataFileEntry dfe = new DataFileEntry(id, comment);
		dfe.setRowCount(0);
		dfe.setDataLen(0);
		dfe.setChecksum(0);
		// The header is an entry with zero rows, zero length and zero checksum. It is written
		// first so that readHeader finds it as the first entry.
		df.putEntry(dfe);
		df.closeEntry(dfe);
		LOC.exiting("com.sap.inst.jload.Jload.writeHeader(DataFile)");
	}

	// Read and verify header record - only called during import
	private void readHeader(DataFile df) throws IOException, DataFileStructureException {
		LOC.entering("com.sap.inst.jload.Jload.readHeader(DataFile)", new Object[]{df});
		
		// first of all - verify header id
		DataFileEntry dfe = df.getNextEntry();
		// A file whose first entry is not the header is rejected before any job runs.
		String id = dfe.getName();
		if (!id.equals("[HEADER]")) {
			throw new IOException("Data file seems to be in old format (no header)\nUse an earlier version of jload");
		}

		// retrieve data file version and check
		String comment = dfe.getComment();
		// The header comment written by writeHeader splits on single spaces into six words. For
		// example "R 7.12 V 1 A 1" gives R, 7.12, V, 1, A, 1: the markers sit at indexes 0, 2 and
		// 4, and the data file version is at index 3.
		String[] details = comment.split(" ");
		if (!(details[0].equals("R") && details[2].equals("V") && details[4].equals("A"))) {
			throw new IOException("Corrupt data file header or strange format: " + comment);
		}
		
		String version = details[3];
		// ACCEPTS is a space-separated list of readable versions. binarySearch needs the sorted
		// array and returns a negative value when the version is absent, so with ACCEPTS "1" only
		// files whose V field is 1 are read.
		String[] accepts = ACCEPTS.split(" ");
		Arrays.sort(accepts);
		if (Arrays.binarySearch(accepts, version) < 0) {
			throw new IOException("Data file version not supported");
		}
		LOC.exiting("com.sap.inst.jload.Jload.readHeader(DataFile)");
	}

	// helper - scan & print out whole exception chains
	private void printSQLException(SQLException e, Category CATEGORY) {
		LOC.entering("com.sap.inst.jload.Jload.printSQLException(SQLException)");

		// Walks the whole getNextException chain, so every linked database error is logged with
		// its SQLState, error code and stack trace.
		while (e != null) {
			String message = "Database access error: " + e.getMessage() + " (SQLState: " + 
			e.getSQLState() + ", ErrorCode: " + e.getErrorCode() + ")";
			CATEGORY.fatalT(LOC, message);
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			pw.close();
			LOC.fatalT(sw.toString());
			e = e.getNextException();
		}
		
		LOC.exiting("com.sap.inst.jload.Jload.printSQLException(SQLException)");
	}

    // Determine input table/view sizes and return informations into a map
    private Map<String, DatabaseObject> getObjectSizes(DBConnection dbCon, JobReader jr) {
        ArrayList<DBJob> jobList = jr.getJobList();
        if (jobList.size() == 0) {
            jr.CATEGORY.infoT(LOC, "Job list is empty");
            LOC.exiting();
            return null;
        }
        // Keyed by object name, which dbExport looks up with the job name; a name listed twice
        // keeps a single entry.
        Map<String, DatabaseObject> objectMap = new HashMap<String, DatabaseObject>();
        try {
            Iterator<DBJob> iter = jobList.iterator();
            SizeProvider sizeProvider = ObjectSizeFactory.getInstance(dbCon);
            List<DatabaseObject> dbObjects = new LinkedList<DatabaseObject>();
            while (iter.hasNext()) {
                DBJob job = iter.next();
                DatabaseObject dbObject = null;
                switch (job.getType()) {
                    case 'T':
                        dbObject = DatabaseObjectFactory.createTableDefinition(job.getName());
                        break;
                    case 'V':
                        dbObject = DatabaseObjectFactory.createViewDefinition(job.getName());
                        break;
                    default:
                        // only tables and views are sized
                        break;
                }
                if (null != dbObject) {
                    dbObjects.add(dbObject);
                }
            }
            // All collected objects are passed in one call, which fills in the sizes read below.
            sizeProvider.getObjectSizes(dbObjects);
            for (DatabaseObject object : dbObjects) {
                objectMap.put(object.getName(), object);
            }
        } catch (Throwable e) {
            // Any failure while sizing yields null, and dbExport counts that as one error before
            // running any job.
            jr.CATEGORY.fatalT(LOC, "Error during table size calculation");
            printErrorInformation(e, jr.CATEGORY);
            return null;
        }
        return objectMap;
    }

    // Determine the size of the job's table/view; null for other object types
    private DatabaseObject getObjectSize(DBConnection dbCon, DBJob job) throws JCommonException, SQLException {
    	// Sizes a single object through a one-element list: the provider fills it in place, and
    	// element 0 is returned.
    	List<DatabaseObject> dbObjects = new LinkedList<DatabaseObject>();
    	SizeProvider sizeProvider = ObjectSizeFactory.getInstance(dbCon);	
        DatabaseObject dbObject = null;
        switch (job.getType()) {
            case 'T':
                dbObject = DatabaseObjectFactory.createTableDefinition(job.getName());
                break;
            case 'V':
                dbObject = DatabaseObjectFactory.createViewDefinition(job.getName());
                break;
            default:
                // only tables and views are sized
                break;
        }
        if (null == dbObject) {
        	return null;
        } else {
        	dbObjects.add(dbObject);
            sizeProvider.getObjectSizes(dbObjects);
        	return dbObjects.get(0);
        }
    }
	
	private void logStackTrace(Throwable e, Category CATEGORY) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.close();
		CATEGORY.fatalT(LOC, sw.toString());
	}

	
	private void printErrorInformation(Throwable e, Category CATEGORY) {
		logStackTrace(e, CATEGORY);
		CATEGORY.fatalT(LOC, "An error occured during execution. Please consult SAP note 942766 for first steps on troubleshooting the problem.");
	}
	
	
	// helper - set a dumb lock file - no real locking happens, we just want to see if
	// one jload is running on this job at the same time; a lock that exists fails the job
	private File setLock(String jobFileName) throws IOException {
		File lock = new File(jobFileName+".lck");
		if (!lock.createNewFile()) {
			throw new IOException("Couldn't create lock "+jobFileName+".lck");
		}
		// The lock file is removed when the job ends, or else when the JVM exits normally.
		lock.deleteOnExit();
		return lock;
	}

	
	
	
	/**
	 * Connects to the database, runs the job and disconnects again. Failures
	 * are logged together with recovery information before they are rethrown.
	 *
	 * @param jobReader The JLoad file reader.
	 * @param dataDir The data file directory for the export job.
	 * @param sid The system id.
	 * @param dsn The data source name. 
	 * @param ssprops The secure storage properties.
	 * @param sskey The secure storage key.
	 */
	public void executeJob(JobReader jobReader, String dataDir, String sid, String dsn, String ssprops, String sskey) 
			throws TaskExecutionException {

		// 1. prepare connection
		DBConnection dbCon = new DBConnection(sid, dsn, ssprops, sskey, null);

		// 2. connect to DB
		jobReader.CATEGORY.infoT(LOC, "Connecting to database");
		// A connect failure is thrown before the try/finally below, so disconnect is never
		// attempted for a connection that was not made.
		try {
			dbCon.connect();
			jobReader.CATEGORY.infoT(LOC, "Connected to database");
		} catch (DBConnectionException e) {
			LOC.traceThrowableT(Severity.FATAL, "Caught SQLException while connecting to database; rethrowing", e);
			printErrorInformation(e, jobReader.CATEGORY);
			throw new TaskExecutionException(e);
		}

		try {
			
			// 3. execute jload
			try {
				this.runJob(dbCon, jobReader, dataDir, null);
			} catch (TaskExecutionException e) {
				jobReader.CATEGORY.fatalT(LOC, "Error while executing job");
				printErrorInformation(e, jobReader.CATEGORY);
				throw e;
			}
			
		} finally {
			
			// 4. disconnect from DB
			jobReader.CATEGORY.infoT(LOC, "Disconnecting from database");
			// An exception thrown here inside finally replaces any TaskExecutionException coming
			// from runJob.
			try {
				dbCon.disconnect();
				jobReader.CATEGORY.infoT(LOC, "Disconneced from database");
			} catch (SQLException e) {
				LOC.traceThrowableT(Severity.FATAL, "Caught SQLException while disconnecting from database; rethrowing", e);
				jobReader.CATEGORY.infoT(LOC, "Could not disconnect from database");
				throw new TaskExecutionException(e);
			}
			
		}

	}
	
	
	/**
	 * Starts the import or export work stack.
	 *
	 * @param dataDir The data file directory for the job.
	 * @return int Error count.
	 * 
	 * @deprecated Instead use runJob and write the cleaning-up on your own.
	 * 
	 */
	@Deprecated
	public int executeJob(DBConnection dbCon, JobReader jr, String dataDir, HashMap snafuMode) {
		LOC.entering("com.sap.inst.jload.Jload.executeJob(DBConnection, String, String, HashMap)");

		int errorCount = 0;
		File lock = null;
		
		// Unlike runJob, this variant logs every failure and returns the count instead of
		// throwing, and it passes false for object creation settings.
		try {
			lock = setLock(jr.getJobFileName()); // lock file for this job
			String jobType = jr.getJobType();
			if (jobType.equals("export")) {
				errorCount = dbExport(dbCon, jr, snafuMode);
			} else if (jobType.equals("import")) {
				errorCount = dbImport(dbCon, jr, false);
			} else {
				errorCount++;
				jr.CATEGORY.fatalT(LOC, "Invalid job type " + jobType);
			}
		} catch (java.sql.SQLException e) {
			errorCount++;
			jr.CATEGORY.fatalT(LOC, "DB Error:");
			printSQLException(e, jr.CATEGORY);
		}  catch (Throwable e) {
			errorCount++;
			printErrorInformation(e, jr.CATEGORY);
		} finally {
			if (lock != null) lock.delete();
		}
		LOC.exiting("com.sap.inst.jload.Jload.executeJob(DBConnection, String, String, HashMap)", Integer.valueOf(errorCount));
		return errorCount;
	}


	/**
	 * Runs the job; any failure is logged and rethrown as a
	 * TaskExecutionException.
	 * 
	 * @throws TaskExecutionException If the execution of the task fails.
	 */
	public void runJob(DBConnection dbCon, JobReader jr, String dataDir, HashMap snafuMode) 
			throws TaskExecutionException {

		int errorCount = 0;
		File lock = null;
		
		try {
			lock = setLock(jr.getJobFileName()); // lock file for this job
			String jobType = jr.getJobType();
			if (jobType.equals("export")) {
				errorCount = dbExport(dbCon, jr, snafuMode);
			} else if (jobType.equals("import")) {
				errorCount = dbImport(dbCon, jr, true);
			} else {
				errorCount++;
				jr.CATEGORY.fatalT(LOC, "Invalid job type " + jobType);
			}
		} catch (java.sql.SQLException e) {
			errorCount++;
			jr.CATEGORY.fatalT(LOC, "DB Error:");
			printSQLException(e, jr.CATEGORY);
			throw new TaskExecutionException(e);
		}  catch (Throwable e) {
			errorCount++;
			printErrorInformation(e, jr.CATEGORY);
			throw new TaskExecutionException(e);
		} finally {
			// the job can run again in this JVM, as jMigMon does with a package set back to 0
			if (lock != null) lock.delete();
		}
		
		// Counted errors that raised no exception, such as an unknown job type or an import job
		// marked ERR, still fail the task.
		if (errorCount > 0) {
			throw new TaskExecutionException("Multiple errors occured while executing the task. Error count is " 
					+ errorCount);
		}

	}
	
}
