/*
 * Writes the sizing XML for the target database by filling a template stored beside this class
 * with separate data and index sizes. convert clones a record already of type DB2 and otherwise
 * hands it to MasterDataAlgorithm. round scales the record in place by 1.3. save raises each size
 * to its own minimum before substitution.
 */
package com.sap.inst.jsizecheck.db2;

import com.sap.inst.jsizecheck.DatabaseSize;
import com.sap.inst.jsizecheck.DatabaseSizeSerializer;
import com.sap.inst.jsizecheck.MasterDataAlgorithm;
import com.sap.inst.jsizecheck.TemplateProcessor;
import com.sap.inst.lib.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates the DB2DBSIZE.XML from the data in DatabaseSize
 */
public class Db2SizeSerializer implements DatabaseSizeSerializer {
	
    /**
     * Minimum data and index sizes in MB.
     */
    private static final int DEFAULT_DATA_SIZE = 1200;
    /**
     * Paired with DEFAULT_DATA_SIZE; save applies each minimum to its own size independently.
     */
    private static final int DEFAULT_INDEX_SIZE = 1100;
    
    /**
     * Null only after the private constructor, as used by main, in which case save skips logging.
     */
    private Logger logger;

    public Db2SizeSerializer(Logger logger) {
        if (logger == null) throw new NullPointerException("Logger cannot be null");
        this.logger = logger;
    }
    
    
    
    private Db2SizeSerializer() {}
    
    private String getTemplateFilename() {
        return "DB2DBSIZE.XML";
    }

    public DatabaseSize convert(DatabaseSize sourceDbSize, String sourceDbType) {
        if (sourceDbSize == null) throw new NullPointerException("Source database size record cannot be null");
        if (sourceDbType == null || sourceDbType.length() == 0) throw new IllegalArgumentException("Source database type cannot be null or empty");
        // Only a source type equal to DB2, ignoring case, skips MasterDataAlgorithm and is cloned
        // instead.
        if ("DB2".equalsIgnoreCase(sourceDbType)) {
            return (DatabaseSize) sourceDbSize.clone();
        } else {
            return MasterDataAlgorithm.convertDatabaseSize(sourceDbSize, sourceDbType, "DB2");
        }
    }

    public void round(DatabaseSize targetDbSize) {
        if (targetDbSize == null) throw new NullPointerException("Target database size record cannot be null");
        // Changes the record in place by 1.3, so repeated calls compound: two calls give 1.69.
        targetDbSize.multiply(1.3f);
    }
    
    public void save(DatabaseSize targetDbSize, File outFile)
            throws FileNotFoundException, IOException {
        if (targetDbSize == null) throw new NullPointerException("Target database size record cannot be null");
        if (outFile == null) throw new NullPointerException("Output file cannot be null");
        
        // Use at least the default sizes; adjust according to database size
        int dataSize = Math.max(targetDbSize.getDataSize(),
                Db2SizeSerializer.DEFAULT_DATA_SIZE);
        // Example after rounding: a data size of 1000 * 1.3 = 1300 stays 1300 against the 1200
        // floor, while an index size of 500 * 1.3 = 650 is raised to 1100.
        int indexSize = Math.max(targetDbSize.getIndexSize(),
                Db2SizeSerializer.DEFAULT_INDEX_SIZE);

        // Display information about the tablespace and indexspace sizes
        if (logger != null) {
            logger.logrb(Level.INFO, getClass().getName(), "save", logger.getResourceBundleName(),
                    "database.db2.tablespaceInfo",
                    new Object[] {String.valueOf(targetDbSize.getDataSize()),
                            String.valueOf(dataSize)});
            logger.logrb(Level.INFO, getClass().getName(), "save", logger.getResourceBundleName(),
                    "database.db2.indexspaceInfo",
                    new Object[] {String.valueOf(targetDbSize.getIndexSize()),
                            String.valueOf(indexSize)});
        }
        
        // Run template processor
        Map substMap = new HashMap();
        // The template receives the floored values under the placeholder names dataSize and
        // indexSize, while the logs above show both the raw and the floored values.
        substMap.put("dataSize", String.valueOf(dataSize));
        substMap.put("indexSize", String.valueOf(indexSize));
        TemplateProcessor templateProcessor = new TemplateProcessor(substMap);
        // The template is looked up relative to this class's package; getResource returns null
        // when it is absent.
        templateProcessor.process(getClass().getResource(getTemplateFilename()), outFile);
    }

    /**
     * Usage: Db2SizeSerializer
     * 
     * Generates the DB2DBSIZE.XML using an empty DatabaseSize record
     * in the current directory.
     */
    public static void main(String[] args) {
        try {
            File outFile = new File(FileUtils.getCurrentDirectory(), "DB2DBSIZE.XML");
            // The private constructor sets no logger, so save writes at least 1200 for data and
            // 1100 for index without logging anything.
            Db2SizeSerializer ss = new Db2SizeSerializer();
            ss.save(new DatabaseSize(), outFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
