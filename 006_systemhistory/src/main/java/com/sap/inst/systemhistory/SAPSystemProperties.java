/*
 * Holds one row of the system history (SAP SID, DB SID, DB host, DB type and a date) and writes it
 * as a tab-separated line whose columns follow HEADER.
 */
package com.sap.inst.systemhistory;

import java.util.Date;

public class SAPSystemProperties {

	String sid;
	String dbsid;
	String dbhost;
	String dbtype;
	Date date;

	public static final String HEADER = "SID\tDB SID\tDB host\tDB type\tDate";
	static final String STACK_TYPE = "AS Java";

	public SAPSystemProperties() {
	}

	public SAPSystemProperties(String sid, String dbsid, String dbhost, String dbtype, Date date) {
		setSid(sid);
		setDbsid(dbsid);
		setDbhost(dbhost);
		setDbtype(dbtype);
		// A null date is replaced by the current time, so an object built with this constructor
		// can always be printed.
		if (null == date) {
			date = new Date();
		}
		setDate(date);
	}

	String getSid() {
		return sid;
	}

	void setSid(String sid) {
		this.sid = sid;
	}

	String getDbsid() {
		return dbsid;
	}

	void setDbsid(String dbsid) {
		this.dbsid = dbsid;
	}

	String getDbhost() {
		return dbhost;
	}

	void setDbhost(String dbhost) {
		this.dbhost = dbhost;
	}

	String getDbtype() {
		return dbtype;
	}

	void setDbtype(String dbtype) {
		this.dbtype = dbtype;
	}

	Date getDate() {
		return date;
	}

	void setDate(Date date) {
		this.date = date;
	}

	@Override
	public String toString() {
		// getDate() must be non-null here; the no-argument constructor leaves it null, so setDate
		// has to be called before toString.
		return out(getSid()) + "\t" + out(getDbsid()) + "\t" + out(getDbhost()) + "\t" + out(getDbtype()) + "\t"
				+ getDate().toString();
	}

	/**
	 * A null field is written as a tab character instead of the text "null".
	 */
	private String out(String str) {
		String out = "\t";
		if (null != str) {
			out = str;
		}
		return out;
	}
}
