package com.ibm.security.jgss.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up messages by key in a properties resource beside this class.
 */
public class PropertyResource {
    private static final PropertyResource general = new PropertyResource("general");
    private ResourceBundle bundle;

    private PropertyResource(String name) {
        try {
            bundle = ResourceBundle.getBundle(PropertyResource.class.getPackageName() + "." + name);
        } catch (MissingResourceException e) {
            bundle = null;
        }
    }

    public static PropertyResource getGeneralInstance() {
        return general;
    }

    /**
     * Returns the message for the key, or the key itself when there is none.
     */
    public String getString(String key) {
        if (bundle == null || !bundle.containsKey(key))
            return key;
        return bundle.getString(key);
    }
}
