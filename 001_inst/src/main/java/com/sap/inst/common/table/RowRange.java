package com.sap.inst.common.table;

import com.sap.inst.common.api.DatabaseObject;
import com.sap.inst.common.api.DatabaseObjectSize;

/**
 * A data part of a table: the rows of a key range.
 */
public class RowRange extends DatabaseObjectSize {

	private final long rowCount;
	private final KeyFieldCondition condition;

	public RowRange(DatabaseObject table, long rowCount, KeyFieldCondition condition) {
		super(table, false);
		this.rowCount = rowCount;
		this.condition = condition;
	}

	public KeyFieldCondition getCondition() {
		return condition;
	}
}
