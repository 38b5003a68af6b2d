/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: the property values of an
 * instance of a class.
 */
package com.sap.sld.api.wbem.cim;

import java.util.LinkedHashMap;
import java.util.Map;

public class CIMInstance {

    private final ElementName className;
    private final Map<ElementName, String> values = new LinkedHashMap<>();

    public CIMInstance(ElementName className) {
        this.className = className;
    }

    public ElementName getClassName() {
        return className;
    }

    public void setValue(ElementName property, String value) {
        values.put(property, value);
    }

    public String getValue(ElementName property) {
        return values.get(property);
    }

    public Map<ElementName, String> getValues() {
        return values;
    }
}
