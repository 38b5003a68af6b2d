package com.sap.inst.jsizecheck;

import com.sap.inst.jsizecheck.ada.AdaSizeProvider;
import com.sap.inst.jsizecheck.ada.AdaSizeSerializer;
import com.sap.inst.jsizecheck.db2.Db2SizeProvider;
import com.sap.inst.jsizecheck.db2.Db2SizeSerializer;
import com.sap.inst.jsizecheck.db4.Db4SizeProvider;
import com.sap.inst.jsizecheck.db6.Db6SizeProvider;
import com.sap.inst.jsizecheck.db6.Db6SizeSerializer;
import com.sap.inst.jsizecheck.hdb.HdbSizeProvider;
import com.sap.inst.jsizecheck.hdb.HdbSizeSerializer;
import com.sap.inst.jsizecheck.mss.MssSizeProvider;
import com.sap.inst.jsizecheck.mss.MssSizeSerializer;
import com.sap.inst.jsizecheck.ora.OracleSizeProvider;
import com.sap.inst.jsizecheck.ora.OracleSizeSerializer;
import com.sap.inst.jsizecheck.syb.SybSizeProvider;
import com.sap.inst.jsizecheck.syb.SybSizeSerializer;

import java.util.logging.Logger;

/**
 * This factory creates a suitable implementation of database reader 
 * and/or writer classes for specified source/target database type. 
 * <p>
 * The source database type implements {@link DatabaseSizeProvider} interface.<br>
 * The target database type implements {@link DatabaseSizeSerializer} interface.
 * </p> 
 * <p>
 * The database types are defined in {@link DatabaseType} interface:<br>
 * {@link DatabaseType#ORA}<br>
 * {@link DatabaseType#ADA}<br>
 * {@link DatabaseType#MSS}<br>
 * {@link DatabaseType#DB2}<br>
 * {@link DatabaseType#DB4}<br>
 * {@link DatabaseType#DB6}<br>
 * {@link DatabaseType#SYB}<br>
 * {@link DatabaseType#HDB}
 * </p>
 */
class SizeCheckFactory {

  //-------- variables --------
  
  private static SizeCheckFactory instance = new SizeCheckFactory();
  
  /**
   * Null until setLogger is called, so objects created before then get a null logger.
   */
  private Logger logger;
  
  //-------- constructor --------
  
  private SizeCheckFactory() {
    super();
  }
  
  //-------- public methods --------

  /**
   * Returns an instance of {@link SizeCheckFactory}.
   * @return an instance of {@link SizeCheckFactory}.
   */
  public static SizeCheckFactory getInstance() {
    // One shared factory, so a logger set once applies to all later creations.
    return instance;
  }
  
  /** 
   * Sets a logger instance.
   * @param logger logger
   * @throws NullPointerException when argument is <code>null</code>.
   */
  public void setLogger(Logger logger) {
    if (logger == null)
      throw new NullPointerException("Logger cannot be null");
    this.logger = logger;
  }
  
  /**
   * Returns new {@link DatabaseSizeProvider} for specified database type.
   * @param sourceDbType the supported source database type,
   * see {@link DatabaseType} interface for allowed values.
   * @return new {@link DatabaseSizeProvider} for specified database type
   */
  public DatabaseSizeProvider newDatabaseSizeProvider(String sourceDbType) {
    if ((sourceDbType == null) || (sourceDbType.length() == 0))
      throw new IllegalArgumentException("Source database type cannot be null or empty");
    // Matching is case-insensitive. Every call creates a new provider, which gets the logger
    // current at that moment; a later setLogger call does not reach it.
    if (DatabaseType.ORA.equalsIgnoreCase(sourceDbType))
      return new OracleSizeProvider(logger);
    else if (DatabaseType.ADA.equalsIgnoreCase(sourceDbType))
      return new AdaSizeProvider(logger);
    else if (DatabaseType.MSS.equalsIgnoreCase(sourceDbType))
      return new MssSizeProvider(logger);
    else if (DatabaseType.DB2.equalsIgnoreCase(sourceDbType))
      return new Db2SizeProvider(logger);
    else if (DatabaseType.DB4.equalsIgnoreCase(sourceDbType))
      return new Db4SizeProvider(logger);
    else if (DatabaseType.DB6.equalsIgnoreCase(sourceDbType))
      return new Db6SizeProvider(logger);
    else if (DatabaseType.SYB.equalsIgnoreCase(sourceDbType))
      return new SybSizeProvider(logger);
    else if (DatabaseType.HDB.equalsIgnoreCase(sourceDbType))
      return new HdbSizeProvider(logger);
    else
      throw new IllegalStateException("Illegal source database type: " + sourceDbType);
  }
  
  /**
   * Returns new {@link DatabaseSizeSerializer} for specified database type.
   * @param targetDbType the supported target database type,
   * see {@link DatabaseType} interface for allowed values.
   * @return new {@link DatabaseSizeSerializer} for specified database type
   */
  public DatabaseSizeSerializer newDatabaseSizeSerializer(String targetDbType) {
    if ((targetDbType == null) || (targetDbType.length() == 0))
      throw new IllegalArgumentException("Target database type cannot be null or empty");
    // DB4 has a provider but no serializer. It can be a source but never a target, and it falls
    // through to the IllegalStateException below.
    if (DatabaseType.ORA.equalsIgnoreCase(targetDbType))
      return new OracleSizeSerializer(logger);
    else if (DatabaseType.ADA.equalsIgnoreCase(targetDbType))
      return new AdaSizeSerializer(logger);
    else if (DatabaseType.DB2.equalsIgnoreCase(targetDbType))
      return new Db2SizeSerializer(logger);
    else if (DatabaseType.DB6.equalsIgnoreCase(targetDbType))
      return new Db6SizeSerializer(logger);
    else if (DatabaseType.MSS.equalsIgnoreCase(targetDbType))
      return new MssSizeSerializer(logger);
    else if (DatabaseType.SYB.equalsIgnoreCase(targetDbType))
      return new SybSizeSerializer(logger);
    else if (DatabaseType.HDB.equalsIgnoreCase(targetDbType))
      return new HdbSizeSerializer(logger);
    else
      throw new IllegalStateException("Illegal target database type: " + targetDbType);
  }
  
  /**
   * Checks if specified database type is supported.
   * <p>
   * The current version supports following databases:<br>
   * {@link DatabaseType#ORA}<br>
   * {@link DatabaseType#ADA}<br>
   * {@link DatabaseType#DB2}<br>
   * {@link DatabaseType#DB6}<br>
   * {@link DatabaseType#MSS}<br>
   * {@link DatabaseType#SYB}<br>
   * {@link DatabaseType#HDB}
   * </p>
   * @param targetDbType target database type
   * @return <code>true</code> if specified database type is suppported 
   */
  public static boolean targetDatabaseSupported(String targetDbType) {
    // Null or empty input throws instead of returning false.
    if ((targetDbType == null) || (targetDbType.length() == 0))
      throw new IllegalArgumentException("Target database type cannot be null or empty");
    // Must list exactly the types that newDatabaseSizeSerializer handles. JSizeCheck uses this
    // check to reject unsupported targets while parsing the command line, before any serializer is
    // created.
    return   (DatabaseType.ORA.equalsIgnoreCase(targetDbType))
          || (DatabaseType.ADA.equalsIgnoreCase(targetDbType))
          || (DatabaseType.DB2.equalsIgnoreCase(targetDbType))
          || (DatabaseType.DB6.equalsIgnoreCase(targetDbType))
          || (DatabaseType.MSS.equalsIgnoreCase(targetDbType))
          || (DatabaseType.SYB.equalsIgnoreCase(targetDbType))
          || (DatabaseType.HDB.equalsIgnoreCase(targetDbType));
  }

}
