/*
 * Decides whether the primary key and the indices are created after the data load. A per-table
 * entry takes precedence over a per-vendor default. Both lookup maps are filled lazily on their
 * first use.
 */
package com.sap.inst.jload.db;

import java.util.HashMap;
import java.util.Map;

public class DbObjectCreationSettings {
    private boolean createPrimaryKeyAfterLoad = true;
    private boolean createIndicesAfterLoad = true;

    public boolean createPrimaryKeyAfterLoad() {
        return createPrimaryKeyAfterLoad;
    }
    public boolean createIndicesAfterLoad() {
        return createIndicesAfterLoad;
    }

    public DbObjectCreationSettings(boolean createPrimaryKeyAfterLoad, boolean createIndicesAfterLoad ) {
        this.createPrimaryKeyAfterLoad = createPrimaryKeyAfterLoad;
        this.createIndicesAfterLoad = createIndicesAfterLoad;
    }
    
    /**
     * Example: (6, "X") has no table entry and falls back to vendor 6, giving (false, true). (6,
     * "BC_SYNCLOG") gives (false, false). A vendor code missing from the defaults, such as 3,
     * yields null.
     */
    public static DbObjectCreationSettings getSettings (int dbVendor, String objectName) {
        DbObjectCreationSettings settings = getObjectSettings(objectName);
        if (settings == null) {
            settings = getDefault( dbVendor );
        }
        return settings;
    }

    private static Map<Integer, DbObjectCreationSettings> DEFAULTS = null; 
    /**
     * The map is built once, on the first call. Codes that are not listed return null.
     */
    private static DbObjectCreationSettings getDefault (int dbVendor) {
        if (DEFAULTS == null) {
            DEFAULTS = new HashMap<Integer, DbObjectCreationSettings>();
            DEFAULTS.put(6, new DbObjectCreationSettings( false, true));
            DEFAULTS.put(2, new DbObjectCreationSettings( false, false));
            DEFAULTS.put(1, new DbObjectCreationSettings( true, true));
            DEFAULTS.put(0, new DbObjectCreationSettings( false, false));
            DEFAULTS.put(4, new DbObjectCreationSettings( false, true));
            DEFAULTS.put(5, new DbObjectCreationSettings( true, true));
            DEFAULTS.put(10, new DbObjectCreationSettings( true, true));
            DEFAULTS.put(9, new DbObjectCreationSettings( false, true));
        }
        return DEFAULTS.get(dbVendor);
    }

    private static Map<String, DbObjectCreationSettings> SPECIAL_TABLES = null; 
    /**
     * Only BC_SYNCLOG has a table-specific entry. Every other name returns null, which selects the
     * vendor default.
     */
    private static DbObjectCreationSettings getObjectSettings (String tableName) {
        if (SPECIAL_TABLES == null) {
            SPECIAL_TABLES = new HashMap<String, DbObjectCreationSettings>();
            SPECIAL_TABLES.put("BC_SYNCLOG", new DbObjectCreationSettings( false, false));
        }
        return SPECIAL_TABLES.get(tableName);
    }
}
