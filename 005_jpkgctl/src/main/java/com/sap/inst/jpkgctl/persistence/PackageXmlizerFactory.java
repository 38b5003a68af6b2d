/*
 * Hands out a new export or import package xmlizer on each call.
 */
package com.sap.inst.jpkgctl.persistence;

public class PackageXmlizerFactory
{

    public static PackageXmlizer getExporter()
    {
        return new ExportPackageXmlizer();
    }

    public static PackageXmlizer getImporter()
    {
        return new ImportPackageXmlizer();
    }
}
