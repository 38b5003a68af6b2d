package com.sap.inst.jload;

import com.sap.inst.common.LoggingConstants;
import com.sap.tc.logging.Location;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Gathers one job's start and end time, row count and table size, and appends them as a table
 * element to the package's XML statistics file.
 */
public class JobStatistics {
    
    public final static String statFileNameSuffix = ".STAT.XML";

    private final static String DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * The pattern gives 24-hour time with seconds. Locale.US keeps the text independent of the
     * platform locale.
     */
    private static SimpleDateFormat dfFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN, Locale.US);
    final static String packageTag = "package";
    final static String tableTag   = "table";
    final static String nameTag    = "name";
    final static String startDateTag  = "startdate";
    final static String endDateTag    = "enddate";
    final static String rowCountTag   = "rows";
    final static String dataSizeTag   = "size";

    // reference to the (loadable) job
    private DBJob job = null;
    
    // location (trace)
        private static Location LOCATION = LoggingConstants.JCOPY_TOOLS_LOCATION;

    // job statistics
    private long jobRowCount  = 0;
    private long jobTableSize = 0;
    private Date jobStartDate = null;
    private Date jobEndDate   = null;

    private String packageName = null;
    private Date   packageStartDate = null;

    /**
     * Object constructor (called per job)
     * 
     * @param job
     *            Reference to the DBJob for which the statitics are gathered
     * @param packagePath
     *            Name of the current package XML file
     */
    public JobStatistics(DBJob job, String packagePath) {
        super();
        this.job = job;
        // Only the last path component is kept, and a trailing ".xml" in any letter case is cut,
        // so "dir/PKG.XML" becomes "PKG".
        packageName = new File(packagePath).getName();
        if (packageName.toLowerCase(Locale.ENGLISH).endsWith(".xml"))
            packageName = packageName.substring(0, packageName.length() - 4);
    }

    /**
     * This Method returns the filename of the statistics file for the package referenced by the JobStatistics object.
     * 
     * @return File name of the statistics file (file name is based on the package name).
     */
    public String getStatFileName() {
        // For example, package "PKG" gives "PKG.STAT.XML".
        return packageName + statFileNameSuffix;
    }

    /**
     * Return the name of the packages current job 
     *  
     * @return Name of the packages current job
     */
    private String getJobName() {
        return job.getName();
    }

    /**
     * Set the job's start date (called once per job)
     *
     */
    synchronized public void setStartDate() {
        // appendToFile formats both the start and the end date, so setStartDate and setEndDate
        // must both run before it.
        jobStartDate = new Date(System.currentTimeMillis());
    }

    /**
     * Set the job' end date (called once per job)
     *
     */
    synchronized public void setEndDate() {
        jobEndDate = new Date(System.currentTimeMillis());
    }

    /**
     * Set the number of processed rows
     *
     * @param count
     *            number of processed rows per job
     */
    synchronized public void setRowCount(long count) {
        jobRowCount = count;
    }

    /**
     * Set the current table size
     *
     * @param size
     *            Current table size
     */
    synchronized public void setTableSize(long size) {
        jobTableSize = size;
    }


    /**
     * Appends this job as a new table element and rewrites the whole file. A missing file is
     * created with a package root element first.
     */
    public synchronized void appendToFile(String fileName) throws ParserConfigurationException,
            FactoryConfigurationError, SAXException, IOException,
            TransformerConfigurationException, TransformerException {
        LOCATION.entering();
        DocumentBuilderFactory docBF = DocumentBuilderFactory.newInstance();
        // the statistics file never needs a DOCTYPE; refuse it to keep external entities out
        docBF.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder docB = docBF.newDocumentBuilder();
        Document doc = null;
        Element root = null;
        boolean createPackage = false;

        File file = new File(fileName);
        if (file.exists()) {
            // An existing file must hold a well-formed document whose root is the package element;
            // otherwise parsing throws.
            doc = docB.parse(new File(fileName));
            root = doc.getDocumentElement();
        } else {
            createPackage = true;
            // This creates an empty file; the transformer at the end fills it with the document.
            file.createNewFile();
            doc = docB.newDocument();
            root = doc.createElement(packageTag);
            doc.appendChild(root);
        }

        if (createPackage) {
            // Name and start date are set only when the file is new, so the root start date is the
            // first appended job's.
            root.setAttribute(nameTag, packageName);
            root.setAttribute(startDateTag, dfFormat.format(jobStartDate));
        }
        // This is overwritten on every append, so the root end date is always the last appended
        // job's.
        root.setAttribute(endDateTag, dfFormat.format(jobEndDate));

        Element table = doc.createElement(tableTag);

        root.appendChild(table);

        Element el;
        // Children are written in the order name, startdate, enddate, rows, size.
        el = doc.createElement(nameTag);
        el.appendChild(doc.createTextNode(getJobName()));
        table.appendChild(el);

        el = doc.createElement(startDateTag);
        el.appendChild(doc.createTextNode(dfFormat.format(jobStartDate)));
        table.appendChild(el);

        el = doc.createElement(endDateTag);
        el.appendChild(doc.createTextNode(dfFormat.format(jobEndDate)));
        table.appendChild(el);

        el = doc.createElement(rowCountTag);
        el.appendChild(doc.createTextNode(Long.toString(jobRowCount)));
        table.appendChild(el);

        el = doc.createElement(dataSizeTag);
        el.appendChild(doc.createTextNode(Long.toString(jobTableSize)));
        table.appendChild(el);

        // use a Transformer for output
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        // A transformer without a stylesheet copies the DOM as it is, replacing the previous file
        // content.
        Transformer transformer = transformerFactory.newTransformer();
        DOMSource source = new DOMSource(doc);
        StreamResult result = new StreamResult();
        result.setSystemId(file);
        transformer.transform(source, result);
        LOCATION.exiting();

    }

    public static void main(String[] args) {
        // Without arguments nothing happens; only the first argument is used.
        if (args.length == 0)
            return;
        try {
            exportToCSV(args[0]);
        }
        catch (TransformerException e) {
            System.err.println("Cannot write " + args[0] + ".csv: " + e.getMessageAndLocation());
            System.exit(1);
        }
    }

    /**
     * Applies Stat2Csv.xsl from the working directory and writes the result next to the input,
     * e.g. "PKG.STAT.XML" to "PKG.STAT.XML.csv". Transformer failures reach the caller.
     */
    public static void exportToCSV(String fileName) throws TransformerException {
        // use a Transformer for output
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer(new StreamSource(new File("Stat2Csv.xsl")));
        transformer.transform(new StreamSource(new File(fileName)),
                new StreamResult(new File(fileName + ".csv")));
    }
}
