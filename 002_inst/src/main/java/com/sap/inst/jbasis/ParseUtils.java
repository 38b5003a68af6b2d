package com.sap.inst.jbasis;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parsing and formatting of the times, dates and sizes of the time analysis. Times are in seconds.
 */
public class ParseUtils {

    /**
     * Date format of the statistics files.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Date format rounded to minutes.
     */
    private static final String ROUND_DATE_PATTERN = "yyyy-MM-dd HH:mm";

    private ParseUtils() {
    }

    /**
     * Formats a time as <code>H:mm:ss</code>, the hours unbounded.
     * @param seconds the time in seconds
     * @return the formatted time, e.g. <code>1:05:00</code> for 3900
     */
    public static String formatTimestamp(long seconds) {
        return seconds / 3600 + ":" + twoDigits(seconds / 60 % 60) + ":" + twoDigits(seconds % 60);
    }

    /**
     * Formats a date rounded to the nearest minute as <code>yyyy-MM-dd HH:mm</code>.
     * @param date the date, may be <code>null</code>
     * @return the formatted date, or an empty string for <code>null</code>
     */
    public static String formatRoundDate(Date date) {
        if (date == null) {
            return "";
        }
        long minute = 60 * 1000;
        return new SimpleDateFormat(ROUND_DATE_PATTERN, Locale.US).format(new Date((date.getTime() + minute / 2) / minute * minute));
    }

    /**
     * Formats a date as <code>yyyy-MM-dd HH:mm:ss</code>.
     * @param date the date, may be <code>null</code>
     * @return the formatted date, or an empty string for <code>null</code>
     */
    public static String formatDate(Date date) {
        return (date == null) ? "" : new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    /**
     * Formats a size in bytes as megabytes with two decimals.
     * @param bytes the size in bytes
     * @return the size in MB, e.g. <code>2.86</code> for 3000000
     */
    public static String formatDataSize(long bytes) {
        return formatMegabytes(bytes / 1048576.0);
    }

    /**
     * Parses a date of the statistics files, <code>yyyy-MM-dd HH:mm:ss</code> in local time.
     * @param text the date text
     * @return the date
     * @throws IllegalArgumentException if the text is no such date
     */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid date: " + text);
        }
    }

    /**
     * Formats megabytes with two decimals.
     */
    static String formatMegabytes(double megabytes) {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(megabytes);
    }

    private static String twoDigits(long value) {
        return (value < 10 ? "0" : "") + value;
    }
}
