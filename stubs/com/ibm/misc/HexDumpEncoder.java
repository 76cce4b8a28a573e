/*
 * Stand-in for the Java runtime's com.ibm.misc.HexDumpEncoder, which this JDK
 * does not have: only the member the library calls.
 */
package com.ibm.misc;

import java.util.HexFormat;

public class HexDumpEncoder {
    private static final HexFormat HEX = HexFormat.ofDelimiter(" ");

    // A hex dump of the buffer: 16 bytes a line, each line led by its offset.
    public String encodeBuffer(byte[] buf) {
        StringBuilder dump = new StringBuilder();
        for (int offset = 0; offset < buf.length; offset += 16) {
            dump.append(String.format("%04x: ", offset))
                    .append(HEX.formatHex(buf, offset, Math.min(offset + 16, buf.length)))
                    .append(System.lineSeparator());
        }
        return dump.toString();
    }
}
