/*
 * Turns a JloadPackage into an XML DOM document. getDocument returns null for a package without
 * objects. Otherwise it creates an empty document with a new builder and lets the subclass's
 * fillDocument fill it, passing the sqlTypes map through unchanged.
 */
package com.sap.inst.jpkgctl.persistence;

import com.sap.inst.jpkgctl.api.JloadPackage;

import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public abstract class AbstractPackageXmlizer implements PackageXmlizer
{

    public AbstractPackageXmlizer()
    {
    }

    /**
     * Returns the package file document, or null for a package without objects, whose file is not
     * written.
     */
    public Document getDocument(JloadPackage jloadPackage, HashMap<String, Integer> sqlTypes) throws ParserConfigurationException
    {
        if (jloadPackage.getObjectCount() == 0)
        {
            return null;
        }
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        fillDocument(jloadPackage, document, sqlTypes);
        return document;
    }

    protected abstract void fillDocument(JloadPackage jloadPackage, Document document, HashMap<String, Integer> sqlTypes);
}
