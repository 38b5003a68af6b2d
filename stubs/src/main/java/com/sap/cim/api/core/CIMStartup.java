/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: starts the standalone domain
 * manager, whose domain keeps its objects in the database of its persistence factory.
 */
package com.sap.cim.api.core;

import com.sap.cim.api.admin.ICIMImport;
import com.sap.cim.api.admin.ModelImport;
import com.sap.cim.api.security.AlmightyUser;
import com.sap.cim.srv.api.factories.StandaloneJdbcPersistence;
import com.sap.sld.api.changelog.CLClient;
import com.sap.sld.api.wbem.client.JdbcWBEMClient;
import com.sap.sld.api.wbem.client.WBEMClient;
import com.sap.sld.api.wbem.exception.CIMException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class CIMStartup {

    private static Domain manager;

    private CIMStartup() {
    }

    public static void createStandaloneDomainManager() throws CIMException {
        if (manager == null) {
            manager = new Domain();
        }
    }

    public static ICIMDomainManager getStandaloneDomainManager() {
        return manager;
    }

    /** The one domain, which is its own context and factory manager. */
    private static class Domain implements ICIMDomainManager, ICIMDomainContext, ICIMFactoryManager {

        private StandaloneJdbcPersistence factory;
        private JdbcWBEMClient client;

        public void initializeDomain(CIMDomain domain, Properties config) {
        }

        public ICIMDomainContext getDomainContext(CIMDomain domain) {
            return this;
        }

        public ICIMFactoryManager getFactoryManager() {
            return this;
        }

        public void setPersistenceFactory(StandaloneJdbcPersistence factory) {
            this.factory = factory;
        }

        /** Connects to the database of the persistence factory and creates the absent tables. */
        public void activateObjectManager() throws CIMException {
            if (factory == null) {
                throw new CIMException("No persistence factory set");
            }
            try {
                Connection connection = DriverManager.getConnection(factory.getUrl(), factory.getUser(), factory.getPassword());
                connection.setAutoCommit(true);
                client = new JdbcWBEMClient(connection);
            } catch (SQLException e) {
                throw new CIMException("Cannot connect to " + factory.getUrl(), e);
            }
        }

        public WBEMClient createWBEMLocalClient(AlmightyUser user) throws CIMException {
            return client();
        }

        public ICIMImport getImportManager() throws CIMException {
            return new ModelImport(client());
        }

        public CLClient createChangeLogLocalClient(AlmightyUser user) throws CIMException {
            return new CLClient(client());
        }

        private JdbcWBEMClient client() throws CIMException {
            if (client == null) {
                throw new CIMException("Object manager is not active");
            }
            return client;
        }
    }
}
