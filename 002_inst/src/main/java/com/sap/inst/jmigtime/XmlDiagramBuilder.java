package com.sap.inst.jmigtime;

import com.sap.inst.jbasis.PackageRecord;
import com.sap.inst.jbasis.ParseUtils;
import com.sap.inst.lib.convertors.Convertors;
import com.sap.inst.lib.io.FileUtils;
import com.sap.inst.lib.xml.XmlText;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Builder for creating diagram description for time XML file used in Java migration.
 */
public class XmlDiagramBuilder {
    /** Default point count for time line. */
    public static final int TIME_POINT_COUNT = 5;

    /** Minimum time interval length in minutes between time points for time line. */
    private static final int MINUTE_INTERVAL_LENGTH = 10;

    /** Date format for time interval line labels. */
    private static final String INTERVAL_FORMAT_PATTERN = "MM-dd HH:mm";

    /** Date format for interval dates. */
    private static DateFormat dfInterval = new SimpleDateFormat(INTERVAL_FORMAT_PATTERN, Locale.US);

    /** Min start date of whole attribute list. */
    private final Date minStartDate;

    /** Max end date of whole attribute list. */
    private final Date maxEndDate;

    /** Millisecond timestamp of whole attribute list time interval. */
    private final long totalTimestamp;

    /** Time point count for time line */
    private final int timePointCount;

    /**
     * Initializes builder by min start date, max end date and time point count
     * for time line.
     *
     * @param minStartDate min date
     * @param maxEndDate max date
     * @param timePointCount time point count for time line
     */
    public XmlDiagramBuilder(Date minStartDate, Date maxEndDate, int timePointCount) {
        this.minStartDate = minStartDate;
        this.maxEndDate = maxEndDate;
        // Zero when either date is missing. Every writer method checks totalTimestamp > 0 before
        // dividing by it, so a missing, zero or negative span yields no time grid and no diagrams.
        this.totalTimestamp =
            (minStartDate != null) && (maxEndDate != null)
                ? maxEndDate.getTime() - minStartDate.getTime()
                : 0;
        // Non-positive counts fall back to TIME_POINT_COUNT, so 0 means the default of 5.
        this.timePointCount = timePointCount > 0 ? timePointCount : TIME_POINT_COUNT;
    }

    /**
     * Writes time header description into bar tags including comment time line.
     *
     * @param writer XML writer
     * @param offsetLevel white space number for time header description indent
     */
    public void writeTimeHeader(BufferedWriter writer, int offsetLevel) throws IOException {
        if (writer == null) {
            throw new NullPointerException("Writer cannot be null");
        }
        if (offsetLevel <= 0) {
            throw new IllegalArgumentException("Offset level must be positive");
        }
        // This guards every division below, and it also means both dates are non-null inside this
        // block.
        if (this.totalTimestamp > 0) {
            Date[] timePoints =
                prepareIntervalDatePoints(
                    this.minStartDate,
                    this.maxEndDate,
                    MINUTE_INTERVAL_LENGTH,
                    this.timePointCount);
            if (timePoints != null && timePoints.length > 0) {
                FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel) + "<timeGrid>");
                // The left bar covers the gap between minStartDate and the first aligned point and
                // carries no date label. It appears only when minStartDate is off the grid.
                // Example: for 10:07 to 11:07 the first point is 10:10, giving width 3 / 60 * 100
                // = 5.
                if (this.minStartDate.before(timePoints[0]))  {
                    int width =
                        (int)Math.round((timePoints[0].getTime() - this.minStartDate.getTime()) / (double)this.totalTimestamp * 100.0);
                    writeTimeIntervalBar(
                        writer,
                        offsetLevel + 1,
                        "left",
                        width,
                        false,
                        this.minStartDate);
                }
                // Writes one labelled bar per pair of neighbouring points, labelled with the
                // earlier point. Each width is rounded on its own, so the widths need not add up
                // to exactly 100.
                for (int i = 0; i < timePoints.length - 1; ++i) {
                    int width =
                        (int)Math.round((timePoints[i + 1].getTime() - timePoints[i].getTime()) / (double)this.totalTimestamp * 100.0);
                    writeTimeIntervalBar(
                        writer,
                        offsetLevel + 1,
                        "full",
                        width,
                        true,
                        timePoints[i]);
                }
                // The right bar covers the rest of the span after the last point. Its date is not
                // written, because includeDate is false, but it must still be non-null. All points
                // lie within the span, so every width here stays within 0..100.
                if (!this.maxEndDate.equals(timePoints[timePoints.length - 1])) {
                    int width =
                        (int)Math.round((this.maxEndDate.getTime() - timePoints[timePoints.length - 1].getTime()) / (double)this.totalTimestamp  * 100.0);
                    writeTimeIntervalBar(writer, offsetLevel + 1, "right", width, false, timePoints[timePoints.length - 1]);
                }
                FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel) + "</timeGrid>");
            }
        }
    }

    /**
     * Writes package diagram data into bar tags including comment interval line.
     *
     * @param writer XML writer
     * @param offsetLevel white space number for time header description indent
     * @param pkg package data
     */
    public void writePackageDiagram(BufferedWriter writer, int offsetLevel, PackageRecord pkg) throws IOException {
        if (writer == null) {
            throw new NullPointerException("Writer cannot be null");
        }
        if (offsetLevel <= 0) {
            throw new IllegalArgumentException("Offset level must be positive");
        }
        if (pkg == null) {
            throw new NullPointerException("Package record cannot be null");
        }

        // get intervals for diagram creation
        var intervals = pkg.getJDateIntervals();

        // create diagram
        if ((this.totalTimestamp > 0) && (pkg.getStartDate() != null) && (pkg.getEndDate() != null)) {
            // find diagram parts
            int middle =
                (int)Math.round((pkg.getEndDate().getTime() - pkg.getStartDate().getTime()) / (double)this.totalTimestamp * 100.0);
            // middle is the package's share of the whole span and start is its offset from
            // minStartDate, both as rounded percent. Example: for a span of 10:00 to 11:00, a
            // package from 10:15 to 10:30 gives start 25 and middle 25.
            int start =
                (int)Math.round((pkg.getStartDate().getTime() - this.minStartDate.getTime()) / (double)this.totalTimestamp * 100.0);

            // cannot be zero
            if (middle == 0) {
                // Raised to 1 so even a very short package keeps a visible bar.
                middle = 1;
            }

            if (middle > 100) {
                middle = 100;
            }

            // correct values
            if (start + middle > 100) {
                // Shifting start left keeps the right bar width 100 - start - middle from going
                // negative. Example: start 100 and middle 1 become start 99, which leaves a right
                // width of 0.
                start = 100 - middle;
            }

            // write diagram
            FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel) + "<diagram>");
            writePackageDiagramBar(writer, offsetLevel + 1, "left", start, null, false, null, null);
            // Intervals are drawn in array order. A null array gives a diagram with only the left
            // and right bars.
            for (int j = 0; (intervals != null) && (j < intervals.length); ++j) {
                // get date interval
                var interval = intervals[j];

                // stop interval
                if (j > 0) {
                    // The stop bar spans the pause from the previous interval's max date to this
                    // start. Intervals must be ordered so that this width is not negative, or
                    // writePackageDiagramBar throws IllegalArgumentException.
                    int width =
                        (int)Math.round((interval.getStartDate().getTime() - intervals[j - 1].getMaxDate().getTime()) / (double)this.totalTimestamp * 100.0);
                    writePackageDiagramBar(
                        writer,
                        offsetLevel + 1,
                        "stop",
                        width,
                        null == interval.getTable() ? "*** GROUP OF TABLES ***" : interval.getTable().getName(),
                        true,
                        intervals[j - 1].getMaxDate(),
                        interval.getStartDate());
                }

                // run interval
                int width = (int)Math.round(interval.getTimestamp() * 1000.0 / (double)this.totalTimestamp * 100.0);
                // In the width above, the factor 1000 treats interval.getTimestamp() as seconds
                // against the millisecond total. Example: 300 s within 3,600,000 ms gives 300000 /
                // 3600000 * 100 = 8.33, which rounds to 8.
                writePackageDiagramBar(writer,
                    offsetLevel + 1,
                    "run",
                    width,
                    null == interval.getTable() ? "*** GROUP OF TABLES ***" : interval.getTable().getName(),
                    true,
                    interval.getStartDate(),
                    interval.getEndDate());
            }
            // Fills from the package end up to 100 percent. It is never negative after the
            // correction above.
            writePackageDiagramBar(writer, offsetLevel + 1, "right", 100 - start - middle, null, false, null, null);
            FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel) + "</diagram>");
        }
    }

    /**
     * Writes package diagram bar.
     *
     * @param writer XML writer
     * @param offsetLevel white space number for bar description indent
     * @param barType bar type
     * @param width bar width percent value (between 0 and 100 represents 0% to 100%)
     * @param tableName table name
     * @param includeDate is date interval included
     * @param startDate start date
     * @param endDate end date
     */
    private void writePackageDiagramBar(
        BufferedWriter writer,
        int offsetLevel,
        String barType,
        int width,
        String tableName,
        boolean includeDate,
        Date startDate,
        Date endDate) throws IOException {
        if (writer == null) {
            throw new NullPointerException("Writer cannot be null");
        }
        if (offsetLevel <= 0) {
            throw new IllegalArgumentException("Offset level must be positive");
        }
        if ((barType == null) || (barType.length() == 0)) {
            throw new IllegalArgumentException("Bar type cannot be null or empty");
        }
        // Callers pass rounded percentages. Anything outside 0..100 is rejected rather than
        // clipped.
        if ((width < 0) || (width > 100)) {
            throw new IllegalArgumentException("Width must have value in interval from 0 to 100");
        }
        writer.write(XmlText.getOffsetText(offsetLevel) +
            "<bar" +
            " type=\"" +
            Convertors.xmlText(barType) +
            "\"" +
            " size=\"" +
            width +
            "\"" +
            "");
        // With includeDate the table name and both dates are added. The left and right bars pass
        // false and null, so they carry only type and size.
        if (includeDate) {
            writer.write(" table=\"" +
                Convertors.xmlText(tableName) +
                "\"" +
                " displayStartDate=\"" +
                Convertors.xmlText(ParseUtils.formatDate(startDate)) +
                "\"" +
                " displayEndDate=\"" +
                Convertors.xmlText(ParseUtils.formatDate(endDate)) +
                "\"" +
                "");
        }
        writer.write("/>");
        writer.newLine();
    }

    /**************************************************************************************************************************

     Time Line Bars Conversion
     =========================

     SPACES:

     [minStartDate]          [timePoints[0]
         width          width             width
       <-------><---.------><---.------><---.--->
                    [timePoints[1]     [timePoints[2]
                        [maxEndDate]
                              last width

     ***************************************************************************************************************************/

    /**
     * Writes time interval bar.
     *
     * @param writer XML writer
     * @param offsetLevel white space number for bar description indent
     * @param barType bar type
     * @param width bar width percent value (between 0 and 100 represents 0% to 100%)
     * @param startDate start date
     * @param includeDate start date included into tag
     */
    private void writeTimeIntervalBar(BufferedWriter writer, int offsetLevel, String barType, int width, boolean includeDate, Date startDate) throws IOException {
        if (writer == null) {
            throw new NullPointerException("Writer cannot be null");
        }
        if (offsetLevel <= 0) {
            throw new IllegalArgumentException("Offset level must be positive");
        }
        if ((barType == null) || (barType.length() == 0)) {
            throw new IllegalArgumentException("Bar type cannot be null or empty");
        }
        if ((width < 0) || (width > 100)) {
            throw new IllegalArgumentException("Width must have value in interval from 0 to 100");
        }
        if (startDate == null) {
            throw new NullPointerException("Start date cannot be null");
        }

        writer.write(XmlText.getOffsetText(offsetLevel) +
            "<bar" +
            " type=\"" +
            Convertors.xmlText(barType) +
            "\"" +
            " size=\"" +
            width +
            "\"" +
            "");

        // Writes only the start date, in MM-dd HH:mm form with the US locale and the default time
        // zone.
        if (includeDate) {
            // write start date
            writer.write(" displayStartDate=\"" +
                Convertors.xmlText(dfInterval.format(startDate)) +
                "\"" +
                "");
        }
        writer.write("/>");
        writer.newLine();
    }

    /**
     * Collects date points ranging from min start date to max end date. The date points have
     * interval of more or exactly one minute.
     *
     * @param startDate min start date
     * @param endDate max end date
     * @param minInterval min date interval in minutes between time points
     * @param pointCount max dates count
     */
    private static Date[] prepareIntervalDatePoints(Date startDate, Date endDate, int minInterval, int pointCount) {
        if (startDate == null) {
            throw new NullPointerException("Start date cannot be null");
        }
        if (endDate == null) {
            throw new NullPointerException("End date cannot be null");
        }
        if (minInterval <= 0) {
            throw new IllegalArgumentException("Time interval must be positive");
        }
        if (pointCount <= 0) {
            throw new IllegalArgumentException("Point count must be positive");
        }

        // prepare date points
        var minDatePoints = collectDatePoints(startDate, endDate, minInterval);
        // Null when the aligned start already lies after endDate, for example 10:05 to 10:08 on a
        // 10-minute grid. writeTimeHeader then writes nothing.
        if ((minDatePoints != null) && (minDatePoints.length != 0)) {
            if (minDatePoints.length <= pointCount) {
                return minDatePoints;
            } else {
                // each interval step-th point
                int intervalStep = minDatePoints.length / pointCount + (minDatePoints.length % pointCount > 0 ? 1 : 0);
                int stepPointCount = minDatePoints.length / intervalStep + (minDatePoints.length % intervalStep > 0 ? 1 : 0);
                var stepDatePoints = new Date[stepPointCount];
                for (int i = 0; i < stepDatePoints.length; ++i) {
                    stepDatePoints[i] = minDatePoints[i * intervalStep];
                }
                return stepDatePoints;
            }
        } else {
            return null;
        }
    }

    /**
     * Collects date points ranging from min start date to max end date. The date points have
     * interval of more or exactly one minute.
     *
     * @param startDate min start date
     * @param endDate max end date
     * @param minInterval min date interval in minutes between time points
     */
    private static Date[] collectDatePoints(Date startDate, Date endDate, int minInterval) {
        if (startDate == null) {
            throw new NullPointerException("Start date cannot be null");
        }
        if (endDate == null) {
            throw new NullPointerException("End date cannot be null");
        }
        if (minInterval <= 0) {
            throw new IllegalArgumentException("Time interval must be positive");
        }

        // adjust start date
        Calendar startCalendar = new GregorianCalendar();
        startCalendar.setTime(startDate);
        // Rounds the start up to the next multiple of minInterval minutes within the hour and
        // clears seconds and milliseconds. Times already on the grid stay unchanged. Example with
        // 10: 10:07:30 becomes 10:10:00, while 10:20:00 stays. Minute 55 becomes 60, which the
        // lenient calendar rolls to minute 00 of the next hour. Alignment follows the default time
        // zone.
        if ((startCalendar.get(Calendar.MINUTE) % minInterval != 0) ||
            (startCalendar.get(Calendar.SECOND) != 0) ||
            (startCalendar.get(Calendar.MILLISECOND) != 0)) {
            startCalendar.set(Calendar.MINUTE, (startCalendar.get(Calendar.MINUTE) / minInterval + 1) * minInterval);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);
        }

        // prepare date points
        var datePointList = new ArrayList();
        // The range includes endDate itself. The same calendar is advanced each time, and every
        // getTime() returns a new Date, so the stored points are separate objects.
        for (Calendar calendar = startCalendar; !calendar.getTime().after(endDate); calendar.add(Calendar.MINUTE, minInterval)) {
            datePointList.add(calendar.getTime());
        }
        return (Date[])datePointList.toArray(new Date[0]);
    }
}
