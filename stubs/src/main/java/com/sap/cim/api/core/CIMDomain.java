/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: the domain ids.
 */
package com.sap.cim.api.core;

public enum CIMDomain {
    EDEN
}
