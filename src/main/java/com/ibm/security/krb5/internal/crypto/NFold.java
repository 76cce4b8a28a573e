package com.ibm.security.krb5.internal.crypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

// The n-fold of RFC 3961, section 5.1.
final class NFold {
    private final byte[] input;

    NFold(String s) {
        this(s.getBytes(StandardCharsets.UTF_8));
    }

    NFold(byte[] input) {
        this.input = input;
    }

    /**
     * Folds the input to n bytes: copies of it, each rotated 13 bits right of
     * the one before, fill lcm(input bits, n * 8) bits, whose n-byte chunks are
     * added in one's complement.
     */
    byte[] fold(int n) {
        int inBits = input.length * 8;
        int outBits = n * 8;
        int lcm = inBits * outBits / BigInteger.valueOf(inBits).gcd(BigInteger.valueOf(outBits)).intValue();
        BigInteger value = new BigInteger(1, input);
        BigInteger inMask = BigInteger.ONE.shiftLeft(inBits).subtract(BigInteger.ONE);
        BigInteger copies = BigInteger.ZERO;
        for (int copy = 0; copy * inBits < lcm; copy++) {
            int r = 13 * copy % inBits;
            copies = copies.shiftLeft(inBits)
                    .or(value.shiftRight(r).or(value.shiftLeft(inBits - r)).and(inMask));
        }
        BigInteger outMask = BigInteger.ONE.shiftLeft(outBits).subtract(BigInteger.ONE);
        BigInteger sum = BigInteger.ZERO;
        for (int bits = 0; bits < lcm; bits += outBits)
            sum = sum.add(copies.shiftRight(bits).and(outMask));
        while (sum.bitLength() > outBits)
            sum = sum.and(outMask).add(sum.shiftRight(outBits));
        byte[] folded = new byte[n];
        byte[] digits = sum.toByteArray();
        int length = Math.min(digits.length, n);
        System.arraycopy(digits, digits.length - length, folded, n - length, length);
        return folded;
    }
}
