/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: a class of the model with its
 * properties.
 */
package com.sap.sld.api.wbem.cim;

import java.util.List;

public class CIMClass {

    private final ElementName name;
    private final List<String> properties;

    public CIMClass(ElementName name, List<String> properties) {
        this.name = name;
        this.properties = properties;
    }

    public ElementName getElementName() {
        return name;
    }

    /** A new, unsaved instance with every property of the class set to null. */
    public CIMInstance createInstanceTemplateComplete() {
        CIMInstance instance = new CIMInstance(name);
        for (String property : properties) {
            instance.setValue(new ElementName(property), null);
        }
        return instance;
    }
}
