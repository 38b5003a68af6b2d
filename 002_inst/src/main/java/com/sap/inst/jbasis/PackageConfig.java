package com.sap.inst.jbasis;

import com.sap.inst.lib.io.FileProperties;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/**
 * Package configuration of the time analysis. The key <code>emptyPackages</code> lists the
 * packages, separated by commas, that are left out of the analysis.
 */
public class PackageConfig {

    /**
     * Names of the packages left out
     */
    private final List emptyPackages;

    /**
     * Load the package configuration.
     * @param configFile URL of the configuration file
     * @throws IOException if the file cannot be read
     */
    public PackageConfig(URL configFile) throws IOException {
        FileProperties props = new FileProperties();
        props.load(configFile);
        this.emptyPackages = Arrays.asList(props.getProperty("emptyPackages", "").replaceAll("\\s", "").split(","));
    }

    /**
     * Tell whether a package is left out of the analysis.
     * @param packageName the package name, e.g. <code>1</code>
     * @return true if the package is listed as empty
     */
    public boolean isEmptyPackage(String packageName) {
        return emptyPackages.contains(packageName);
    }
}
