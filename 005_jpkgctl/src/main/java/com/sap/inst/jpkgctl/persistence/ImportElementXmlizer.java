/*
 * Builds import-side object elements, mirroring the export builder but taking the action from the
 * data kind and the package: insert for data, and for metadata either postprocess or create,
 * depending on the package's post-process flag. Row ranges that have a key condition go through
 * the inherited where builders, which call getElement once for each condition string.
 */
package com.sap.inst.jpkgctl.persistence;

import com.sap.inst.common.api.DatabaseObjectSize;
import com.sap.inst.common.table.KeyFieldCondition;
import com.sap.inst.common.table.RowRange;
import com.sap.inst.jpkgctl.api.JloadPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImportElementXmlizer extends AbstractElementXmlizer
{

    /**
     * Package-private, so only code in this package, such as ImportObjectXmlizerFactory, can
     * create it.
     */
    ImportElementXmlizer(JloadPackage jloadPackage)
    {
        super(jloadPackage);
    }
    
    
    
    public List<Element> getElements(DatabaseObjectSize sizeElement, Document document,HashMap<String, Integer> sqlTypes)
    {
        List<Element> elements = new LinkedList<Element>();
        if ( sizeElement instanceof RowRange )
        {
            RowRange range = (RowRange) sizeElement;
            
            // A range without a key condition is imported as one element without a where child.
            if ( range.getCondition() == null ) 
            {
                elements.add(getElement(sizeElement, document));
            }
            else
            {
              // A one-element list at index 0 takes the single-condition path of getWhereElements.
              List <KeyFieldCondition> conditions = new ArrayList <KeyFieldCondition>();
              conditions.add(range.getCondition());
              elements.addAll(getWhereElements(sizeElement, document, conditions,0,sqlTypes));
            }
        }
        else 
        	elements.add(getElement(sizeElement, document));
        return elements;
    }

    private Element getElement(DatabaseObjectSize sizeElement, Document document)
    {
        return getElement(sizeElement,null, document);
    }
    
    protected Element getElement(DatabaseObjectSize sizeElement, String condition,Document document)
    {
        Element element = document.createElement(PackageXmlizer.OBJECT);
        element.setAttribute(PackageXmlizer.NAME, sizeElement.getDatabaseObject().getName());
        element.setAttribute(PackageXmlizer.TYPE, sizeElement.getDatabaseObject().getType().toString());
        // For example, a metadata object gets postprocess in a post-process package and create
        // otherwise, while data always gets insert.
        String action = null;
        if ( !sizeElement.isMetadata() )
            action = INSERT;
        else
            action = jloadPackage.isPostProcess() ? POSTPROCESS : CREATE;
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
