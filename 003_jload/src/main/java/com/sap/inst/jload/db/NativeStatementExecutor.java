/*
 * Runs raw SQL on a caller-supplied connection through OpenSQLServices.createNativeStatement.
 * executeScript reads a whole file into one string and hands it to executeStatement, so the script
 * is sent as a single execute call rather than split into statements. Each call creates and closes
 * its own statement, while the connection is left open for the caller.
 */
package com.sap.inst.jload.db;

import com.sap.sql.services.OpenSQLServices;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

public class NativeStatementExecutor {

	private Connection connection;
	private static Logger logger = Logger.getLogger("com.sap.inst.jload.db");

	public NativeStatementExecutor(Connection connection) {
		this.connection = connection;
	}
	
	public void executeStatement(String sql) throws SQLException {
		logger.entering(this.getClass().getCanonicalName(), "executeStatement");
		
		Statement statement = OpenSQLServices.createNativeStatement(connection);
		logger.info("Executing statement " + sql);
		try {
			statement.execute(sql);
		} finally {
			statement.close();
		}
		
		logger.exiting(this.getClass().getCanonicalName(), "executeStatement");
	}

	public void executeScript(File scriptFile) throws SQLException, IOException {
		logger.entering(this.getClass().getCanonicalName(), "executeScript");
		
		String sql = readFileContents(scriptFile);
		executeStatement(sql);
		
		logger.exiting(this.getClass().getCanonicalName(), "executeScript");
	}
	
	private String readFileContents(File file) throws IOException {
		StringBuilder contents = new StringBuilder();
		BufferedReader input = new BufferedReader(new FileReader(file));
		
		try {
			String line = null;
			while ((line = input.readLine()) != null) {
				contents.append(line);
				// Every line, including the last, gets the platform line separator back, since
				// readLine strips line terminators.
				contents.append(System.getProperty("line.separator"));
			}
		} finally {
			input.close();
		}
		
		return contents.toString();
	}
}
