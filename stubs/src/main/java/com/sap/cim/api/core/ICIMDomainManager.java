/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: the manager of the domains.
 */
package com.sap.cim.api.core;

import com.sap.sld.api.wbem.exception.CIMException;

import java.util.Properties;

public interface ICIMDomainManager {

    void initializeDomain(CIMDomain domain, Properties config) throws CIMException;

    ICIMDomainContext getDomainContext(CIMDomain domain) throws CIMException;
}
