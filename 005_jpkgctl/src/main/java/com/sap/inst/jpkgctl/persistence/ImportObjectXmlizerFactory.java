/*
 * Import variant of the xmlizer factory: every call returns a new ImportElementXmlizer bound to
 * the given package, whatever the sized object is.
 */
package com.sap.inst.jpkgctl.persistence;

import com.sap.inst.common.api.DatabaseObjectSize;
import com.sap.inst.jpkgctl.api.JloadPackage;

public class ImportObjectXmlizerFactory extends ObjectXmlizerFactory
{

    @Override
    public ElementXmlizer getElementXmlizer(DatabaseObjectSize element,JloadPackage jloadPackage)
    {
        return new ImportElementXmlizer(jloadPackage);
    }

    ImportObjectXmlizerFactory()
    {
    }

}
