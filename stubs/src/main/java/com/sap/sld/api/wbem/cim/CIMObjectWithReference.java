/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: a changed instance as it was
 * at the time of the change, with its reference.
 */
package com.sap.sld.api.wbem.cim;

public class CIMObjectWithReference {

    private final CIMInstance instance;
    private final CIMInstanceReference reference;

    public CIMObjectWithReference(CIMInstance instance, CIMInstanceReference reference) {
        this.instance = instance;
        this.reference = reference;
    }

    public CIMInstance getInstance() {
        return instance;
    }

    public CIMInstanceReference getReference() {
        return reference;
    }
}
