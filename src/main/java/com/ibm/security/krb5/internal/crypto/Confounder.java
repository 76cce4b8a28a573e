/*
 * Returns new arrays of n random bytes, all drawn from one SecureRandom shared by every call.
 */
package com.ibm.security.krb5.internal.crypto;

import java.security.SecureRandom;

// Random bytes, such as a confounder.
final class Confounder {
    private static final SecureRandom random = new SecureRandom();

    static byte[] bytes(int n) {
        byte[] bytes = new byte[n];
        random.nextBytes(bytes);
        return bytes;
    }
}
