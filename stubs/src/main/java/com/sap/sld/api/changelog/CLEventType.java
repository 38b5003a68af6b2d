/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: the kinds of change.
 */
package com.sap.sld.api.changelog;

public enum CLEventType {
    CREATE, MODIFY, DELETE_WITH_REFERENCES
}
