/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: imports a model.
 */
package com.sap.cim.api.admin;

import com.sap.cim.api.security.AlmightyUser;
import com.sap.sld.api.wbem.exception.CIMException;

import java.io.IOException;
import java.io.InputStream;

public interface ICIMImport {

    ICIMPreparationStatus prepareImport(InputStream model, String namespace, AlmightyUser user) throws CIMException, IOException;

    void performImport(ICIMPreparationStatus status) throws CIMException;

    void join() throws InterruptedException;
}
