package com.sap.inst.jsizecheck;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Database size serializer for target databases.
 * <p>
 * Implemented by serializer for each target database type.
 * </p> 
 * <p>
 * An instance of {@link DatabaseSizeSerializer} is instantiated via {@link SizeCheckFactory} class.
 * </p> 
 * <p>
 * Before the serialization the source size is converted via {@link #convert(DatabaseSize, String)} method 
 * and optionally rounded via {@link #round(DatabaseSize)} method.
 * </p>
 * <p>
 * The result can be eventually saved in file via {@link #save(DatabaseSize, File)} method.
 * </p>
 * 
 */
public interface DatabaseSizeSerializer {
  
  /**
   * Converts source size to target size
   * @param dbSize source database size
   * @param sourceDbType source database type
   * @return target database size
   */
  public DatabaseSize convert(DatabaseSize dbSize, String sourceDbType);
  
  /**
   * Rounds the database size
   * @param dbSize target database size
   */
  public void round(DatabaseSize dbSize);
  
  /**
   * Saves database size to file
   * @param dbSize target database size
   * @param file output file
   * @throws FileNotFoundException when the file cannot be written
   * @throws IOException when an I/O error occurs
   */
  public void save(DatabaseSize dbSize, File file) throws FileNotFoundException, IOException;

}
