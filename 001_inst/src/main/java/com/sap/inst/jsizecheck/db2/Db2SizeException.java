/*
 * A checked exception that carries the details of a failed size read. It holds a return code, a
 * list of collected messages and an optional wrapped SQLException. It also holds a type value that
 * callers use to choose a log message.
 */
package com.sap.inst.jsizecheck.db2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

public class Db2SizeException extends Exception {

	static final long serialVersionUID = 5035984827407163188L;
	private int rc;
	private ArrayList stpms;
	private SQLException sqlex;
	private int type; // 0 - no stp, 1 - stp1, 2 - stp2

        public Db2SizeException() { 
            super();
        } 

	public Db2SizeException(String msg) { 
                super(msg);
                stpms = new ArrayList();
                sqlex = null;
                type = 0;
		rc = 0;
	} 

	/**
	 * The message amsg starts the message list; appendStpMessage adds further entries later.
	 */
	public Db2SizeException(String msg, int atype, int arc, String amsg, SQLException e) { 
                super(msg);
		type = atype;
		rc = arc;
                stpms = new ArrayList();
                stpms.add(amsg);
                sqlex = e;
	} 

	public String getRc() {
		return String.valueOf(rc);
	}

	public void setSqlException(SQLException aex) {
                sqlex = aex;
	}

	public void appendStpMessage(String amsg) {
                stpms.add(amsg);
	}

        public SQLException getSqlException() {
                return sqlex;
        }
        
	/**
	 * Puts a newline before every message and adds one at the end, so messages "a" and "b" give
	 * "\na\nb\n" and an empty list gives "\n".
	 */
	public String getStpMessage() {
            String stpMessage = "";
            Iterator stpit = stpms.iterator();
            while (stpit.hasNext()) {
                stpMessage = stpMessage + "\n" + (String) stpit.next();
            }
            return stpMessage + "\n";
	}
        public int getType() {
            return type;
        }
        
}
