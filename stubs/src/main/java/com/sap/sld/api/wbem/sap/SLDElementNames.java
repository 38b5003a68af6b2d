/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: the names of the classes and
 * properties that SystemHistory uses.
 */
package com.sap.sld.api.wbem.sap;

import com.sap.sld.api.wbem.cim.ElementName;

public final class SLDElementNames {

    public static final ElementName C_SAP_J2EEEngineCluster = new ElementName("SAP_J2EEEngineCluster");
    public static final ElementName C_SAP_DatabaseSystem = new ElementName("SAP_DatabaseSystem");
    public static final ElementName P_SAPSystemName = new ElementName("SAPSystemName");
    public static final ElementName P_SystemHome = new ElementName("SystemHome");
    public static final ElementName P_Name = new ElementName("Name");
    public static final ElementName P_CreationClassName = new ElementName("CreationClassName");
    public static final ElementName P_Caption = new ElementName("Caption");
    public static final ElementName P_DBName = new ElementName("DBName");
    public static final ElementName P_DBTypeForSAP = new ElementName("DBTypeForSAP");

    private SLDElementNames() {
    }
}
