package com.sap.inst.common.table;

/**
 * The key range of a table part: above the lowest and up to the highest key value. A null bound
 * leaves the range open on that side.
 */
public class KeyFieldCondition {

	private final String keyFieldName;
	private String lowest;
	private String highest;

	public KeyFieldCondition(String keyFieldName, String lowest, String highest) {
		this.keyFieldName = keyFieldName;
		this.lowest = lowest;
		this.highest = highest;
	}

	public String getKeyFieldName() {
		return keyFieldName;
	}

	public String getLowest() {
		return lowest;
	}

	public String getHighest() {
		return highest;
	}

	public void setLowest(String lowest) {
		this.lowest = lowest;
	}

	public void setHighest(String highest) {
		this.highest = highest;
	}
}
