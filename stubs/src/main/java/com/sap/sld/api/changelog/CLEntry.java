/*
 * Stand-in for the landscape directory's CIM API, which cannot be had here: one change: its kind, time
 * and, for a creation or modification, the instance as it was then.
 */
package com.sap.sld.api.changelog;

import com.sap.sld.api.wbem.cim.CIMObjectWithReference;

import java.util.Date;

public class CLEntry {

    private final CLEventType eventType;
    private final Date time;
    private final CIMObjectWithReference element;

    CLEntry(CLEventType eventType, Date time, CIMObjectWithReference element) {
        this.eventType = eventType;
        this.time = time;
        this.element = element;
    }

    public CLEventType getEventType() {
        return eventType;
    }

    public Date getTime() {
        return time;
    }

    public Object getElement() {
        return element;
    }
}
