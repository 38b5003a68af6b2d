/*
 * Reads object definitions from the BC_DDDBTABLERT table over a JDBC connection and copies them
 * into a DataFile or into name maps. getObjectDescription prepares its parameterized query once,
 * on the first call, and reuses it afterwards. It collects the XMLVALUE text of the matching rows
 * in a shared buffer and then writes that text as one metadata entry. The getDBObjects variants
 * each build a native statement and collect object names into a HashMap. Two of them build their
 * SQL text from a pattern array and skip element 0.
 */
package com.sap.inst.jload.db;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.jload.DBJob;
import com.sap.inst.jload.io.DataFile;
import com.sap.inst.jload.io.DataFileEntry;
import com.sap.sql.services.OpenSQLServices;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class DDICReader {

	/**
	 * Used both as the starting capacity of the XML buffer and as the chunk size of each character
	 * read.
	 */
	private static final int 	SIZE =			16384;

	private Connection con = 					null;
	private PreparedStatement ps = 				null;
	private boolean prepared = 					false;
	/**
	 * Both buffers are instance state reused by every getObjectDescription call, so two calls on
	 * one reader must not run at the same time.
	 */
	private StringBuffer xml = 					new StringBuffer(SIZE);
	private char[] cbuf = 						new char[SIZE];

  	private static Location 	LOCATION = 		LoggingConstants.JCOPY_TOOLS_LOCATION;
  	private static Category 	CAT =			LoggingConstants.JCOPY_TOOLS_CATEGORY;

	public DDICReader(Connection con) {
		this.con = con;
	}

	private void init() throws SQLException {

		final String stmt =
			"SELECT XMLVALUE FROM BC_DDDBTABLERT WHERE NAME = ? AND \"TYPE\" = ?";

		ps = OpenSQLServices.prepareNativeStatement(con,stmt);
		prepared = true;
	}
	
	public void getObjectDescription(DBJob job, DataFile df)
	throws SQLException, IOException {

		if (!prepared)
			init();

		ps.setString(1, job.getName());
		// The one-character job type becomes a one-character string for the TYPE parameter.
		ps.setString(2, new Character(job.getType()).toString());
		ResultSet rs = ps.executeQuery();

		long xmlLength = 0; 
		// The buffer is cleared so that no text from the previous object is carried over.
		xml.setLength(0);

		// The XML of every matching row is appended to the same buffer. If no row matches, an
		// entry of length 0 is still written below.
		while (rs.next()) {
			Reader r = rs.getCharacterStream("XMLVALUE");
			// Both the null reader and wasNull are checked, so a SQL NULL fails with the object
			// name instead of writing empty metadata.
			if (r == null || rs.wasNull())
				throw new SQLException("No XMLVALUE for " + job.getName());
			BufferedReader br = new BufferedReader(r);
			int len;
			while (-1 != (len = br.read(cbuf, 0, SIZE))) {
				xmlLength += len;
				xml.append(cbuf, 0, len);
			}

			// xmlLength adds up characters across all rows read so far, not only the current one.
			if (xmlLength > Integer.MAX_VALUE)
				throw new IOException(
					"Length "  + xmlLength + " too large (column XMLVALUE)");
		}

		rs.close();

		// The entry gets the character count. writeChars emits two bytes per char, so 1000 chars
		// become 2000 bytes. The entry is put before the stream is used, and the stream is closed
		// before the entry.
		DataFileEntry dfe = df.newMetaDataEntry(job, xml.length());
		df.putEntry(dfe);

		DataOutputStream data = df.getDataOutputStream();
		data.writeChars(xml.toString());

		df.closeDataOutputStream();
		df.closeEntry(dfe);
	}

	public HashMap<String,String> getDBObjects() throws SQLException {

		HashMap<String,String> objects = new HashMap<String,String>();
		Statement stmt = OpenSQLServices.createNativeStatement(con);

		CAT.infoT(LOCATION, "Collecting DB objects from database ...");

		// The two named tables are left out of the result.
		ResultSet rs = stmt.executeQuery(
		"SELECT NAME, \"TYPE\" FROM BC_DDDBTABLERT " +
		"WHERE NAME <> 'BC_DDDBTABLERT' AND NAME <> 'BC_DDDBDP'");

		// NAME is the key, so if a name appears twice, the TYPE of the later row wins.
		while (rs.next())
			objects.put(rs.getString(1), rs.getString(2));

		CAT.infoT(LOCATION, "Collected DB objects from database.");

		rs.close();
		stmt.close();
		return objects;
	}
	
	/** 
	 * Gets suitable objects from the BC_DDDBTABLERT table.
	 * @param type	Type of the returned objects.
	 * @param namePattern The names of the objects. A trailing '*' in
	 * 	an object name is treated as a joker.
	 * @return HashMap containing the suitable objects.
	 */

	public HashMap<String,String> getDBObjects(String type, String [] namePattern)
	throws SQLException {

		StringBuffer sb = new StringBuffer(
			"SELECT NAME FROM BC_DDDBTABLERT WHERE \"TYPE\" = ");

		// A caller's "D" is queried as 'T', but the map values below keep the caller's original
		// type string.
		if (type.equals("D"))	// It's a table
			sb.append("'T'");
		else
			sb.append("'").append(type.replace("'", "''")).append("'");

		// Element 0 is never used as a name; matching starts at index 1, and an array without a
		// name adds no condition. A trailing '*' turns the comparison into LIKE, so "AB*" gives
		// NAME LIKE 'AB%'.
		if (namePattern != null && namePattern.length > 1) {

			sb.append(" AND (");
			for (int i = 1; i < namePattern.length; ++i) {
				// single quotes are doubled so that they stay inside the SQL literal
				if ( namePattern[i].endsWith("*") )
					sb.append("NAME LIKE '").append(namePattern[i].replace("'", "''").replace('*','%'));
				else
					sb.append("NAME = '").append(namePattern[i].replace("'", "''"));
				sb.append("'");
				// Example: type "V" with names {"x","ZZ","A*"} gives "TYPE" = 'V' AND (NAME = 'ZZ'
				// OR NAME LIKE 'A%').
				if (i != namePattern.length - 1)
					sb.append(" OR ");
			}
			// The parentheses bind the whole OR group to the type condition. Without them, an OR
			// term would match rows of any type.
			sb.append(")");
		}

		HashMap<String,String> objects = new HashMap<String,String>();
		Statement stmt = OpenSQLServices.createNativeStatement(con);

		ResultSet rs = stmt.executeQuery(sb.toString());

		while (rs.next())
			objects.put(rs.getString(1), type);

		rs.close();
		stmt.close();
		return objects;
	}

	public HashMap<String,String> getDBObjects(String[] namePattern)
	throws SQLException {

		StringBuffer sb = new StringBuffer(
		"SELECT NAME, TYPE FROM BC_DDDBTABLERT");

		// There is no type filter here, so the OR terms alone form the WHERE clause and need no
		// parentheses. Element 0 is skipped, as in the typed variant.
		if (namePattern != null && namePattern.length > 1) {

			sb.append(" WHERE ");
			for (int i = 1; i < namePattern.length; ++i) {
				// single quotes are doubled so that they stay inside the SQL literal
				if ( namePattern[i].endsWith("*") )
					sb.append("NAME LIKE '").append(namePattern[i].replace("'", "''").replace('*','%'));
				else
					sb.append("NAME = '").append(namePattern[i].replace("'", "''"));
				sb.append("'");
				if (i != namePattern.length - 1)
					sb.append(" OR ");
			}
		}

		HashMap<String,String> objects = new HashMap<String,String>();
		Statement stmt = OpenSQLServices.createNativeStatement(con);

		ResultSet rs = stmt.executeQuery(sb.toString());

		while (rs.next())
			objects.put(rs.getString(1), rs.getString(1));

		rs.close();
		stmt.close();
		LOCATION.exiting();
		return objects;
	} 
}
