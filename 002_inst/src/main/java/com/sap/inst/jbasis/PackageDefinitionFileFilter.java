package com.sap.inst.jbasis;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the package definition files, e.g. EXPORT_1.XML or IMPORT_0_METADATA.XML, and no
 * statistics files.
 */
public class PackageDefinitionFileFilter implements FilenameFilter {

    /**
     * File name pattern of the package definition files
     */
    private static final Pattern PATTERN = Pattern.compile("((EXPORT)|(IMPORT))\\_[0-9]*(\\_[^\\.]*)?\\.XML", Pattern.CASE_INSENSITIVE);

    /**
     * {@inheritDoc}
     */
    public boolean accept(File dir, String name) {
        return PATTERN.matcher(name).matches();
    }
}
