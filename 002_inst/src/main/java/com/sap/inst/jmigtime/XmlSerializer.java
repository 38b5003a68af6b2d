package com.sap.inst.jmigtime;

import com.sap.inst.jbasis.PackageRecord;
import com.sap.inst.jbasis.ParseUtils;
import com.sap.inst.jbasis.TableRecord;
import com.sap.inst.lib.convertors.Convertors;
import com.sap.inst.lib.io.FileUtils;
import com.sap.inst.lib.xml.XmlText;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Serializer writing package and table data into XML file used in
 * Java migration.
 */
public class XmlSerializer {
    /** Point count for diagram time line. */
    private int timePointCount = 0;

    /**
     * Initializes serializer by time point count for time line.
     *
     * @param timePointCount time point count for time line
     */
    public XmlSerializer(int timePointCount) {
        // 0 means "not set". XmlDiagramBuilder replaces it with its TIME_POINT_COUNT default.
        this.timePointCount = timePointCount > 0 ? timePointCount : 0;
    }

    /**
     * Serializes package list to XML file.
     *
     * @param file output XML file
     * @param packageList package list
     * @param tableList table list (may be null)
     */
    public void save(File file, List packageList, List tableList) throws IOException {
        if (file == null)  {
            throw new NullPointerException("File cannot be null");
        }
        if (packageList == null) {
            throw new NullPointerException("Package list cannot be null");
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file, StandardCharsets.UTF_8));
            writeContent(writer, packageList, tableList);
            writer.flush();
        } finally {
            // writer stays null if the FileWriter cannot be created. Close failures are only
            // printed, so an IOException from writeContent is not replaced by one from close.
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
     * Write XML file content.
     *
     * @param writer XML writer
     * @param packageList package list
     * @param tableList table list (may be null)
     */
    public void writeContent(BufferedWriter writer, List packageList, List tableList) throws IOException {
        if (writer == null) {
            throw new NullPointerException("Writer cannot be null");
        }
        if (packageList == null) {
            throw new NullPointerException("Package list cannot be null");
        }

        FileUtils.writeln(writer, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        // Leaves an empty line between the declaration and the root element.
        writer.newLine();
        FileUtils.writeln(writer, XmlText.getOffsetText(1) + "<time>");
        writePackages(writer, 2, packageList, true);
        // Without a table list the tables element is left out entirely rather than written empty.
        if (tableList != null) {
            writeTables(writer, 2, tableList);
        }
        FileUtils.writeln(writer, XmlText.getOffsetText(1) + "</time>");
    }

    /**
     * Writes package list to XML document.
     *
     * @param writer XML writer
     * @param offsetLevel white space number for package list indent
     * @param packageList package list
     * @param includeDiagramData time diagram data used for creating diagrams are included in output XML file
     */
    public void writePackages(BufferedWriter writer, int offsetLevel, List packageList, boolean includeDiagramData) throws IOException {
        if (writer == null) {
            throw new NullPointerException("Writer cannot be null");
        }
        if (offsetLevel <= 0) {
            throw new IllegalArgumentException("Offset level must be positive");
        }
        if (packageList == null) {
            throw new NullPointerException("Package list cannot be null");
        }

        // package info collector
        var packageInfoCollector = new PackageInfoCollector(packageList);
        // Min start and max end are taken over the whole package list, so the time grid and every
        // package diagram share one scale.
        var minStartDate = packageInfoCollector.getMinStartDate();
        var maxEndDate = packageInfoCollector.getMaxEndDate();
        var diagramBuilder = new XmlDiagramBuilder(minStartDate, maxEndDate, this.timePointCount);

        // time grid
        if (includeDiagramData)  {
            // The time grid comes before the packages element, at the same indent.
            diagramBuilder.writeTimeHeader(writer, offsetLevel);
        }

        // package list
        FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel) + "<packages>");
        // num is the 1-based list position. Every element must be a PackageRecord, otherwise the
        // cast throws ClassCastException.
        for (int i = 0; i < packageList.size(); ++i) {
            // get package record
            var pkg = (PackageRecord)packageList.get(i);

            // package
            FileUtils.writeln(writer,
                XmlText.getOffsetText(offsetLevel + 1) +
                "<package" +
                " num=\"" +
                (i + 1) +
                "\"" +
                " name=\"" +
                Convertors.xmlText(pkg.getName()) +
                "\"" +
                " time=\"" +
                pkg.getTimestamp() +
                "\"" +
                " displayTime=\"" +
                Convertors.xmlText(pkg.getTimestampText()) +
                "\"" +
                " dataSize=\"" +
                pkg.getDataSize() +
                "\"" +
                " displayDataSize=\"" +
                Convertors.xmlText(pkg.getDataSizeText()) +
                "\"" +
                " displaySpeed=\"" +
                Convertors.xmlText(pkg.getDataLoadSpeedText()) +
                "\"" +
                ">");
            FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel + 2) + "<intervals>");

            // iterate package intervals
            var intervals = pkg.getJDateIntervals();
            // A null interval array yields an empty intervals element.
            for (int j = 0; (intervals != null) && (j < intervals.length); ++j) {
                // get date interval
                final var interval = intervals[j];
                // startDate and endDate are epoch milliseconds, or empty when the date is null.
                // The display attributes carry the same dates as formatted text.
                FileUtils.writeln(writer,
                    XmlText.getOffsetText(offsetLevel + 3) +
                    "<interval" +
                    " table=\"" +
                    (null == interval.getTable() ? "*** GROUP OF TABLES ***" : Convertors.xmlText(interval.getTable().getName())) +
                    "\"" +
                    " startDate=\"" +
                    (interval.getStartDate() != null ? String.valueOf(interval.getStartDate().getTime()) : "") +
                    "\"" +
                    " endDate=\"" +
                    (interval.getEndDate() != null ? String.valueOf(interval.getEndDate().getTime()) : "") +
                    "\"" +
                    " displayStartDate=\"" +
                    Convertors.xmlText(ParseUtils.formatDate(interval.getStartDate())) +
                    "\"" +
                    " displayEndDate=\"" +
                    Convertors.xmlText(ParseUtils.formatDate(interval.getEndDate())) +
                    "\"" +
                    "/>");
            }
            FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel + 2) + "</intervals>");
            if (includeDiagramData) {
                // The diagram follows the intervals inside each package. It is silently omitted
                // when the package lacks a start or end date or the overall span is not positive.
                diagramBuilder.writePackageDiagram(writer, offsetLevel + 2, pkg);
            }
            FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel + 1) + "</package>");
        }
        FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel) + "</packages>");
    }

    /**
     * Writes table list to XML document.
     *
     * @param writer XML writer
     * @param offsetLevel white space number for package list indent
     * @param tableList table list
     */
    public void writeTables(BufferedWriter writer, int offsetLevel, List tableList) throws IOException {
        if (writer == null) {
            throw new NullPointerException("Writer cannot be null");
        }
        if (offsetLevel <= 0) {
            throw new IllegalArgumentException("Offset level must be positive");
        }
        if (tableList == null) {
            throw new NullPointerException("Table list cannot be null");
        }

        // table data
        FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel) + "<tables>");
        for (int i = 0; i < tableList.size(); ++i) {
            // get table record
            var table = (TableRecord)tableList.get(i);
            // getPackage() is dereferenced, so a table without a package throws
            // NullPointerException here.
            writer.write(XmlText.getOffsetText(offsetLevel + 1) +
                "<table" +
                " num=\"" +
                (i + 1) +
                "\"" +
                " name=\"" +
                Convertors.xmlText(table.getName()) +
                "\"" +
                " package=\"" +
                Convertors.xmlText(table.getPackage().getName()) +
                "\"" +
                " time=\"" +
                table.getTimestamp() +
                "\"" +
                " displayTime=\"" +
                Convertors.xmlText(table.getTimestampText()) +
                "\"" +
                "");
            // Each table element is written as an open and close pair with no content between
            // them.
            writer.write(">");
            writer.newLine();
            FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel + 1) + "</table>");
        }
        FileUtils.writeln(writer, XmlText.getOffsetText(offsetLevel) + "</tables>");
    }
}
