/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: reads classes and the model
 * version.
 */
package com.sap.sld.api.wbem.client;

import com.sap.sld.api.util.Version;
import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMException;

import java.util.List;

public final class WBEMClientUtil {

    private WBEMClientUtil() {
    }

    public static CIMClass getClassComplete(WBEMClient client, ElementName className) throws CIMException {
        List<String> properties = ((JdbcWBEMClient) client).getClassProperties(className);
        if (properties.isEmpty()) {
            throw new CIMException("Unknown class " + className);
        }
        return new CIMClass(className, properties);
    }

    /** Null until a model has been imported into the namespace. */
    public static Version getSAPModelVersion(WBEMClient client) throws CIMException {
        String version = ((JdbcWBEMClient) client).getModelVersion();
        return (version == null) ? null : new Version(version);
    }
}
