package com.sap.inst.lib.util;

import java.util.Date;

/**
 * Utility class for dealing with date ranges. Contains start and end dates of the 
 * range and provides update methods that will adjust internal interval accomodate
 * valid values. Converts into plain timestamp value. 
 */
public class DateInterval {

    private Date startDate;
    private Date endDate;

    /**
     * Creates empty interval.
     */
    public DateInterval() {
        // nothing to do here
    }
    
    /**
     * Creates interval with specified dates. Start date cannot be null unless 
     * end date is null either, in this case uninitialized interval is created.
     * @param startDate start date of the interval
     * @param endDate end date of the interval
     */
    public DateInterval( Date startDate, Date endDate ) {
        if ( startDate == null && endDate != null ) {
            throw new IllegalArgumentException( "Start date is required for not null end date" );
        }
        if ( startDate != null && endDate != null  ) {
            if ( startDate.after( endDate ) ) {
                throw new IllegalArgumentException( "Start date cannot be after end date" );
            }
        }
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Returns start date of this interval. Returns null if this interval is not initialized.
     * @return start date of the interval
     */
    public Date getStartDate() { return startDate; }

    /**
     * Returns end date of this interval. Returns null if this interval is not initialized
     * or initialized with single date.
     * @return end date of the interval
     */
    public Date getEndDate() { return endDate; }

    /**
     * Returns end date of this interval or start date if end date is null. Returns 
     * null if this interval is not initialized.
     * @return maximum date in the interval
     */
    public Date getMaxDate() { return endDate != null ? endDate : startDate; }

    /** 
     * Returns time between start and end dates of this interval in seconds. 
     * Returns zero if this interval is not initialized.
     * @return interval in seconds or zero if not initialized
     */
    public long getTimestamp() {
        return startDate != null && endDate != null ? ( endDate.getTime() - startDate.getTime() ) / 1000 : 0;
    }

    /**
     * Tells whether specified date is between start and end dates of this interval.
     * Returns false unless both start and end dates are set.
     * @param date tested date
     * @param useStartBorder if this parameter is set to true then start date of this 
     * interval will be referenced as first date in the interval
     * @param useEndBorder if this parameter is set to true then end date of this 
     * interval will be referenced as last date in the interval
     * @return true if date is between start and end dates of this interval
     */
    public boolean dateBetween( Date date, boolean useStartBorder, boolean useEndBorder ) {
        if ( date == null ) {
            throw new NullPointerException( "Date cannot be null" );
        }
        if ( startDate != null && endDate != null ) {
            boolean afterStart = useStartBorder ? !date.before( startDate ) : date.after( startDate );
            boolean beforeEnd = useEndBorder ? !date.after( endDate ) : date.before( endDate );
            return afterStart && beforeEnd;
        }
        return false;
    }

    /**
     * Updates this interval with a new date. Initialized interval is expanded 
     * in case new specified date is outside it.
     * @param date new date to add to this interval
     */
    public void updateDate( Date date ) {
        if ( date == null ) {
            throw new NullPointerException( "Date cannot be null" );
        }
        if ( startDate == null ) {
            startDate = date;
        } else {
            if ( endDate == null ) {
                if ( date.before( startDate ) ) {
                    endDate = startDate;
                    startDate = date;
                } else {
                    endDate = date;
                }
            } else {
               if ( date.before( startDate ) ) {
                   startDate = date;
               }
               if ( date.after( endDate ) ) {
                   endDate = date;
               }
            }
        }
    }
}
