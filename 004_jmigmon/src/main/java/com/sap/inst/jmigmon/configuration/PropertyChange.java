/*
 * Carries one configuration property change: the property's name plus its old and new values, held
 * in public fields.
 */
package com.sap.inst.jmigmon.configuration;

/**
 * Represents a property change on the configuration
 * 
 *
 */
public class PropertyChange {

	public String propName = null;
	
	public String oldValue = null;
	
	/**
	 * The dispatcher parses this as the integer job number, so a non-numeric value fails there.
	 */
	public String newValue = null;
	
	public PropertyChange(String propName, String oldValue, String newValue)
    {
       this.propName = propName;
       this.oldValue = oldValue;
       this.newValue = newValue;
    }
}
