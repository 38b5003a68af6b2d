/*
 * Chooses between the export and import families of element xmlizers. getInstance returns a new
 * factory for EXPORT or IMPORT and null for anything else, which with only two constants means a
 * null argument. The package-private constructor keeps subclasses within this package.
 */
package com.sap.inst.jpkgctl.persistence;

import com.sap.inst.common.api.DatabaseObjectSize;
import com.sap.inst.jpkgctl.api.JloadPackage;

public abstract class ObjectXmlizerFactory
{
    /**
     * Kind of object xmlizer factory
     */
    public enum ObjectXmlizerHierarchy
    {
        EXPORT, IMPORT
    }

    ObjectXmlizerFactory()
    {
    }

    public static ObjectXmlizerFactory getInstance(ObjectXmlizerHierarchy hierarchy)
    {
    	if ( hierarchy == ObjectXmlizerHierarchy.EXPORT )
    		return new ExportObjectXmlizerFactory();
    	if ( hierarchy == ObjectXmlizerHierarchy.IMPORT )
    		return new ImportObjectXmlizerFactory();
    	else
    		return null;
    }

    public abstract ElementXmlizer getElementXmlizer(DatabaseObjectSize element,JloadPackage jloadPackage);
}
