package com.sap.inst.jsizecheck.db2;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/** represents a vcat on a database on DB2 z/OS
 */
public class Vcat extends DbObject
{
	private ArrayList tss;  // list of tablespaces in that Vcat
	private ArrayList dss;  // list of datasets in that Vcat (filtered by HLQ)
	private String hlq;	 // hlq (filer) of all datasets
	private String hlqds;  // like hlq, but all possible dataset infos are appended
	/**
	 * Set by set_hlq before every call and used by get_matching_ts to skip the HLQ and its
	 * following dot.
	 */
	private int ihlq;           // length of HLQ

	/** constructor
	 * @param avcat the name of the vcat
	 */
	public Vcat(String avcat)
	{
		super(avcat);
		tss = new ArrayList();
		dss = new ArrayList();
	}

	  public void addTs(Tablespace ts) 
	  { 
		  tss.add(ts); 
	  }
	  
	  	/* write some internal state information to a logger */
	public void log(Logger logger)
	{
	  	logger.logrb(Level.INFO, getClass().getName(), "log",
	  			logger.getResourceBundleName(),	"database.db2.VcatStartInfo",
					new Object[]{getName()});
			
		Tablespace ts;
		Iterator tsit = tss.iterator();
		while (tsit.hasNext())
		{
			ts = (Tablespace)tsit.next();
			ts.log(logger);
		}
	}


	  /** sort the arry list of Tablespaces (for listcat readout/evaluation) */
	  public void sort()
	  {
		  // updateDbSize needs tss in ascending name order. This must run before
		  // getListcatSizefromDb.
		  Collections.sort(tss);
	  }

	public void getListcatSizefromDb(CallableStatement cstmt, String dbname)
		throws Db2SizeException
		{
		DataSet ds = null;
		int ntsname;	/* unused listcat column values */
		int dsHARBA;	/* high allocated relative byte address */
		int dsHURBA;	/* high used relative byte address */

	  /* we have to set the HLQ for this call.
	   * get all datasets for all tablespaces of this Database, name them with
	   * [vcat].DSNDBD.[dbname].[dsname]
	   */

	  // set the HLQ of the call
	  set_hlq(dbname);	// set private HLQ filter to input parameter
	  
	  try
		{
	      // Only parameter 2 changes per call. The caller sets the others once.
	      cstmt.setString(2, hlqds);
	      cstmt.execute();
	      // evaluate result set
	      int rc = cstmt.getInt(6);
	      if (rc != 0)
	      {
				String message = cstmt.getString(7);
				String message1 = "ListCat call for " + hlqds + " fails.";
				String cause ="This SQLException is created by jsizecheck.";
				SQLException e = new SQLException(cause);
				throw new Db2SizeException(message, 1, rc, message1, e);
	      }
	      ResultSet resultSet = cstmt.getResultSet();
	      if (resultSet == null)
		{

				String message = "ListCat call for " + hlqds + " has null ResultSet.";
				String cause ="This SQLException is created by jsizecheck.";
				SQLException e = new SQLException(cause);
				throw new Db2SizeException("", 2, 0, message, e);
		}
	      // Cleared so datasets from an earlier call on this Vcat are not counted again.
	      dss.clear();
	      int columns = resultSet.getMetaData().getColumnCount();
	      while (resultSet.next()) {
	          // Only columns 1, 11 and 12 are used. The others are read and discarded.
	          String ds_tablespace = get_matching_ts(resultSet.getString(1));
	          ntsname =  resultSet.getInt(2);
	          ntsname =  resultSet.getInt(3);
	          ntsname =  resultSet.getInt(4);
	          String hlquals =  resultSet.getString(5);
	          ntsname =  resultSet.getInt(6);
	          ntsname =  resultSet.getInt(7);
	          String dslquals =  resultSet.getString(8);
	          ntsname =  resultSet.getInt(9);
	          ntsname =  resultSet.getInt(10);
	          dsHARBA =  resultSet.getInt(11);
	          dsHURBA =  resultSet.getInt(12);
	          ds = new DataSet(ds_tablespace,dsHARBA,dsHURBA);
		  dss.add(ds);
	      }
	    }
	      catch (SQLException e)
			{
	    	  String message = "ListCat call for " + hlqds + " throws SQLException.";
	    	  throw new Db2SizeException("",0,0,message,e);
			}

		  /*
		   * complete tablespace size information for this function
		   */
		  Collections.sort(dss); // sort dircat output first

		  // dss was sorted just above and tss must be sorted already. The merge in updateDbSize
		  // depends on both.
		  updateDbSize();

	}

	private String get_matching_ts(String dataset) {
		// Returns the qualifier right after the HLQ. Example: hlq "V.DSNDBD.DB1" (length 12) and
		// dataset "V.DSNDBD.DB1.TS1.I0001.A001" give "TS1". Without a later dot, indexOf returns
		// -1 and substring throws StringIndexOutOfBoundsException.
		int punktindex = dataset.indexOf(".",ihlq + 1);
		return dataset.substring(ihlq+1,punktindex);
	}

	private void set_hlq(String dbname)
	{
	  // Empty dbname selects all databases under the vcat, so the filter needs one more wildcard
	  // level.
	  if (dbname.compareTo("") == 0) // Windows
	  {
	  hlq   = getName() + ".DSNDBD";
	  hlqds = hlq + ".*.*.*.*";      // 4 levels behind STO group
	  }
	  else  // z/OS
	  {
	  hlq   = getName() + ".DSNDBD." + dbname + "";
	  hlqds = hlq + ".*.*.*";      // 3 levels behind STO group
	  }

	  ihlq = hlq.length();
	}

	/**
	 * match tablespace dataset infos with data that is now in vcat (from listcat call) 
	 */
	public void updateDbSize()
	{
		Tablespace ts;
		Iterator tsit = tss.iterator();
		Iterator dsit = dss.iterator();

		DataSet ds;
		SimpleSize size = null;
        boolean more_tablespaces = false;
        int comp;
        boolean found;
        boolean next;

		ts = null;
		ds = null;
	        
		/* datasets that match a tablespace are counted as tablespace size,
		 * all other datasets as index size
		 */

		if (dsit == null)
			return;

		if (tsit != null)
			more_tablespaces = tsit.hasNext();
		if (more_tablespaces) ts = (Tablespace)tsit.next();


		// Merge walk over two name-sorted lists. A tablespace greater than the dataset means the
		// dataset has no tablespace. An equal one matches and is not advanced, so several datasets
		// of one tablespace all match. A smaller one advances the tablespace iterator. Once
		// tablespaces run out, every remaining dataset counts as index size.
		while (dsit.hasNext())
		{
			ds = (DataSet)dsit.next();
			size = ds.get_to_size();
			found = false;
			next = false;
			while (more_tablespaces && !next && !found)
			{
				comp = ts.compareTo(ds);
				if (comp > 0)
				{
					next = true;
				}
				else if (comp == 0)
				{
					found = true;
				}
				else
				{
					more_tablespaces = tsit.hasNext();
					if (more_tablespaces) 
						ts = (Tablespace)tsit.next();
				}
			}

			// next is only set while found is false, so this is the same as !found.
			if (!found || next)
			   addIndexSize(size);
			else
			   addTablespaceSize(size);
		}
	}

}
