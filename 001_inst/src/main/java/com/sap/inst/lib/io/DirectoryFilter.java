package com.sap.inst.lib.io;

import java.io.File;
import java.io.FileFilter;

/**
 * The class <code>DirectoryFilter</code> represents a filter restricting the search result to
 * files that are directories.
 */
public class DirectoryFilter implements FileFilter {

    /**
     * Tests whether or not the specified abstract pathname should be included in a pathname list.
     * @param file The abstract pathname to be tested
     * @return true if and only if the specified file represents a directory
     */
    public boolean accept(File file) {
        // A path that does not exist is not a directory and is rejected.
        return file.isDirectory();
    }
        
}
