/*
 * Drives Krb5CallbackHandler with scripted console input and checks what it stores in the
 * callbacks and what it prints. Before each test System.out goes into printed and System.err is
 * discarded; after each test the streams saved in fields are put back. Answers come from type, one
 * line per read.
 */
package com.ibm.security.auth.callback;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class Krb5CallbackHandlerTest {
    /**
     * Saved when the test instance is built, before capture swaps the streams.
     */
    private final InputStream in = System.in;
    private final PrintStream out = System.out;
    private final PrintStream err = System.err;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Krb5CallbackHandler handler = new Krb5CallbackHandler();

    @Before
    public void capture() {
        System.setOut(new PrintStream(printed, true));
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
    }

    @After
    public void restore() {
        System.setIn(in);
        System.setOut(out);
        System.setErr(err);
    }

    // Answers as a terminal does: at most one line a read, nothing available ahead.
    private static void type(String text) {
        System.setIn(new ByteArrayInputStream(text.getBytes()) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Stops after the first newline even when len allows more, so a reader that fills
                // a buffer cannot take the next answer along with the current one.
                int n = 0;
                for (int c; n < len && (c = read()) != -1; ) {
                    b[off + n++] = (byte) c;
                    if (c == '\n')
                        break;
                }
                // Returns -1 only at end of stream for a nonzero request; a zero-length read gives
                // 0.
                return n == 0 && len > 0 ? -1 : n;
            }

            @Override
            public synchronized int available() {
                return 0;
            }
        });
    }

    @Test
    public void asksForNamePasswordAndTextAndPrintsMessages() throws Exception {
        // Three lines answer the name, password and realm callbacks in the order they are passed.
        type("alice\nsecret\nEXAMPLE.COM\n");
        NameCallback name = new NameCallback("Name: ");
        PasswordCallback password = new PasswordCallback("Password: ", false);
        TextInputCallback realm = new TextInputCallback("Realm: ");
        handler.handle(new Callback[] { name, password, realm,
                new TextOutputCallback(TextOutputCallback.WARNING, "ticket expires soon") });
        assertEquals("alice", name.getName());
        assertArrayEquals("secret".toCharArray(), password.getPassword());
        assertEquals("EXAMPLE.COM", realm.getText());
        // Only the warning text after a space is checked, not the rest of the printed line.
        assertTrue(printed.toString().contains(" ticket expires soon"));
    }

    @Test
    public void errorPaths() throws Exception {
        // An unserved callback type must be rejected, and a null array must pass without printing
        // anything.
        assertThrows(UnsupportedCallbackException.class, () -> handler.handle(
                new Callback[] { new ChoiceCallback("Pick", new String[] { "a" }, 0, false) }));
        handler.handle(null);
        assertEquals("", printed.toString());

        // One line answers the name; the password prompt then meets end of input, leaving the
        // password null.
        type("alice\n");
        NameCallback name = new NameCallback("Name: ");
        PasswordCallback password = new PasswordCallback("Password: ", false);
        handler.handle(new Callback[] { name, password });
        assertEquals("alice", name.getName());
        assertNull(password.getPassword());
    }
}
