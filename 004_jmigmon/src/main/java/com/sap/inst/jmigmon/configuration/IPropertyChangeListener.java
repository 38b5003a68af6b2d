/*
 * Callback receiving either a property change or, with a null change, a load exception.
 */
package com.sap.inst.jmigmon.configuration;

import com.sap.inst.jmigmon.exception.JCopyException;

public interface IPropertyChangeListener {

   public void propertyChanged( PropertyChange change, JCopyException exception );
}
