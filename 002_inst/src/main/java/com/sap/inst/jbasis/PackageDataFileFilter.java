package com.sap.inst.jbasis;

import com.sap.inst.lib.io.PureFilenameFilter;

/**
 * Accepts the dump files of a package, EXPDMP_&lt;package&gt;.001, .002, and so on.
 */
public class PackageDataFileFilter extends PureFilenameFilter {

    /**
     * Create the filter for a package.
     * @param packageName the package name, e.g. <code>1</code>
     */
    public PackageDataFileFilter(String packageName) {
        super("EXPDMP_" + packageName, true);
    }
}
