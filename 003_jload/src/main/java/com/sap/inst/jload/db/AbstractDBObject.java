package com.sap.inst.jload.db;

import com.sap.dictionary.database.dbs.JddException;
import com.sap.dictionary.database.opentools.DbTableOpenTools;
import com.sap.inst.common.LoggingConstants;
import com.sap.inst.common.api.JCommonException;
import com.sap.inst.common.db.DBConnection;
import com.sap.inst.common.exception.DataFileStructureException;
import com.sap.inst.jload.DBJob;
import com.sap.inst.jload.io.DataFile;
import com.sap.inst.jload.io.DataFileEntry;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;

 /**
  * Top level abstract base class to create objects within a database system.

  */
public abstract class AbstractDBObject implements DBObject {

    private static final int BUFFERSIZE = 16384;
    private StringBuffer stmtText = new StringBuffer(BUFFERSIZE);

    protected DBConnection dbCon = null;
    
    // core db connection object
    protected Connection con = null;
    
    // ddic object creation OpenTools
    protected DbTableOpenTools ddic = null;

    // ddic description reader
    protected DDICReader ddicReader = null;
    
    //location
    private static Location LOCATION = LoggingConstants.JCOPY_TOOLS_LOCATION;

    //category
    private Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;

    /** 
     * Create object
     */
    public AbstractDBObject(DBConnection dbCon) throws JddException {
        this.dbCon = dbCon;
        this.con = dbCon.getConnection();
        ddicReader = new DDICReader(con);
        // DbTableOpenTools is constructed under the class lock, so no two instances construct it
        // at once.
        synchronized (AbstractDBObject.class) {
          this.ddic  = new DbTableOpenTools(con);
        }
    }

    /**
     * Reads the job's statement text from its data entry. The second space-separated token of the
     * entry comment is the expected char count. Chars are read until end of stream, and the count
     * must match exactly or the EOFException is rethrown. The input stream is closed only when the
     * count matches.
     */
    private InputStream getInputStream(DataFile df, DBJob job) throws IOException, DataFileStructureException {
    	DataFileEntry dfe = df.findDataEntry(job);
    	String[] comment = dfe.getComment().split(" ");//comment[1] contains the number of chars of the Statement
    	// For example, a comment "X 120" expects 120 chars, that is 240 bytes read by readChar. A
    	// comment without a second token, or with a non-numeric one, throws before reading starts.
    	int length = Integer.parseInt(comment[1]);

    	char c;
    	int j = 0;
    	
    	/* get Statement Text from DataFile. */
    	stmtText.setLength(0);
    	DataInputStream din = df.getDataInputStream(dfe.getDataLen());
    	try{
    		// This loop ends only through EOFException.
    		while (true){
	    		c = din.readChar();
	    		stmtText.append(c);
	    		j++;
    		}
    	}catch (EOFException e){
    		if (length == j){
    	    	df.closeDataInputStream();
    	    	LOCATION.infoT("Statement text is "+ stmtText);
    	    	// The text is encoded with the platform default charset.
    	    	ByteArrayInputStream bin = new ByteArrayInputStream(stmtText.toString().getBytes());
    	    	return bin;
    		}
    		else{
    			throw e;
    		}
    	}
    }

    /** 
     * Create object in database system (implementation)
     * 
     * @param name
     *			Name of the resource
     * @param stream
     *			InputStream where the DDL text can be read from (necessary to ensure that
     *			the text will be read only once).
     * @param creationSettings
     *			Object creation settings
     */
    abstract protected void createObject(String name, 
                                         InputStream stream, DbObjectCreationSettings creationSettings) throws JCommonException;

    
  /** 
   * Create object from reading the resource.
   * 
   * @param job
   *			Reference to loadable objects where additional information about an object (e.g.
   *			the object type) is available.
   * @param df
   *			Data file where the DDL text will be read from.
   * @param creationSettings
   *			Object creation settings                                          
   */
  public void create(DBJob job, DataFile df, DbObjectCreationSettings creationSettings) 
  throws IOException, FileNotFoundException, JCommonException, SQLException {
  	// The statement text is read once into memory and passed to the subclass. syncDB runs after
  	// creation.
  	InputStream bin = getInputStream(df, job);
  	createObject(job.getName(), bin, creationSettings);
  	dbCon.syncDB();
  }

  /** 
   * Reads object descriptions from database
   * 
   * @param job 
   *			Reference to the loadables object
   * @param df
   *			Data file to write descriptions to
   */
  public void describe(DBJob job, DataFile df) throws JddException, SQLException, IOException {
  	ddicReader.getObjectDescription(job, df);
  }

  /**
   * Database specific post processing of data import (default: no operation)
   * 
   * @param name
   * 			Name of object to process
   * @param stream 
   			InputStream where the DDL text can be read from (necessary to ensure that
   *			the text will be read only once).
   * @param creationSettings
   *			Object creation settings
   */
  protected void postProcessDataImport(String name, InputStream stream, DbObjectCreationSettings creationSettings) throws JddException {
    LOCATION.infoT("Postprocessing data import for view - nothing to do for object "+ name);
  }

  /**
   * Database specific post processing of data import
   *
   * @param job
   *			Reference to loadables object
   * @param file
   *			Data file where the DDL text will be read from.
   * @param creationSettings
   *			Object creation settings
   */
  public void postProcessDataImport(DBJob job, DataFile file, DbObjectCreationSettings creationSettings)  throws  JddException, SQLException, JCommonException, IOException {
    // This step reads the same statement text as create, then runs syncDB.
    InputStream bin = getInputStream(file, job);
  	postProcessDataImport (job.getName(), bin, creationSettings);
  	dbCon.syncDB();
  }

} // AbstractDBObject
