package com.ibm.security.jgss.i18n;

import java.text.MessageFormat;

/**
 * An exception whose message is looked up by key; its static methods throw
 * the unchecked exceptions with such a message.
 */
public class I18NException extends Exception {

    protected I18NException(String message) {
        super(message);
    }

    protected static String message(String key, Object[] args) {
        String text = PropertyResource.getGeneralInstance().getString(key);
        return args == null ? text : MessageFormat.format(text, args);
    }

    public static void throwIllegalArgumentException(String key) {
        throwIllegalArgumentException(key, null);
    }

    public static void throwIllegalArgumentException(String key, Object[] args) {
        throw new IllegalArgumentException(message(key, args));
    }

    public static void throwUnsupportedOperationException(String key) {
        throw new UnsupportedOperationException(message(key, null));
    }
}
