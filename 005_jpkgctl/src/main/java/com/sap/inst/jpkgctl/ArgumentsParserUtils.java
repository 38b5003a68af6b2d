/*
 * Builds the option map for the package control tool: options from a properties file are read
 * first, each key prefixed with "-", then command-line options override them, and the merged map
 * is validated and given derived entries such as -packages, -size, -sid and -dsn. Table split
 * rules from either source are parsed into a map from table name to rule. A split rules file can
 * also be checked line by line against the tables and key columns of a database connection, and
 * that check ends by throwing an ExitException whose exit code gives the result.
 * getArgumentPriority chains reading, merging and validation in that order, because validation
 * derives its entries from the final merged values.
 */
package com.sap.inst.jpkgctl;

import com.sap.inst.common.LoggingConstants;
import com.sap.inst.common.api.DatabaseObject;
import com.sap.inst.common.api.MetaDataKeyColumnProvider;
import com.sap.inst.jpkgctl.exception.ExitException;
import com.sap.inst.jpkgctl.exception.TableSplitException;
import com.sap.inst.jpkgctl.tablesplit.rules.SplitRulesParser;
import com.sap.inst.jpkgctl.tablesplit.rules.TableSplitRule;
import com.sap.tc.logging.Category;
import com.sap.tc.logging.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArgumentsParserUtils
{
    
    /**
     * Shared logging location and category, used for trace entries and for the messages the user
     * sees.
     */
    private static Location LOC = LoggingConstants.JCOPY_TOOLS_LOCATION;
    private static Category CAT = LoggingConstants.JCOPY_TOOLS_CATEGORY;
    
    /**
     *    Examines the command line parameters and builds a HashMap that
     *    contains option id/value pairs.
     */
    
    public static HashMap evalaluateCommandLineArguments(String[] args) throws ExitException {
        
        // Walks args with a manual index: an option that takes a value advances i by 2, a bare
        // option by 1. A following token that starts with "-" counts as the next option, not a
        // value. For example {"-sec","A,B","-split","-log","x.log"} yields -sec=A,B and
        // -log=x.log, and stores no -split entry.
        LOC.entering("com.sap.inst.jpkgctl.ArgumentsParserUtils.evalaluateCommandLineArguments()");
        HashMap argMap = new HashMap();
        // One parser is reused for every -tablesplit occurrence on the command line.
        SplitRulesParser splitRulesParser = new SplitRulesParser();
        // Keyed by table name, so a second -tablesplit for the same table replaces the earlier
        // rule.
        Map<String, TableSplitRule> commandLineRules = new HashMap<String, TableSplitRule>();
        // This entry is always present, even when no -tablesplit option is given. When it stays
        // empty, getArgumentPriority keeps the rule of the properties file.
        argMap.put("-tablesplit", commandLineRules);

        for (int i = 0; i < args.length;) {
            // -sec and -dataDir need a value; without one the run ends with the illegal-arguments
            // exit code after the help text is printed.
            if (args[i].equals("-sec") || args[i].equals("-dataDir")) {
                if (i + 1 >= args.length || args[i + 1].startsWith("-")) {
                    CAT.fatalT(LOC, "Error: Invalid option: " + args[i]);
                    JPkgCtl.printHelp();
                    throw new ExitException(new IllegalArgumentException(
                            "Illegal argument exception: " + "\"" + args[i] + "\" option!"), JPkgCtl.ILLEGAL_ARGUMENTS_EXIT_CODE);
                }
                argMap.put(args[i], args[i + 1]);
                i += 2;
            } else if (args[i].equals("-split") || args[i].equals("-log")) {
                if (i + 1 >= args.length || args[i + 1].startsWith("-")) {
                    i += 1;
                } else {
                    argMap.put(args[i], args[i + 1]);
                    i += 2;
                }
            } else if (args[i].equals("-splitrulesfile")) {
                // A missing value or the literal "null" in any letter case stores an empty string,
                // which still overrides a file path from the properties file during the merge.
                if (i + 1 >= args.length || args[i + 1].startsWith("-")
                        || args[i + 1].equalsIgnoreCase("null")) {
                    argMap.put(args[i], "");
                    i += 1;
                } else {
                    argMap.put(args[i], args[i + 1]);
                    i += 2;
                }
            } else if(args[i].equals("-tablesplit")) {
                if (i + 1 >= args.length || args[i + 1].startsWith("-")) {
                    i += 1;
                } else {
                    // Each rule is parsed at once; a parse failure ends the run with the
                    // split-rules exit code.
                    String ruleString = args[i + 1];
                    CAT.infoT(LOC, "Processing commadnline rule " + ruleString);
                    TableSplitRule rule = null;
                    try {
                        rule = splitRulesParser.parseRule(ruleString);
                    } catch(TableSplitException e) {
                        LOC.catching(e);
                        CAT.fatalT(LOC, "Failed to parse table split rule that was supplied on the commanlinde \"" + ruleString + "\"");
                        JPkgCtl.printHelp();
                        throw new ExitException(e, JPkgCtl.PARSE_SPLIT_RULES_EXIT_CODE);
                    }
                    commandLineRules.put(rule.getTableName(), rule);
                    i += 2;
                }
            } else if (args[i].equals("-checksplitrules")) {
                if (i + 1 >= args.length || args[i + 1].startsWith("-")) {
                    // Command line option without a value
                    i += 1;
                } else {
                    // The path is stored unchecked; checkSplitRulesFileConsistency reads and
                    // validates the file later.
                    String fileRulesString = args[i + 1];
                    argMap.put(args[i], fileRulesString);
                    i += 2;
                }
            } else if (args[i].equals("-severity")) {
                if (i + 1 >= args.length || args[i + 1].startsWith("-")) {
                    // A bare -severity still gets an entry, with the console default INFO.
                    argMap.put("-severity", "INFO");
                    //if severity level is not specified - default severity level for the console is INFO
                    i += 1;
                } else {
                    argMap.put(args[i], args[i + 1]);
                    i += 2;
                }
            } else if (args[i].equals("-help")) {
                // -help stops processing through an ExitException with the help exit code, even
                // when valid options came before it.
                JPkgCtl.printHelp();
                throw new ExitException("Print help ", JPkgCtl.PRINT_HELP_EXIT_CODE);
            } else {
                // Any other token is rejected, including a second value word after an option that
                // takes only one.
                CAT.fatalT(LOC, "Error: Invalid option: " + args[i]);
                JPkgCtl.printHelp();
                throw new ExitException(new IllegalArgumentException(
                        "Illegal argument exception: " + "\"" + args[i] + "\" option!"),
                        JPkgCtl.ILLEGAL_ARGUMENTS_EXIT_CODE);
            }
        }
        LOC.exiting("com.sap.inst.jpkgctl.ArgumentsParserUtils", "evalaluateCommandLineArguments()");
        return argMap;
    }

    /** Reads arguments from the property file with the given name and prefixes each key with "-".
     *  @param String fileName - Name of the properties file, must not be null
     *  @throws ExitException - contains argument exception or Input/Output exception
     */
    private static Properties readArgumentsFromPropertiesFile(String fileName) throws ExitException  {
        
        // A missing file is only logged and yields empty Properties, so the command line must then
        // supply -sec and -dataDir; a read failure ends the run with the properties-file exit
        // code.
        LOC.entering("com.sap.inst.jpkgctl.ArgumentsParserUtils.readArgumentsFromPropertiesFile()");
        Properties properties = new Properties();
        SplitRulesParser splitRulesParser = new SplitRulesParser();

        File propFile = new File(fileName);
        try {
            if (propFile.exists()) {
                FileInputStream is = new FileInputStream(propFile);
                try {
                    properties.load(is);
                } finally {
                    is.close();
                }
                // Keys get the "-" prefix so they match command-line option names in the merge;
                // for example "split=10G" becomes "-split" mapped to "10G".
                Properties tmp = new Properties();
                for(Object key : properties.keySet()) {
                    tmp.put("-" + (String)key, properties.get(key));
                }
                properties = tmp;
            } else {
                CAT.infoT(LOC, "Property file missing.");
            }
        } catch (IOException e) {
            LOC.catching(e);
            CAT.fatalT(LOC, "Can't read property file " + fileName);
            throw new ExitException(e, JPkgCtl.PROPERTIES_FILE_EXIT_CODE);
        }

        // A properties file holds at most one -tablesplit key, so this map holds at most one rule.
        Map<String, TableSplitRule> tablesplitHashMap = new HashMap<String, TableSplitRule>();
        if (properties.containsKey("-tablesplit")) {
            String ruleString = properties.getProperty("-tablesplit");
            if(ruleString != null) {
                TableSplitRule rule = null;
                try {
                    rule = splitRulesParser.parseRule(ruleString);
                } catch(TableSplitException e) {
                    LOC.catching(e);
                    CAT.fatalT(LOC, "Failed to parse table split rule " + ruleString + " from the properties file.");
                    JPkgCtl.printHelp();
                    throw new ExitException(e, JPkgCtl.PARSE_SPLIT_RULES_EXIT_CODE);
                }
                tablesplitHashMap.put(rule.getTableName(), rule);
                // The rule string is replaced by a Map, so callers read -tablesplit as a Map
                // whichever source supplied it.
                properties.put("-tablesplit", tablesplitHashMap);
            }
        }
        if (properties.containsKey("-checksplitrules")) {
            String checkSplitRulesString = properties.getProperty("-checksplitrules");
            properties.put("-checksplitrules", checkSplitRulesString);
        }
        if (properties.containsKey("-severity")) {
            String severityLevel = properties.getProperty("-severity");
            // An empty severity value becomes INFO, the same default a bare -severity gets on the
            // command line.
            if(!severityLevel.equals("")) {
                properties.put("-severity", severityLevel);
            }
            else {
                severityLevel = "INFO";
                properties.put("-severity", severityLevel);
            //if severity level is not specified - default severity level for the console is INFO
            }
        }
        LOC.exiting("com.sap.inst.jpkgctl.ArgumentsParserUtils", "readArgumentsFromPropertiesFile()");
        return properties;
    }


    /** Reads the arguments from the property file, then overrides them with the command line arguments
     *  and validates the result.
     *  @param String fileName - Name of the property file
     *  @param String[] args - arguments from the command line
     *  @throws ExitException - contains argument exception or Input/Output exception
     */
    public static HashMap getArgumentPriority(String fileName, String[] args) throws ExitException {

        // Returns a raw HashMap whose values are Strings, the -tablesplit Map and, after
        // validation, Integer and Long entries.
        LOC.entering("com.sap.inst.jpkgctl.ArgumentsParserUtils.getArgumentPriority()");
        HashMap priorityArgs = new HashMap();

        // The file is read first so that command-line entries written afterwards take priority.
        Properties propertiesArgs = readArgumentsFromPropertiesFile(fileName);
        priorityArgs.putAll(propertiesArgs);

        // With no command-line arguments the parser is not called, so the result holds only the
        // properties values plus the derived entries.
        if (args.length != 0) {
            HashMap cmdArgs = evalaluateCommandLineArguments(args); 

            for(Object keyValue: cmdArgs.keySet()){
                // no -tablesplit on the command line: the rule of the properties file stays
                if ("-tablesplit".equals(keyValue) && ((Map) cmdArgs.get(keyValue)).isEmpty() && priorityArgs.containsKey(keyValue)) {
                    continue;
                }
                // Each remaining command-line key replaces the properties value; for example
                // properties split=5P and command line -split 2G give -split=2G.
                priorityArgs.put(keyValue, cmdArgs.get(keyValue));
            }
        }
        // Validation changes priorityArgs in place, adding the derived keys before it is returned.
        argumentsValidation(priorityArgs);
        LOC.exiting("com.sap.inst.jpkgctl.ArgumentsParserUtils", "getArgumentPriority()");
        return priorityArgs;
    }
    

    /**
     * Examines the arguments parameters. Check the package size in correct format.
     * @param HashMap args - Arguments from the command line and/or arguments from the properties file.
     * @throws ExitException - A wrapper of the Exception
     */
    public static void argumentsValidation(HashMap args) throws ExitException {

        // -split sets both -packages and -size; at most one of them is non-zero, and both are zero
        // when no splitting is requested.
        LOC.entering("com.sap.inst.jpkgctl.ArgumentsParserUtils.argumentsValidation()");
        if (args.get("-split") != null) {
            String size = (String) args.get("-split");
            // A trailing "P" means a number of packages; for example "8P" gives -packages 8 and
            // -size 0. A prefix that is not a number, such as "xP", raises NumberFormatException
            // from the Integer constructor.
            if (size.endsWith("P")) {// number of packages
                size = size.substring(0, size.length() - 1);
                args.put("-packages", new Integer(size));
                args.put("-size", new Long(0));
            } else if (!size.endsWith("T") && !size.endsWith("G") && !size.endsWith("M") && !size.endsWith("K")) {
                if (size.length() != 0) {
                    long sizeLimit = getSizeFromSplitArgument("-split", size);
                    args.put("-packages", new Integer(0));
                    args.put("-size", new Long(sizeLimit));
                } else {
                    // An empty -split value means no splitting.
                    args.put("-packages", new Integer(0));
                    args.put("-size", new Long(0));
                }
            } else { // size with a unit suffix
                // For example "2G" gives 2 * 1024^3 = 2147483648 bytes.
                long sizeLimit = getSizeFromSplitArgument("-split", size);
                args.put("-packages", new Integer(0));
                args.put("-size", new Long(sizeLimit));
            }
        } else {// split parameter missing
            // -split is absent from both sources, so no splitting is done.
            args.put("-packages", new Integer(0));
            args.put("-size", new Long(0));
        }

        if (args.get("-sec") != null) {
            // Values are comma-separated with 2 to 5 fields: 2 gives sid,dsn; 3 adds a key phrase;
            // 4 gives sid,dsn,ssProp,ssKey; 5 adds the key phrase as the last field.
            String[] ss = ((String) args.get("-sec")).split(",");
            if (ss.length < 2 || ss.length > 5) {
                JPkgCtl.printHelp();
                throw new ExitException(new IllegalArgumentException("Illegal argument exception: " + "\"sec\" option!"),
                        JPkgCtl.ILLEGAL_ARGUMENTS_EXIT_CODE);
            }

            args.put("-sid", ss[0]);
            args.put("-dsn", ss[1]);
            if (ss.length == 3 || ss.length == 5) {
                // The key phrase is the last field only when there are 3 or 5 fields; with 4
                // fields the last one is ssKey.
                args.put("-ssKeyPhrase", ss[ss.length - 1]);
            }
            if (ss.length > 3) {
                args.put("-ssProp", ss[2]);
                args.put("-ssKey", ss[3]);
            }
            // Check for dataDir here.
            if (args.get("-dataDir") == null || args.get("-dataDir").equals("")) {
                CAT.fatalT(LOC, "Error: Missing option 'dataDir'");
                JPkgCtl.printHelp();
                throw new ExitException(new IllegalArgumentException("Illegal argument exception: "
                        + "\"dataDir\" otpion!"), JPkgCtl.ILLEGAL_ARGUMENTS_EXIT_CODE);
            }
        } else {
            // -sec is required from one of the two sources; without it the run ends here.
            CAT.fatalT(LOC, "Error: Missing option 'sec'");
            JPkgCtl.printHelp();
            throw new ExitException(new IllegalArgumentException("Illegal argument exception: "
                    + "\"sec\" option!"), JPkgCtl.ILLEGAL_ARGUMENTS_EXIT_CODE);
        }
        LOC.exiting("com.sap.inst.jpkgctl.ArgumentsParserUtils", "argumentsValidation()");
    }
    

    /**
     * Converts a split size to bytes. The last character chooses the unit: T, G, M, K or k select
     * a power of 1024 and a digit means plain bytes. Any other last character throws ExitException
     * with the illegal-arguments exit code.
     */
    static long getSizeFromSplitArgument(String arg, String param) throws ExitException {

        LOC.entering("com.sap.inst.jpkgctl.ArgumentsParserUtils.getSizeFromSplitArgument()");
        long factor = 1;
        char sizeInBytes = param.charAt(param.length()-1);
        
        if(sizeInBytes != 'T' && sizeInBytes != 'G' && sizeInBytes != 'M' && sizeInBytes != 'K' 
            && sizeInBytes != 'k' && sizeInBytes != '0' && sizeInBytes != '1'  && sizeInBytes != '2' 
            && sizeInBytes != '3' && sizeInBytes != '4' && sizeInBytes != '5'  && sizeInBytes != '6' 
            && sizeInBytes != '7' && sizeInBytes != '8' && sizeInBytes != '9') {
                throw new ExitException(new NumberFormatException("The size for package splitting is not valid."), JPkgCtl.ILLEGAL_ARGUMENTS_EXIT_CODE);
        }
        // The cases fall through, so each unit multiplies by 1024 once per step down to K: T gets
        // 1024^4, G 1024^3, M 1024^2, and K or k 1024. Every unit case reaches the K branch, which
        // strips the suffix. For example "3M" gives factor 1048576 and param "3", so the result is
        // 3145728.
        switch (param.charAt(param.length()-1)) {
            case 'T':
                factor *= 1024;
            case 'G':
                factor *= 1024;
            case 'M':
                factor *= 1024;
            case 'K' : case 'k' :
                factor *= 1024;
                param = param.substring(0, param.length() - 1);
                break;
            // Only a trailing digit reaches this case, so param is parsed whole.
            default:
                factor = 1;
                break;
        }
        // Parsing fails with NumberFormatException when the rest is not a whole number, such as
        // "1.5G" or a bare "G", which leaves an empty string.
        long size = factor * new Long(param);
        LOC.exiting("com.sap.inst.jpkgctl.ArgumentsParserUtils", "getSizeFromSplitArgument()");
        return size;
    }
    

    /**
     * Checks each line of a rules file against the database and never returns normally: the result
     * is an ExitException with the valid-format code when every line passes, or with the
     * split-rules code otherwise. Each error is logged with its 1-based line number and the scan
     * goes on, so one run reports every failing line.
     */
    public static void checkSplitRulesFileConsistency(String fileRulesString, Connection connection) throws ExitException {

        LOC.entering("com.sap.inst.jpkgctl.JPkgCtl.checkSplitRulesFileConsistency()");
        CAT.infoT(LOC, "Checking split rules file syntax...");
        // An empty path, as stored for a bare -splitrulesfile, fails at once.
        if (fileRulesString.length() != 0) {
            File splitRulesFile = new File(fileRulesString);
            if (!splitRulesFile.exists()) {
                CAT.fatalT(LOC, "Split rules file \"" + splitRulesFile + "\"does not exist!");
                throw new ExitException(new TableSplitException("Table split rule exception!"),
                        JPkgCtl.PARSE_SPLIT_RULES_EXIT_CODE);
            }
            try {
                BufferedReader reader = new BufferedReader(new FileReader(splitRulesFile));
                String line = null;
                int fileLine = 1;
                boolean isValid = true;
                boolean noError = true;
                while ((line = reader.readLine()) != null) {
                    // Expects TABLE:COUNT[:KEY[;KEY]...]. Group 1 is the table, group 2 the
                    // package count, group 3 the keys. Each name is \w+ followed by \D+, so it
                    // needs at least two characters and must end in a non-digit; "ORDERS:4:ID"
                    // gives table ORDERS and keys [ID].
                    Pattern pattern = Pattern.compile("(\\w+\\D+):(\\d+):?(\\w+\\D+(;\\w+\\D+)*)?");
                    Matcher matcher = pattern.matcher(line);
                    String tableName = "";
                    List<String> keyFields = new LinkedList<String>();
                    if (matcher.matches()) {
                        int groupCount = matcher.groupCount();
                        tableName = matcher.group(1);
                        if(groupCount < 3) {
                            keyFields.add(null);
                        } else {
                            String keys = matcher.group(3);
                            // A line without keys gets a single null entry, which later signals
                            // that a column must be chosen from the metadata.
                            if(keys==null || keys.equals("")){
                                keyFields.add(null);
                            } else {
                                for(String key : keys.substring(0).split(";")){
                                    keyFields.add(key);
                                }
                            }
                        }
                        
                        CAT.infoT(LOC, "Checking split rules file consistency...");
                        List<DatabaseObject> databaseTablesList = DBUtils.getTables(connection);
                        isValid = false;
                        for (DatabaseObject dbObject : databaseTablesList) {
                            // Table names are compared case-insensitively with the names in the
                            // database.
                            if (dbObject.getName().equalsIgnoreCase(tableName)) {
                                isValid = true;
                                break;
                            }
                        }
                        if (isValid){
                            CAT.infoT(LOC, "Table " + tableName + " exists in the database.");
                            //If the splitting column is not specified
                            if(keyFields.get(0)==null) {
                                MetaDataKeyColumnProvider tableMetaData = new MetaDataKeyColumnProvider();
                                CAT.infoT(LOC, "No column was specified to split table " + tableName + ". " +
                                        "JSplitter will select suitable column automatically.");
                                keyFields = tableMetaData.getKeyFromMetadata(connection, tableName, true); 
                                // An empty provider result fails the line; otherwise its first
                                // entry is reported as the selected column.
                                if (keyFields.size()==0){
                                    CAT.errorT(LOC, "Error on line " + fileLine + ". There are no primary keys for table " + tableName + "! " +
                                            "Please choose a key for splitting table " + tableName +
                                            " and continue."); 
                                    isValid = false;
                                    noError = false;
                                }
                                else {
                                    CAT.infoT(LOC, "Selected column: " + keyFields.get(0));
                                }
                            } //Check for existing of the specified column in the table
                            else { 
                                // Only the first key listed on the line is compared,
                                // case-insensitively, with the table's key columns.
                                String definedColumnName = keyFields.get(0);
                                MetaDataKeyColumnProvider tableMetaData = new MetaDataKeyColumnProvider();
                                List<String> keyColumns = tableMetaData.getKeyFromMetadata(connection, tableName, false);
                                for (String keyColumn : keyColumns){
                                    if (keyColumn.equalsIgnoreCase(definedColumnName)) {
                                        isValid = true;
                                        break;
                                    } else {
                                        isValid=false;
                                    }
                                }
                                if (isValid){
                                    CAT.infoT(LOC, "Column " + keyFields.get(0) + " is valid.");
                                }
                                else {
                                    CAT.errorT(LOC, "Error on line " + fileLine + ". Invalid column : " + keyFields.get(0) + "! " +
                                            "Please choose a valid column and continue.");
                                    noError = false;
                                }
                            }
                        }
                        else {
                            // The table name matched the syntax but no database table has that
                            // name.
                            CAT.errorT(LOC, "Error on line " + fileLine + ". Invalid database table: " + tableName + "! " +
                                    "Please choose a valid table name and continue.");
                            noError = false;
                        } 
                    } else {
                        // The line does not match the pattern, so the table and columns are not
                        // checked.
                        CAT.errorT(LOC, "Error on line "+fileLine+". Incorrect rules syntax: " + line + ". " +
                                    "Please enter <TABLE_NAME>:<NUMBER_OF_PACKAGES>[:<key>[;<key>]]...");
                        isValid = false;
                        noError = false;
                    }
                    // Counts every line, failing ones included, so each message points to the
                    // right line of the file.
                    fileLine++;
                }
                reader.close();
                // Reached only after every line was read; noError is still true only when no line
                // logged an error.
                if (noError) {
                    throw new ExitException("Split rules file format is valid!", JPkgCtl.VALID_SPLIT_RULES_FILE_FORMAT_EXIT_CODE);
                }
                throw new ExitException("Split rules file format is not valid!", JPkgCtl.PARSE_SPLIT_RULES_EXIT_CODE);
            } catch (IOException e) {
                // A read error is reported with the split-rules exit code, carrying only the
                // original message.
                LOC.errorT(e.getMessage());
                throw new ExitException(new IOException(e.getMessage()), JPkgCtl.PARSE_SPLIT_RULES_EXIT_CODE);
            }
        } else{
            // No path was supplied, so there is nothing to check and the split-rules exit code is
            // used.
            CAT.errorT(LOC, "There is no file which syntax to be checked. If you enter a size - there will be splitted packages." +
                    " If you do not enter \"-split\" option there will be no splitting made.");
            throw new ExitException(new TableSplitException("Table split rule exception!"),
                    JPkgCtl.PARSE_SPLIT_RULES_EXIT_CODE);
        }
    }
}
