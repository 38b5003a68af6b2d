package com.sap.inst.jload.db;

import com.sap.dictionary.database.dbs.JddException;
import com.sap.inst.common.api.JCommonException;
import com.sap.inst.jload.DBJob;
import com.sap.inst.jload.io.DataFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;

/**
 * interface to some database object constructs such as creation
 * and dropping tables, indices etc.
 */

interface DBObject {
    
    /**
     * describe the database object
     */
    void describe(DBJob job, DataFile df) throws JddException, SQLException, IOException;

    /**
     * Create the database object. Also creates the secondary indices if
     * createIndicesAfterLoad is set to false   
     */
    void create(DBJob job, DataFile df, DbObjectCreationSettings creationSettings) throws IOException, FileNotFoundException, JCommonException, SQLException;

    /**
     * performs the post processing creates the indices, if createIndicesAfterLoad
     * or createPrimaryKeyAfterLoad is set to 'true'   
     */
    void postProcessDataImport(DBJob job, DataFile df, DbObjectCreationSettings creationSettings) throws IOException, JCommonException, JddException, SQLException;

    /**
     * drop the database object
     */
    void drop(DBJob job) throws SQLException, JCommonException;
}
