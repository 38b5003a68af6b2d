/*
 * Holds one sizes-file entry, the export and import file names of a package and its expected size,
 * and renders it as a package element with exportfile, importfile and expected attributes.
 * XmlSizesFile sorts entries by getSize descending, breaking ties by getExportFile, before
 * appending them under its root.
 */
package com.sap.inst.jpkgctl.api;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Package-private class used in {@link com.sap.inst.jpkgctl.api.XmlSizesFile}
 * to generate information about corresponding sections in xml
 */
class XmlSizeElement {
	private static final String EXPORTFILE = "exportfile";
	private static final String IMPORTFILE = "importfile";
	private static final String EXPECTED = "expected";
	private static final String ELEMENT_PACKAGE = "package";
	
	
	protected String exportFile;
	protected String importFile;
	protected long size;
	
	public XmlSizeElement(String exportFile, String importFile, long size) {
		this.exportFile = exportFile;
		this.importFile = importFile;
		this.size = size;
	}

	public long getSize() {
		return size;
	}

	public String getExportFile() {
		return exportFile;
	}

	/**
	 * Only creates the element; the caller appends it to the document.
	 */
	public Element getElement(Document document) {
		Element res = document.createElement(ELEMENT_PACKAGE);
		res.setAttribute(EXPORTFILE, exportFile);
		res.setAttribute(IMPORTFILE, importFile);
		res.setAttribute(EXPECTED, Long.toString(size));
		return res;
	}
}
