package com.sap.inst.jsizecheck.syb;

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
 * Writes information about estimated Sybase database size to the <code>SYBDBSIZE.XML</code>
 * configuration file.
 */

public class SybSizeSerializer implements DatabaseSizeSerializer {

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
	public SybSizeSerializer(Logger logger) {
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
	private SybSizeSerializer() {
	}

	/**
	 * Returns name of the template file.
	 * 
	 * @return template's file name.
	 */
	private String getTemplateFilename() {
		return "SYBDBSIZE.XML";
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
		// Source and target are both SYB, so the record is copied unchanged.
		if ("SYB".equalsIgnoreCase(sourceDbType)) {
			return (DatabaseSize) sourceDbSize.clone();
		}

		// The full record is converted, not just a data total as in the Oracle serializer, because
		// save reads the total of all parts.
		return MasterDataAlgorithm.convertDatabaseSize(sourceDbSize, sourceDbType, "SYB");
	}

	/* (non-Javadoc)
	 * @see com.sap.inst.jsizecheck.DatabaseSizeSerializer#round(DatabaseSize)
	 */
	public void round(DatabaseSize targetDbSize) {

		if (targetDbSize == null) {
			throw new NullPointerException("Target database size record cannot be null");
		}

		// multiply size of the database by a factor,
		// considering reserve for the system use;
		// no further rounding for Sybase database
		targetDbSize.multiply(1.2F);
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

		// check against minimum data size
		int dataSize = Math.max(targetDbSize.getTotalSize(), DEFAULT_DATA_SIZE);
		// The logger is null only after the private constructor. Both the computed total and the
		// written size are logged, so a raise to the 1000 MB minimum is visible.
		if (this.logger != null) {
			this.logger.logrb(
				Level.INFO, getClass().getName(), "save", this.logger.getResourceBundleName(),
				"database.syb.dbSizeInfo", new Object[] { 
					String.valueOf(targetDbSize.getTotalSize()), 
					String.valueOf(dataSize) 
			});
		}

		// create map of template's parameters
		Map substMap       = new HashMap();
		// A single size is passed as a string; unlike Oracle, it is not split into data files.
		substMap.put("dataSize", String.valueOf(dataSize));

		TemplateProcessor templateProcessor = new TemplateProcessor(substMap);
		templateProcessor.process(getClass().getResource(getTemplateFilename()), outFile);
	}

	/**
	 * This main method demonstrates the way of using Sybase size serializer.
	 * 
	 * @param args command line arguments.
	 */
	public static void main(String[] args) {
		try {

			File outFile = new File(FileUtils.getCurrentDirectory(), "SYBDBSIZE.XML");
			// No logger is passed here, so save skips logging.
			SybSizeSerializer sizeSerializer = new SybSizeSerializer();

			DatabaseSize targetDbSize = new DatabaseSize();
			sizeSerializer.save(targetDbSize, outFile);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
