/*
 * Fixes the rule type to NUMBER_OF_PACKAGES and adds a text form and the interface's key setter on
 * top of the values stored in AbstractSplitRule.
 */
package com.sap.inst.jpkgctl.tablesplit.rules;

import java.util.List;

/**
 * Implementation of table splitting rule by table name and number of packages
 * per table.
 */
public class NumberOfPackagesSplitRule extends AbstractSplitRule {

    public NumberOfPackagesSplitRule() {
	super();
    }

    public NumberOfPackagesSplitRule(int numberOfPackages, String tableName,
            List<String> keyFieldNames) {
	super(numberOfPackages, tableName, keyFieldNames);
    }

    public int getNumberOfPackages() {
	return super.getNumberOfPackages();
    }

    /**
     * For package count 4, table T1 and keys [A, B] this yields "TableSplitRule:  TABLE:T1
     * NUMBER_OF_PACKAGES:4 KEYS:[A, B]", with two spaces before TABLE.
     */
    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append("TableSplitRule:");
	sb.append("  TABLE:" + this.getTableName());
	sb.append(" NUMBER_OF_PACKAGES:" + this.getNumberOfPackages());
	sb.append(" KEYS:" + this.getKeyFieldNames());
	return sb.toString();
    }

    public SplitRuleType getType() {
	return TableSplitRule.SplitRuleType.NUMBER_OF_PACKAGES;
    }

    public List<String> setKeyFieldNames(List<String> keyFieldNames) {
	return super.setKeyFields(keyFieldNames);
    }
}
