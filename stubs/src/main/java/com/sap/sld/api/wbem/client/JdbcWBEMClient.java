/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: the client on the namespace
 * sld/active, kept in database tables over JDBC: the model (SLD_MODEL, SLD_MODEL_VERSION), the
 * instances (SLD_INSTANCE, one row per property) and the change log (SLD_CHANGELOG with the
 * instance values at each change in SLD_CHANGELOG_VALUE).
 */
package com.sap.sld.api.wbem.client;

import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.sap.SLDElementNames;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class JdbcWBEMClient implements WBEMClient {

    private static final String NAMESPACE = "sld/active";

    private static final String[] TABLES = {
        "SLD_MODEL (NAMESPACE VARCHAR, CLASS_NAME VARCHAR, PROPERTY_NAME VARCHAR)",
        "SLD_MODEL_VERSION (NAMESPACE VARCHAR, VERSION VARCHAR)",
        "SLD_INSTANCE (NAMESPACE VARCHAR, CLASS_NAME VARCHAR, INSTANCE_NAME VARCHAR, PROPERTY_NAME VARCHAR, PROPERTY_VALUE VARCHAR)",
        "SLD_CHANGELOG (ID BIGINT PRIMARY KEY, NAMESPACE VARCHAR, EVENT_TIME TIMESTAMP, EVENT_TYPE VARCHAR, OBJECT_TYPE VARCHAR,"
            + " CLASS_NAME VARCHAR, INSTANCE_NAME VARCHAR)",
        "SLD_CHANGELOG_VALUE (ENTRY_ID BIGINT, PROPERTY_NAME VARCHAR, PROPERTY_VALUE VARCHAR)" };

    private final Connection connection;

    /** Works on the connection; creates the tables that are absent. */
    public JdbcWBEMClient(Connection connection) throws SQLException {
        this.connection = connection;
        try (Statement statement = connection.createStatement()) {
            for (String table : TABLES) {
                statement.execute("CREATE TABLE IF NOT EXISTS " + table);
            }
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public String getTargetNamespace() {
        return NAMESPACE;
    }

    /** Persists a new instance, keyed by its class and Name, and logs its creation. */
    public void createInstance(CIMInstance instance) throws CIMException {
        String name = instance.getValue(SLDElementNames.P_Name);
        if (name == null) {
            throw new CIMException("Instance of " + instance.getClassName() + " has no Name");
        }
        if (getInstance(instance.getClassName(), name) != null) {
            throw new CIMException("Instance " + name + " of " + instance.getClassName() + " exists already");
        }
        writeInstance(instance, name, "CREATE");
    }

    /** Persists the values of an existing instance and logs the modification. */
    public void modifyInstance(CIMInstance instance) throws CIMException {
        String name = instance.getValue(SLDElementNames.P_Name);
        update("DELETE FROM SLD_INSTANCE WHERE NAMESPACE = ? AND CLASS_NAME = ? AND INSTANCE_NAME = ?", NAMESPACE, instance.getClassName().toString(), name);
        writeInstance(instance, name, "MODIFY");
    }

    /** Deletes an instance and logs the deletion. */
    public void deleteInstance(ElementName className, String name) throws CIMException {
        update("DELETE FROM SLD_INSTANCE WHERE NAMESPACE = ? AND CLASS_NAME = ? AND INSTANCE_NAME = ?", NAMESPACE, className.toString(), name);
        log("DELETE_WITH_REFERENCES", className, name);
    }

    /** The instance of a class with that Name, or null. */
    public CIMInstance getInstance(ElementName className, String name) throws CIMException {
        CIMInstance instance = readValues(className, "SELECT PROPERTY_NAME, PROPERTY_VALUE FROM SLD_INSTANCE WHERE NAMESPACE = ? AND CLASS_NAME = ?"
            + " AND INSTANCE_NAME = ?", NAMESPACE, className.toString(), name);
        return instance.getValues().isEmpty() ? null : instance;
    }

    /** The Names of the instances of a class whose property has that value. */
    public List<String> findInstances(ElementName className, String property, String value) throws CIMException {
        return strings("SELECT INSTANCE_NAME FROM SLD_INSTANCE WHERE NAMESPACE = ? AND CLASS_NAME = ? AND PROPERTY_NAME = ? AND PROPERTY_VALUE = ?"
            + " ORDER BY INSTANCE_NAME", NAMESPACE, className.toString(), property, value);
    }

    /** Imports the model: version=..., class.NAME=PROPERTY,... */
    public void importModel(Properties model) throws CIMException {
        update("DELETE FROM SLD_MODEL WHERE NAMESPACE = ?", NAMESPACE);
        update("DELETE FROM SLD_MODEL_VERSION WHERE NAMESPACE = ?", NAMESPACE);
        for (String key : model.stringPropertyNames()) {
            if (key.startsWith("class.")) {
                for (String property : model.getProperty(key).split("\\s*,\\s*")) {
                    update("INSERT INTO SLD_MODEL VALUES (?, ?, ?)", NAMESPACE, key.substring("class.".length()), property);
                }
            }
        }
        update("INSERT INTO SLD_MODEL_VERSION VALUES (?, ?)", NAMESPACE, model.getProperty("version"));
    }

    /** The version of the imported model, or null. */
    public String getModelVersion() throws CIMException {
        List<String> versions = strings("SELECT VERSION FROM SLD_MODEL_VERSION WHERE NAMESPACE = ?", NAMESPACE);
        return versions.isEmpty() ? null : versions.get(0);
    }

    /** The properties of a class of the model; empty for an unknown class. */
    public List<String> getClassProperties(ElementName className) throws CIMException {
        return strings("SELECT PROPERTY_NAME FROM SLD_MODEL WHERE NAMESPACE = ? AND UPPER(CLASS_NAME) = UPPER(?)", NAMESPACE, className.toString());
    }

    /** Reads the property name and value pairs that a query selects into an instance. */
    public CIMInstance readValues(ElementName className, String sql, Object... parameters) throws CIMException {
        CIMInstance instance = new CIMInstance(className);
        try (PreparedStatement statement = prepare(sql, parameters)) {
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    instance.setValue(new ElementName(rs.getString(1)), rs.getString(2));
                }
            }
        } catch (SQLException e) {
            throw new CIMException("Cannot read " + className, e);
        }
        return instance;
    }

    private void writeInstance(CIMInstance instance, String name, String eventType) throws CIMException {
        long entry = log(eventType, instance.getClassName(), name);
        for (Map.Entry<ElementName, String> value : instance.getValues().entrySet()) {
            update("INSERT INTO SLD_INSTANCE VALUES (?, ?, ?, ?, ?)", NAMESPACE, instance.getClassName().toString(), name, value.getKey().toString(), value.getValue());
            update("INSERT INTO SLD_CHANGELOG_VALUE VALUES (?, ?, ?)", entry, value.getKey().toString(), value.getValue());
        }
    }

    /** Appends a change log entry at the current time and returns its ID. */
    private long log(String eventType, ElementName className, String name) throws CIMException {
        List<String> max = strings("SELECT COALESCE(MAX(ID), 0) + 1 FROM SLD_CHANGELOG");
        long id = Long.parseLong(max.get(0));
        update("INSERT INTO SLD_CHANGELOG VALUES (?, ?, ?, ?, 'INSTANCE', ?, ?)", id, NAMESPACE, new Timestamp(System.currentTimeMillis()), eventType,
            className.toString(), name);
        return id;
    }

    private void update(String sql, Object... parameters) throws CIMException {
        try (PreparedStatement statement = prepare(sql, parameters)) {
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new CIMException("Cannot write the landscape directory", e);
        }
    }

    private List<String> strings(String sql, Object... parameters) throws CIMException {
        List<String> result = new ArrayList<>();
        try (PreparedStatement statement = prepare(sql, parameters)) {
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getString(1));
                }
            }
        } catch (SQLException e) {
            throw new CIMException("Cannot read the landscape directory", e);
        }
        return result;
    }

    private PreparedStatement prepare(String sql, Object... parameters) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < parameters.length; i++) {
            statement.setObject(i + 1, parameters[i]);
        }
        return statement;
    }
}
