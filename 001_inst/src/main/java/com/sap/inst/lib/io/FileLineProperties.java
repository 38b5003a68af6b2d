package com.sap.inst.lib.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The line preserving file properties allow to read arbitrary files, and to identify
 * name-value pairs specified like "name=value", e.g:
 * <pre>
 * # comment line
 * java=java
 * /usr/local/bin/java
 * </pre>
 * which contains a comment line, the property "java=java", and the line "/usr/local/bin/java",
 * which is kept as a property with that name and a null value, since it contains no "=".
 */
public class FileLineProperties {

    /**
     * The character separating name and value of a property.
     */
    private static final char NAME_VALUE_SEPARATOR = '=';

    /**
     * All comment characters recognized by this class.
     */
    private static final String COMMENT_CHARS = "#!";

    /**
     * The properties, that is arrays containing the name and the value.
     */
    private List properties = new ArrayList();
    
    /**
     * The original lines of the properties, in the same order as the properties.
     */
    private List propertyLines = new ArrayList();

    /**
     * Returns the number of properties.
     * @return Number of properties.
     */
    public synchronized int size() {
        // Counts only kept lines. Blank and comment lines are not included.
        return properties.size();
    }

    /**
     * Returns true, if this set of properties is empty,
     * otherwise false.
     * @return True if there are no properties, otherwise false.
     */
    public synchronized boolean isEmpty() {
        return properties.isEmpty();
    }

    /**
     * Returns the property name for the specified property index.
     * @param index Property index
     * @return Name of the property
     */
    public synchronized String getPropertyName(int index) {
        return getProperty(index)[0];
    }

    /**
     * Returns the property value for the specified property index.
     * @param index Property index
     * @return Value of the property
     */
    public synchronized String getPropertyValue(int index) {
        return getProperty(index)[1];
    }

    /**
     * Returns the property line for the specified index.
     * @param index Property index
     * @return Property line
     */
    public synchronized String getPropertyLine(int index) {
        // Returns the untrimmed source line at the same index as the name and value.
        return (String) propertyLines.get(index);
    }

    /**
     * Loads the properties from the specified file.
     * @param file File to be loaded.
     */
    public synchronized void load(File file) throws FileNotFoundException, IOException {
        if (file == null) {
            throw new NullPointerException("File cannot be null");
        }
        InputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
            // Loading appends to existing entries and never clears them. Repeated names are kept
            // as separate entries.
            load(inStream);
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the properties from the specified URL.
     * @param url URL to be loaded.
     */
    public synchronized void load(URL url) throws IOException {
        if (url == null) {
            throw new NullPointerException("URL cannot be null");
        }
        InputStream inStream = null;
        try {
            inStream = url.openStream();
            load(inStream);
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the properties from the specified stream.
     * @param inStream Stream to be loaded.
     */
    public synchronized void load(InputStream inStream) throws IOException {
        if (inStream == null) {
            throw new NullPointerException("InputStream cannot be null");
        }
        // ISO-8859-1 maps each byte to one character. No escapes or line continuations are
        // processed.
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(
                inStream,
                "ISO-8859-1"
            )
        );
        String line;
        while ((line = reader.readLine()) != null) {
            String lineText = line.trim();
            // Comment characters are only recognized as the first non-blank character. A "#" later
            // in the line is part of the value.
            if (lineText.length() == 0 || COMMENT_CHARS.indexOf(lineText.charAt(0)) >= 0) {
                continue;
            }
            // Only the first "=" separates. "a=b=c" gives name "a" and value "b=c", "a=" gives
            // value "", and a line without "=" is the name with a null value.
            int separatorIndex = lineText.indexOf(NAME_VALUE_SEPARATOR);
            String name = separatorIndex >= 0 ? lineText.substring(0, separatorIndex).trim() : lineText;
            String value = separatorIndex >= 0 ? lineText.substring(separatorIndex + 1).trim() : null;
            // A line starting with "=" has an empty name and is dropped.
            if (name != null && name.length() > 0) {
                // The original untrimmed line is stored, not the trimmed text.
                putProperty(name, value, line);
            }
        }
    }
    
    /**
     * Adds the specified name-value pair to the properties, and the overall line text.
     * @param name Name of property
     * @param value Value of property
     * @param line Line containing property
     */
    private void putProperty(String name, String value, String line) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Property name cannot be null or empty");
        }
        if (line == null || line.length() == 0) {
            throw new IllegalArgumentException("Property line cannot be null or empty");
        }
        // Both lists grow together, so an index is valid for name, value and line alike.
        properties.add(new String []{ name, value });
        propertyLines.add(line);
    }
    
    /**
     * Returns the specified property.
     * @param index Index of the property
     * @return Property array containing name and value
     */
    private String [] getProperty(int index) {
        // An index outside 0 to size()-1 throws IndexOutOfBoundsException.
        return (String []) properties.get(index);
    }

}
