package com.sap.inst.jsizecheck.hdb;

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
 * This class is used to serialize the database objects size for HDB.
 * 
 */
public class HdbSizeSerializer implements DatabaseSizeSerializer {

	// Logger
	private Logger logger;

	/**
	 * constructor with logger
	 * 
	 * @param logger
	 */
	public HdbSizeSerializer(Logger logger) {
		if (null == logger) {
			throw new NullPointerException("Logger cannot be null");
		}
		this.logger = logger;
	}

	/** Minimum DATA size */
	private static final int DEFAULT_DATA_SIZE = 1000;

	/**
	 * This constructor is used only by main. It leaves logger null, which is why save checks it.
	 */
	private HdbSizeSerializer() {
	}

	/**
	 * This method gets the name of the template used to serialize this object
	 * 
	 * @return the template used to serialize this object
	 */
	private static String getTemplateFilename() {

		// This method is static because the static main also uses it for the output file name.
		return "HDBDBSIZE.XML";
	}

	/**
	 * This method is used to convert the database objects' size to HDB.
	 * 
	 * @param sourceDbSize
	 *            The original database size
	 * @param sourceDbType
	 *            the type of the source database
	 * @return the converted database size for HDB
	 */
	public DatabaseSize convert(DatabaseSize sourceDbSize, String sourceDbType) {
		if (null == sourceDbSize) {
			throw new NullPointerException("Source database size record cannot be null");
		}
		if ((null == sourceDbType) || (0 == sourceDbType.length())) {
			throw new IllegalArgumentException("Source database type cannot be null or empty");
		}

		//If DB type is HDB, return clone
		if ("HDB".equalsIgnoreCase(sourceDbType)) {
			// A clone is returned rather than the argument, so a later round() scales the copy and
			// not the caller's source record.
			return (DatabaseSize) sourceDbSize.clone();
		}

		//Otherwise apply MDAC							
		return MasterDataAlgorithm.convertDatabaseSize(sourceDbSize, sourceDbType, "HDB");
	}

	/**
	 * This method is used to round up the calculated database objects of the
	 * specified database.
	 * 
	 * @param targetDbSize
	 *            the calculated database size
	 */
	public void round(DatabaseSize targetDbSize) {
		// round() scales the passed record in place and returns nothing.
		if (null == targetDbSize) {
			throw new NullPointerException("Target database size record cannot be null");
		}

		//Apply 20% to index and data
		targetDbSize.multiply(1.20f);
	}

	/**
	 * This method is used to store the database objects' size into a file.
	 * 
	 * @param targetDbSize
	 *            the database size object containing the data to store
	 * @param outFile
	 *            The output file name where to store
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void save(DatabaseSize targetDbSize, File outFile) throws FileNotFoundException, IOException {
		if (null == targetDbSize) {
			throw new NullPointerException("Target database size record cannot be null");
		}
		if (null == outFile) {
			throw new NullPointerException("Output file cannot be null");
		}

		//Get max value between calculated value and default value
		int dataSize = Math.max(targetDbSize.getTotalSize(), DEFAULT_DATA_SIZE);

		// logger is null only for instances built by the private constructor.
		if (null != logger) {
			logger.logrb(Level.INFO, getClass().getName(), "save", logger.getResourceBundleName(), "database.hdb.datasizeInfo", new Object[]{
					String.valueOf(targetDbSize.getTotalSize()), String.valueOf(dataSize)});
		}

		Map substMap = new HashMap();
		// Only one size goes to the template: getTotalSize() with a floor of 1000 MB. There is no
		// separate index value. For example, 640 is written as 1000, and 2500 stays 2500.
		substMap.put("dataSize", String.valueOf(dataSize));

		// Process template
		TemplateProcessor templateProcessor = new TemplateProcessor(substMap);
		// The template is loaded from the class path next to this class. It receives only the key
		// dataSize.
		templateProcessor.process(getClass().getResource(getTemplateFilename()), outFile);
	}

	// --------------------------------------------------------------------------
	// Self-test (MAIN method)
	// --------------------------------------------------------------------------
	/**
	 * For local self-test purpose.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			File outFile = new File(FileUtils.getCurrentDirectory(), getTemplateFilename());
			// This writes HDBDBSIZE.XML into the current directory from a new DatabaseSize, so the
			// 1000 MB floor applies unless that record is larger.
			new HdbSizeSerializer().save(new DatabaseSize(), outFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
