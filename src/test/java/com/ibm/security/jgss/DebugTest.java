/*
 * Checks that Debug prints text and byte arrays only for categories that are switched on, and that
 * set and unset change them. Output is caught by printed, which swaps System.out only while the
 * traces run.
 */
package com.ibm.security.jgss;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DebugTest {

    private static String printed(Runnable traces) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            traces.run();
        } finally {
            // Restored in finally so that a throwing trace cannot leave System.out captured.
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void tracesTextAndBytesByCategory() {
        Debug debug = new Debug();
        // A new Debug is expected to trace APPLICATION but not WRAP.
        assertTrue(debug.on(Debug.OPTS_CAT_APPLICATION));
        assertFalse(debug.on(Debug.OPTS_CAT_WRAP));
        debug.set(Debug.OPTS_CAT_WRAP);
        String thread = Thread.currentThread().getName();
        String printed = printed(() -> {
            debug.out(Debug.OPTS_CAT_WRAP, "wrapped");
            debug.out(Debug.OPTS_CAT_WRAP, new byte[] { 1, (byte) 0xab });
            debug.out(Debug.OPTS_CAT_MIC, "not traced");
        });
        assertTrue(printed.contains(" " + thread + " wrapped"));
        // Bytes are dumped as an offset followed by hex pairs.
        assertTrue(printed.contains(" " + thread + " 0000: 01 ab"));
        assertFalse(printed.contains("not traced"));
        debug.unset(Debug.OPTS_CAT_WRAP);
        assertEquals("", printed(() -> debug.out(Debug.OPTS_CAT_WRAP, "wrapped")));
    }

    @Test
    public void allAndOff() {
        Debug debug = new Debug();
        debug.set(Debug.OPTS_ALL);
        assertTrue(debug.on(Debug.OPTS_CAT_QOP));
        // OPTS_ALL and OPTS_OFF switch categories on and off, but tracing under them prints
        // nothing.
        assertEquals("", printed(() -> {
            debug.out(Debug.OPTS_ALL, "all");
            debug.out(Debug.OPTS_OFF, new byte[1]);
        }));
        debug.unset(Debug.OPTS_ALL);
        assertFalse(debug.on());
        debug.set(Debug.OPTS_CAT_CONTEXT);
        // Setting OPTS_OFF clears a category already set.
        debug.set(Debug.OPTS_OFF);
        assertFalse(debug.on());
    }
}
