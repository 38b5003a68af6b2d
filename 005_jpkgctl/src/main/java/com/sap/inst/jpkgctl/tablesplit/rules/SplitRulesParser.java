/*
 * Turns a rules file into a map from table name to rule, reading one rule per line through
 * parseRule. Every line must match the whole pattern; the first line that does not, including a
 * blank line, aborts the read with TableSplitException. A later line for the same table replaces
 * the earlier rule.
 */
package com.sap.inst.jpkgctl.tablesplit.rules;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.jpkgctl.exception.TableSplitException;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses table split rules of the form
 * {@code <TABLE_NAME>:<NUMBER_OF_PACKAGES>[:<key>[;<key>]]}.
 */
public class SplitRulesParser {

    private static Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;
    private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;
	
    public Map<String, TableSplitRule> parseRulesFile(File splitRulesFile)
	    throws IOException, TableSplitException {
	LOC.entering("com.sap.inst.jpkgctl.tablesplit.rules.SplitRulesParser.parseRulesFile()");
	CAT.infoT(LOC, "Parsing split rules from file...");

	String line = null;
	TableSplitRule rule = null;
	Map<String, TableSplitRule> rules = new HashMap<String, TableSplitRule>();

	// try-with-resources closes the reader both at the normal end and on an exception; FileReader
	// decodes with the platform default charset.
	try (BufferedReader reader = new BufferedReader(new FileReader(splitRulesFile))) {
	    while ((line = reader.readLine()) != null) {
		rule = parseRule(line);
		rules.put(rule.getTableName(), rule);
	    }
	}

	CAT.infoT(LOC, "Split rules from file parsed successfully.");
	LOC.exiting("com.sap.inst.jpkgctl.tablesplit.rules.SplitRulesParser", "parseRulesFile()");
	return rules;
    }

    public TableSplitRule parseRule(String ruleString) throws TableSplitException {
	LOC.entering("com.sap.inst.jpkgctl.tablesplit.rules.SplitRulesParser.parseRule()");
	// matches() needs the whole line to fit, so "MYTAB:8:COL1;COL2" gives table MYTAB, count 8 and
	// group 3 ":COL1;COL2", while spaces around a colon make the match fail.
	Pattern pattern = Pattern.compile("(\\w+):(\\d+)(:\\w+(;\\w+)*)?");
	Matcher matcher = pattern.matcher(ruleString);
	List<String> keyFields = new LinkedList<String>();
	if (matcher.matches()) {
	    int groupCount = matcher.groupCount();
	    String tableName = matcher.group(1);
	    // A digit run beyond the int range, such as 3000000000, makes parseInt throw
	    // NumberFormatException instead of TableSplitException.
	    int number = Integer.parseInt(matcher.group(2));
	    String[] keyFieldList = null;
	    String keys = null;

	    if (groupCount < 3) {
		keyFields.add(null);
	    } else {
		keys = matcher.group(3);
		// Group 3 is null when the optional key part is absent, so "MYTAB:8" yields a key list
		// holding one null.
		if (keys == null || keys.equals("")) {
		    keyFields.add(null);
		} else {
		    // substring(1) drops the leading colon, so ":COL1;COL2" splits into COL1 and COL2; the
		    // pattern allows no empty keys.
		    keyFieldList = keys.substring(1).split(";");
		    for (String key : keyFieldList) {
			keyFields.add(key);
		    }
		}
	    }
	    LOC.exiting("com.sap.inst.jpkgctl.tablesplit.rules.SplitRulesParser", "parseRule()");
	    return SplitRulesFactory.createRule(TableSplitRule.SplitRuleType.NUMBER_OF_PACKAGES,
		    number, tableName, keyFields);
	} else {
	    throw new TableSplitException("Incorrect rules syntax! Please enter <TABLE_NAME>:<NUMBER_OF_PACKAGES>[:<key>[;<key>]]...");
	}
    }
}
