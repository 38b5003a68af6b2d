package com.sap.inst.jsizecheck;

/**
 * This class stores the size of target database.
 */
public class DatabaseSize implements Cloneable {
  
  //-------- attributes --------
  
  private int dataSize  = 0;
  /**
   * Both sizes are kept non-negative by the constructors and setters. multiply keeps this rule
   * too, since it rejects negative factors.
   */
  private int indexSize = 0;
  
  //-------- constructor --------
  
  /**
   * Creates a new instance of {@link DatabaseSize} without index sizes.
   */
  public DatabaseSize() {
  }
  
  /**
   * An index size of 0 means "no index sizes", so hasIndexSize reports false for such records.
   */
  DatabaseSize(int dataSize) {
    this(dataSize, 0);
  }

  DatabaseSize(int dataSize, int indexSize) {
    if (dataSize < 0)
      throw new IllegalArgumentException("Data size must be non negative");
    if (indexSize < 0)
      throw new IllegalArgumentException("Index size must be non negative");
    this.dataSize = dataSize;
    this.indexSize = indexSize;
  }
  
  //-------- public methods --------
  
  /**
   * Returns the size of all data (tables, LOBs etc.)
   * @return data size
   */
  public int getDataSize() {
    return dataSize;
  }

  /**
   * Sets the size of all data (tables, LOBs etc.)
   * @param dataSize data size
   */
  public void setDataSize(int dataSize) {
    if (dataSize < 0)
      throw new IllegalArgumentException("Data size must be non negative");
    this.dataSize = dataSize;
  }
  
  /**
   * Returns the size of all indexes
   * @return index size
   */
  public int getIndexSize() {
    return indexSize;
  }

  /**
   * Sets the size of all indexes
   * @param indexSize index size
   */
  public void setIndexSize(int indexSize) {
    if (indexSize < 0)
      throw new IllegalArgumentException("Index size must be non negative");
    this.indexSize = indexSize;
  }
  /**
   * Checks if this record contains index sizes
   * @return <code>true</code> if the index sizes are set
   */
  public boolean hasIndexSize() {
    return (indexSize != 0);
  }
  
  /**
   * Returns the total size (data + indexes)
   * @return total size
   */
  public int getTotalSize() {
    // Plain int addition. A sum above Integer.MAX_VALUE wraps to a negative value.
    return dataSize + indexSize;
  }
  
  /**
   * Multiplies all sizes by argument
   * @param factor factor
   */
  public void multiply(float factor) {
    if (factor < 0)
      throw new IllegalArgumentException("Factor value must be non negative");
    // Each size is rounded on its own, e.g. 5 * 1.5f = 7.5 rounds to 8. Products beyond the int
    // range saturate at Integer.MAX_VALUE.
    dataSize  = Math.round(dataSize * factor);
    indexSize = Math.round(indexSize * factor);
  }
  
  /**
   * Copies this instance
   * @return copy of this instance
   */
  public Object clone() {
    try {
      // A shallow copy is enough because all fields are ints.
      DatabaseSize clone = (DatabaseSize) super.clone();
      // copy all fields here
      // if any field is mutable it must be cloned as well
      return clone;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(); // this should never happen since we are cloneable
    }
  }  

}
