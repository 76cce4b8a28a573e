package com.ibm.security.krb5.internal.crypto;

import java.security.SecureRandom;

// Random bytes, such as a confounder.
final class k {
    private static final SecureRandom random = new SecureRandom();

    static byte[] a(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }
}
