package com.ibm.security.krb5;

import java.security.PrivilegedAction;

// Reads the Kerberos debug setting: the system property named after Krb5Debug.
class DebugProperty implements PrivilegedAction<String> {
    public String run() {
        return System.getProperty(Krb5Debug.class.getName());
    }
}
