/*
 * Stand-in for the file system secure store, which cannot be had here. The store "properties
 * file" is a plain java.util.Properties text file holding the entries in clear; the key file
 * must exist and is not read.
 */
package com.sap.security.core.server.secstorefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SecStoreFS {

    private static String propertiesFile;

    private SecStoreFS() {
    }

    public static synchronized void setDefaultFilenames(String props, String key) throws InvalidStateException {
        if (props == null || key == null) {
            throw new InvalidStateException("Secure store file names cannot be null");
        }
        if (!new File(key).isFile()) {
            throw new InvalidStateException("Secure store key file not found: " + key);
        }
        load(props);
        propertiesFile = props;
    }

    public static synchronized String getEntry(String name) throws InvalidStateException {
        if (propertiesFile == null) {
            throw new InvalidStateException("Secure store file names are not set");
        }
        return load(propertiesFile).getProperty(name);
    }

    private static Properties load(String file) throws InvalidStateException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            throw new InvalidStateException("Cannot read secure store file " + file + ": " + e.getMessage());
        }
        return props;
    }
}
