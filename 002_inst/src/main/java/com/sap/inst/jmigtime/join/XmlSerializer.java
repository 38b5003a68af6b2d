/*
 * Writes joined package timings as an XML document: a declaration, a blank line, then a dual root
 * at offset level 1 holding a time header and a packages list. save opens the file and hands the
 * writer to writeContent, which calls writePackages. That method builds one XmlDiagramBuilder
 * spanning the earliest start and latest end over all packages. It writes the builder's time
 * header first and then reuses the builder for every export and import record, so all diagrams
 * share one time axis.
 */
package com.sap.inst.jmigtime.join;

import com.sap.inst.jbasis.JDateInterval;
import com.sap.inst.jbasis.PackageRecord;
import com.sap.inst.jbasis.ParseUtils;
import com.sap.inst.jmigtime.XmlDiagramBuilder;
import com.sap.inst.lib.convertors.Convertors;
import com.sap.inst.lib.io.FileUtils;
import com.sap.inst.lib.xml.XmlText;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

class XmlSerializer {
  /**
   * Passed to XmlDiagramBuilder as its time point count; the constructor clamps negative input to
   * 0, so -5 is stored as 0.
   */
  private int timePointCount = 0; // number of time points in diagram
  public XmlSerializer(int timePointCount) {
	  this.timePointCount = (timePointCount>0)?timePointCount:0;
  }
	public void save(File file, List packageList) throws IOException {
		if (null == file) {
			throw new NullPointerException("File cannot be null");
		}
		if (null == packageList) {
			throw new NullPointerException("Package list cannot be null");
		}
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file));
			writeContent(writer, packageList);
			// Flushing inside the try lets a write error reach the caller as IOException; the
			// close in finally only prints its own failure.
			writer.flush();
		}	
    finally {
      try {
        if (writer!=null) {
          writer.close();
        }
      }
      catch (Exception x) {
      	x.printStackTrace();
      }
    }
	}
  private void writeContent(BufferedWriter writer, List packageList) throws IOException {
		if (null == writer) {
			throw new NullPointerException("Writer cannot be null");
		}
		if (null == packageList) {
			throw new NullPointerException("Package list cannot be null");
		}
		// The root sits at offset level 1 and its content at level 2; writePackages and
		// writePackageDateIntervals reject levels of 0 or less.
		FileUtils.writeln(writer, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		writer.newLine();
	  FileUtils.writeln(writer, XmlText.getOffsetText(1) + "<dual>");
	  writePackages(writer, 2, packageList);
	  FileUtils.writeln(writer, XmlText.getOffsetText(1) + "</dual>");
  }
  private void writePackages(BufferedWriter writer, int offsetLevel, List packageList) throws IOException {
		if (null == writer) {
			throw new NullPointerException("Writer cannot be null");
		}
		if (offsetLevel <=0) {
			throw new IllegalArgumentException("Offset level must be positive");
		}
		if (null == packageList) {
			throw new NullPointerException("Package list cannot be null");
		}
		JoinPackageInfoCollector info = new JoinPackageInfoCollector(packageList);
		Date minStartDate = info.getMinStartDate();
		Date maxEndDate = info.getMaxEndDate();
		// Built once per document, so every package diagram is drawn against the same start and
		// end dates taken from the whole list.
		XmlDiagramBuilder diagramBuilder = new XmlDiagramBuilder(minStartDate, maxEndDate, timePointCount);
		diagramBuilder.writeTimeHeader(writer, offsetLevel);
		FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel) + "<packages>");
		for (int i=0; i<packageList.size(); i++) {
			JoinPackage pkg = (JoinPackage)packageList.get(i);
			// num is the 1-based position in the list, so the third package gets num="3". dataSize
			// carries the raw value, while displayDataSize carries its text form through
			// Convertors.xmlText, as the name does.
			FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel+1) + "<package" 
					+ " num=\"" + (i+1) + "\"" 
		  		+ " name=\"" + Convertors.xmlText(pkg.getName()) + "\"" 
			    + " dataSize=\"" + pkg.getDataSize() + "\""
			    + " displayDataSize=\"" + Convertors.xmlText(pkg.getDataSizeText()) + "\"" 
					+ ">");
			// A package with only one side still produces a package element: the export or import
			// child is left out when that record is null, and a package with neither record
			// becomes an empty element.
			if (pkg.getExportPackage() != null) {
				PackageRecord record = pkg.getExportPackage();
        FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel+2) + "<export" 
        		+ " type=\"" + "E" + "\""
            + " time=\"" + record.getTimestamp() + "\"" // machine
            + " displayTime=\"" + Convertors.xmlText(record.getTimestampText()) + "\"" // human
            + ">");
        writePackageDateIntervals(writer, offsetLevel+3, record);
        diagramBuilder.writePackageDiagram(writer, offsetLevel+3, record);
        FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel+2) + "</export>");
			}
			if (pkg.getImportPackage() != null) {
				PackageRecord record = pkg.getImportPackage();
        FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel+2) + "<import" 
        		+ " type=\"" + "I" + "\""
            + " time=\"" + record.getTimestamp() + "\"" // machine
            + " displayTime=\"" + Convertors.xmlText(record.getTimestampText()) + "\"" // human
            + ">");
        writePackageDateIntervals(writer, offsetLevel+3, record);
        diagramBuilder.writePackageDiagram(writer, offsetLevel+3, record);
        FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel+2) + "</import>");
			}
			FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel+1) + "</package>");
		}
		FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel) + "</packages>");
  }
  private void writePackageDateIntervals(BufferedWriter writer, int offsetLevel, PackageRecord record) throws IOException {
		if (null == writer) {
			throw new NullPointerException("Writer cannot be null");
		}
		if (offsetLevel <=0) {
			throw new IllegalArgumentException("Offset level must be positive");
		}
		if (null == record) {
			throw new NullPointerException("Package record cannot be null");
		}
		// A null interval array yields an empty intervals element instead of an error, because the
		// loop condition checks for null before each access.
		JDateInterval[] intervals = record.getJDateIntervals();
		FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel) + "<intervals>");
		for (int i=0; intervals != null && i<intervals.length; i++) {
			JDateInterval interval = intervals[i];
			// An interval with no table is labelled with a placeholder group name. A missing start
			// or end date becomes an empty attribute, and present dates are written as
			// milliseconds from Date.getTime next to their formatted display text.
			FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel+1) + "<interval"
					+ " table=\"" + (null == interval.getTable()?"*** GROUP OF TABLES ***":interval.getTable().getName()) + "\""
		  		+ " startDate=\"" + (interval.getStartDate() != null?String.valueOf(interval.getStartDate().getTime()):"") + "\""
		  		+ " endDate=\"" + (interval.getEndDate() != null?String.valueOf(interval.getEndDate().getTime()):"") + "\""
        	+ " displayStartDate=\"" + Convertors.xmlText(ParseUtils.formatDate(interval.getStartDate())) + "\""
        	+ " displayEndDate=\"" + Convertors.xmlText(ParseUtils.formatDate(interval.getEndDate())) + "\""
        	+ "/>");
		}
		FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel) + "</intervals>");
  }
}
