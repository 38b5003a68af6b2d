/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: reads the change log from
 * its database tables, in ascending time and then ID.
 */
package com.sap.sld.api.changelog;

import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMInstanceReference;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.ElementName;
import com.sap.sld.api.wbem.client.JdbcWBEMClient;
import com.sap.sld.api.wbem.exception.CIMException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;

/**
 * Reads the change log through one prepared query built from the filter. The class condition is
 * left out when no names are set, and an empty type set gives IN (NULL), which matches no row. The
 * iterator reads one row ahead and caches the answer until next consumes it. Only CREATE and
 * MODIFY entries load the values stored under their ID, and close closes the statement.
 */
public class CLClient {

    private final JdbcWBEMClient client;

    public CLClient(JdbcWBEMClient client) {
        this.client = client;
    }

    public CLIterator getEntryIterator(CLFilter filter) throws CIMException {
        String classes = String.join(", ", Collections.nCopies(filter.names.length, "UPPER(?)"));
        String types = String.join(", ", Collections.nCopies(filter.objectTypes.size(), "?"));
        String sql = "SELECT ID, EVENT_TIME, EVENT_TYPE, CLASS_NAME, INSTANCE_NAME FROM SLD_CHANGELOG WHERE NAMESPACE = ?"
            + (filter.names.length > 0 ? " AND UPPER(CLASS_NAME) IN (" + classes + ")" : "")
            + " AND OBJECT_TYPE IN (" + (types.isEmpty() ? "NULL" : types) + ") ORDER BY EVENT_TIME, ID";
        try {
            final PreparedStatement statement = client.getConnection().prepareStatement(sql);
            int i = 1;
            statement.setString(i++, filter.namespace);
            for (ElementName name : filter.names) {
                statement.setString(i++, name.toString());
            }
            for (CLObjectType type : filter.objectTypes) {
                statement.setString(i++, type.name());
            }
            final ResultSet rs = statement.executeQuery();
            return new CLIterator() {
                private Boolean hasNext;

                public boolean hasNext() throws CIMException {
                    try {
                        if (hasNext == null) {
                            hasNext = rs.next();
                        }
                        return hasNext;
                    } catch (SQLException e) {
                        throw new CIMException("Cannot read the change log", e);
                    }
                }

                public CLEntry next() throws CIMException {
                    if (!hasNext()) {
                        throw new CIMException("No more change log entries");
                    }
                    hasNext = null;
                    try {
                        CLEventType type = CLEventType.valueOf(rs.getString("EVENT_TYPE"));
                        Date time = new Date(rs.getTimestamp("EVENT_TIME").getTime());
                        ElementName className = new ElementName(rs.getString("CLASS_NAME"));
                        CIMObjectWithReference element = null;
                        if (type == CLEventType.CREATE || type == CLEventType.MODIFY) {
                            CIMInstance snapshot = client.readValues(className, "SELECT PROPERTY_NAME, PROPERTY_VALUE FROM SLD_CHANGELOG_VALUE WHERE ENTRY_ID = ?",
                                rs.getLong("ID"));
                            element = new CIMObjectWithReference(snapshot, new CIMInstanceReference(className, rs.getString("INSTANCE_NAME")));
                        }
                        return new CLEntry(type, time, element);
                    } catch (SQLException e) {
                        throw new CIMException("Cannot read the change log", e);
                    }
                }

                public void close() throws CIMException {
                    try {
                        statement.close();
                    } catch (SQLException e) {
                        throw new CIMException("Cannot close the change log", e);
                    }
                }
            };
        } catch (SQLException e) {
            throw new CIMException("Cannot read the change log", e);
        }
    }
}
