/*
 * A dataset record whose allocated and used sizes are clamped so that negative values are stored
 * as 0, for example (-1, 50) becomes (0, 50); log reports both stored sizes through get_to_size.
 */
package com.sap.inst.jsizecheck.db2;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Db2 dataset with size information
 */
public class DataSet extends DbObject {
    
    public DataSet(String aname, int alloc, int used) {
        super(aname, (alloc > 0) ? alloc : 0, (used > 0) ? used : 0);
    }
    
    public void log(Logger logger) {
        logger.logrb(Level.INFO, getClass().getName(), "log",
                logger.getResourceBundleName(), 
                "database.db2.SimpleSize", new Object[] {
                        String.valueOf(get_to_size().get_alloc_size()),
                        String.valueOf(get_to_size().get_used_size())});
    }
}
