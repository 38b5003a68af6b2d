package com.sap.inst.jbasis;

/**
 * Class to represent main table statistics information
 */
public class TableRecord extends PackageTable {

    /**
     * table data insertion timestamp. milliseconds
     */
    private long dataTimestamp = 0;

    /**
     * table creation timestamp. milliseconds
     */
    private long createTimestamp = 0;

    /**
     * <p>Constructor for TableRecord.</p>
     *
     * @param name a {@link java.lang.String} object.
     * @param pkg a {@link com.sap.inst.jbasis.PackageRecord} object.
     */
    public TableRecord(String name, PackageRecord pkg) {
        super(name, pkg);
    }

    /**
     * <p>Getter for the field <code>dataTimestamp</code>.</p>
     *
     * @return a long.
     */
    public long getDataTimestamp() {
        return dataTimestamp;
    }

    /**
     * <p>getDataTimestampText.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getDataTimestampText() {
        return ParseUtils.formatTimestamp(getDataTimestamp());
    }

    /**
     * <p>increaseDataTimestamp.</p>
     *
     * @param delta a long.
     */
    public void increaseDataTimestamp(long delta) {
        // Data time only grows. A negative delta is rejected so the accumulated value stays
        // non-negative.
        if (delta < 0) {
            throw new IllegalArgumentException("Timestamp delta value must be non negative");
        }
        // Deltas accumulate, so repeated calls add up the data time in milliseconds.
        this.dataTimestamp += delta;
    }

    /**
     * <p>Getter for the field <code>createTimestamp</code>.</p>
     *
     * @return a long.
     */
    public long getCreateTimestamp() {
        return createTimestamp;
    }

    /**
     * <p>getCreateTimestampText.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getCreateTimestampText() {
        return ParseUtils.formatTimestamp(getCreateTimestamp());
    }


    /**
     * <p>Setter for the field <code>createTimestamp</code>.</p>
     *
     * @param timestamp a long.
     */
    public void setCreateTimestamp(long timestamp) {
        // Creation time is replaced rather than added to. It must be non-negative, like the data
        // time.
        if (timestamp < 0) {
            throw new IllegalArgumentException("Timestamp must be non negative");
        }
        this.createTimestamp = timestamp;
    }

    /**
     * <p>getTimestamp.</p>
     *
     * @return a long.
     */
    public long getTimestamp() {
        // Total time in milliseconds. For example, data 4000 plus create 1000 gives 5000.
        return getDataTimestamp() + getCreateTimestamp();
    }

    /**
     * <p>getTimestampText.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String getTimestampText() {
        return ParseUtils.formatTimestamp(getTimestamp());
    }


    /** {@inheritDoc} */
    public int compareTo(Object obj) {
        // Throws ClassCastException if obj is not a TableRecord.
        TableRecord other = (TableRecord) obj;
        // Orders by total time, longest first. A record with 5000 ms returns -1 against one with
        // 3000 ms. Equal totals fall back to the inherited order.
        if (other.getTimestamp() != getTimestamp()) {
            return getTimestamp() > other.getTimestamp() ? -1 : 1;
        } else {
            return super.compareTo(obj);
        }
    }

}
