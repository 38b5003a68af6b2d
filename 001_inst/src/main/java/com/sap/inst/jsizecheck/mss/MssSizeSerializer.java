package com.sap.inst.jsizecheck.mss;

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
 * The 'DatabaseSizeSerializer' implementation for MsSQL databases.
 */
public class MssSizeSerializer implements DatabaseSizeSerializer {
  
  /** The default size in MB. */
  private static final int DEFAULT_DATA_SIZE = 1000;
  
  /** The logger. */
  private Logger logger;
  
  /**
   * The constructor.
   * 
   * @param logger the logger for output messages
   * @throws NullPointerException if parameter 'logger' is null
   */
  public MssSizeSerializer(Logger logger) {
    if (logger == null) {
      throw new NullPointerException("Logger cannot be null");
    }
    this.logger = logger;
  }
  
  /**
   * The default constructor.
   */
  private MssSizeSerializer() {
  }
  
  /**
   * Return the template filename to use in 'save' method.
   * 
   * @return the template filename
   */
  private String getTemplateFilename() {
    // The same name is used for the file main writes; the template is loaded as a resource
    // relative to this class.
    return "MSSDBSIZE.XML";
  }

  /* (non-Javadoc)
   * @see com.sap.inst.jsizecheck.DatabaseSizeSerializer#convert(com.sap.inst.jsizecheck.DatabaseSize, java.lang.String)
   */
  public DatabaseSize convert(DatabaseSize sourceDbSize, String sourceDbType) {
    if (sourceDbSize == null) {
      throw new NullPointerException("Source database size record cannot be null");
    }
    if (sourceDbType == null || sourceDbType.length() == 0) {
      throw new IllegalArgumentException("Source database type cannot be null or empty");
    }
    // Same database type, ignoring case: the record is copied unchanged instead of going through
    // the master data conversion.
    if ("MSS".equalsIgnoreCase(sourceDbType)) {
      return (DatabaseSize) sourceDbSize.clone();
    }
    return MasterDataAlgorithm.convertDatabaseSize(sourceDbSize, sourceDbType, "MSS");
  }
  
  /* (non-Javadoc)
   * @see com.sap.inst.jsizecheck.DatabaseSizeSerializer#round(com.sap.inst.jsizecheck.DatabaseSize)
   */
  public void round(DatabaseSize targetDbSize) {
    if (targetDbSize == null) {
      throw new NullPointerException("Target database size record cannot be null");
    }
    // Adds a 20% margin, e.g. 1000 MB becomes about 1200 MB.
    targetDbSize.multiply((float)1.2);
  }
  
  /* (non-Javadoc)
   * @see com.sap.inst.jsizecheck.DatabaseSizeSerializer#save(com.sap.inst.jsizecheck.DatabaseSize, java.io.File)
   */
  public void save(DatabaseSize targetDbSize, File outFile) throws FileNotFoundException, IOException {
    if (targetDbSize == null) {
      throw new NullPointerException("Target database size record cannot be null");
    }
    if (outFile == null) {
      throw new NullPointerException("Output file cannot be null");
    }
    
    // The written size never goes below DEFAULT_DATA_SIZE: 300 MB gives 1000, while 2500 MB stays
    // 2500.
    int dataSize = Math.max(targetDbSize.getTotalSize(), DEFAULT_DATA_SIZE);
    // The logger is null only for instances made by the private constructor, as in main.
    if (logger != null) {
      logger.logrb(Level.INFO, getClass().getName(), "save", logger.getResourceBundleName(), "database.mss.dbSizeInfo", new Object[] { String.valueOf(targetDbSize.getTotalSize()), String.valueOf(dataSize) });
    }
    
    Map substMap = new HashMap();
    substMap.put("dataSize", String.valueOf(dataSize));
        
    TemplateProcessor templateProcessor = new TemplateProcessor(substMap);
    templateProcessor.process(getClass().getResource(getTemplateFilename()), outFile);
  }
  
  /**
   * The program entry point.
   *
   * @param args program arguments
   */
  public static void main(String[] args) {
    // Writes MSSDBSIZE.XML into the current directory without a logger; any error is only printed.
    try {
      // get output file
      File outFile = new File(FileUtils.getCurrentDirectory(), "MSSDBSIZE.XML");
      
      // save an empty database size record
      new MssSizeSerializer().save(new DatabaseSize(), outFile);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
