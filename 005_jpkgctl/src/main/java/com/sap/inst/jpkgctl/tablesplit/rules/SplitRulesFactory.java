/*
 * Builds a NumberOfPackagesSplitRule from the given count, table and keys for the
 * NUMBER_OF_PACKAGES type, and returns null for any other argument, including null.
 */
package com.sap.inst.jpkgctl.tablesplit.rules;

import java.util.List;

public class SplitRulesFactory {

    public static TableSplitRule createRule(TableSplitRule.SplitRuleType ruleType,
            int number, String tableName, List<String> keycolumns) {
	TableSplitRule rule = null;
	if (ruleType == TableSplitRule.SplitRuleType.NUMBER_OF_PACKAGES) {
	    return new NumberOfPackagesSplitRule(number, tableName, keycolumns);
	}
	return rule;
    }
}
