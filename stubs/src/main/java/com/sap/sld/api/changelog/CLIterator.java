/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: iterates over change log
 * entries.
 */
package com.sap.sld.api.changelog;

import com.sap.sld.api.wbem.exception.CIMException;

public interface CLIterator {

    boolean hasNext() throws CIMException;

    CLEntry next() throws CIMException;

    void close() throws CIMException;
}
