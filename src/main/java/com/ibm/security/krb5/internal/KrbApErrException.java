package com.ibm.security.krb5.internal;

import com.ibm.security.jgss.i18n.I18NException;

/**
 * A Kerberos error, such as 31 for a failed integrity check.
 */
public class KrbApErrException extends I18NException {

    public KrbApErrException(int errorCode) {
        super(String.valueOf(errorCode));
    }

    public KrbApErrException(int errorCode, String key, Object[] args) {
        super(errorCode + " " + message(key, args));
    }
}
