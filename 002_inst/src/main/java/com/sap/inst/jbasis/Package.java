package com.sap.inst.jbasis;

import com.sap.inst.lib.io.FileUtils;

/**
 * Package file names.
 */
public class Package {

    /**
     * Get the package name of a package file: the file name without its last extension.
     * @param fileName the file name, e.g. EXPORT_1.XML
     * @return the package name, e.g. EXPORT_1
     */
    public static String getPackageName(String fileName) {
        return FileUtils.getPureFilename(fileName);
    }
}
