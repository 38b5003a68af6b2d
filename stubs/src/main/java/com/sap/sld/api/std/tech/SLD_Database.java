/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: the database system of a Java
 * system, a SAP_DatabaseSystem instance linked to it by its property SystemName.
 */
package com.sap.sld.api.std.tech;

import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.client.JdbcWBEMClient;
import com.sap.sld.api.wbem.client.WBEMClient;
import com.sap.sld.api.wbem.client.WBEMClientUtil;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.sap.SLDElementNames;

public class SLD_Database {

    static final ElementName SYSTEM_NAME = new ElementName("SystemName");

    private final JdbcWBEMClient client;
    private final CIMInstance instance;
    private boolean saved;

    SLD_Database(JdbcWBEMClient client, CIMInstance instance, boolean saved) {
        this.client = client;
        this.instance = instance;
        this.saved = saved;
    }

    /** An unsaved database system of the system, named <dbSid>.DBSystem.<system home>. */
    public static SLD_Database createDatabase(WBEMClient client, SLD_J2EESystem system, String dbSid, String dbType) throws CIMException {
        CIMInstance instance = WBEMClientUtil.getClassComplete(client, SLDElementNames.C_SAP_DatabaseSystem).createInstanceTemplateComplete();
        String name = dbSid + ".DBSystem." + system.instance.getValue(SLDElementNames.P_SystemHome);
        instance.setValue(SLDElementNames.P_Name, name);
        instance.setValue(SLDElementNames.P_CreationClassName, SLDElementNames.C_SAP_DatabaseSystem.toString());
        instance.setValue(SLDElementNames.P_Caption, name);
        instance.setValue(SLDElementNames.P_DBName, dbSid);
        instance.setValue(SLDElementNames.P_DBTypeForSAP, dbType);
        instance.setValue(SYSTEM_NAME, system.instance.getValue(SLDElementNames.P_Name));
        return new SLD_Database((JdbcWBEMClient) client, instance, false);
    }

    /** Creates the instance on the first save, modifies it afterwards. */
    public void save() throws CIMException {
        if (saved) {
            client.modifyInstance(instance);
        } else {
            client.createInstance(instance);
            saved = true;
        }
    }

    public void remove() throws CIMException {
        client.deleteInstance(SLDElementNames.C_SAP_DatabaseSystem, instance.getValue(SLDElementNames.P_Name));
    }
}
