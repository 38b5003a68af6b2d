/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: the context of a domain: its
 * persistence and clients.
 */
package com.sap.cim.api.core;

import com.sap.cim.api.admin.ICIMImport;
import com.sap.cim.api.security.AlmightyUser;
import com.sap.sld.api.changelog.CLClient;
import com.sap.sld.api.wbem.client.WBEMClient;
import com.sap.sld.api.wbem.exception.CIMException;

public interface ICIMDomainContext {

    ICIMFactoryManager getFactoryManager();

    void activateObjectManager() throws CIMException;

    WBEMClient createWBEMLocalClient(AlmightyUser user) throws CIMException;

    ICIMImport getImportManager() throws CIMException;

    CLClient createChangeLogLocalClient(AlmightyUser user) throws CIMException;
}
