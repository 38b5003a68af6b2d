package com.sap.inst.jsizecheck.db6;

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
 * This class is used to serialize the database objects size for DB2 LUW.
 * 
 */
public class Db6SizeSerializer implements DatabaseSizeSerializer {
	// logger
	private Logger logger;

	/**
	 * constructor with logger
	 * 
	 * @param logger
	 */
	public Db6SizeSerializer(Logger logger) {
		if (null == logger) {
			throw new NullPointerException("Logger cannot be null");
		}
		this.logger = logger;
	}

	/** Minimum DATA size */
	private static final int DEFAULT_DATA_SIZE = 1200;

	/** Minimum INDEX size */
	private static final int DEFAULT_INDEX_SIZE = 300;

	/**
	 * This constructor is used only by main. It leaves logger null, which is why save checks it.
	 */
	private Db6SizeSerializer() {
	}

	/**
	 * This method gets the name of the template used to serialize this object
	 * 
	 * @return the template used to serialize this object
	 */
	private String getTemplateFilename() {
		return "DB6DBSIZE.XML";
	}

	/**
	 * This method is used to convert the database objects' size to DB2 LUW.
	 * 
	 * @param sourceDbSize
	 *            The original database size
	 * @param sourceDbType
	 *            the type of the source database
	 * @return the converted database size for DB2 LUW
	 */
	public DatabaseSize convert(DatabaseSize sourceDbSize, String sourceDbType) {
		if (null == sourceDbSize) {
			throw new NullPointerException("Source database size record cannot be null");
		}
		if ((null == sourceDbType) || (0 == sourceDbType.length())) {
			throw new IllegalArgumentException("Source database type cannot be null or empty");
		}

		// If DB type is DB6, return clone
		if ("DB6".equalsIgnoreCase(sourceDbType)) {
			// A clone is returned rather than the argument, so a later round() scales the copy and
			// not the caller's source record.
			return (DatabaseSize) sourceDbSize.clone();
		}

		// Otherwise apply MDAC
		return MasterDataAlgorithm.convertDatabaseSize(sourceDbSize, sourceDbType, "DB6");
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

		// Apply safety 20%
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

		// The floors are 1200 MB for data and 300 MB for index. For example, a computed 900 data
		// and 450 index are written as 1200 and 450.
		int dataSize = Math.max(targetDbSize.getDataSize(), DEFAULT_DATA_SIZE);
		int indexSize = Math.max(targetDbSize.getIndexSize(), DEFAULT_INDEX_SIZE);

		// logger is null only when the object comes from the private constructor.
		if (null != logger) {
			logger.logrb(Level.INFO, getClass().getName(), "save", logger.getResourceBundleName(), "database.db6.dataSizeInfo",
					new Object[]{String.valueOf(targetDbSize.getDataSize()), String.valueOf(dataSize)});
			logger.logrb(Level.INFO, getClass().getName(), "save", logger.getResourceBundleName(), "database.db6.indexSizeInfo",
					new Object[]{String.valueOf(targetDbSize.getIndexSize()), String.valueOf(indexSize)});
		}

		Map substMap = new HashMap();
		substMap.put("dataSize", String.valueOf(dataSize));
		substMap.put("indexSize", String.valueOf(indexSize));

		// Process template
		TemplateProcessor templateProcessor = new TemplateProcessor(substMap);
		// The template is loaded from the class path next to this class. It receives only the keys
		// dataSize and indexSize.
		templateProcessor.process(getClass().getResource(getTemplateFilename()), outFile);
	}

	// --------------------------------------------------------------------------
	// Self-test (MAIN method)
	// --------------------------------------------------------------------------
	/**
	 * For testing purpose.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			File outFile = new File(FileUtils.getCurrentDirectory(), "DB6DBSIZE.XML");
			// This writes DB6DBSIZE.XML into the current directory from a new DatabaseSize, so the
			// floors decide the written values unless that record is larger.
			new Db6SizeSerializer().save(new DatabaseSize(), outFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
