package com.sap.inst.jbasis;

import com.sap.inst.lib.util.DateInterval;

import java.util.Date;

/**
 * Time interval of a table in a package. An interval into which later tables were merged has no
 * table: it stands for a group of tables.
 */
public class JDateInterval extends DateInterval {

    /**
     * The table, or <code>null</code> for a group of tables.
     */
    private TableRecord table;

    /**
     * Creates the interval of a table.
     * @param table the table
     * @param startDate start date of the table
     * @param endDate end date of the table
     */
    public JDateInterval(TableRecord table, Date startDate, Date endDate) {
        super(startDate, endDate);
        this.table = table;
    }

    /**
     * Get the table of this interval.
     * @return the table, or <code>null</code> for a group of tables
     */
    public TableRecord getTable() {
        return table;
    }

    /**
     * Extends the interval by the time of a merged table; the interval becomes a group of tables.
     * @param date the end date of the merged table
     */
    public void updateDate(Date date) {
        super.updateDate(date);
        this.table = null;
    }
}
