package com.sap.inst.jsizecheck.ora;

import com.sap.inst.jsizecheck.DatabaseSize;
import com.sap.inst.jsizecheck.DatabaseSizeSerializer;
import com.sap.inst.jsizecheck.MasterDataAlgorithm;
import com.sap.inst.jsizecheck.TemplateProcessor;
import com.sap.inst.lib.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes information about estimated database size to the <code>ORADBSIZE.XML</code>
 * configuration file.
 */

public class OracleSizeSerializer implements DatabaseSizeSerializer {
	
	/**
	 * Maximum size of a single data file in MB.
	 */
	private static final int MAX_DATA_FILE_SIZE = 2000;
	
	/**
	 * Size in MB, data file sizes need to be rounded to.
	 */
	private static final int ROUND_FILE_SIZE = 100;
	
	/**
	 * Minimum data size in MB.
	 */
	private static final int DEFAULT_DATA_SIZE = 1000;
	
	/**
	 * Logger for writing message information.
	 */
	private Logger logger;
	
	/**
	 * Initializes database size serializer with an object which will
	 * be responsible for logging messages.
	 * 
	 * @param logger logger to be used.
	 * @throws NullPointerException if logger is <code>null</code>.
	 */
	public OracleSizeSerializer(Logger logger) {
		// Fails at construction rather than at the first log call; only the private constructor
		// used by main leaves the logger unset.
		if (logger == null) {
			throw new NullPointerException("Logger cannot be null");
		}
		this.logger = logger;
	}
	
	/**
	 * Private default constructor.
	 */
	private OracleSizeSerializer() {
	}
	
	/**
	 * Returns name of the template file.
	 * 
	 * @return template's file name.
	 */
	private String getTemplateFilename() {
		return "ORADBSIZE.XML";
	}
	
	/* (non-Javadoc)
	 * @see com.sap.inst.jsizecheck.DatabaseSizeSerializer#convert(DatabaseSize, String)
	 */
	public DatabaseSize convert(DatabaseSize sourceDbSize, String sourceDbType) {
		
		if (sourceDbSize == null) {
			throw new NullPointerException("Source database size record cannot be null");
		}
		if (sourceDbType == null || sourceDbType.length() == 0) {
			throw new IllegalArgumentException("Source database type cannot be null or empty");
		}
		// Source and target share the ORA format, so the record is copied unchanged and no
		// conversion factor is applied.
		if ("ORA".equalsIgnoreCase(sourceDbType)) {
			return (DatabaseSize)sourceDbSize.clone();
		}
		
		// calculate resultant data size from existing database record
		int totalSize = MasterDataAlgorithm.convertTotalSize(sourceDbSize, sourceDbType, "ORA");
		// Only the converted total is kept, stored as data size; the index size is not set here.
		DatabaseSize targetDbSize = new DatabaseSize();
		targetDbSize.setDataSize(totalSize);
		
		return targetDbSize;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.inst.jsizecheck.DatabaseSizeSerializer#round(DatabaseSize)
	 */
	public void round(DatabaseSize targetDbSize) {
		
		if (targetDbSize == null) {
			throw new NullPointerException("Target database size record cannot be null");
		}
		
		// multiply size of the database by a factor,
		// considering reserve for the system use
		targetDbSize.multiply(1.2F);
		
		// round result up to the ROUND_FILE_SIZE
		int dataSize = targetDbSize.getDataSize();
		// Rounds up to the next multiple of 100 MB. For example, 1234 becomes 1300, while 1200
		// stays 1200.
		dataSize = (dataSize / ROUND_FILE_SIZE + (dataSize % ROUND_FILE_SIZE > 0 ? 1 : 0)) * ROUND_FILE_SIZE;
		
		targetDbSize.setDataSize(dataSize);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.inst.jsizecheck.DatabaseSizeSerializer#save(DatabaseSize, File)
	 */
	public void save(DatabaseSize targetDbSize, File outFile) throws FileNotFoundException, IOException {
		
		if (targetDbSize == null) {
			throw new NullPointerException("Target database size record cannot be null");
		}
		if (outFile == null) {
			throw new NullPointerException("Output file cannot be null");
		}
		
		Integer[] dataFileSizes = getDataFileSizes(targetDbSize);
		// The log call below reads the last element, so the array must not be empty. The 1000 MB
		// floor in getDataFileSizes means it always holds at least one entry.
		if (dataFileSizes == null || dataFileSizes.length == 0) {
			throw new IllegalStateException("Array of data file sizes cannot be null or empty");
		}
		// The logger is null only when the object was built through the private constructor, as
		// main does; in that case logging is skipped.
		if (this.logger != null) {
			this.logger.logrb(
				Level.INFO, getClass().getName(), "save", this.logger.getResourceBundleName(),
				"database.ora.dataFileInfo", new Object[] { 
					String.valueOf(dataFileSizes.length),
					String.valueOf(dataFileSizes[dataFileSizes.length - 1]),
					String.valueOf(MAX_DATA_FILE_SIZE)
				});
		}
		
		// create map of template's parameters
		Map substMap                = new HashMap();
		// The whole array goes to the template, one entry per data file.
		substMap.put("dataFileSize", dataFileSizes);
		
		TemplateProcessor templateProcessor = new TemplateProcessor(substMap);
		templateProcessor.process(getClass().getResource(getTemplateFilename()), outFile);
	}
	
	/**
	 * Returns array of data file sizes.
	 * 
	 * @param targetDbSize size data container.
	 * @return array of the data file sizes.
	 * @throws NullPointerException if <code>targetDbSize</code> argument is <code>null</code>.
	 */

	private Integer[] getDataFileSizes(DatabaseSize targetDbSize) {
		
		if (targetDbSize == null) {
			throw new NullPointerException("Target database size record cannot be null");
		}
		
		// check against minimum data size
		int dataSize = Math.max(targetDbSize.getDataSize(), DEFAULT_DATA_SIZE);
		
		// calculate number of data files
		int dataFileCount = 
			dataSize / MAX_DATA_FILE_SIZE +
			(dataSize % MAX_DATA_FILE_SIZE > 0 ? 1 : 0);
		
		// fill data file sizes array
		Integer[] dataFileSizes = new Integer[dataFileCount];
		// Every file starts at the 2000 MB cap, and only the last one takes the remainder. For
		// example, 4500 MB gives 2000, 2000 and 500, while 4000 MB gives exactly two files of
		// 2000.
		Arrays.fill(dataFileSizes, new Integer(MAX_DATA_FILE_SIZE));
		if (dataSize % MAX_DATA_FILE_SIZE > 0) {
			dataFileSizes[dataFileSizes.length - 1] = new Integer(dataSize % MAX_DATA_FILE_SIZE);
		}
		
		return dataFileSizes;
	}
	
	/**
	 * This main method demonstrates the way of using Oracle size serializer.
	 * 
	 * @param args command line arguments.
	 */
	public static void main(String[] args) {
		try {
			
			File outFile = new File(FileUtils.getCurrentDirectory(), "ORADBSIZE.XML");
			// No logger is passed here, and any data size below 1000 MB is written as 1000.
			OracleSizeSerializer sizeSerializer = new OracleSizeSerializer();
			
			DatabaseSize targetDbSize = new DatabaseSize();
			sizeSerializer.save(targetDbSize, outFile);
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
