/*
 * Writes a plain-text timing report for joined export/import packages: the current command line,
 * three line breaks, then a formatted table with one row per package and a summary row. A
 * JoinPackageInfoCollector built from the same list supplies the summary totals and decides
 * whether a data size column appears. getPackageColumns builds the matching header, so the rows,
 * the summary and the columns all share one width.
 */
package com.sap.inst.jmigtime.join;

import com.sap.inst.jbasis.ParseUtils;
import com.sap.inst.lib.app.CommandLine;
import com.sap.inst.lib.util.TableFormatter;
import com.sap.inst.lib.util.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class TimeTableSerializer { 
	public TimeTableSerializer() {
	}
	/**
	 * Both arguments are checked before the file is opened, so a null argument leaves no file
	 * created or truncated. Every list element must be a JoinPackage; any other type fails with
	 * ClassCastException while the table is being filled, after the file has been opened.
	 */
	public void save(File file, List packageList) throws IOException {
		if (null == file)
			throw new NullPointerException("File cannot be null");
		if (null == packageList)
			throw new NullPointerException("Package list cannot be null");
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file));
			// 0. Command line
			writer.write(TextUtils.correctNewlines(CommandLine.getInstance().toString()));
			writer.write(TextUtils.correctNewlines("\n\n\n"));
			// 1. Table with packages
			JoinPackageInfoCollector info = new JoinPackageInfoCollector(packageList);
			// The size column is kept only when the summed data size is positive; when the total
			// is zero or less the table has 8 columns, otherwise 9.
			boolean incDataSize = info.getTotalDataSize()>0;
			TableFormatter.Column[] packageColumns = getPackageColumns(incDataSize);
			// Cell indices here must match the order in getPackageColumns: 3 and 4 are the export
			// start and end dates, 6 and 7 the import ones, and index 8 exists only when
			// incDataSize is true.
			String[][] packageData = new String[packageList.size()][packageColumns.length];
			for (int i=0; i<packageList.size(); i++) {
				JoinPackage pkg = (JoinPackage)packageList.get(i);
				packageData[i][0] = pkg.getName();
				packageData[i][1] = pkg.getTotalTimestampText();
				packageData[i][2] = pkg.getExportTimestampText();
				packageData[i][3] = pkg.getExportStartDateText();
				packageData[i][4] = pkg.getExportEndDateText();
				packageData[i][5] = pkg.getImportTimestampText();
				packageData[i][6] = pkg.getImportStartDateText();
				packageData[i][7] = pkg.getImportEndDateText();
				if (incDataSize) {
					packageData[i][8] = pkg.getDataSizeText();
				}
			}
			// The summary row has the same width as packageColumns, and its first cell, under the
			// package column, is left null. Its dates go through formatRoundDate rather than the
			// per-package date text.
			String[][] packageSummaryData = null;
			if (incDataSize) {
				packageSummaryData = new String[][] {	{
						null,
						ParseUtils.formatTimestamp(info.getTotalTimestamp()),
						ParseUtils.formatTimestamp(info.getExportTotalTimestamp()),
						ParseUtils.formatRoundDate(info.getExportMinStartDate()),
						ParseUtils.formatRoundDate(info.getExportMaxEndDate()),
						ParseUtils.formatTimestamp(info.getImportTotalTimestamp()),
						ParseUtils.formatRoundDate(info.getImportMinStartDate()),
						ParseUtils.formatRoundDate(info.getImportMaxEndDate()),
						ParseUtils.formatDataSize(info.getTotalDataSize())
					}
				};
			}
			else {
				packageSummaryData = new String[][] {	{
						null,
						ParseUtils.formatTimestamp(info.getTotalTimestamp()),
						ParseUtils.formatTimestamp(info.getExportTotalTimestamp()),
						ParseUtils.formatRoundDate(info.getExportMinStartDate()),
						ParseUtils.formatRoundDate(info.getExportMaxEndDate()),
						ParseUtils.formatTimestamp(info.getImportTotalTimestamp()),
						ParseUtils.formatRoundDate(info.getImportMinStartDate()),
						ParseUtils.formatRoundDate(info.getImportMaxEndDate())
					}
				};
			}
      new TableFormatter(packageColumns,packageData,packageSummaryData).writeTable(writer);
		}
    finally {
      // A failure while closing is printed and not rethrown, so an IOException from writing is the
      // one that reaches the caller.
      try {
        if (writer!=null) {
          writer.close();
        }
      }
      catch (Exception x) {x.printStackTrace(); }
    }
	}
	/**
	 * Builds the header in the order the rows use. The start and end date headers appear twice,
	 * once for export and once for import, and only their position after the export or import time
	 * column tells them apart.
	 */
	private static TableFormatter.Column[] getPackageColumns(boolean incDataSize) {
	  List columnList = new ArrayList();
	  columnList.add(new TableFormatter.Column("package", TableFormatter.Column.ALIGN_LEFT));
	  columnList.add(new TableFormatter.Column("total time", TableFormatter.Column.ALIGN_RIGHT));
	  columnList.add(new TableFormatter.Column("export time", TableFormatter.Column.ALIGN_RIGHT));
	  columnList.add(new TableFormatter.Column("start date", TableFormatter.Column.ALIGN_LEFT));
	  columnList.add(new TableFormatter.Column("end date", TableFormatter.Column.ALIGN_LEFT));
	  columnList.add(new TableFormatter.Column("import time", TableFormatter.Column.ALIGN_RIGHT));
	  columnList.add(new TableFormatter.Column("start date", TableFormatter.Column.ALIGN_LEFT));
	  columnList.add(new TableFormatter.Column("end date", TableFormatter.Column.ALIGN_LEFT));
	  if (incDataSize) {
		  columnList.add(new TableFormatter.Column("size MB", TableFormatter.Column.ALIGN_RIGHT));
	  }
	  return (TableFormatter.Column[])columnList.toArray(new TableFormatter.Column[0]);
	}
}
