/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: the reference to an
 * instance: its class and name.
 */
package com.sap.sld.api.wbem.cim;

public class CIMInstanceReference {

    private final ElementName className;
    private final String name;

    public CIMInstanceReference(ElementName className, String name) {
        this.className = className;
        this.name = name;
    }

    public ElementName getClassName() {
        return className;
    }

    public String getName() {
        return name;
    }
}
