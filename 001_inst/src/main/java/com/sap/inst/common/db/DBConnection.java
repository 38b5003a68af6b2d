package com.sap.inst.common.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import com.sap.inst.common.exception.DBConnectionException;
import com.sap.security.core.server.secstorefs.InvalidStateException;
import com.sap.security.core.server.secstorefs.SecStoreFS;

/**
 * Connection to the database of a system whose data source (URL, user and password) is kept in
 * the secure store. The driver is found by DriverManager.
 */
public class DBConnection {

	private String sid;
	private String dsn;
	private String ssProps;
	private String ssKey;
	private String ssKeyPhrase;

	private Connection connection = null;

	public DBConnection(String sid, String dsn, String ssProps, String ssKey, String ssKeyPhrase) {
		this.sid = sid;
		this.dsn = dsn;
		this.ssProps = ssProps;
		this.ssKey = ssKey;
		this.ssKeyPhrase = ssKeyPhrase;
	}

	/**
	 * Opens the connection of the data source, with auto-commit off.
	 * @return the open connection
	 * @throws DBConnectionException if the store cannot be read, has no URL for the data source,
	 * or the database cannot be reached
	 */
	public Connection connect() throws DBConnectionException {
		try {
			SecStoreFS.setDefaultFilenames(ssProps, ssKey);
			String url = SecStoreFS.getEntry(dsn + "/Url");
			if (url == null) {
				throw new DBConnectionException("No URL for data source " + dsn + " of system " + sid + " in secure store " + ssProps);
			}
			String user = SecStoreFS.getEntry(dsn + "/User");
			String password = SecStoreFS.getEntry(dsn + "/Password");
			connection = DriverManager.getConnection(url, user, (password == null) ? "" : password);
			connection.setAutoCommit(false);
			return connection;
		} catch (InvalidStateException e) {
			throw new DBConnectionException("Cannot read secure store for data source " + dsn, e);
		} catch (SQLException e) {
			throw new DBConnectionException("Cannot connect to data source " + dsn, e);
		}
	}

	/**
	 * @return the connection opened by {@link #connect()}
	 */
	public Connection getConnection() {
		return connection;
	}

	public void disconnect() throws SQLException {
		connection.close();
	}

	/**
	 * Commits the open transaction.
	 */
	public void syncDB() throws SQLException {
		connection.commit();
	}

	/**
	 * The database code that selects the object creation settings. The products run here, H2
	 * among them, have none of their own and get code 0: primary key and indexes are created
	 * with the table.
	 */
	public int getDBType() {
		return 0;
	}
}
