/*
 * Describes a table split rule by table name, key columns, package count and type, with
 * NUMBER_OF_PACKAGES as the only type.
 */
package com.sap.inst.jpkgctl.tablesplit.rules;

import java.util.List;

public interface TableSplitRule {

    enum SplitRuleType {
	NUMBER_OF_PACKAGES
    }

    String getTableName();

    List<String> getKeyFieldNames();

    SplitRuleType getType();

    int getNumberOfPackages();

    List<String> setKeyFieldNames(List<String> keyFieldNames);
}
