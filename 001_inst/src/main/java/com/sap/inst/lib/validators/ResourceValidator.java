package com.sap.inst.lib.validators;

import java.net.URL;
import java.util.List;

/**
 * Resource (file in classpath) validator.
 */
public class ResourceValidator extends Validator {

    /**
     * Base class.
     */
    private Class baseClass;


    /**
     * Name of resource referenced by specified base class.
     */
    private String resourceName;


    /**
     * Constructor.
     *
     * @param baseClass base class used to reference specified resource
     * @param resourceName base resource name (relative to base class)
     * @throws NullPointerException if class argument is *null*
     * @throws IllegalArgumentException if resource name is *null* or empty
     */
    public ResourceValidator(Class baseClass, String resourceName) {
        if (baseClass == null) {
            throw new NullPointerException("Base class cannot be null");
        }
        if (resourceName == null || resourceName.length() == 0) {
            throw new IllegalArgumentException("Resource name cannot be null or empty");
        }
        this.baseClass = baseClass;
        this.resourceName = resourceName;
    }


    /**
     * {@inheritDoc}.
     */
    public boolean validate(List errorList, String displayName) {
        if (displayName == null || displayName.length() == 0) {
            throw new IllegalArgumentException("Display name cannot be null or empty");
        }
        // A relative name resolves against the base class's package, and a name starting with "/"
        // against the classpath root. Null means not found. Only existence is checked.
        URL url = baseClass.getResource(resourceName);
        if (url == null) {
            addMessage(errorList, MessageRes.KEY_RESOURCE_NOT_FOUND,
                new Object[] {displayName, resourceName});
            return false;
        }
        return true;
    }
}
