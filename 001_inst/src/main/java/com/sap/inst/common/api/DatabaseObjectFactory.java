package com.sap.inst.common.api;

import com.sap.inst.common.api.DatabaseObject.DatabaseObjectType;

/**
 * Creates the unsized definitions of tables and views.
 */
public class DatabaseObjectFactory {

	/**
	 * A table with a metadata and a data element.
	 */
	public static DatabaseObject createTableDefinition(String name) {
		return new DatabaseObject(name, DatabaseObjectType.TABLE);
	}

	/**
	 * A view with a metadata element only.
	 */
	public static DatabaseObject createViewDefinition(String name) {
		return new DatabaseObject(name, DatabaseObjectType.VIEW);
	}
}
