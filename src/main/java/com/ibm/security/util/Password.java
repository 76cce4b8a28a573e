package com.ibm.security.util;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;

public class Password {

    /**
     * Reads one line as a password, without its line end; null when the
     * stream ends before any. At a console, System.in is read without echo.
     */
    public static char[] readPassword(InputStream in) throws IOException {
        Console console = System.console();
        if (in == System.in && console != null)
            return console.readPassword();
        String text = readLine(in);
        return text == null ? null : text.toCharArray();
    }

    /**
     * Reads one line without its line end, and no byte past it, so that the
     * lines after it stay in the stream; null when the stream ends before any.
     */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n')
            line.write(b);
        if (b == -1 && line.size() == 0)
            return null;
        String text = line.toString();
        if (text.endsWith("\r"))
            text = text.substring(0, text.length() - 1);
        return text;
    }
}
