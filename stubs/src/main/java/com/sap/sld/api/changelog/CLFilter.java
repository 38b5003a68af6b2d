/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: selects change log entries by
 * namespace, class and object type.
 */
package com.sap.sld.api.changelog;

import com.sap.sld.api.wbem.cim.ElementName;

import java.util.EnumSet;
import java.util.Set;

public class CLFilter {

    final String namespace;
    ElementName[] names = new ElementName[0];
    Set<CLObjectType> objectTypes = EnumSet.allOf(CLObjectType.class);

    public CLFilter(String namespace) {
        this.namespace = namespace;
    }

    public void setNames(ElementName[] names) {
        this.names = names;
    }

    public void setObjectTypes(Set<CLObjectType> objectTypes) {
        this.objectTypes = objectTypes;
    }
}
