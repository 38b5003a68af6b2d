/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: imports a model file, a
 * properties file holding version=<version> and class.<class>=<property>,<property>,...,
 * synchronously into the namespace of the client.
 */
package com.sap.cim.api.admin;

import com.sap.cim.api.security.AlmightyUser;
import com.sap.sld.api.wbem.client.JdbcWBEMClient;
import com.sap.sld.api.wbem.exception.CIMException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ModelImport implements ICIMImport {

    private final JdbcWBEMClient client;

    public ModelImport(JdbcWBEMClient client) {
        this.client = client;
    }

    public ICIMPreparationStatus prepareImport(InputStream model, String namespace, AlmightyUser user) throws CIMException, IOException {
        final Properties properties = new Properties();
        properties.load(model);
        if (properties.getProperty("version") == null) {
            throw new CIMException("Model file has no version");
        }
        return new PreparedModel(properties);
    }

    public void performImport(ICIMPreparationStatus status) throws CIMException {
        client.importModel(((PreparedModel) status).model);
    }

    public void join() {
    }

    private static class PreparedModel implements ICIMPreparationStatus {

        final Properties model;

        PreparedModel(Properties model) {
            this.model = model;
        }
    }
}
