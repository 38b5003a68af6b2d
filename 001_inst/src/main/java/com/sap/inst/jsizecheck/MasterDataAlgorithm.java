package com.sap.inst.jsizecheck;

/**
 * A small class with algorithms used on master data.
 */
public class MasterDataAlgorithm {
  
  //-------- constructor --------
  
  private MasterDataAlgorithm() {
  }
  
  //-------- public methods --------
  
  /**
   * Converts source database total size to target database total size.
   * @param sourceDbSize source database size
   * @param sourceDbType source database type
   * @param targetDbType target database type
   * @return target database total size
   */
  public static int convertTotalSize(DatabaseSize sourceDbSize, String sourceDbType, String targetDbType) {
    if (sourceDbSize == null)
      throw new NullPointerException("Source database size record cannot be null");
    if ((sourceDbType == null) || (sourceDbType.length() == 0))
      throw new IllegalArgumentException("Source database type cannot be null or empty");
    if ((targetDbType == null) || (targetDbType.length() == 0))
      throw new IllegalArgumentException("Target database type cannot be null or empty");
    DatabaseSize sourceMasterDbSize = MasterData.getInstance().getDatabaseSize(sourceDbType);
    DatabaseSize targetMasterDbSize = MasterData.getInstance().getDatabaseSize(targetDbType);
    // A zero master total would divide by zero, so the source total is returned unconverted.
    if ((sourceMasterDbSize.getTotalSize() == 0) || (targetMasterDbSize.getTotalSize() == 0))
      return sourceDbSize.getTotalSize();
    // Example with the master data, ORA to ADA: factor = 1324 / 1347 ≈ 0.983, so a source total of
    // 1000 becomes 983.
    float factor = (float)targetMasterDbSize.getTotalSize() / (float)sourceMasterDbSize.getTotalSize();
    int targetTotalSize = Math.round((float)sourceDbSize.getTotalSize() * factor);
    return targetTotalSize;
  }
  
  /**
   * Converts source database data and index size to relevant target database data and index size.
   * @param sourceDbSize source database size
   * @param sourceDbType source database type
   * @param targetDbType target database type
   * @return target database size
   */
  public static DatabaseSize convertDatabaseSize(DatabaseSize sourceDbSize, String sourceDbType, String targetDbType) {
    if (sourceDbSize == null)
      throw new NullPointerException("Source database size record cannot be null");
    if ((sourceDbType == null) || (sourceDbType.length() == 0))
      throw new IllegalArgumentException("Source database type cannot be null or empty");
    if ((targetDbType == null) || (targetDbType.length() == 0))
      throw new IllegalArgumentException("Target database type cannot be null or empty");
    DatabaseSize targetMasterDbSize = MasterData.getInstance().getDatabaseSize(targetDbType);
    // Same zero guard as convertTotalSize. The copy keeps the caller's record apart from the
    // result.
    if (targetMasterDbSize.getTotalSize() == 0)
      return (DatabaseSize)sourceDbSize.clone();
    int targetTotalSize = MasterDataAlgorithm.convertTotalSize(sourceDbSize, sourceDbType, targetDbType);
    // Only the source total matters here. The source data/index split is ignored and replaced by
    // the target's master split.
    float dataPart  = (float)targetMasterDbSize.getDataSize() / targetMasterDbSize.getTotalSize();
    float indexPart = (float)targetMasterDbSize.getIndexSize() / targetMasterDbSize.getTotalSize();
    // Continuing the example: 983 * 1288/1324 ≈ 956.3 gives 956 for data, and 983 * 36/1324 ≈ 26.7
    // gives 27 for index. Each part is rounded separately, so data plus index can differ from the
    // total by one.
    int targetDataSize  = Math.round((float)targetTotalSize * dataPart);
    // For a target whose master index size is 0, such as ORA, the index part is 0 and the whole
    // total goes to data.
    int targetIndexSize = Math.round((float)targetTotalSize * indexPart);
    DatabaseSize targetDbSize = new DatabaseSize();
    targetDbSize.setDataSize(targetDataSize);
    targetDbSize.setIndexSize(targetIndexSize);
    return targetDbSize;
  }
  
}
