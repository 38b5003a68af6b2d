package com.sap.inst.jpkgctl.api;

import com.sap.inst.common.api.JCommonException;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Handle xml file with information about xml packages
 *
 */
public class XmlSizesFile {
	final private static String ELEMENT_ROOT = "sizes";
	
	protected Document document = null;
	protected List<XmlSizeElement> packages = null;
	protected String fileName;

	/**
	 * Constructs and initializes a <code>XmlSizesFile</code> object
	 * @param fileName file name to store in
	 * @throws ParserConfigurationException
	 */
	public XmlSizesFile(String fileName) throws ParserConfigurationException {
		// The document starts empty; the root is added only when store is called.
		DocumentBuilder builder =
			DocumentBuilderFactory.newInstance().newDocumentBuilder();
		document = builder.newDocument();
		packages = new LinkedList<XmlSizeElement>();
		this.fileName = fileName;
	}
	
	/** Adds information about new package
	 * @param exportFile name of the export file
	 * @param importFile name of the import file
	 * @param size real package size
	 */
	public void addSizeElement (String exportFile, String importFile, long size) {
		packages.add(new XmlSizeElement(exportFile, importFile, size));
	}
	
	/** Sorts the packages by descending size and writes them to the file
	 * @throws JCommonException 
	 *
	 */
	public void store(Transformer transformer) throws JCommonException {
		JloadPackage.LOC.entering("com.sap.inst.jpkgctl.XmlSizesFile.store()");
		
		// Largest package first. Ties are broken by export file name, so the order is repeatable:
		// sizes 30 "B", 30 "A" and 10 give A, B, then the 10.
		Comparator<XmlSizeElement> comparator = new Comparator<XmlSizeElement>() {
			public int compare(XmlSizeElement o1, XmlSizeElement o2) {
				// Long.compare avoids the overflow that subtracting two longs could cause.
				int result = Long.compare(o2.getSize(), o1.getSize());
				if(0 == result)
					return o1.getExportFile().compareTo(o2.getExportFile());
				return result;
			}
		};
		
		Collections.sort(packages, comparator);
		
		Element root = document.createElement(ELEMENT_ROOT);
		for(XmlSizeElement el : packages)
			root.appendChild(el.getElement(document));
		// Call store only once, since a second call would append a second root element and DOM
		// allows just one.
		document.appendChild(root);
		try {
			DOMSource dsrc = new DOMSource(document);
			transformer.transform(dsrc, new StreamResult(new File(fileName)));
		} catch (TransformerException e) {
			JloadPackage.CAT.fatalT(JloadPackage.LOC, "Transformation error: "
					+ e.toString());
			throw new JCommonException(e);
		} 
		JloadPackage.LOC.exiting("com.sap.inst.jpkgctl.XmlSizesFile",
				"store");
	}
}
