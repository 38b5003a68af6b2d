package com.sap.inst.common.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A table or view with its sized parts: a metadata element, and for a table a data element.
 */
public class DatabaseObject {

	/**
	 * Kind of database object.
	 */
	public enum DatabaseObjectType {
		TABLE, VIEW;

		/**
		 * The type code of the dictionary table: T or V.
		 */
		public String getStringCode() {
			return name().substring(0, 1);
		}
	}

	private final String name;
	private final DatabaseObjectType type;
	private final List<DatabaseObjectSize> elements = new ArrayList<DatabaseObjectSize>();

	DatabaseObject(String name, DatabaseObjectType type) {
		this.name = name;
		this.type = type;
		elements.add(new DatabaseObjectSize(this, true));
		if (type == DatabaseObjectType.TABLE) {
			elements.add(new DatabaseObjectSize(this, false));
		}
	}

	public String getName() {
		return name;
	}

	public DatabaseObjectType getType() {
		return type;
	}

	/**
	 * The object's own list of elements.
	 */
	public List<DatabaseObjectSize> getElements() {
		return elements;
	}

	/**
	 * Sum of the sizes of the object's elements, 0 before sizing.
	 */
	public long getSize() {
		long size = 0;
		for (DatabaseObjectSize element : elements) {
			size += element.getDbObjectSize();
		}
		return size;
	}
}
