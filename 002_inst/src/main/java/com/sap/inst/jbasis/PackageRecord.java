package com.sap.inst.jbasis;

import com.sap.inst.lib.util.DateInterval;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Time and size record of a package: the intervals of its tables and the size of its dump files.
 */
public class PackageRecord implements Comparable {

    /**
     * Package name, e.g. <code>1</code> for EXPORT_1.XML
     */
    private final String name;

    /**
     * Size of the dump files in bytes
     */
    private final long dataSize;

    /**
     * Intervals of the package's tables in the order they were added
     */
    private final List intervals = new ArrayList();

    /**
     * Package time in seconds
     */
    private long timestamp = 0;

    /**
     * Create new package record.
     * @param name package name
     * @param dataSize size of the package's dump files in bytes
     */
    public PackageRecord(String name, long dataSize) {
        this.name = name;
        this.dataSize = dataSize;
    }

    /**
     * Get the package name.
     * @return the package name
     */
    public String getName() {
        return name;
    }

    /**
     * Get the package time: from the start of the first to the end of the last interval.
     * @return the time in seconds, 0 without intervals
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Get the package time as text.
     * @return the formatted time
     */
    public String getTimestampText() {
        return ParseUtils.formatTimestamp(getTimestamp());
    }

    /**
     * Get the start date of the first interval.
     * @return the start date, or <code>null</code> without intervals
     */
    public Date getStartDate() {
        return intervals.isEmpty() ? null : ((DateInterval) intervals.get(0)).getStartDate();
    }

    /**
     * Get the end date of the last interval.
     * @return the end date, or <code>null</code> without intervals
     */
    public Date getEndDate() {
        return intervals.isEmpty() ? null : ((DateInterval) intervals.get(intervals.size() - 1)).getMaxDate();
    }

    /**
     * Get the start date as text rounded to minutes.
     * @return the formatted start date
     */
    public String getStartDateText() {
        return ParseUtils.formatRoundDate(getStartDate());
    }

    /**
     * Get the end date as text rounded to minutes.
     * @return the formatted end date
     */
    public String getEndDateText() {
        return ParseUtils.formatRoundDate(getEndDate());
    }

    /**
     * Get the size of the package's dump files.
     * @return the size in bytes
     */
    public long getDataSize() {
        return dataSize;
    }

    /**
     * Get the size of the package's dump files as text.
     * @return the size in MB
     */
    public String getDataSizeText() {
        return ParseUtils.formatDataSize(getDataSize());
    }

    /**
     * Get the load speed in MB per minute.
     * @return the speed, or an empty string when the package time is 0
     */
    public String getDataLoadSpeedText() {
        if (getTimestamp() == 0) {
            return "";
        }
        return ParseUtils.formatMegabytes((getDataSize() / 1048576.0) / (getTimestamp() / 60.0));
    }

    /**
     * Get the intervals of the package's tables.
     * @return the intervals in the order they were added
     */
    public DateInterval[] getDateIntervals() {
        return getJDateIntervals();
    }

    /**
     * Get the intervals of the package's tables.
     * @return the intervals in the order they were added
     */
    public JDateInterval[] getJDateIntervals() {
        return (JDateInterval[]) intervals.toArray(new JDateInterval[0]);
    }

    /**
     * Add the interval of a table.
     * @param table the table
     * @param startDate start date of the table
     * @param endDate end date of the table
     */
    public void addInterval(TableRecord table, Date startDate, Date endDate) {
        intervals.add(new JDateInterval(table, startDate, endDate));
        synchronizeTimestamp();
    }

    /**
     * Remove all intervals.
     */
    public void clearIntervals() {
        intervals.clear();
        synchronizeTimestamp();
    }

    /**
     * Recompute the package time after the last interval was extended.
     */
    public void synchronizeTimestamp() {
        timestamp = intervals.isEmpty() ? 0 : (getEndDate().getTime() - getStartDate().getTime()) / 1000;
    }

    /**
     * Longest package first, packages of equal time by name.
     * @param obj the other package record
     * @return a negative number if this package comes first
     */
    public int compareTo(Object obj) {
        PackageRecord other = (PackageRecord) obj;
        if (getTimestamp() != other.getTimestamp()) {
            return getTimestamp() > other.getTimestamp() ? -1 : 1;
        }
        return getName().compareTo(other.getName());
    }

    /**
     * <p>toString.</p>
     *
     * @return the package name
     */
    public String toString() {
        return getName();
    }
}
