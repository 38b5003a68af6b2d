/*
 * Fills an empty DOM document with the export description of one package: a root export element
 * that carries the dump file name and the group key, followed by the object elements for every
 * sized object in package order.
 */
package com.sap.inst.jpkgctl.persistence;

import com.sap.inst.common.api.DatabaseObjectSize;
import com.sap.inst.jpkgctl.api.JloadPackage;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportPackageXmlizer extends AbstractPackageXmlizer
{

    ExportPackageXmlizer()
    {
        super();
    }

    @Override
    protected void fillDocument(JloadPackage jloadPackage, Document document,HashMap<String, Integer> sqlTypes)
    {
        Element rootElement = document.createElement(EXPORT);
        rootElement.setAttribute(FILE, jloadPackage.getDumpFileName());
        rootElement.setAttribute(GROUP_KEY, jloadPackage.getGroupKey());
        document.appendChild(rootElement);

        // Each object gets a new factory and xmlizer; the returned elements are appended in list
        // order, so the where elements of a split range stay together.
        for (DatabaseObjectSize sizeElement : jloadPackage.getElementsList())
        {
            ObjectXmlizerFactory factory = ObjectXmlizerFactory
                    .getInstance(ObjectXmlizerFactory.ObjectXmlizerHierarchy.EXPORT);
            ElementXmlizer xmlizer = factory.getElementXmlizer(sizeElement,jloadPackage);
            List<Element> elements = xmlizer.getElements(sizeElement,document,sqlTypes);
            for (Element element : elements)
            {
            	rootElement.appendChild(element);
            }
        }
    }
}
