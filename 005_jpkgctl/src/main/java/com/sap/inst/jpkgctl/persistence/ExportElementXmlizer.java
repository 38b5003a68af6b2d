/*
 * Builds export-side object elements: each sized object becomes an element whose action is
 * describe for metadata and select for data. A row range that has a key condition is passed to the
 * inherited where builders, which call back into getElement for each condition string and attach
 * the condition as a where child.
 */
package com.sap.inst.jpkgctl.persistence;

import com.sap.inst.common.api.DatabaseObjectSize;
import com.sap.inst.common.table.KeyFieldCondition;
import com.sap.inst.common.table.RowRange;
import com.sap.inst.jpkgctl.api.JloadPackage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** 
 * Builds the export xml elements for a SizeElement.
 * In general, every SizeElement will have its own element in the xml document,
 * but if the SizeElement is a RowRange the function returns a list of elements.
 */
public class ExportElementXmlizer extends AbstractElementXmlizer
{

    
    /**
     * Package-private, so only code in this package, such as ExportObjectXmlizerFactory, can
     * create it.
     */
    ExportElementXmlizer(JloadPackage jloadPackage)
    {
        super(jloadPackage);
    }
    
    @Override
    public List<Element> getElements(DatabaseObjectSize sizeElement, Document document,HashMap<String, Integer> sqlTypes)
    {
        List<Element> elements = new LinkedList<Element>();
       	// Only a RowRange can carry a key condition; any other object becomes a single element
       	// without a where child.
       	if ( sizeElement instanceof RowRange )
   	    {
    		RowRange range = (RowRange) sizeElement;
    		
    		if ( range.getCondition() == null ) 
    		{
    			elements.add(getElement(sizeElement, document));
    		}
    		else
    		{
    		  // The single condition is wrapped in a list and started at index 0, which sends it
    		  // down the single-condition path of getWhereElements.
    		  List<KeyFieldCondition> conditionList = new LinkedList<KeyFieldCondition>();
    		  conditionList.add(range.getCondition());
              elements.addAll(getWhereElements(sizeElement, document, conditionList, 0,sqlTypes));
    		}
    	}
   		else 
   		{
   			elements.add(getElement(sizeElement, document));
   		}
        return elements;
    }

    private Element getElement(DatabaseObjectSize sizeElement, Document document)
    {
    	return getElement(sizeElement,null, document);
    }
    
    /**
     * Output shape: an object element with name, type and action attributes and, when a condition
     * is given, a where child that holds it in its cond attribute.
     */
    protected Element getElement(DatabaseObjectSize sizeElement,String condition, Document document)
    {
        Element element = document.createElement(PackageXmlizer.OBJECT);
        element.setAttribute(PackageXmlizer.NAME, sizeElement.getDatabaseObject().getName());
        element.setAttribute(PackageXmlizer.TYPE, sizeElement.getDatabaseObject().getType().toString());
        String action = sizeElement.isMetadata() ? DESCRIBE : SELECT;
        element.setAttribute(PackageXmlizer.ACTION, action);
        if ( condition!=null )
        {
            Element whereElement =document.createElement(WHERE);
        	whereElement.setAttribute(COND, condition);
        	element.appendChild(whereElement);
        }
        return element;
    }

}
