/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: the local Java system, the
 * SAP_J2EEEngineCluster instance named localsystem.
 */
package com.sap.sld.api.std.tech;

import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.client.JdbcWBEMClient;
import com.sap.sld.api.wbem.client.WBEMClient;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.sap.SLDElementNames;

import java.util.List;

public class SLD_J2EESystem {

    private static final String LOCALSYSTEM = "localsystem";

    final JdbcWBEMClient client;
    final CIMInstance instance;

    private SLD_J2EESystem(JdbcWBEMClient client, CIMInstance instance) {
        this.client = client;
        this.instance = instance;
    }

    /** The local system, or null. */
    public static SLD_J2EESystem getLocalSystem(WBEMClient client) throws CIMException {
        JdbcWBEMClient jdbcClient = (JdbcWBEMClient) client;
        CIMInstance instance = jdbcClient.getInstance(SLDElementNames.C_SAP_J2EEEngineCluster, LOCALSYSTEM);
        return (instance == null) ? null : new SLD_J2EESystem(jdbcClient, instance);
    }

    public void setSAPSystemName(String sapSystemName) {
        instance.setValue(SLDElementNames.P_SAPSystemName, sapSystemName);
    }

    public void setSystemHome(String systemHome) {
        instance.setValue(SLDElementNames.P_SystemHome, systemHome);
    }

    public void save() throws CIMException {
        client.modifyInstance(instance);
    }

    /** The database system linked to this system by its property SystemName, or null. */
    public SLD_Database getDatabase() throws CIMException {
        List<String> names = client.findInstances(SLDElementNames.C_SAP_DatabaseSystem, SLD_Database.SYSTEM_NAME.toString(),
            instance.getValue(SLDElementNames.P_Name));
        if (names.isEmpty()) {
            return null;
        }
        return new SLD_Database(client, client.getInstance(SLDElementNames.C_SAP_DatabaseSystem, names.get(0)), true);
    }
}
