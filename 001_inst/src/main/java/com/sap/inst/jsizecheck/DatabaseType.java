package com.sap.inst.jsizecheck;

/**
 * Supported database types.
 * <p>
 * <code>ORA</code> - Oracle<br>
 * <code>ADA</code> - MaxDB<br>
 * <code>MSS</code> - Microsoft SQL Server<br>
 * <code>DB2</code> - DB2 for Unix/Windows<br>
 * <code>DB4</code> - DB2 for iSeries<br>
 * <code>DB6</code> - DB2 for z/OS<br>
 * <code>SYB</code> - Sybase ASE<br>
 * <code>HDB</code> - SAP HANA
 * </p>
 * <p>
 * Each source database type must have a {@link DatabaseSizeProvider} implementation.<br>
 * Each target database type must have a {@link DatabaseSizeSerializer} implementation.
 * </p>
 * <p>
 * Use {@link SizeCheckFactory} to instantiate {@link DatabaseSizeProvider} / {@link DatabaseSizeSerializer} implementations.
 * </p>
 * 
 * 
 */
public interface DatabaseType {
  
  /**
   * Codes are matched case-insensitively by SizeCheckFactory and by MasterData, which upper-cases
   * them before lookup. A new code needs a row in the master data table, or size lookups for it
   * throw IllegalStateException.
   */
  public static final String ORA = "ORA";
  public static final String ADA = "ADA";
  public static final String MSS = "MSS";
  public static final String DB2 = "DB2";
  public static final String DB4 = "DB4";
  public static final String DB6 = "DB6";
  public static final String SYB = "SYB";
  public static final String HDB = "HDB";

}
