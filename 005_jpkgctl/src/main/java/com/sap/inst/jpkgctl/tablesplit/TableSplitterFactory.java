package com.sap.inst.jpkgctl.tablesplit;

import com.sap.inst.jpkgctl.tablesplit.rules.TableSplitRule;

import java.sql.Connection;

/**
 * Factory for creating specific implementations of splitters.
 */
public class TableSplitterFactory {

    /**
     * Given a split rule as parameter, it determines the splitter to return
     * 
     * @param rule
     * @return the appropriate {@link TableSplitter} implementation
     */
    public static TableSplitter getSplitter(Connection connection,
	    TableSplitRule rule) {

	TableSplitter splitter = null;
	// Only NUMBER_OF_PACKAGES yields a splitter. Any other type returns null, so callers must
	// check the result.
	if (rule.getType() == TableSplitRule.SplitRuleType.NUMBER_OF_PACKAGES) {
	    splitter = new TableSplitterImpl(connection);
	}
	return splitter;
    }
}
