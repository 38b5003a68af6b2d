package com.sap.inst.jload.db;

import com.sap.inst.common.LoggingConstants;
import com.sap.sql.services.OpenSQLServices;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Keeps, per type code, the set of object names to be left out.
 */
public class ExcludedObjects {

	private HashMap<String,HashSet<String>> exHash = 	null;	//exclusion list

	private Connection con = 							null;	//RDBMS connection

  	private static Location 	LOCATION = 				LoggingConstants.JCOPY_TOOLS_LOCATION;
  	private static Category 	CAT =					LoggingConstants.JCOPY_TOOLS_CATEGORY;
  	private static ExcludedObjects instance = 			null;
	
	/**
	 * Creates a singleton instance of ExcludedObjects
	 * @param con Connection used to look up the objects
	 */
	public static ExcludedObjects getInstance(Connection con) {
		// Every call replaces the instance and drops any exclusion list built so far.
		instance = new ExcludedObjects(con);
		return instance;
	} 
	
	/**
	 * Returns the singleton instance of ExcludedObjects 
	 * @return ExcludedObjects singleton
	 */
	public static ExcludedObjects getInstance() {
		// Returns null until getInstance(Connection) has been called.
		return instance;
	}
	
	private ExcludedObjects(Connection con) {
		this.con = con;
	}

	/**
	 * Adds objects to exclusion list. The first item of the String
	 * array is treated as type designator, the remaining ones as
	 * a list of objects to be excluded
	 * @param names String array: first as object type, remaining
	 * objects of this type.
	 * @throws SQLException in case of any SQL error
	 */

	public void addObjects(String[] names) throws SQLException {

		LOCATION.entering();

		// An empty array changes nothing. A one-element array excludes every object of that type.
		if (names.length == 0) {
			LOCATION.exiting();
			return;
		}

		String stmtText = buildSelectStatement(names);

		Statement stmt = OpenSQLServices.createNativeStatement(con);

		try {
			ResultSet rs = stmt.executeQuery(stmtText);
		
			// If the query matches nothing, the map stays as it was and no empty set is stored.
			if (!rs.next()) {
				LOCATION.exiting();
				return;	//object list is empty
			}

			HashSet<String> exSet = null;

			// New names are added to any set already held for this type, not put in its place.
			if (exHash == null)
				exHash = new HashMap<String,HashSet<String>>();
			else
				exSet = exHash.get(names[0]);		//HashSet for objects of this type

			if (exSet == null)						//no such objects so far
				exSet = new HashSet<String>();

			String s = rs.getString(1);
			exSet.add(s);

			while (rs.next()) {
				s = rs.getString(1);
				exSet.add(s);
			}

			exHash.put(names[0],exSet);

			CAT.infoT(LOCATION, "Excluded objects (type " + names[0]
								+ "): " + exSet.toString());
		} finally {
			stmt.close();
		}

        LOCATION.exiting();
	}

	/**
	 * Reads names of objects that shall be excluded from a file
	 * @param type Code for object type
	 * @param fileName Path to the file. This file shall contain the
	 * names of the objects to be excluded, one name per line.
	 * @throws IOException In case of an IO error
	 * @throws SQLException In case of an SQL error
	 */

	public void addObjects(String type, String fileName)
	throws IOException, SQLException {

		LOCATION.entering();

		ArrayList<String>	al = new ArrayList<String>();
		// Every line counts as a name, blank lines included.
		BufferedReader		br = new BufferedReader(new FileReader(fileName));

		al.add(new String(type));

		try {
			String s = br.readLine();
			while (s != null) {
				al.add(s);
				s = br.readLine();
			}
		} finally {
			br.close();
		}

		// Only the type was added, so the file held no lines.
		if (al.size() == 1) {
			LOCATION.exiting();
			return; //file empty
		}

		String[] names = al.toArray(new String[1]);

		addObjects(names);

        LOCATION.exiting();
	}

	/**
	 * Reads objects to be excluded from a file or directly
	 * @param descriptor String describing sets of objects to be
	 * excluded. The first character is the object type. If the
	 * next character is a comma, a list of object names (or
	 * patterns) follows separated by commas. If it's an '@',
	 * list of objects should be read from a file, the pathname
	 * of which follows
	 * @throws IOException In case of any IO error
	 * @throws SQLException In case of any SQL error
	 * @throws InvalidDescriptorException If 'descriptor' does not
	 * have the expected format
	 */

	public void addObjects(String descriptor)
	throws IOException, SQLException, InvalidDescriptorException {

		LOCATION.entering();

		// A lone type character excludes all objects of that type.
		if (descriptor.length() == 1) {
			String[] names = new String[1];
			names[0] = descriptor;
			addObjects(names);
		} else {

			if (descriptor.charAt(1) == ',') {
				// For example, "T,A,B*" becomes {"T","A","B*"}. Trailing empty fields are dropped
				// by split.
				String[] names = descriptor.split(",");
				addObjects(names);
			} else if (descriptor.charAt(1) == '@') {
				// The limit of 2 keeps any further '@' as part of the path. For example, "T@a@b"
				// reads the file "a@b".
				String[] names = descriptor.split("@", 2);
				addObjects(names[0], names[1]);
			} else {
				throw new InvalidDescriptorException(descriptor);
			}
		}

		LOCATION.exiting();

	}

	/**
	 * Returns true if an object is in the exclusion list.
	 * @param type Type of the object
	 * @param name Name of the object
	 * @return true if the object is in the exclusion list.
	 */

	public boolean isExcluded(String type, String name) {

		LOCATION.entering();

		boolean excluded = false;

		if (exHash != null) {
			// Type "D" is queried as 'T'. For {"D","AB*","X"} the result is ... "TYPE" = 'T' AND
			// (NAME LIKE 'AB%' OR NAME = 'X').
			HashSet<String> exSet = exHash.get(type);

			if (exSet != null)
				excluded = exSet.contains(name);
		}
		
        LOCATION.exiting();
		return excluded;
	}
	
	/**
	 * Creates a SQL statement for the BC_DDDBTABLERT table
	 * containing the table rows to be excluded.
	 * @param names	 array of names, 
	 * 		first position containing type, 
	 * 		remaining positions containing 
	 * 		the names of the objects to be excluded
	 * @return A String representing an SQL statement for the BC_DDDBTABLERT table.
	 */
	private String buildSelectStatement(String[] names) {

		LOCATION.entering();
		StringBuffer sb = new StringBuffer(
			"SELECT NAME FROM BC_DDDBTABLERT WHERE \"TYPE\" = ");

		if (names[0].equals("D"))	// It's a table
			sb.append("'T'");
		else
			sb.append("'").append(names[0].replace("'", "''")).append("'");

		if (names.length == 1) {
			LOCATION.exiting();
			return sb.toString();
		}

		sb.append(" AND (");

		for (int i = 1; i < names.length; ++i) {
			// single quotes are doubled so that they stay inside the SQL literal
			if ( names[i].endsWith("*") )
				sb.append("NAME LIKE '").append(names[i].replace("'", "''").replace('*','%'));
			else
				sb.append("NAME = '").append(names[i].replace("'", "''"));

			sb.append("'");

			if (i != names.length - 1)
				sb.append(" OR ");
		}

		sb.append(")");
		LOCATION.exiting();
		return sb.toString();
	}
}
