/*
 * Tests Des3EType argument checks and unsupported overloads, NFold against known results and
 * DesParity on one block. Encryption and string-to-key are followed only as far as the
 * NoSuchAlgorithmException their KrbCryptoException reports.
 */
package com.ibm.security.krb5.internal.crypto;

import static org.junit.Assert.*;

import java.util.HexFormat;

import org.junit.Test;

public class Des3ETypeTest {
    private final Des3EType des3 = new Des3EType();
    private final byte[] key = new byte[24];
    private final byte[] data = new byte[8];

    @Test
    public void checksInputs() {
        // Null data or key, a 16-byte key, a 4-byte initial vector, a 19-byte cipher, a null
        // password and a 16-byte base key must each be refused.
        assertThrows(IllegalArgumentException.class, () -> des3.encrypt(null, key, 1));
        assertThrows(IllegalArgumentException.class, () -> des3.encrypt(data, null, 1));
        assertThrows(IllegalArgumentException.class, () -> des3.decrypt(new byte[28], new byte[16], 1));
        assertThrows(IllegalArgumentException.class, () -> des3.encrypt(data, key, new byte[4], 1));
        assertThrows(IllegalArgumentException.class, () -> des3.decrypt(new byte[19], key, 1));
        assertThrows(IllegalArgumentException.class, () -> Des3EType.stringToKey(null));
        assertThrows(IllegalArgumentException.class, () -> Des3EType.deriveKey(new byte[16], 1));
        // Overloads without a key usage number are expected to be unsupported.
        assertThrows(UnsupportedOperationException.class, () -> des3.encrypt(data, key));
        assertThrows(UnsupportedOperationException.class, () -> des3.encrypt(data, key, data));
        assertThrows(UnsupportedOperationException.class, () -> des3.decrypt(data, key));
        assertThrows(UnsupportedOperationException.class, () -> des3.decrypt(data, key, data));
    }

    // The cipher and MAC names are hidden (empty) strings, so the crypto itself ends here.
    @Test
    public void encryptAndStringToKeyNeedTheHiddenCipherName() {
        KrbCryptoException e = assertThrows(KrbCryptoException.class, () -> des3.encrypt(data, key, data, 1));
        assertTrue(e.getMessage().contains("NoSuchAlgorithmException"));
        e = assertThrows(KrbCryptoException.class, () -> Des3EType.stringToKey("password", "EXAMPLE.COMalice"));
        assertTrue(e.getMessage().contains("NoSuchAlgorithmException"));
    }

    // RFC 3961, appendix A.1
    @Test
    public void nFold() {
        HexFormat hex = HexFormat.of();
        assertEquals("be072631276b1955", hex.formatHex(new NFold("012345").fold(8)));
        assertEquals("78a07b6caf85fa", hex.formatHex(new NFold("password").fold(7)));
        assertEquals("bb6ed30870b7f0e0", hex.formatHex(new NFold("Rough Consensus, and Running Code").fold(8)));
        assertEquals("59429585e66c284b061919421d2cd1ba90a53a4477", hex.formatHex(new NFold("password").fold(21)));
        // Empty input: inBits is 0, so lcm is 0 * 64 / 64 = 0, no copies are made and nothing is
        // summed; the zero sum's single byte lands at the end of eight zero bytes.
        assertArrayEquals(new byte[8], new NFold(new byte[0]).fold(8));
    }

    @Test
    public void oddParityOnTheBlockAtTheOffset() {
        byte[] block = HexFormat.of().parseHex("0000000000000000" + "00010203fefffe7f");
        DesParity.set(block, 8);
        // Each byte's low bit is set when its upper seven bits hold an even count: 00 becomes 01,
        // 03 becomes 02, ff becomes fe, and 7f keeps its bit since 7e has six; the bytes before
        // offset 8 are untouched.
        assertArrayEquals(HexFormat.of().parseHex("0000000000000000" + "01010202fefefe7f"), block);
    }
}
