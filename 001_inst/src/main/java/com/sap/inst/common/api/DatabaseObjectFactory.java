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

	/**
	 * The definition of a dictionary object of type T (table) or V (view).
	 * @throws UnsupportedObjectTypeException for any other type
	 */
	public static DatabaseObject createMetadataObject(String name, String type) throws UnsupportedObjectTypeException {
		if ("T".equals(type)) {
			return createTableDefinition(name);
		}
		if ("V".equals(type)) {
			return createViewDefinition(name);
		}
		throw new UnsupportedObjectTypeException("Unsupported type " + type + " of object " + name);
	}
}
