package com.sap.inst.jsizecheck.db2;

import com.sap.sql.services.OpenSQLServices;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/** represents a schema on a database -> Database will be for z/OS with more than one DSNDBD */
public class Schema extends DbObject
{
	/**
	 * Database objects in the order the catalog select returns them.
	 */
	private ArrayList dbs;  // list of dbs in that schema

	/** constructor
	 * @param aschema the name of the schema
	 * @throws Db2SizeException thrown if reading the catalog information fails
	 */
	public Schema(String aschema, Connection conn) throws Db2SizeException
	{
		super(aschema);
		dbs = new ArrayList();
		getDbVcatFromDb(conn);
	}
	
	/** constructor used only to create a single database from existing Database info.
	 * @param aschema the name of the schema
	 * @throws Db2SizeException thrown if reading the catalog information fails
	 */
	public Schema(String aschema, String avcat, Connection conn) throws Db2SizeException
	{
		super(aschema);
		dbs = new ArrayList();
		getDbFromDb(conn, avcat);
	}
	

	/** get all database infos for a given schema at once (z/OS). The readed info will also be
	 * sorted accoroding to database and tablespace
	 * @throws Db2SizeException thrown if the catalog select fails
	 */
	private void getDbVcatFromDb(Connection conn) throws Db2SizeException
	{
	    if (conn == null) {
	    	throw new NullPointerException("Database connection cannot be null");
	    }
	    if (getName() == null || getName().length() == 0) {
	    	throw new IllegalArgumentException("Schema name cannot be null or empty");
	    }

	  /*
	   *    Read info about DbName, VCatName, TsName.
	   *
	   */
	  String sqlSelect = "SELECT    DISTINCT A.DBNAME,  "
	                   + "A.VCATNAME, "
	                   + "A.TSNAME "
	                   + " FROM   SYSIBM.SYSTABLEPART A, SYSIBM.SYSTABLESPACE B "
	                   + " WHERE   B.CREATOR = ? AND "
	                   + "  B.NAME = A.TSNAME AND "
	                   + "  B.DBNAME = A.DBNAME AND "
			   + "  A.SPACE <> -1  " 
	                   + " ORDER BY A.DBNAME, A.VCATNAME, A.TSNAME ";

          

	  PreparedStatement pstmtSysSto = null;
	  String dbName = null;
	  // Grouping relies on the ORDER BY. A row whose name differs from the previous row opens a
	  // new Database, so an unsorted result would create duplicate entries.
	  String currentDb = "";
	  String vcatName = null;
	  String currentVcat = "";
	  String tsName = null;
	  Database db = null;
	  Vcat vcat = null;
	  Tablespace ts = null;
	  
	  try
	  {
	   try
	   {
            pstmtSysSto = OpenSQLServices.prepareNativeStatement(conn,sqlSelect);
	    pstmtSysSto.setString(1, getName());
	    ResultSet rs = pstmtSysSto.executeQuery();
	    while (rs.next())
	    {
	      // A null column value throws NullPointerException at trim.
	      dbName  = rs.getString("DBNAME").trim();
	      tsName  = rs.getString("TSNAME").trim();
	      vcatName = rs.getString("VCATNAME").trim();
	      
	      if (!dbName.equals(currentDb))
	      {
	          db = new Database(dbName);
	          dbs.add(db);
	          currentDb = dbName;
	          // Reset so the first vcat of each database always creates a new Vcat, even if it has
	          // the same name as the previous database's last vcat.
	          currentVcat = "";
	      }
	      if (!vcatName.equals(currentVcat))
	      {
	    	  vcat = new Vcat(vcatName);
	    	  db.addVcat(vcat);
	          currentVcat = vcatName;
	      }
	      ts = new Tablespace(tsName);
	      vcat.addTs(ts);
	    }
	   }
	   finally
	   {
	    // Closing the statement also closes its result set. An SQLException from close is wrapped
	    // by the catch below, like one from the query.
	    if (pstmtSysSto != null)
	        pstmtSysSto.close();
	   }
	  }
	  catch (SQLException e)
	  {
		  // Every SQLException is reported with the select text.
		  Db2SizeException f = new Db2SizeException (sqlSelect,0,1,"",e);
		  throw f;
	  }
	}
	
	/** get all database infos for a given schema at once (Windows). The readed info will also be
	 * sorted accoroding to database and tablespace
	 * @throws Db2SizeException thrown if the catalog select fails
	 */
	private void getDbFromDb(Connection conn, String vcatstr) throws Db2SizeException
	{
	    if (conn == null) {
	    	throw new NullPointerException("Database connection cannot be null");
	    }
	    if (getName() == null || getName().length() == 0) {
	    	throw new IllegalArgumentException("Schema name cannot be null or empty");
	    }

	  /*
	   *    Read info about DbName, TsName; the vcat is given by the caller.
	   *
	   */
	  String sqlSelect = "SELECT    DISTINCT A.DBNAME, "
	                   + "A.TSNAME "
	                   + " FROM   SYSIBM.SYSTABLEPART A, SYSIBM.SYSTABLESPACE B "
	                   + " WHERE   B.CREATOR = ? AND "
	                   + "  B.NAME = A.TSNAME AND "
	                   + "  B.DBNAME = A.DBNAME AND "
			   + "  A.SPACE <> -1  " 
	                   + " ORDER BY A.DBNAME, A.TSNAME ";

          

	  PreparedStatement pstmtSysSto = null;
	  String dbName = null;
	  String currentDb = "";
	  String tsName = null;
	  Database db = null;
	  Vcat vcat = null;
	  Tablespace ts = null;
	  
	  try
	  {
	   try
	   {
            pstmtSysSto = OpenSQLServices.prepareNativeStatement(conn,sqlSelect);
	    pstmtSysSto.setString(1, getName());
	    ResultSet rs = pstmtSysSto.executeQuery();
	    while (rs.next())
	    {
	      dbName  = rs.getString("DBNAME").trim();
	      tsName  = rs.getString("TSNAME").trim();
	      
	      if (!dbName.equals(currentDb))
	      {
	          db = new Database(dbName);
	          dbs.add(db);
	          // Each Database gets exactly one Vcat named vcatstr, which receives all its
	          // tablespaces.
	          vcat = new Vcat(vcatstr);
	    	  db.addVcat(vcat);
	    	  currentDb = dbName;
	      }
	      ts = new Tablespace(tsName);
	      vcat.addTs(ts);
	    }
	   }
	   finally
	   {
	    if (pstmtSysSto != null)
	        pstmtSysSto.close();
	   }
	  }
	  catch (SQLException e)
	  {
		  Db2SizeException f = new Db2SizeException (sqlSelect,0,1,"",e);
		  throw f;
	  }
	}

	  /** simple output routine to write gathered information */
	  public void showAllDbs(Logger logger)
	  {
	  	Database db;
	  	Iterator dbit = dbs.iterator();
	  	while (dbit.hasNext())
	  	{
	  		db = (Database)dbit.next();
	  		db.log(logger);
	  	}
	  }

	  /** sort the arry list of Tablespaces */
	  public void sort()
	  {
	  	Iterator dbit = dbs.iterator();
	  	while (dbit.hasNext())
	  	{
	  		((Database)dbit.next()).sort();
	  	}
	  }
	  
	 /** get CallableStatement for listcat call and collect the sizes of all databases.
	  * 
	  */
	  public void getListcatSizefromDb(Connection conn)
		throws Db2SizeException, SQLException
		{

		    if (conn == null) {
		    	throw new NullPointerException("Database connection cannot be null");
		    }
		    	
		  CallableStatement cstmt = null;
		  Iterator dbit = dbs.iterator();
		  Database db;

	      // declare the parameter values for the listcat calls
	      //

	      int parm_level= 1;	/*default listcat level */
	      String list_members = "N";      /* default list members */
	      String list_generations = "N";  /* default generations */
	      // Upper limit of datasets returned per listcat call.
	      int max_results = 50000; /* untersuche nur max datasets */
	      String in_trace = "N";

		  String sqlCall = "CALL SYSPROC.DSNACCDL(?, ?, ?, ?, ?, ?, ?, ?)";
	      // register the parameters and the return type
		   try {
		    // One prepared call is reused for every database and vcat.
		    cstmt = OpenSQLServices.prepareNativeCall(conn,sqlCall);
		    cstmt.setInt(1, parm_level);
		    // Each Vcat sets parameter 2 to its own dataset filter before executing.
		    cstmt.setString(2, "");
		    cstmt.setString(3, list_members);
		    cstmt.setString(4, list_generations);
		    cstmt.setInt(5, max_results);
		    cstmt.setString(8, in_trace);
		    // Parameters 6 and 7 return the return code and message. Vcat reads them after each
		    // execute.
		    cstmt.registerOutParameter(6, Types.INTEGER);
		    cstmt.registerOutParameter(7, Types.LONGVARCHAR);
	  		while (dbit.hasNext())
	  		{
	  			db = (Database)dbit.next();
	  			db.getListcatSizefromDb(cstmt);
	  			// Each database is committed after its listcat calls. Earlier databases stay
	  			// committed if a later one throws, and that later one is not added.
	  			conn.commit();
	  		  	addSize(db);
	  		}
		   }
		    catch (SQLException e)
			{
		    	String message = "Listcat loop for " + sqlCall + " throws SQLException.";
		    	throw new Db2SizeException ("",0,0,message,e);
			}
	  		catch (Db2SizeException e)
			{
	  			String message = "Listcat loop for " + sqlCall + " throws STPException.";
	  			e.appendStpMessage(message);
	  			throw e;
			}
			 finally
			{
			  // This close is outside both catches, so an SQLException it throws reaches the
			  // caller unwrapped. That is why the method declares SQLException.
			  if (cstmt != null)
			    cstmt.close();
			}

		}


	public void log(Logger logger, int level)
	{
		logger.logrb(Level.INFO, getClass().getName(), "log",
				logger.getResourceBundleName(), "database.db2.Schema", new Object[]{getName()});
		get_to_size().log(logger,"Total Size");
		get_ts_size().log(logger,"Tablespace Size");
		get_ix_size().log(logger,"Indexspace Size");
		// Level 0 logs only the schema totals. Higher levels also log every database.
		if (level > 0)
		{
		  	Iterator dbit = dbs.iterator();
		  	while (dbit.hasNext())
		  	{
		  		((Database)dbit.next()).log(logger);
		  	}
		}
	}
}
