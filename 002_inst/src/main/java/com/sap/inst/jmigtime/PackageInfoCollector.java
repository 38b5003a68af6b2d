package com.sap.inst.jmigtime;

import com.sap.inst.jbasis.PackageRecord;
import com.sap.inst.lib.util.DateInterval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Encapsulation of package statistic analysis results
 */
public class PackageInfoCollector {

    /**
     * package records
     */
    private PackageRecord[] packages;

    /**
     * <p>Constructor for PackageInfoCollector.</p>
     *
     * @param packageList a {@link java.util.List} object.
     */
    public PackageInfoCollector(List packageList) {
        // Elements must be PackageRecord, otherwise toArray throws ArrayStoreException.
        if (packageList == null) {
            throw new NullPointerException("Package list cannot be null");
        }
        // The list is copied into an array, so later changes to the list are not seen by this
        // collector.
        this.packages = (PackageRecord[]) packageList.toArray(new PackageRecord[0]);
    }


    /**
     * <p>Getter for the field <code>totalDataSize</code>.</p>
     *
     * @return a long.
     */
    public long getTotalDataSize() {
        // Returns 0 for an empty package list.
        long dataSize = 0;
        for (int i = 0; i <packages.length; i++) {
            PackageRecord pkg = packages[i];
            dataSize += pkg.getDataSize();
        }
        return dataSize;
    }


    /**
     * <p>Getter for the field <code>totalTimestamp</code>.</p>
     *
     * @return a long.
     */
    public long getTotalTimestamp() {
        long timestamp = 0;
        for (int i = 0; i <packages.length; i++) {
            PackageRecord pkg = packages[i];
            timestamp += pkg.getTimestamp();
        }
        return timestamp;
    }


    /**
     * <p>getMinStartDate.</p>
     *
     * @return a {@link java.util.Date} object.
     */
    public Date getMinStartDate() {
        // Packages without a start date are skipped. Returns null when no package has one.
        Date minStartDate = null;
        for (int i = 0; i <packages.length; i++) {
            PackageRecord pkg = packages[i];
            if (pkg.getStartDate() != null) {
                Date pkgStartDate = pkg.getStartDate();
                if (minStartDate == null || minStartDate.after(pkgStartDate)) {
                    minStartDate = pkgStartDate;
                }
            }
        }
        return minStartDate;
    }


    /**
     * <p>getMaxEndDate.</p>
     *
     * @return a {@link java.util.Date} object.
     */
    public Date getMaxEndDate() {
        // Packages without an end date are skipped. Returns null when no package has one.
        Date maxEndDate = null;
        for (int i = 0; i <packages.length; i++) {
            PackageRecord pkg = packages[i];
            if (pkg.getEndDate() != null) {
                Date pkgEndDate = pkg.getEndDate();
                if (maxEndDate == null || maxEndDate.before(pkgEndDate)) {
                    maxEndDate = pkgEndDate;
                }
            }
        }
        return maxEndDate;
    }


    /**
     * <p>getMaxJobNum.</p>
     *
     * @return a {@link java.lang.Integer} object.
     */
    public Integer getMaxJobNum() {

        // Get all package intervals
        List allIntervals = new ArrayList();
        // Intervals of all packages are pooled, because parallel jobs can belong to different
        // packages.
        for (int i = 0; i <packages.length; i++) {
            PackageRecord pkg = packages[i];
            // If package has null interval it means that its start and/or end
            // dates are not specified
            DateInterval[] dateIntervals = pkg.getDateIntervals();
            if (dateIntervals != null && dateIntervals.length > 0) {
                allIntervals.addAll(Arrays.asList(dateIntervals));
            }
        }

        // Search for max number of jobs, which are running in paralell
        Integer maxJobNum = new Integer(0);
        for (int i = 0; i < allIntervals.size(); i++) {
            DateInterval dateInterval = (DateInterval) allIntervals.get(i);
            Date startDate = dateInterval.getStartDate();
            Date endDate = dateInterval.getEndDate();

            // Init job number for start and and dates
            // for each job there is 1 implicit date registered
            // during search it will be checked if date is registered by interval
            // if yes count will be increased by 1
            int startJobNum = startDate != null ? 1 : 0;
            // Each start or end date is counted against every other interval's dateBetween test,
            // with the boundary flags differing between start and end. This is O(n²) in the number
            // of intervals.
            int endJobNum = endDate != null ? 1 : 0;

            // Search through all other intervals and register dates
            for (int j = 0; j < allIntervals.size(); j++) {
                DateInterval testInterval = (DateInterval) allIntervals.get(j);
                // Search for other job interval which has dates, which contains
                // this interals dates  
                if (i != j) {   
                    // Only other intervals are tested, since the interval's own date is already
                    // counted in the initial 1.
                    if (startDate != null && testInterval.dateBetween(startDate, true, false)) {
                        startJobNum++;
                    }
                    if (endDate != null && testInterval.dateBetween(endDate, false, true)) {
                        endJobNum++;
                    }
                }
            }
            // The busier of the interval's two end points stands for its degree of parallelism.
            int intervalJobNum = Math.max(startJobNum, endJobNum);
            if (intervalJobNum > maxJobNum.intValue()) {
                maxJobNum = new Integer(intervalJobNum);
            }

        }
        // Gives null rather than 0 when no interval has any date, so callers can tell "unknown"
        // from a count.
        return maxJobNum.intValue() > 0 ? maxJobNum : null;
    }

}
