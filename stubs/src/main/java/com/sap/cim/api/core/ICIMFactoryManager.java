/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: keeps the persistence of a
 * domain.
 */
package com.sap.cim.api.core;

import com.sap.cim.srv.api.factories.StandaloneJdbcPersistence;

public interface ICIMFactoryManager {

    void setPersistenceFactory(StandaloneJdbcPersistence factory);
}
