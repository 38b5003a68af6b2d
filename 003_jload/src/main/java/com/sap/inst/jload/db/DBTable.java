/*
 * Loads and unloads one table between the database and a data file, and creates, drops or
 * post-processes it through the dictionary helper ddic. Unload selects the job's fields, writes
 * each column of each row through its FieldHandler into the data entry's stream, and records the
 * row count. Load reads the rows back through the same handlers into a batched INSERT. It executes
 * a batch by row count or summed value size and commits by row count until the stream ends.
 */
package com.sap.inst.jload.db;

import com.sap.dictionary.database.dbs.JddException;
import com.sap.dictionary.database.friendtools.FriendTools;
import com.sap.dictionary.database.friendtools.FriendToolsFactory;
import com.sap.inst.common.LoggingConstants;
import com.sap.inst.common.api.JCommonException;
import com.sap.inst.common.db.DBConnection;
import com.sap.inst.common.exception.DataFileStructureException;
import com.sap.inst.jload.DBJob;
import com.sap.inst.jload.io.DataFile;
import com.sap.inst.jload.io.DataFileEntry;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

public class DBTable extends AbstractDBObject {
    
	private static Location LOCATION = LoggingConstants.JCOPY_TOOLS_LOCATION;
	private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;

	private static final int BUFFERSIZE = 16384;

	// Constants that define default threshold values
	public static final int DEFAULT_COMMIT_COUNT = 100000;
	public static final int DEFAULT_BATCH_SIZE = 200;
	/**
	 * Compared against the sum of setValue results for all columns of the rows in the current
	 * batch, not only the LOB columns.
	 */
	public static final int DEFAULT_LOB_THRESHOLD = 50*1024*1024;

	// These values could be custom, they define thresholds for executing and
	// commiting the batch insert
	private int commitCount = DEFAULT_COMMIT_COUNT;
	private int batchSize = DEFAULT_BATCH_SIZE;
	private int lobThreshold = DEFAULT_LOB_THRESHOLD;

	/**
	 * Shared by the three statement builders; each clears it before use, so one statement's text
	 * never carries into the next.
	 */
	private StringBuffer  stmtText    = new StringBuffer(BUFFERSIZE);

    /**
     * Progress is logged only for data entries with more rows than this.
     */
    private int LOG_PROGRESS_THRESHHOLD = 10000;

	/**
	 * Passing -1 for any threshold keeps its default.
	 */
	public DBTable(DBConnection dbCon, int batchSize, int commitCount, int lobThreshold) throws JddException {
		super(dbCon);
		if (batchSize != -1) {
			this.batchSize = batchSize;
		}
		if (commitCount != -1) {
			this.commitCount = commitCount;
		}
		if (lobThreshold != -1) {
			this.lobThreshold = lobThreshold;
		}
	}

	/**
	 * runs the create script corresponding to the job object. Also creates the secondary indices if
	 * createIndexAfterLoad is set to false
	  */
    protected void createObject(String name, InputStream stream, DbObjectCreationSettings creationSettings) throws JCommonException {
        // The two flags tell the dictionary to leave the primary key or the secondary indices for
        // postProcessDataImport; a false result becomes an exception carrying the dictionary's
        // info text.
        if (!ddic.createTable(name, stream, creationSettings.createPrimaryKeyAfterLoad(), creationSettings.createIndicesAfterLoad())) {
            throw new JCommonException("CREATE of object " + name + " failed\n" + ddic.getInfoText());
        }
    }
    
	/**
	 * drops the table corresponding to the job object
	 */
    public void drop(DBJob job) throws SQLException, JCommonException {
        if (!ddic.dropTable(job.getName())) {
            throw new JCommonException("DROP TABLE " + job.getName() + " failed\n"
                    + ddic.getInfoText());
        }
    }

    /**
	 * creates primary key and indices after loading, if configured
	 */
    public void postProcessDataImport(String name, InputStream stream, DbObjectCreationSettings creationSettings) throws JddException {
        // Nothing is done unless one of the after-load flags is set; the stream is then handed to
        // FriendTools.modifyTable.
        if (creationSettings.createIndicesAfterLoad() || creationSettings.createPrimaryKeyAfterLoad()) {
            CAT.infoT(LOCATION, "Postprocessing " + name);
        	FriendTools createDDLPreprocessor = FriendToolsFactory.getInstance(dbCon.getConnection());
        	createDDLPreprocessor.modifyTable(name, stream);                 
        }
    }
    
	/**
	 * builds a SELECT statement corresponding to the job object
	 */
	private PreparedStatement buildSelectStatement(DBJob job) throws SQLException {
		
		stmtText.setLength(0);
		stmtText.append("SELECT ");
		// A single field named "*" selects all columns. Otherwise the field names at positions 1
		// to getFieldCount() are quoted and joined, so fields A and B of table T give SELECT "A" ,
		// "B" FROM "T".
		if (1 == job.getFieldCount() && job.getFieldName(1).equals("*")) {
			stmtText.append("*");
		} else {
			for (int i=1; i < job.getFieldCount(); i++) {
				stmtText.append("\"").append(job.getFieldName(i)).append("\" ,  ");
			}
			stmtText.append("\"").append(job.getFieldName(job.getFieldCount())).append("\"");
		}

		stmtText.append(" FROM \"").append(job.getName()).append("\"");

		String where = job.getWhereCond();
		if ( where != null ) {
			// The job's condition text is appended as it stands.
			stmtText.append(" WHERE ").append(where);
		}
		PreparedStatement ps = con.prepareStatement(stmtText.toString());

		return ps;
	}

	/**
	 * builds an INSERT statement corresponding to the job object
	 */
	private PreparedStatement buildInsertStatement(DBJob job) throws SQLException
	{
		LOCATION.entering();

		stmtText.setLength(0);
		stmtText.append("INSERT INTO \"").append(job.getName()).append("\"( ");

		for (int i=1; i < job.getFieldCount(); i++) {
			stmtText.append("\"").append(job.getFieldName(i)).append("\" ,  ");
		}

		stmtText.append("\"").append(job.getFieldName(job.getFieldCount())).append("\" ) VALUES (");

		// Emits one placeholder per field in field order: three fields give VALUES ( ? , ? , ? ).
		for (int i=0; i < job.getFieldCount()-1; i++) {
			stmtText.append(" ? ,");
		}
		stmtText.append(" ? )");

		PreparedStatement ps = con.prepareStatement(stmtText.toString());

		LOCATION.exiting();
		return ps;
	}
        
	/**
	 * builds a DELETE statement corresponding to the job object
	 */
	private PreparedStatement buildDeleteStatement(DBJob job) throws SQLException {
		LOCATION.entering();
	
		stmtText.setLength(0);
		stmtText.append("DELETE FROM \"").append(job.getName()).append("\"");

		String where = job.getWhereCond();
		if ( where != null ) {
			stmtText.append(" WHERE ").append(where);
		}
		PreparedStatement ps = con.prepareStatement(stmtText.toString());
		LOCATION.exiting();
		return ps;
	}
		
    /**
     * Index 0 is skipped because the handler array is used from index 1, like the column loops in
     * unload and load.
     */
    private boolean tableHasLobs(FieldHandler[] fieldList) {
        for (int i=1; i < fieldList.length; i++) {
            int type = fieldList[i].getType();
            if (type == Types.BLOB || type == Types.CLOB) {
                return true;
            }
        }
        return false;
    }

	public void setCommitCount(int commitCount) {
		this.commitCount = commitCount;
	}

	/**
	 * reads database table and writes read data to a JLoad data file
	 */
	public long unload(DBJob job, DataFile df, HashMap<String, String> snafuMode) throws Exception {

		PreparedStatement stmt = buildSelectStatement(job);
		ResultSet rs = stmt.executeQuery();
		ResultSetMetaData rsmd = rs.getMetaData();
		DataFileEntry dfe = df.newDataEntry(job, rsmd);
		df.putEntry(dfe);
		DataOutputStream data = df.getDataOutputStream();

		DataBuffers bufs = new DataBuffers();
		FieldHandler fieldList[] = FieldHandler.setFieldHandler(job, bufs);

		int numberOfColumns = rsmd.getColumnCount();

		long rowCount = 0L;
		try {
			while (rs.next()) {
				rowCount++;
				for (int i=1; i <= numberOfColumns; i++) {
					try {
						fieldList[i].writeValue(rs, data);
					} catch (IllegalValueException e) {
	                    // The message lists every column of the offending row. For tables whose
	                    // names start with J2EE_CONFIG, or when the exception's snafu check
	                    // accepts the given mode, it is only logged and the loop goes on with the
	                    // next column.
	                    StringWriter sw = new StringWriter();
	                    PrintWriter pw = new PrintWriter(sw);
	                    pw.println(e.getMessage());
	                    for (int j = 1; j <= numberOfColumns; j++) {
	                    	fieldList[j].printValue(rs, pw);
	                    }
	                    pw.close();
	                    if (!(job.getName().startsWith("J2EE_CONFIG"))
	                    		&& !e.snafu(snafuMode)) {
	                    	throw new IllegalValueException(sw.toString());
						} else {
							job.CATEGORY.warningT(LOCATION, "Illegal value in database table was found for object "
									+ job.getName() +
									". \nThis error can be ignored for the current job.\n Original error message is: \"" + sw.toString() + "\"");
						}	
					}
				}
			}
		} catch (Exception e) {
			// a failed row ends the unload: the result set, the statement and the data stream are closed
			rs.close();
			stmt.close();
			data.close();
			throw e;
		}
		try {
			// A failed commit after reading is only logged, since every row has already been
			// written by then.
			con.commit();
		} catch (SQLException e) {
			job.CATEGORY.warningT(LOCATION, e.toString());
		}
		rs.close();
		stmt.close();
		// Set before the stream and entry are closed; load later checks the imported rows against
		// it.
		dfe.setRowCount(rowCount);
		
		df.closeDataOutputStream();
		df.closeEntry(dfe);

		return rowCount;
	}

	/** 
	 * reads JLoad data file (typically of one table) and inserts the
	 * data to the database.
	 */
	public long load(DBJob job, DataFile df) throws IOException, SQLException, DataFileStructureException {

		DataFileEntry dfe = df.findDataEntry(job);

		long dfeRowCount = dfe.getRowCount();

		job.CATEGORY.infoT(LOCATION, "Rows to insert: " + dfeRowCount);
		if (dfeRowCount == 0) {
			job.CATEGORY.infoT(LOCATION, "Nothing to import");
			df.skipData(dfe);
			return 0;
		}

		DataInputStream data = df.getDataInputStream(dfe.getDataLen());

		PreparedStatement stmt = buildInsertStatement(job);

		DataBuffers bufs = new DataBuffers();
		FieldHandler fieldList[] = FieldHandler.setFieldHandler(job, bufs);

		tableHasLobs(fieldList);

		long rowCount = 0;
		int rowsInBatch = 0;
		int rowsInCommit = 0;
		long lobSize = 0L;
		
		try {
			// Progress is logged only above 10,000 expected rows and is checked only when a batch
			// runs.
			boolean logProgress = dfeRowCount > LOG_PROGRESS_THRESHHOLD;
			long progress = 0;
			// the loop ends with an EOFException at the end of the data
			while (true) {
				for (int i=1; i <= job .getFieldCount(); i++) {
					// Each handler reads its field from the stream in column order and binds it,
					// and the summed results drive the size threshold below.
					lobSize += fieldList[i].setValue(stmt, data);
				}
				stmt.addBatch();
				rowsInBatch++;
				rowsInCommit++;
				rowCount++;
				// A batch runs once it exceeds batchSize rows, so with the default of 200 it runs
				// at 201 rows, or earlier when the summed sizes reach lobThreshold.
				if (rowsInBatch > batchSize || lobSize >= lobThreshold) {
					// Execute batch insert
					LOCATION.debugT("Job " + job.getName() + "[" + job.getWhereCond()
							+ "] : executing batch. Rows inserted : " + rowsInBatch + ", lob size : "
							+ lobSize);
                	stmt.executeBatch();

					rowsInBatch = 0;
					lobSize = 0;
                	// Commits happen only right after a batch runs, so a commit can come later
                	// than exactly commitCount rows.
                	if (rowsInCommit >= commitCount) {
                		// Do real commit
                		LOCATION.infoT("Job " + job.getName() + "[" + job.getWhereCond()
                				+ "] : commiting transaction. Total rows inserted : " + rowCount);
                		rowsInCommit = 0;
                		con.commit();
                	}
                    if (logProgress) {
                        // Whole percent: 25,000 of 100,000 rows gives 25, and a line is logged
                        // only when the value rises.
                        long newProgress = rowCount*100/dfeRowCount;
                        if (newProgress > progress) {
                            progress = newProgress;
                            job.CATEGORY.infoT(LOCATION, "Importing table " + job.getName() + " : " + newProgress + "% complete (" + rowCount + " rows)");
                        }
                    }
				} 
			}
		} catch (EOFException e) {
			//normal exit
			if (rowsInCommit != 0) {
		        // Execute last, smaller batch
				stmt.executeBatch();
			}
			// Any other exception skips this final batch and commit but still passes through the
			// finally block.
			con.commit();
		} finally {
			// Runs on every exit, errors included.
			stmt.close();
			df.closeDataInputStream();
			dbCon.syncDB();			
		}
		
		// Checked after the commit, so on a mismatch the imported rows are already committed when
		// this is thrown.
		if (rowCount != dfeRowCount) {
			throw new SQLException("ERROR: wrong row count (exp "
					+dfeRowCount+"/imp "+rowCount+")");
		}

		return rowCount;
	}


    public void delete(DBJob job) throws SQLException {
        PreparedStatement stmt = buildDeleteStatement(job);
        
        try {
            // The commit below runs only if the delete succeeds; the statement is closed either
            // way.
            stmt.executeUpdate();
        } finally {
            stmt.close();
        }
        con.commit();
    }
    
}
