package com.sap.inst.lib.io;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * An utility class to filter files for a specific extension.
 */
public class FileExtensionFilter implements FilenameFilter {

    /**
     * The extension to filter for.
     */
    private String extension;

    /**
     * True if the extension check ignores case, otherwise false.
     */
    private boolean ignoreCase;

    /**
     * Creates a new FileExtensionFilter.
     * @param extension Extension to filter for.
     * @param ignoreCase True if the extension check is performed case insensitively
     */
    public FileExtensionFilter(String extension, boolean ignoreCase) {
        // An empty extension is rejected, since it would match every name ending with a dot.
        if (extension == null || extension.length() == 0 ) {
            throw new IllegalArgumentException("File extension cannot be null or empty");
        }
        this.extension = extension;
        this.ignoreCase = ignoreCase;
    }

    /**
     * Creates a new FileExtensionFilter ignoring case.
     * @param extension Extension to filter for.
     */
    public FileExtensionFilter(String extension) {
        this(extension, true);
    }

    /**
     * Tests if a specified file should be included in a file list.
     * @param dir The directory that contains the file
     * @param name The name of that file
     * @return True if and only if the name should be included in the file list
     * otherwise false
     */
    public boolean accept(File dir, String name) {
        // Directories are excluded even when their name ends with the extension, for example a
        // folder named "x.txt".
        boolean accept = ! new File(dir, name).isDirectory();
        if (accept) {
            if (ignoreCase) {
                // Locale.ENGLISH keeps case mapping independent of the default locale, for example
                // the Turkish dotless i. "Report.TXT" matches the extension "txt".
                accept = name.toLowerCase(Locale.ENGLISH).endsWith("." + extension.toLowerCase(Locale.ENGLISH));
            } else {
                // The dot is prepended, so "txt" matches "a.txt" but not "mytxt".
                accept = name.endsWith("." + extension);
            }
        }
        return accept;
    }
}
