/*
 * Writes a plain-text timing report to a file. The report holds the command line, then a package
 * table with a summary row, then a table of per-table timings with its own summary row. save
 * drives everything. PackageInfoCollector supplies the package totals, and the static column
 * builders decide which columns exist. Each data row and summary row must line up with its column
 * array. The optional columns (data size and speed for packages, data and index for tables) are
 * chosen from totals computed before the rows are filled. A null table list ends the report after
 * the package table.
 */
package com.sap.inst.jmigtime;

import com.sap.inst.jbasis.PackageRecord;
import com.sap.inst.jbasis.ParseUtils;
import com.sap.inst.jbasis.TableRecord;
import com.sap.inst.lib.app.CommandLine;
import com.sap.inst.lib.util.TableFormatter;
import com.sap.inst.lib.util.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper for package and table records serialization to plain text data format
 */
public class TimeTableSerializer {

    /**
     * Saved packages contents into plain text data file.
     *
     * @param file a {@link java.io.File} object.
     * @param packageList a {@link java.util.List} object.
     * @param tableList a {@link java.util.List} object.
     * @throws java.io.IOException if any.
     */
    public void save(File file, List packageList, List tableList) throws IOException {
        // The file and the package list are required; a null table list is allowed and only skips
        // the second table.
        if (file == null) {
            throw new NullPointerException("File cannot be null");
        }
        if (packageList == null) {
            throw new NullPointerException("Package list cannot be null");
        }

        BufferedWriter writer = null;
        try {
            // FileWriter writes with the platform default encoding. Text written directly, rather
            // than through TableFormatter, is passed through TextUtils.correctNewlines first.
            writer = new BufferedWriter(new FileWriter(file));

            writer.write(TextUtils.correctNewlines(CommandLine.getInstance().toString()));
            writer.write(TextUtils.correctNewlines("\n\n\n"));

            // Write table with packages timing
            PackageInfoCollector packageInfoCollector = new PackageInfoCollector(packageList);
            // The size columns appear only when the summed data size is positive. If every package
            // reports 0, the table keeps just the package, time, start date and end date columns.
            boolean includeDataSize = packageInfoCollector.getTotalDataSize() > 0;

            TableFormatter.Column[] packageColumns = getPackageColumns(includeDataSize);
            // Rows follow the order of packageList as given. Each row has as many cells as there
            // are columns, so indexes 4 and 5 exist only when the size columns do.
            String[][] packageData = new String[packageList.size()][packageColumns.length];
            for (int i = 0; i < packageList.size(); i++) {
                PackageRecord pkg = (PackageRecord) packageList.get(i);
                packageData[i][0] = pkg.getName();
                packageData[i][1] = pkg.getTimestampText();
                packageData[i][2] = pkg.getStartDateText();
                packageData[i][3] = pkg.getEndDateText();
                if (includeDataSize) {
                    packageData[i][4] = pkg.getDataSizeText();
                    packageData[i][5] = pkg.getDataLoadSpeedText();
                }
            }
            // The summary row must match the column count: six cells with the size columns, four
            // without. The nulls fill the name and speed positions, which have no total.
            String[][] packageSummaryData = null;
            if (includeDataSize) {
                packageSummaryData = new String[][] {
                        {null,
                         ParseUtils.formatTimestamp(packageInfoCollector.getTotalTimestamp()),
                         ParseUtils.formatRoundDate(packageInfoCollector.getMinStartDate()),
                         ParseUtils.formatRoundDate(packageInfoCollector.getMaxEndDate()),
                         ParseUtils.formatDataSize(packageInfoCollector.getTotalDataSize()),
                         null
                        }
                    };
            } else {
                packageSummaryData = new String[][] {
                        {null,
                         ParseUtils.formatTimestamp(packageInfoCollector.getTotalTimestamp()),
                         ParseUtils.formatRoundDate(packageInfoCollector.getMinStartDate()),
                         ParseUtils.formatRoundDate(packageInfoCollector.getMaxEndDate())
                        }
                };
            }
            new TableFormatter(packageColumns, packageData, packageSummaryData).writeTable(writer);
            
            // Write table with tables timing
            if (tableList == null) {
                // The writer is flushed here, so a write error is thrown; it is still closed by
                // the finally block on this early return.
                writer.flush();
                return;
            }

            writer.write(TextUtils.correctNewlines("\n\n"));
            
            boolean includePhaseTimestamp = getTableTotalIndexTimestamp(tableList) > 0;
            TableFormatter.Column[] tableColumns = getTableColumns(includePhaseTimestamp);
            // nextColIndex advances past each cell that is written, so a row stays in step with
            // the order from getTableColumns.
            String[][] tableData = new String[tableList.size()][tableColumns.length];
            for (int i = 0; i < tableList.size(); i++) {
                TableRecord table = (TableRecord) tableList.get(i);
                int nextColIndex = 0;
                tableData[i][nextColIndex++] = table.getName();
                tableData[i][nextColIndex++] = table.getPackage().getName();
                tableData[i][nextColIndex++] = table.getTimestampText();
                if (includePhaseTimestamp) {
                    tableData[i][nextColIndex++] = table.getDataTimestampText();
                }
            }

            // Built as a list because its length depends on includePhaseTimestamp: three cells, or
            // five with the data and index totals. The two leading nulls sit under the table and
            // package columns.
            List tableSummaryList = new ArrayList();
            tableSummaryList.add(null);
            tableSummaryList.add(null);
            tableSummaryList.add(ParseUtils.formatTimestamp(getTableTotalTimestamp(tableList)));
            if (includePhaseTimestamp) {
                tableSummaryList.add(ParseUtils.formatTimestamp(getTableTotalDataTimestamp(tableList)));
                tableSummaryList.add(ParseUtils.formatTimestamp(getTableTotalIndexTimestamp(tableList)));
            }
            
            // Wrapped as a single-row two-dimensional array, the same shape used for the package
            // summary.
            String[][] tableSummaryData = {(String[]) tableSummaryList.toArray(new String[0])};

            new TableFormatter(tableColumns, tableData, tableSummaryData).writeTable(writer);
            writer.flush();
        } finally {
            // Close errors are printed rather than thrown. A throw from this finally block would
            // otherwise replace any exception already raised in the try body.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * <p>getPackageColumns.</p>
     *
     * @param includeDataSize a {@link boolean} object.
     * @return an array of {@link com.sap.inst.lib.util.TableFormatter.Column} objects.
     */
    private static TableFormatter.Column[] getPackageColumns(boolean includeDataSize) {
        // The order here fixes the cell indexes that save fills: 0 package, 1 time, 2 start date,
        // 3 end date, then 4 size and 5 speed.
        List columnList = new ArrayList();
        columnList.add(new TableFormatter.Column("package", TableFormatter.Column.ALIGN_LEFT));
        columnList.add(new TableFormatter.Column("time", TableFormatter.Column.ALIGN_RIGHT));
        columnList.add(new TableFormatter.Column("start date", TableFormatter.Column.ALIGN_LEFT));
        columnList.add(new TableFormatter.Column("end date", TableFormatter.Column.ALIGN_LEFT));
        if (includeDataSize) {
            columnList.add(new TableFormatter.Column("size MB", TableFormatter.Column.ALIGN_RIGHT));
            columnList.add(new TableFormatter.Column("MB/min", TableFormatter.Column.ALIGN_RIGHT));
        }
        return (TableFormatter.Column[]) columnList.toArray(new TableFormatter.Column[0]);
    }

    /**
     * <p>getTableColumns.</p>
     *
     * @param includePhaseTimestamp a {@link boolean} object.
     * @return an array of {@link com.sap.inst.lib.util.TableFormatter.Column} objects.
     */
    private static TableFormatter.Column[] getTableColumns(boolean includePhaseTimestamp) {
        // The index order is 0 table, 1 package, 2 time, then 3 data and 4 index when they are
        // enabled.
        List columnList = new ArrayList();
        columnList.add(new TableFormatter.Column("table", TableFormatter.Column.ALIGN_LEFT));
        columnList.add(new TableFormatter.Column("package", TableFormatter.Column.ALIGN_LEFT));
        columnList.add(new TableFormatter.Column("time", TableFormatter.Column.ALIGN_RIGHT));
        if (includePhaseTimestamp) {
            columnList.add(new TableFormatter.Column("data", TableFormatter.Column.ALIGN_RIGHT));
            columnList.add(new TableFormatter.Column("index", TableFormatter.Column.ALIGN_RIGHT));
        }
        return (TableFormatter.Column[]) columnList.toArray(new TableFormatter.Column[0]);
    }

    /**
     * <p>getTableTotalTimestamp.</p>
     *
     * @param tableList a {@link java.util.List} object.
     * @return a long.
     */
    private static long getTableTotalTimestamp(List tableList) {
        // Fails fast on null, although save returns early on a null table list before this is
        // reached.
        if (tableList == null) {
            throw new NullPointerException("Table list cannot be null");
        }

        // Sums TableRecord.getTimestamp, which is each table's data time plus its create time. For
        // example, tables with 60000 + 1000 and 30000 + 0 milliseconds give 91000.
        long timestamp = 0;
        for (int i = 0; i < tableList.size(); i++) {
            TableRecord table = (TableRecord) tableList.get(i);
            timestamp += table.getTimestamp();
        }
        return timestamp;
    }

    /**
     * <p>getTableTotalDataTimestamp.</p>
     *
     * @param tableList a {@link java.util.List} object.
     * @return a long.
     */
    private static long getTableTotalDataTimestamp(List tableList) {
        if (tableList == null) {
            throw new NullPointerException("Table list cannot be null");
        }

        // Sums only the data part of each table's time, which is the value behind the "data"
        // column.
        long timestamp = 0;
        for (int i = 0; i < tableList.size(); i++) {
            TableRecord table = (TableRecord) tableList.get(i);
            timestamp += table.getDataTimestamp();
        }
        return timestamp;
    }

    /**
     * <p>getTableTotalIndexTimestamp.</p>
     *
     * @param tableList a {@link java.util.List} object.
     * @return a long.
     */
    private static long getTableTotalIndexTimestamp(List tableList) {
        // Uses the same null guard as the other total helpers.
        if (tableList == null) {
            throw new NullPointerException("Table list cannot be null");
        }

        long timestamp = 0;
        for (int i = 0; i < tableList.size(); i++) {
            TableRecord table = (TableRecord)tableList.get(i);
        }
        return timestamp;
    }
}
