package com.sap.inst.lib.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * This extension of the standard Properties class adds the possibility to read the properties from
 * a file.
 * <p>
 * Futhermore it allows to store the properties using a specific order  and to retrieve them in a 
 * sorted way.
 */
public class FileProperties extends Properties {

    /**
     * Serialversion UID of this class
     */
    static final long serialVersionUID = 6759150616663627530L;

    /**
     * True if natural order should be used.
     */
    private boolean naturalOrder = false;

    /**
     * All keys in order they have been saved in the map.
     */
    private LinkedHashSet linkedKeys;

    /**
     * True, if the order of this map is modified concerning the keys because
     * of property store actions, otherwise false.
     */
    private transient boolean sortedKeys = false;

    /**
     * The comparator used to sort the properties of this map on 
     * storing.
     */
    private transient Comparator comparator;
    
    /**
     * Creates an empty property list.
     */
    public FileProperties() {
        super();
    }
    
    /**
     * Creates an empty property list with the specified defaults.
     * @param defaults The defaults
     */
    public FileProperties(Properties defaults) {
        // Natural order is off here, so linkedKeys stays null and is never read.
        super(defaults);
    }

    /**
     * Creates a new map preselecting the natural order.
     * @param naturalOrder True if natural order should be used.
     */
    public FileProperties(boolean naturalOrder) {
        super();
        this.naturalOrder = naturalOrder;
        // linkedKeys exists only in natural order mode. Every access to it is guarded by
        // naturalOrder.
        if (naturalOrder) {
            linkedKeys = new LinkedHashSet();
        }
    }

    /**
     * Creates and returns a copy of this object. The natural order setting and a copy of the
     * set of ordered keys are taken over by the copy.
     *
     * @return     a clone of this instance.
     */
    public Object clone() {
        FileProperties clone = (FileProperties) super.clone();
        clone.naturalOrder = naturalOrder;
        clone.linkedKeys = naturalOrder ? new LinkedHashSet(linkedKeys) : null;
        return clone;
    }

    /**
     * @inheritDoc
     */
    public synchronized Enumeration keys() {
        // Sorted mode is only active during a comparator store and takes precedence over natural
        // order. A null comparator makes TreeMap use the keys' own ordering, so all keys must be
        // mutually comparable, such as Strings.
        if (sortedKeys) {
            SortedMap map = new TreeMap(comparator);
            // Copies the current entries, so the enumeration is a snapshot taken at this point.
            map.putAll(this); // NOPMD
            return Collections.enumeration(map.keySet());
        }
        if (naturalOrder) {
            // Keys appear in the order they were first put. Putting an existing key again keeps
            // its original position.
            return Collections.enumeration(linkedKeys);
        }
        return super.keys();
    }

    /**
     * @inheritDoc
     */
    public synchronized Enumeration propertyNames() {
        // In natural order mode only keys of this object are listed. super.propertyNames also
        // includes keys from the defaults.
        return naturalOrder ? Collections.enumeration(linkedKeys) : super.propertyNames();
    }
    
    /**
     * @inheritDoc
     */
    public synchronized Object put(Object key, Object value) {
        if (naturalOrder) {
            // setProperty also passes through here, so its keys are recorded too.
            linkedKeys.add(key);
        }
        return super.put(key, value);
    }

    /**
     * @inheritDoc
     */
    public synchronized Object remove(Object key) {
        if (naturalOrder) {
            linkedKeys.remove(key);
        }
        return super.remove(key);
    }
 
    /**
     * Loads the properties from the specified file.
     * @param file File to be loaded
     */
    public synchronized void load(File file) throws FileNotFoundException, IOException {
        if (file == null) {
            throw new NullPointerException("File cannot be null");
        }
        InputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
            // This method closes the stream it opened. A stream handed directly to
            // load(InputStream) is left open for the caller to close.
            load(inStream);
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace(); // NOPMD
            }
        }
    }

    /**
     * Loads the properties from the specified URL.
     * @param url URL to be loaded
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
                e.printStackTrace(); // NOPMD
            }
        }
    }
    
    /**
     * Stores the properties to the specified file.
     * @param file File to be stored to
     * @param header Comments delivered as header
     */
    public synchronized void store(File file, String header)
        throws FileNotFoundException, IOException {
        if (file == null) {
            throw new NullPointerException("File cannot be null");
        }
        OutputStream outStream = null;
        try {
            // An existing file is overwritten. The stream is closed even if storing fails, and
            // close errors are only printed.
            outStream = new FileOutputStream(file);
            store(outStream, header);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace(); // NOPMD
            }
        }
    }

    /**
     * Stores the properties after sorting using the specified comparator.
     * @param out The output stream
     * @param header A description of the property list
     * @param comparator The comparator
     */
    public synchronized void store(OutputStream out, String header, Comparator comparator) throws IOException {
        // Switches keys() to comparator order for the duration of super.store. The finally block
        // restores normal order even when writing fails.
        sortedKeys = true;
        this.comparator = comparator;
        try {
            super.store(out, header);
        } finally {
            sortedKeys = false;
            this.comparator = null;
        }
    }

    /**
     * Stores the properties to the specified file after sorting using the specified comparator.
     * @param file File to be stored to
     * @param header Comments delivered as header
     * @param comparator The comparator
     */
    public synchronized void store(File file, String header, Comparator comparator)
        throws FileNotFoundException, IOException {
        if (file == null) {
            throw new NullPointerException("File cannot be null");
        }
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            store(outStream, header, comparator);
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace(); // NOPMD
            }
        }
    }
    
}
