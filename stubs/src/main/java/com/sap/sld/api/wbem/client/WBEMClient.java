/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: a client on the objects of a
 * namespace.
 */
package com.sap.sld.api.wbem.client;

import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.exception.CIMException;

public interface WBEMClient {

    String getTargetNamespace();

    void createInstance(CIMInstance instance) throws CIMException;
}
