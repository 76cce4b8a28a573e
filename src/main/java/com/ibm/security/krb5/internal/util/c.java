package com.ibm.security.krb5.internal.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class c {

    // True when the platform's default charset is UTF-8.
    public static boolean a() {
        return Charset.defaultCharset().equals(StandardCharsets.UTF_8);
    }
}
