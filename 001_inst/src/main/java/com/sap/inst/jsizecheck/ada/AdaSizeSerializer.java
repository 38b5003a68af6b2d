/*
 * Writes the sizing XML for the target database from a DatabaseSize by filling a template stored
 * beside this class. convert either clones a record that already comes from the same database type
 * or hands it to MasterDataAlgorithm. round scales the record in place. save applies a 1000 MB
 * floor and then substitutes the total as dataSize.
 */
package com.sap.inst.jsizecheck.ada;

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
 * Creates the ADADBSIZE.XML from the data in DatabaseSize
 */
public class AdaSizeSerializer implements DatabaseSizeSerializer {
	
    /**
     * Minimum data size in MB.
     */
    private static final int DEFAULT_DATA_SIZE = 1000;    
    
    /**
     * Null only when the private constructor was used, as in main; save checks for that before
     * logging.
     */
    private Logger logger;

    public AdaSizeSerializer(Logger logger) {
        if (logger == null) throw new NullPointerException("Logger cannot be null");
        this.logger = logger;
    }
    
    private AdaSizeSerializer() {}
    
    private String getTemplateFilename() {
        return "ADADBSIZE.XML";
    }

    /**
     * Only a source type equal to ADA, ignoring case, skips MasterDataAlgorithm and is cloned
     * instead.
     */
    public DatabaseSize convert(DatabaseSize sourceDbSize, String sourceDbType) {
        if (sourceDbSize == null) throw new NullPointerException("Source database size record cannot be null");
        if (sourceDbType == null || sourceDbType.length() == 0) throw new IllegalArgumentException("Source database type cannot be null or empty");
        if ("ADA".equalsIgnoreCase(sourceDbType)) {
            return (DatabaseSize) sourceDbSize.clone();
        } else {
            return MasterDataAlgorithm.convertDatabaseSize(sourceDbSize, sourceDbType, "ADA");
        }
    }

    /**
     * Changes the record in place by a factor of 1.2, so calling it twice applies 1.44.
     */
    public void round(DatabaseSize targetDbSize) {
        if (targetDbSize == null) throw new NullPointerException("Target database size record cannot be null");
        targetDbSize.multiply(1.2f);
    }
    
    public void save(DatabaseSize targetDbSize, File outFile)
            throws FileNotFoundException, IOException {
        if (targetDbSize == null) throw new NullPointerException("Target database size record cannot be null");
        if (outFile == null) throw new NullPointerException("Output file cannot be null");
        
        // Use at least DEFAULT_DATA_SIZE MB; adjust according to database size
        int dataSize = Math.max(targetDbSize.getTotalSize(),
                AdaSizeSerializer.DEFAULT_DATA_SIZE);

        // Display information about the data size
        if (logger != null) {
            logger.logrb(Level.INFO, getClass().getName(), "save", logger.getResourceBundleName(),
                    "database.ada.datasizeInfo",
                    new Object[] {String.valueOf(targetDbSize.getTotalSize()),
                            String.valueOf(dataSize)});
        }
        
        // Run template processor
        Map substMap = new HashMap();
        // The template gets a single value, the floored total: a total of 800 becomes 1000, and a
        // total of 1500 stays 1500.
        substMap.put("dataSize", String.valueOf(dataSize));
        TemplateProcessor templateProcessor = new TemplateProcessor(substMap);
        // getResource looks up the template name relative to this class's package, so the file has
        // to sit next to the class. getResource returns null when the file is absent.
        templateProcessor.process(getClass().getResource(getTemplateFilename()), outFile);
    }

    /**
     * Usage: AdaSizeSerializer
     * 
     * Generates the ADADBSIZE.XML using an empty DatabaseSize record
     * in the current directory.
     */
    public static void main(String[] args) {
        try {
            File outFile = new File(FileUtils.getCurrentDirectory(), "ADADBSIZE.XML");
            // The private constructor leaves logger null, so save skips its info message; the
            // written size is still at least 1000 MB.
            AdaSizeSerializer ss = new AdaSizeSerializer();
            ss.save(new DatabaseSize(), outFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
