package com.sap.inst.common.api;

/**
 * A sized part of a database object: its definition (metadata) or its data.
 */
public class DatabaseObjectSize {

	private final DatabaseObject databaseObject;
	private final boolean metadata;
	private long size = 0;

	protected DatabaseObjectSize(DatabaseObject databaseObject, boolean metadata) {
		this.databaseObject = databaseObject;
		this.metadata = metadata;
	}

	public DatabaseObject getDatabaseObject() {
		return databaseObject;
	}

	public long getDbObjectSize() {
		return size;
	}

	public void setDbObjectSize(long size) {
		this.size = size;
	}

	public boolean isMetadata() {
		return metadata;
	}
}
