package com.ibm.security.krb5.internal.crypto;

import com.ibm.security.jgss.i18n.I18NException;

public class KrbCryptoException extends I18NException {

    public KrbCryptoException(String key, Object[] args) {
        super(message(key, args));
    }

    // literal: the text is the message as it is, not a key
    public KrbCryptoException(String text, boolean literal) {
        super(literal ? text : message(text, null));
    }
}
