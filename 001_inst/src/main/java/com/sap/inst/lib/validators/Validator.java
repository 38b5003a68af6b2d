package com.sap.inst.lib.validators;

import com.sap.inst.lib.util.TextUtils;

import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Basic validator. Validator validates a resource (such as file, directory,
 * etc.) and indicates failure if required conditions are not met.
 */
public abstract class Validator {
    
    
    /**
     * Base name of message bundle.
     */
    private static final String BUNDLE_NAME = "MessageRes";


    /**
     * Constructor.
     */
    protected Validator() {
    }


    /**
     * Validates specified resource and adds error message (if error occurs) to
     * specified error list. Error list can be *null*, in which case no message
     * is added.
     *
     * @param errorList error list to add error message to (optional - can be
     *  *null*)
     * @param displayName string label to use as a resource display name
     * @return *true* on success, *false* on failure
     */
    public abstract boolean validate(List errorList, String displayName);


    /**
     * Adds specified message to error list. Does nothing if error list is
     * *null*.
     *
     * @param errorList error list to add error message to (optional - can be
     *  *null*)
     * @param message error message
     * @throws IllegalArgumentException if message is *null* or empty
     */
    protected final void addMessage(List errorList, String message) {
        // An empty message is rejected even when errorList is null.
        if (message == null || message.length() == 0) {
            throw new IllegalArgumentException("Message cannot be null or empty");
        }
        if (errorList != null) {
            errorList.add(message);
        }
    }


    /**
     * Adds specified message to error list, formatting it using specified message
     * key and parameters. This methods does formatting just in case specified
     * list is not *null*. Does nothing if error list is *null*.
     *
     * @param errorList error list to add error message to (optional - can be
     *  *null*)
     * @param messageKey message key to use to fetch message template
     * @param params message parameters
     * @throws IllegalArgumentException if message is *null* or empty
     * @throws MissingResourceException if message template for given message
     *  key does not exist
     */
    protected final void addMessage(List errorList, String messageKey, Object[] params)
        throws MissingResourceException {
        // Formatting happens only when there is a list. With a null list, a missing bundle or key
        // raises no MissingResourceException.
        if (errorList != null) {
            String message = formatMessage(messageKey, params);
            addMessage(errorList, message);
        }
    }


    /**
     * Prepares error message using specified message key and parameters.
     *
     * @param messageKey message key for message formatting
     * @param params parameters
     * @return formatted message
     */
    protected final String formatMessage(String messageKey, Object[] params)
        throws MissingResourceException {
        if (messageKey == null || messageKey.length() == 0) {
            throw new IllegalArgumentException("Message key cannot be null or empty");
        }

        /*
         * Find the message bundle - assume that it's in the same package as the concrete class
         * instance.
         */
        Package basePackage = getClass().getPackage();
        // The lookup uses the concrete subclass's package, so a subclass in another package needs
        // its own MessageRes there. With no package, the plain name "MessageRes" is used.
        String baseBundleName = ((basePackage != null) ? basePackage.getName() + "." : "")
            + BUNDLE_NAME;
        // getBundle uses the default locale and throws MissingResourceException when no bundle is
        // found. getString does the same for an unknown key.
        ResourceBundle catalog = ResourceBundle.getBundle(baseBundleName);
        String template = catalog.getString(messageKey);
        // With null or empty params the template comes back unformatted, placeholders included.
        return TextUtils.formatMessageTemplate(template, params);
    }
}
