package com.sap.inst.jmigmon.engine.monitor;

import java.io.File;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class maps package names to sizes
 * 
 *
 */
public class PackageSizeLoader {
	/**
	 * These are the attribute names read from each package element.
	 */
	private static final String EXPORTFILE = "exportfile";
	private static final String IMPORTFILE = "importfile";
	private static final String EXPECTED = "expected";
	
	protected String fileName = null;
	protected Document document;
	
	/**
	 * Each entry is stored under both its import and its export file name. A later entry with the
	 * same name replaces the earlier one.
	 */
	protected HashMap<String, PackageSize> allFiles = new HashMap<String, PackageSize>();
	
	protected class PackageSize {
		protected String importFile;
		protected String exportFile;
		protected long size;
		
		public PackageSize(String importFile, String exportFile, long size) {
			this.importFile = importFile;
			this.exportFile = exportFile;
			this.size = size;
		}
		
		public String getImportFile() { return importFile; }
		public String getExportFile() { return exportFile; }
		public long getSize() { return size; }
	}
	
	/**
	 * Uses the given configured values to identify errors and to initialize this object.
	 * 
	 * @param fileName Name of file containing package sizes
	 * 
	 * @throws Exception if any error is detected
	 */
	public PackageSizeLoader(String fileName) throws Exception {
		this.fileName = fileName;
		init();
	}
	
	/**
	 * Loads the sizes file and registers each package size under its import
	 * and its export file name.
	 * 
	 * @throws Exception if the file can not be loaded or has an unexpected structure
	 */
	private void init() throws Exception {
		// With no file name the map stays empty, so every size lookup returns 0.
		if (null != fileName) {
			document = MigrationMonitor.loadDocument(new File(fileName));
			Element root = document.getDocumentElement();
			// The root name is checked ignoring case, but "package" elements are matched
			// case-sensitively at any depth below the root.
			if (!root.getNodeName().equalsIgnoreCase("sizes")) {
				throw new SAXException("Root element should be named 'sizes'");
			}
			
			NodeList nodes = root.getElementsByTagName("package");
			for (int i = 0; i < nodes.getLength(); ++i) {
				Element element = (Element) nodes.item(i);
				
				// A missing or non-numeric "expected" attribute makes parseLong throw, which
				// aborts construction.
				PackageSize ps = new PackageSize(element.getAttribute(IMPORTFILE), element.getAttribute(EXPORTFILE), Long.parseLong(element.getAttribute(EXPECTED))); 
				allFiles.put(ps.getImportFile(), ps);
				allFiles.put(ps.getExportFile(), ps);
			}
		}
	}
	
	/**
	 * @param packageFile name of migration package
	 * @return size of package, 0 if unknown
	 */
	public long getPackageSize(String packageFile) {
		PackageSize ps = allFiles.get(packageFile);
		// An unknown package name yields 0 instead of an error.
		return null != ps ? ps.getSize() : 0;
	}	
}
