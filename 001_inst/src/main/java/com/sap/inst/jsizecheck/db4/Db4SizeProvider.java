package com.sap.inst.jsizecheck.db4;

import com.sap.inst.jsizecheck.DatabaseSize;
import com.sap.inst.jsizecheck.DatabaseSizeProvider;
import com.sap.sql.services.OpenSQLServices;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to calculate the database objects size of DB2 UD on IBM i.
 * 
 */
public class Db4SizeProvider implements DatabaseSizeProvider {
	// Logger
	private Logger logger;

	/**
	 * constructor with logger
	 * 
	 * @param logger
	 */
	public Db4SizeProvider(Logger logger) {
		// Every public constructor rejects a null logger, so the logging calls below never need a
		// null check.
		if (null == logger) {
			throw new NullPointerException("Logger cannot be null");
		}
		this.logger = logger;
	}

	/**
	 * This method is used to get the data size of the specified schema in DB4.
	 * 
	 * @param conn
	 *            Connection object
	 * @param schemaName
	 *            the schema name
	 * @return the data size
	 * @throws SQLException
	 */
	public DatabaseSize readDatabaseSize(Connection conn, String schemaName) throws SQLException {
		if (null == conn) {
			throw new NullPointerException("Database connection cannot be null");
		}
		if ((null == schemaName) || (0 == schemaName.length())) {
			throw new IllegalArgumentException("Schema name cannot be null or empty");
		}

		// Get connection schema (current library)
		String conSchema = OpenSQLServices.getDatabaseInformation(conn).getSchemaName();

		// Check schema name, must match current library
		if (!conSchema.equalsIgnoreCase(schemaName)) {
			// DSPFD and the SELECT both work on the whole current library, so a different schema
			// name is rejected instead of being measured by mistake. Case is ignored.
			throw new IllegalArgumentException("Invalid schema name " + schemaName + ", must be " + conSchema);
		}

		// The DSPFD outfile and the SELECT below must name the same library and table. QTEMP is
		// the IBM i per-job library, so the dump belongs to this connection's job.
		final String DMP_LIB = "QTEMP";
		final String DMP_TAB = "JDBSIZE";

		// Size in MB
		int size = 0;

		// Create DSPFD OUTPUT(*OUTFILE) preliminary SQL statement
		//
		String dspfd = "DSPFD FILE(" + schemaName + "/" + "*ALL) " + "TYPE(*MBRLIST) " + "OUTPUT(*OUTFILE) "
				+ "OUTFILE(" + DMP_LIB + "/" + DMP_TAB + ") " + "OUTMBR(*FIRST *REPLACE)";

		// Create QCMDEXC statement used to dump table
		// Integer length of the command must be right aligned in 15 digits with
		// leading 0
		//
		int dspfdLen = dspfd.length();
		// QCMDEXC takes the command length as a decimal. The zeros make the integer part ten
		// digits wide only for lengths of 10 to 999. For example, 112 becomes 0000000112.00000 and
		// 95 becomes 0000000095.00000.
		String dmp = "CALL QSYS.QCMDEXC('" + dspfd + "', 0000000";
		if (dspfdLen < 100) {
			dmp += "0";
		}
		dmp += (dspfd.length() + ".00000)");

		Statement stmt = null;
		try {
			stmt = OpenSQLServices.createNativeStatement(conn);
			// collect result
			int rc;

			logger.logrb(Level.INFO, getClass().getName(), "readDatabaseSize", logger.getResourceBundleName(), "database.db4.executionInfo", new Object[]{dmp});
			rc = stmt.executeUpdate(dmp);
			// Any update count other than 0 is treated as a failed dump.
			if (rc != 0) {
				throw new SQLException("Error dumping size of database schema " + schemaName + ", rc = " + rc);
			}
			logger.logrb(Level.INFO, getClass().getName(), "readDatabaseSize", logger.getResourceBundleName(), "database.db4.dmpCompleted", new Object[]{DMP_LIB, DMP_TAB, new Integer(rc)});
		} finally {
			if (null != stmt) {
				stmt.close();
			}
		}

		// Create select statement on DMP_LIB.DMP_TAB
		String sel = "SELECT SUM(MLSIZE) FROM " + DMP_LIB + "." + DMP_TAB;
		ResultSet rs = null;
		try {
			// The statement from the dump step is closed above, so a new one is created here.
			stmt = OpenSQLServices.createNativeStatement(conn);
			logger.logrb(Level.INFO, getClass().getName(), "readDatabaseSize", logger.getResourceBundleName(), "database.db4.executionInfo", new Object[]{sel});
			rs = stmt.executeQuery(sel);

			// Collect result
			if (rs.next()) {
				// Size is in bytes, convert into MBytes
				size = (int) (rs.getLong(1) / (long) (1024 * 1024));
			} else {
				throw new SQLException("Empty table " + DMP_LIB + "." + DMP_TAB);
			}
		} finally {
			if (null != rs) {
				rs.close();
			}
			if (null != stmt) {
				stmt.close();
			}
		}

		//
		// Build DatabaseSize object
		//
		DatabaseSize dbSize = new DatabaseSize();
		dbSize.setDataSize(size);
		// All member sizes count as data, so the index size is always 0.
		dbSize.setIndexSize(0);

		logger.logrb(Level.INFO, getClass().getName(), "readDatabaseSize", logger.getResourceBundleName(), "database.db4.returnDatabaseSize",
				new Object[]{schemaName, new Integer(dbSize.getDataSize()), new Integer(dbSize.getIndexSize())});

		return dbSize;
	}
}
