package com.ibm.security.krb5.internal.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class DefaultCharset {

    // True when the platform's default charset is UTF-8.
    public static boolean isUtf8() {
        return Charset.defaultCharset().equals(StandardCharsets.UTF_8);
    }
}
