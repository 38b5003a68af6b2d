package com.sap.inst.jbasis;

import java.util.Locale;

/**
 * Class provides base information about certain records in statistic.log file.
 */
public class Table implements Comparable {

    /**
     * Range of valid tables name symbols
     */
    private static final String FILE_NAME_RANGE = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_";

    /**
     * Table name
     */
    protected final String name;

    /**
     * Create new table record for table name
     * @param name table name
     */
    public Table(String name) {
        // The name is final and never null or empty, so the other methods use it without checks.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Table name cannot be null or empty");
        }
        this.name = name;
    }

    /**
     * <p>toString.</p>
     *
     * @return a {@link java.lang.String} object.
     */
    public String toString() {
        return getName();
    }

    /**
     * Get table name
     * @return table name
     */
    public String getName() {
        return name;
    }

    /**
     * Get table SQL name
     * @return table SQL name
     */
    public String getSqlName() {
        // A name is quoted if any character is not an ASCII letter, digit or underscore. For
        // example, MY/TAB becomes "MY/TAB", while MY_TAB stays as it is.
        boolean quoteName = false;
        for (int i = 0; i < name.length(); i++) {
            if (FILE_NAME_RANGE.indexOf(name.charAt(i)) == -1) {
                quoteName = true;
                break;
            }
        }
        return quoteName ? "\"" + name + "\"" : name;
    }

    /**
     * Get table file name
     * @param replacement  character to which symbols invalid for file names should be replaced.
     * @param uppercase  true to convert result to upper case, and false to lower case
     * @return table name
     */
    public String getFileName(char replacement, boolean uppercase) {

        // Each character outside the allowed set is replaced, so the result has the same length as
        // the name. For example, a/B with '_' and uppercase gives A_B.
        StringBuffer sb = new StringBuffer(name.length());
        sb.append(name);
        for (int i = 0; i < sb.length(); i++) {
            if (FILE_NAME_RANGE.indexOf(sb.charAt(i)) == -1) {
                sb.setCharAt(i, replacement);
            }
        }
        // Locale.ENGLISH keeps case mapping the same whatever the default locale is.
        return uppercase ? sb.toString().toUpperCase(Locale.ENGLISH) : sb.toString().toLowerCase(Locale.ENGLISH);
    }

    /**
     * <p>equals.</p>
     *
     * @param obj a {@link java.lang.Object} object.
     * @return a boolean.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Table)) {
            return false;
        }
        // Equal only when the names match exactly, because compareTo falls back to a
        // case-sensitive compare. This agrees with hashCode on name.
        return compareTo(obj) == 0;
    }

    /**
     * <p>hashCode.</p>
     *
     * @return a int.
     */
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * <p>compareTo.</p>
     *
     * @param obj a {@link java.lang.Object} object.
     * @return a int.
     */
    public int compareTo(Object obj) {
        Table other = (Table)obj;
        // Names are ordered ignoring case first, and case breaks ties. For example, "ABC" sorts
        // before "abc", and both sort before "abd".
        int uppercaseCompare = getName().compareToIgnoreCase(other.getName());
        if (uppercaseCompare != 0) {
            return uppercaseCompare;
        }
        return getName().compareTo(other.getName());
    }

}
