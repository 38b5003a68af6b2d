/*
 * Stores a rule's package count, table name and key list, which the three-argument constructor
 * sets together; the no-argument constructor leaves zero and nulls. getKeyFieldNames and
 * getKeyFields return the same list, and setKeyFields replaces it and returns the list it was
 * given.
 */
package com.sap.inst.jpkgctl.tablesplit.rules;

import java.util.List;

public abstract class AbstractSplitRule implements TableSplitRule {

    private int numberOfPackages;
    private String tableName;
    private List<String> keyFields;

    public AbstractSplitRule() {
    }

    public AbstractSplitRule(int numberOfPackages, String tableName,
            List<String> keyFields) {
	this.numberOfPackages = numberOfPackages;
	this.tableName = tableName;
	this.keyFields = keyFields;
    }

    public List<String> getKeyFieldNames() {
	return this.keyFields;
    }

    public String getTableName() {
	return this.tableName;
    }

    public int getNumberOfPackages() {
	return this.numberOfPackages;
    }

    public List<String> getKeyFields() {
	return keyFields;
    }

    public List<String> setKeyFields(List<String> keyFields) {
	this.keyFields = keyFields;
		return keyFields;
    }
}
