/*
 * Checks Krb5Debug tracing by level: what is printed for text, bytes, null and exceptions, and how
 * set and unset move the levels. on is static, so levels are shared by all instances; restore sets
 * OFF after each test so none leaks into the next.
 */
package com.ibm.security.krb5;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class Krb5DebugTest {
    private final Krb5Debug debug = new Krb5Debug("tag");

    @After
    public void restore() {
        debug.set(Krb5Debug.OFF);
    }

    private static String printed(Runnable traces) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // Both streams go to the same buffer, so output on either is caught.
        System.setErr(System.out);
        try {
            traces.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return printed.toString();
    }

    @Test
    public void tracesByLevel() {
        assertFalse(Krb5Debug.on(Krb5Debug.CRYPTO));
        debug.set(Krb5Debug.CRYPTO);
        assertTrue(Krb5Debug.on(Krb5Debug.CRYPTO));
        assertFalse(Krb5Debug.on(Krb5Debug.KDC));
        String thread = Thread.currentThread().getName();
        String n = System.lineSeparator();
        // Each line is the tag, thread name and text. The byte dump ends in its own line separator
        // before the trace adds one, leaving an empty line, and null bytes print only the tag.
        assertEquals("tag " + thread + " text" + n + "tag " + thread + " 0000: 1f" + n + n + "tag" + n,
                printed(() -> {
                    debug.out(Krb5Debug.CRYPTO, "text");
                    debug.out(Krb5Debug.CRYPTO, new byte[] { 0x1f });
                    debug.out(Krb5Debug.CRYPTO, (byte[]) null);
                    debug.out(Krb5Debug.KDC, "not traced");
                }));
        debug.unset(Krb5Debug.CRYPTO);
        assertFalse(Krb5Debug.on());
    }

    @Test
    public void exceptions() {
        Exception boom = new Exception("boom");
        // Nothing prints at KDC while that level is off.
        assertEquals("", printed(() -> {
            debug.out(Krb5Debug.KDC, boom);
            debug.exception(Krb5Debug.KDC, boom);
        }));
        // At EXCEPTION, with no level set in this test, the tag line and a full stack trace are
        // printed.
        String printed = printed(() -> debug.exception(Krb5Debug.EXCEPTION, boom));
        assertTrue(printed.startsWith("tag" + System.lineSeparator() + "java.lang.Exception: boom"));
        assertTrue(printed.contains("at " + getClass().getName()));
        debug.set(Krb5Debug.KDC);
        // Once KDC is on, out prints only the exception's string, without tag or stack trace.
        assertEquals("java.lang.Exception: boom" + System.lineSeparator(),
                printed(() -> debug.out(Krb5Debug.KDC, boom)));
    }

    @Test
    public void allOffAndLevelsOutOfRange() {
        // Levels 99 and 0 are out of range and leave tracing off.
        debug.set(99);
        debug.set(0);
        assertFalse(Krb5Debug.on());
        debug.set(Krb5Debug.ALL);
        assertTrue(Krb5Debug.on(Krb5Debug.UTIL));
        debug.unset(Krb5Debug.ALL);
        assertFalse(Krb5Debug.on());
        // Setting OFF clears a level already set.
        debug.set(Krb5Debug.TGS);
        debug.set(Krb5Debug.OFF);
        assertFalse(Krb5Debug.on());
    }
}
