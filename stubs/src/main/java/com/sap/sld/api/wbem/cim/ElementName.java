/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: the name of a class or
 * property, equal to another name regardless of case.
 */
package com.sap.sld.api.wbem.cim;

import java.util.Locale;

public class ElementName {

    private final String name;

    public ElementName(String name) {
        this.name = name;
    }

    public boolean equals(Object obj) {
        return obj instanceof ElementName && name.equalsIgnoreCase(((ElementName) obj).name);
    }

    public int hashCode() {
        return name.toUpperCase(Locale.ENGLISH).hashCode();
    }

    public String toString() {
        return name;
    }
}
