/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: the kinds of changed object.
 */
package com.sap.sld.api.changelog;

public enum CLObjectType {
    INSTANCE
}
