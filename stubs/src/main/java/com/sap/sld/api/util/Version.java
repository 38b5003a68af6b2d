/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: the version of the imported
 * model.
 */
package com.sap.sld.api.util;

public class Version {

    private final String version;

    public Version(String version) {
        this.version = version;
    }

    public String toString() {
        return version;
    }
}
