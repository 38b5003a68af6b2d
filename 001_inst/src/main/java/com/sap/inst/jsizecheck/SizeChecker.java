package com.sap.inst.jsizecheck;

import com.sap.inst.common.db.DBConnection;
import com.sap.inst.lib.app.CommandLine;
import com.sap.inst.lib.app.ExitStatus;
import com.sap.inst.lib.io.FileUtils;
import com.sap.inst.lib.util.LogUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads the data and index size of the source database and writes one size file per target
 * database type. The n-th target type is written to the n-th output file.
 * <p>
 * The source database is reached either by a JDBC URL or by the data source
 * <code>jdbc/pool/&lt;systemName&gt;</code> of the secure store. {@link #run()} ends the process
 * with its exit status.
 * </p>
 */
public class SizeChecker {

  //-------- variables --------

  private static final String RESOURCE_BUNDLE_NAME = "com.sap.inst.jsizecheck.SizeCheckMessages";
  private static final String LOG_FILE_NAME = "jsizecheck.log";

  private String[] targetDbTypes;
  private String[] outFilePaths;

  // URL mode
  private String driverClassName;
  private String url;
  private String user;
  private String password;

  // secure store mode
  private String systemName;
  private String ssPropFile;
  private String ssKeyFile;

  private Logger logger;

  //-------- constructor --------

  /**
   * @param targetDbTypes target database types, see {@link DatabaseType}.
   * @param outFilePaths output file per target database type.
   */
  public SizeChecker(String[] targetDbTypes, String[] outFilePaths) {
    this.targetDbTypes = targetDbTypes;
    this.outFilePaths = outFilePaths;
  }

  //-------- public methods --------

  /**
   * Connects by JDBC URL.
   */
  public void setConnectionInfo(String driverClassName, String url, String user, String password) {
    this.driverClassName = driverClassName;
    this.url = url;
    this.user = user;
    this.password = password;
  }

  /**
   * Connects by the data source of the system in the secure store.
   */
  public void setConnectionInfo(String systemName, String ssPropFile, String ssKeyFile) {
    this.systemName = systemName;
    this.ssPropFile = ssPropFile;
    this.ssKeyFile = ssKeyFile;
  }

  /**
   * Runs the size check and exits with status 0, or 101 on any error.
   */
  public void run() throws Exception {
    logger = LogUtils.setupLogger("jsizecheck", LogUtils.parseLevel(CommandLine.getInstance().getOptionValue("trace")), RESOURCE_BUNDLE_NAME, FileUtils.getCurrentDirectory(), LOG_FILE_NAME, false);
    int exitStatus = 0;
    try {
      SizeCheckFactory factory = SizeCheckFactory.getInstance();
      factory.setLogger(logger);
      log(Level.INFO, "sizecheck.log.start", null);
      log(Level.CONFIG, "sizecheck.log.options", new Object[] { CommandLine.getInstance() });

      Connection conn = connect();
      try {
        DatabaseMetaData metaData = conn.getMetaData();
        String srcType = getSourceDatabaseType(metaData.getDatabaseProductName(), metaData.getDatabaseProductVersion());
        log(Level.INFO, "sizecheck.log.sourceType", new Object[] { srcType, metaData.getDatabaseProductName(), metaData.getDatabaseProductVersion() });

        String schema = metaData.getUserName();
        DatabaseSize srcSize = factory.newDatabaseSizeProvider(srcType).readDatabaseSize(conn, schema);
        log(Level.INFO, "sizecheck.log.sourceSize", new Object[] { schema, String.valueOf(srcSize.getDataSize()), String.valueOf(srcSize.getIndexSize()) });

        for (int i = 0; i < targetDbTypes.length; i++) {
          DatabaseSizeSerializer serializer = factory.newDatabaseSizeSerializer(targetDbTypes[i]);
          DatabaseSize targetSize = serializer.convert(srcSize, srcType);
          serializer.round(targetSize);
          serializer.save(targetSize, new File(outFilePaths[i]));
          log(Level.INFO, "sizecheck.log.targetFile", new Object[] { targetDbTypes[i], outFilePaths[i] });
        }
      }
      finally {
        conn.close();
      }
    }
    catch (Throwable e) {
      logger.logrb(Level.SEVERE, getClass().getName(), "run", logger.getResourceBundleName(), "sizecheck.log.runError", e);
      e.printStackTrace();
      exitStatus = ExitStatus.FATAL_EXCEPTION;
    }
    log(Level.INFO, "sizecheck.log.stop", null);
    System.exit(exitStatus);
  }

  /**
   * Returns the source database type of a database product.
   * @throws IllegalStateException when the product is no supported source.
   */
  static String getSourceDatabaseType(String productName, String productVersion) {
    if (productName.startsWith("Oracle"))
      return DatabaseType.ORA;
    // older MaxDB drivers report the former product name
    if ((productName.indexOf("MaxDB") >= 0) || (productName.indexOf("SAP DB") >= 0))
      return DatabaseType.ADA;
    if (productName.indexOf("SQL Server") >= 0)
      return DatabaseType.MSS;
    if (productName.startsWith("DB2") && (productVersion != null)) {
      if (productVersion.startsWith("DSN"))
        return DatabaseType.DB2;
      if (productVersion.startsWith("SQL"))
        return DatabaseType.DB6;
      if (productVersion.startsWith("QSQ"))
        return DatabaseType.DB4;
    }
    if (productName.indexOf("Adaptive Server") >= 0)
      return DatabaseType.SYB;
    if (productName.equals("HDB"))
      return DatabaseType.HDB;
    throw new IllegalStateException("Unsupported source database: " + productName + " " + productVersion);
  }

  //-------- private methods --------

  private Connection connect() throws Exception {
    if (url != null) {
      log(Level.INFO, "sizecheck.log.connection", new Object[] { url });
      Class.forName(driverClassName);
      return DriverManager.getConnection(url, user, password);
    }
    String dsn = "jdbc/pool/" + systemName;
    log(Level.INFO, "sizecheck.log.connection", new Object[] { dsn });
    return new DBConnection(systemName, dsn, ssPropFile, ssKeyFile, null).connect();
  }

  private void log(Level level, String key, Object[] params) {
    logger.logrb(level, null, null, logger.getResourceBundleName(), key, params);
  }
}
