/*
 * Holds one fixed reference size (data and index) for each database type code and answers lookups
 * by code. One shared instance is built when the class loads by copying a table of type and size
 * pairs into a map. MasterDataAlgorithm reads it to scale sizes between types.
 */
package com.sap.inst.jsizecheck;

import java.util.HashMap;
import java.util.Locale;

/**
 * Master data singleton.
 * <p>
 * It contains the distribution of data and indexes
 * for each database type.
 * </p>
 */
class MasterData {
  
  //-------- variables --------
  
  private static final Object[][] MATRIX_NW04_SR1 = {
      {DatabaseType.ORA, new DatabaseSize(286)},
      {DatabaseType.ADA, new DatabaseSize(240, 2)},
      {DatabaseType.MSS, new DatabaseSize(231, 2)},
      {DatabaseType.DB2, new DatabaseSize(360, 150)},
      {DatabaseType.DB4, new DatabaseSize(260)},
      {DatabaseType.DB6, new DatabaseSize(348, 18)},
      {DatabaseType.SYB, new DatabaseSize(361, 2)}};

  private static final Object[][] MATRIX_NW04S = {
      {DatabaseType.ORA, new DatabaseSize(1347)},
      {DatabaseType.ADA, new DatabaseSize(1288, 36)},
      {DatabaseType.MSS, new DatabaseSize(1181, 40)},
      {DatabaseType.DB2, new DatabaseSize(1350, 400)},
      {DatabaseType.DB4, new DatabaseSize(1446)},
      {DatabaseType.DB6, new DatabaseSize(1781, 1)},
      {DatabaseType.SYB, new DatabaseSize(1351, 40)},
      {DatabaseType.HDB, new DatabaseSize(1288, 36)}};

  /**
   * Must stay below the table it reads. Static fields initialize in text order, so an earlier
   * position would pass null and throw.
   */
  private static MasterData instance = new MasterData(MATRIX_NW04S);
  private HashMap           masterDataMap = new HashMap();
  
  //-------- constructor --------
  
  private MasterData(Object[][] matrix) {
    if ((matrix == null) || (matrix.length == 0))
      throw new IllegalArgumentException("Matrix cannot be null or empty");
    // A repeated type code would keep only the last row's size.
    for (int i = 0; i < matrix.length; i++)
      masterDataMap.put((String)matrix[i][0], (DatabaseSize)matrix[i][1]);
  }
  
  //-------- public methods --------
  
  public static MasterData getInstance() {
    return instance;
  }
  
  /**
   * Returns the size of database stored in master data.
   * @param dbType database type
   * @return database size
   */
  public DatabaseSize getDatabaseSize(String dbType) {
    if ((dbType == null) || (dbType.length() == 0))
      throw new IllegalArgumentException("Database type cannot be null or empty");
    // Upper-casing with the English locale makes "ora" find "ORA" whatever the default locale is.
    // An unknown code throws instead of returning null.
    if (masterDataMap.containsKey(dbType.toUpperCase(Locale.ENGLISH)) == false)
      throw new IllegalStateException("Illegal database type: " + dbType);
    // Returns the shared stored object, so callers must not modify it, for example with multiply.
    return (DatabaseSize)masterDataMap.get(dbType.toUpperCase(Locale.ENGLISH));
  }

}
