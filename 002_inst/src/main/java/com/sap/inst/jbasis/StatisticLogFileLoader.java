package com.sap.inst.jbasis;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Helper class for loading of statistic.log file as {@link Document} object using
 * Java XML parser.
 */
public class StatisticLogFileLoader {

    /**
     * Load XML document into DOM tree from file containing XML data.
     * @param sourceFile file with source data
     * @throws Exception if error occur while parsing data
     * @return XML document
     */
    public static Document loadDocument(File sourceFile) throws Exception {
        // setFeature throws ParserConfigurationException when the parser does not support a
        // feature, so loading fails instead of going on without that setting.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = null;
        try {
            // External entities are not resolved
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setXIncludeAware(false);
            // Entity references stay as reference nodes in the DOM tree instead of being replaced
            // by their content.
            dbf.setExpandEntityReferences(false);
            docBuilder = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            throw new Exception("Could not create document builder", ex);
        }
        Document doc = null;
        try {
            // Parse and I/O errors are wrapped in a plain Exception whose message names the file.
            doc = docBuilder.parse(sourceFile);
            
        } catch (SAXException ex) {
            throw new Exception("Caught SAXException while parsing " + sourceFile, ex);
            
        } catch (IOException ex) {
            throw new Exception("Caught IOException while parsing " + sourceFile, ex);
        }

        return doc;
    }
}
