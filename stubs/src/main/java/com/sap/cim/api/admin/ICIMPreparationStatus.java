/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: a parsed model, ready for the
 * import.
 */
package com.sap.cim.api.admin;

public interface ICIMPreparationStatus {
}
