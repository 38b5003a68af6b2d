/*
 * A database node that owns a list of Vcat entries and passes logging, sorting and LISTCAT size
 * reads to each of them in insertion order. The sizes read by each Vcat are added into this object
 * through addSize, so the totals build up across all vcats.
 */
package com.sap.inst.jsizecheck.db2;

import java.sql.CallableStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Database extends DbObject {

    private ArrayList vcats;

    public Database(String database) {
        super(database);
        this.vcats = new ArrayList();
    }

    /**
     * Starts with exactly one Vcat built from the given name, whereas the one-argument constructor
     * starts with an empty list and relies on addVcat.
     */
    public Database(String database, String avcat) {
        super(database);
        this.vcats = new ArrayList();
        Vcat vcat = new Vcat(avcat);
        vcats.add(vcat);
    }

    public void addVcat(Vcat avcat) {
        vcats.add(avcat);
    }

    public void addTs(String vcatname, String tsname) {
    }

     public void log(Logger logger) {
        logger.logrb(Level.INFO, getClass().getName(), "log",
                logger.getResourceBundleName(), 
                "database.db2.DbStartInfo", new Object[] { getName()});
        Iterator vcatit = vcats.iterator();
        while (vcatit.hasNext()) {
            Vcat vcat = (Vcat) vcatit.next();
            vcat.log(logger);
        }
    }
    
    public void sort() {
        Vcat vcat = null;
        Iterator vcatit = vcats.iterator();
        while (vcatit.hasNext()) {
            vcat = (Vcat) vcatit.next();
            vcat.sort();
        }
    }
    
    /**
     * Passes the shared statement and this database's name to each Vcat in turn. A
     * Db2SizeException from one Vcat ends the loop, and the sizes of earlier vcats stay added.
     */
    public void getListcatSizefromDb(CallableStatement cstmt) throws Db2SizeException {
        Vcat vcat = null;
        Iterator vcatit = vcats.iterator();
        while (vcatit.hasNext()) {
            vcat = (Vcat) vcatit.next();
            vcat.getListcatSizefromDb(cstmt, this.getName());
            addSize(vcat);
        }
    }
}
