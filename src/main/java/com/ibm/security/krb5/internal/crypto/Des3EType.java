/*
 * Implements a Kerberos triple-DES encryption type with SHA-1 HMAC integrity and derives its keys
 * from passwords or base keys. For each message, encrypt and decrypt expand the usage number into
 * a five-byte constant, derive separate encryption and integrity keys through deriveKey, run CBC
 * through des3encrypt and authenticate the plaintext with hmacSha1. deriveKey builds 21 bytes by
 * chaining block encryptions under the base key, and makeKey widens them into a 24-byte key.
 * decrypt stores its plaintext in an instance field that decryptedData later returns, so each
 * result must be read before the same instance decrypts again.
 */
package com.ibm.security.krb5.internal.crypto;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.jgss.i18n.I18NException;
import com.ibm.security.krb5.Krb5Debug;
import com.ibm.security.krb5.internal.KrbApErrException;
import com.ibm.security.krb5.internal.util.DefaultCharset;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Des3EType extends EType {

    /**
     * Public usage numbers; whatever value a caller passes as n to encrypt or decrypt is written
     * big-endian into the first four bytes of the derivation constant.
     */
    public static final int KD_AS_REQ_PA_ENC_TS = 1;
    public static final int KD_KDC_REP_TICKET = 2;
    public static final int KD_AS_REP_ENCPART = 3;
    public static final int KD_TGS_REQ_AD_SESSKEY = 4;
    public static final int KD_TGS_REQ_AD_SUBKEY = 5;
    public static final int KD_TGS_REQ_AUTH_CKSUM = 6;
    public static final int KD_TGS_REQ_AUTH = 7;
    public static final int KD_TGS_REP_ENCPART_SESSKEY = 8;
    public static final int KD_TGS_REP_ENCPART_SUBKEY = 9;
    public static final int KD_AP_REQ_AUTH_CKSUM = 10;
    public static final int KD_AP_REQ_AUTH = 11;
    public static final int KD_AP_REP_ENCPART = 12;
    public static final int KD_KRB_PRIV_ENCPART = 13;
    public static final int KD_KRB_CRED_ENCPART = 14;
    public static final int KD_KRB_SAFE_CKSUM = 15;
    public static final int KD_APP_DATA_ENCRYPT = 16;
    public static final int KD_APP_DATA_CKSUM = 17;
    public static final int KD_KRB_ERROR_CKSUM = 18;
    public static final int KD_AD_KDCISSUED_CKSUM = 19;
    public static final int KD_AD_MTE = 20;
    public static final int KD_AD_ITE = 21;
    public static final int KD_GSS_DES_WRAP = 22;
    public static final int KD_GSS_DES_MIC = 23;
    public static final int KD_GSS_DES_SEQ = 24;
    /**
     * The fifth byte of the derivation constant; encrypt and decrypt use KD_ENCRYPTION and
     * KD_INTEGRITY so that one usage number yields two different derived keys.
     */
    public static final byte KD_CHECKSUM = (byte)0x99;
    public static final byte KD_ENCRYPTION = (byte)0xaa;
    public static final byte KD_INTEGRITY = (byte)0x55;
    /**
     * Three 8-byte DES keys; makeKey turns 21 bytes of derived material (3 × 7) into this length
     * by adding one byte per key.
     */
    public static final int KEY_SIZE = 24;
    public static final int NFOLD_SIZE = 21;
    public static final int BLOCK_SIZE = 8;
    public static final int SHA1_DIGEST_SIZE = 20;
    /**
     * Fixed derivation input that stringToKey passes to deriveKey after folding the password.
     */
    private static final byte[] KERBEROS = "".getBytes();
    /**
     * Used as the CBC IV whenever a caller passes no IV; des3encrypt relies on it too when given
     * null.
     */
    private static final byte[] ZERO_IV = { 0, 0, 0, 0, 0, 0, 0, 0 };
    private static String DES3;
    /**
     * Plaintext from the latest successful decrypt on this instance, with the confounder removed;
     * a later call or a concurrent thread overwrites it.
     */
    private byte[] decrypted = null;
    /**
     * Message and algorithm-name table indexed by position; des3encrypt, hmacSha1 and deriveKey
     * look up their algorithm and charset names here, so the order of entries must not change.
     */
    private static final String[] strings;

    static {
        final String[] array = new String[49];
        for (int n = 0; n < array.length; ++n) {
            array[n] = decode("");
        }
        strings = array;
        DES3 = decode("");
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(final String s) {
        final char[] charArray = s.toCharArray();
        for (int i = 0; i < charArray.length; ++i) {
            final int key;
            // The mask cycles through five values by character position; since XOR is its own
            // inverse, the same routine both masks and unmasks.
            switch (i % 5) {
                case 0: {
                    key = 100;
                    break;
                }
                case 1: {
                    key = 110;
                    break;
                }
                case 2: {
                    key = 61;
                    break;
                }
                case 3: {
                    key = 109;
                    break;
                }
                default: {
                    key = 116;
                    break;
                }
            }
            charArray[i] = (char)(charArray[i] ^ key);
        }
        // Interning lets equal table entries share one String instance.
        return new String(charArray).intern();
    }

    @Override
    public int eType() {
        return 16;
    }

    /**
     * Ignores its argument and returns the field set by the last successful decrypt, or null if
     * none has run.
     */
    @Override
    public final byte[] decryptedData(final byte[] array) {
        return this.decrypted;
    }

    @Override
    public int confounderSize() {
        return 8;
    }

    @Override
    public int minimumPadSize() {
        return 0;
    }

    @Override
    public int blockSize() {
        return BLOCK_SIZE;
    }

    @Override
    public byte[] calculateChecksum(final byte[] array, final int n) throws KrbCryptoException {
        return null;
    }

    @Override
    public int checksumSize() {
        return -1;
    }

    @Override
    public int checksumType() {
        return -1;
    }

    @Override
    public int keyType() {
        return 16;
    }

    @Override
    public int keySize() {
        return KEY_SIZE;
    }

    /**
     * Only the overloads that take a usage number are supported; this one always throws.
     */
    @Override
    public final byte[] encrypt(final byte[] array, final byte[] array2, final byte[] array3) throws KrbCryptoException {
        I18NException.throwUnsupportedOperationException(Des3EType.strings[28]);
        return null;
    }

    @Override
    public final void decrypt(final byte[] array, final byte[] array2, final byte[] array3) throws KrbApErrException, KrbCryptoException {
        I18NException.throwUnsupportedOperationException(Des3EType.strings[0]);
    }

    @Override
    public final byte[] encrypt(final byte[] array, final byte[] array2) throws KrbCryptoException {
        I18NException.throwUnsupportedOperationException(Des3EType.strings[13]);
        return null;
    }

    @Override
    public final void decrypt(final byte[] array, final byte[] array2) throws KrbApErrException, KrbCryptoException {
        I18NException.throwUnsupportedOperationException(Des3EType.strings[23]);
    }

    /**
     * Delegates with a null IV, which the four-argument decrypt replaces with ZERO_IV.
     */
    @Override
    public final void decrypt(final byte[] array, final byte[] array2, final int n) throws KrbApErrException, KrbCryptoException {
        this.decrypt(array, array2, null, n);
    }

    @Override
    public final void decrypt(final byte[] array, final byte[] array2, byte[] array3, final int n) throws KrbApErrException, KrbCryptoException {
        if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
            new Krb5Debug(Des3EType.strings[6] + Thread.currentThread().getName() + Des3EType.strings[10]).out(Krb5Debug.CRYPTO, Des3EType.DES3 + Des3EType.strings[7] + n);
        }
        this.checkInputs(array, array2, array3, n);
        // The input must hold at least the 20-byte HMAC trailer; anything before it is taken as
        // ciphertext.
        if (array.length < SHA1_DIGEST_SIZE) {
            I18NException.throwIllegalArgumentException(Des3EType.strings[1]);
        }
        if (array3 == null) {
            array3 = Des3EType.ZERO_IV;
        }
        byte[] encryptionKey = null;
        byte[] integrityKey = null;
        try {
            // Bytes 0–3 hold the usage number big-endian and byte 4 is switched between
            // KD_ENCRYPTION and KD_INTEGRITY; for n = 11 the encryption constant is 00 00 00 0B
            // AA.
            final byte[] usage = new byte[5];
            intToBytesMSBF(n, usage);
            // For a 44-byte input, the first 24 bytes are ciphertext and the last 20 are the
            // received HMAC.
            final int length = array.length - SHA1_DIGEST_SIZE;
            final byte[] cipherText = new byte[length];
            System.arraycopy(array, 0, cipherText, 0, length);
            usage[4] = KD_ENCRYPTION;
            encryptionKey = deriveKey(array2, usage);
            final byte[] clearText = des3encrypt(cipherText, array3, encryptionKey, Cipher.DECRYPT_MODE);
            final byte[] checksum = new byte[SHA1_DIGEST_SIZE];
            System.arraycopy(array, length, checksum, 0, SHA1_DIGEST_SIZE);
            usage[4] = KD_INTEGRITY;
            integrityKey = deriveKey(array2, usage);
            // The HMAC covers the decrypted plaintext, confounder and padding included, matching
            // what encrypt authenticates.
            final byte[] hmacSha1 = hmacSha1(clearText, integrityKey);
            // MessageDigest.isEqual compares every byte and does not stop at the first mismatch.
            if (!MessageDigest.isEqual(hmacSha1, checksum)) {
                if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
                    final Krb5Debug krb5Debug2 = new Krb5Debug(Des3EType.strings[3] + Thread.currentThread().getName() + Des3EType.strings[9]);
                    krb5Debug2.out(Krb5Debug.CRYPTO, Des3EType.DES3 + Des3EType.strings[11]);
                    krb5Debug2.out(Krb5Debug.CRYPTO, Des3EType.DES3 + Des3EType.strings[12] + new HexDumpEncoder().encodeBuffer(checksum));
                }
                throw new KrbApErrException(31);
            }
            // The 8-byte confounder must be present before it can be stripped.
            if (clearText.length < 8) {
                throw new KrbApErrException(31, Des3EType.strings[4], null);
            }
            // Trailing zero bytes that encrypt added as padding stay in the result, because no
            // length is recorded to strip them.
            final byte[] decrypted = new byte[clearText.length - 8];
            System.arraycopy(clearText, 8, decrypted, 0, decrypted.length);
            // The field is assigned only after the HMAC check passes, so a failed check leaves the
            // previous value in place.
            this.decrypted = decrypted;
            if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
                final Krb5Debug krb5Debug = new Krb5Debug(Des3EType.strings[8] + Thread.currentThread().getName() + Des3EType.strings[5]);
                krb5Debug.out(Krb5Debug.CRYPTO, Des3EType.DES3 + Des3EType.strings[2]);
            }
        }
        catch (KrbCryptoException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new KrbCryptoException(ex2.toString(), true);
        }
        finally {
            // Derived keys are zeroed on every exit path, including failures.
            if (encryptionKey != null) {
                Arrays.fill(encryptionKey, (byte)0);
            }
            if (integrityKey != null) {
                Arrays.fill(integrityKey, (byte)0);
            }
        }
    }

    @Override
    public final byte[] encrypt(final byte[] array, final byte[] array2, final int n) throws KrbCryptoException {
        return this.encrypt(array, array2, null, n);
    }

    /**
     * Output is ciphertext of confounder, data and zero padding, followed by a 20-byte HMAC of
     * that plaintext.
     */
    @Override
    public final byte[] encrypt(final byte[] array, final byte[] array2, byte[] array3, final int n) throws KrbCryptoException {
        if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
            new Krb5Debug(Des3EType.strings[43] + Thread.currentThread().getName() + Des3EType.strings[45]).out(Krb5Debug.CRYPTO, Des3EType.DES3 + Des3EType.strings[44] + n);
        }
        this.checkInputs(array, array2, array3, n);
        if (array3 == null) {
            array3 = Des3EType.ZERO_IV;
        }
        byte[] encryptionKey = null;
        byte[] integrityKey = null;
        try {
            final byte[] usage = new byte[5];
            intToBytesMSBF(n, usage);
            usage[4] = KD_ENCRYPTION;
            encryptionKey = deriveKey(array2, usage);
            usage[4] = KD_INTEGRITY;
            integrityKey = deriveKey(array2, usage);
            // Pads only the data to a multiple of 8; the confounder is already 8 bytes. For 13
            // bytes of data, 13 % 8 = 5 gives padding 3, a 24-byte plaintext and a 44-byte result.
            int padding = 0;
            final int n2 = array.length % BLOCK_SIZE;
            if (n2 != 0) {
                padding = BLOCK_SIZE - n2;
            }
            // Confounder.bytes(8) provides the 8 leading bytes, so identical data under the same
            // key and IV gives different ciphertext.
            final byte[] confounder = Confounder.bytes(8);
            final byte[] array4 = new byte[confounder.length + array.length + padding];
            System.arraycopy(confounder, 0, array4, 0, confounder.length);
            System.arraycopy(array, 0, array4, confounder.length, array.length);
            if (padding != 0) {
                Arrays.fill(array4, confounder.length + array.length, array4.length, (byte)0);
            }
            final byte[] des3encrypt = des3encrypt(array4, array3, encryptionKey, Cipher.ENCRYPT_MODE);
            // The HMAC is taken over the plaintext buffer, not the ciphertext, which is what
            // decrypt recomputes after decrypting.
            final byte[] hmacSha1 = hmacSha1(array4, integrityKey);
            final byte[] result = new byte[des3encrypt.length + hmacSha1.length];
            System.arraycopy(des3encrypt, 0, result, 0, des3encrypt.length);
            System.arraycopy(hmacSha1, 0, result, des3encrypt.length, hmacSha1.length);
            if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
                final Krb5Debug krb5Debug2 = new Krb5Debug(Des3EType.strings[42] + Thread.currentThread().getName() + Des3EType.strings[46]);
                krb5Debug2.out(Krb5Debug.CRYPTO, Des3EType.DES3 + Des3EType.strings[47]);
                krb5Debug2.out(Krb5Debug.CRYPTO, result);
            }
            return result;
        }
        catch (KrbCryptoException ex) {
            throw ex;
        }
        catch (Exception ex2) {
            throw new KrbCryptoException(ex2.toString(), true);
        }
        finally {
            if (encryptionKey != null) {
                Arrays.fill(encryptionKey, (byte)0);
            }
            if (integrityKey != null) {
                Arrays.fill(integrityKey, (byte)0);
            }
        }
    }

    /**
     * Requires non-null data and key, a key of exactly KEY_SIZE bytes, and either no IV or one of
     * BLOCK_SIZE bytes.
     */
    private void checkInputs(final byte[] array, final byte[] array2, final byte[] array3, final int n) {
        if (array == null) {
            I18NException.throwIllegalArgumentException(Des3EType.strings[24]);
        }
        if (array2 == null) {
            I18NException.throwIllegalArgumentException(Des3EType.strings[26]);
        }
        if (array2.length != KEY_SIZE) {
            I18NException.throwIllegalArgumentException(Des3EType.strings[27], new Integer[] { new Integer(KEY_SIZE), new Integer(array2.length) });
        }
        if (array3 != null && array3.length != BLOCK_SIZE) {
            I18NException.throwIllegalArgumentException(Des3EType.strings[25], new Integer[] { new Integer(BLOCK_SIZE), new Integer(array3.length) });
        }
    }

    /**
     * Runs one CBC operation in opmode under a 24-byte key; the cipher and key algorithm names
     * come from the strings table, and any provider failure is wrapped in KrbCryptoException.
     */
    public static final byte[] des3encrypt(final byte[] array, final byte[] array2, final byte[] array3, final int opmode) throws KrbCryptoException {
        try {
            final Cipher instance = Cipher.getInstance(Des3EType.strings[29]);
            final SecretKeySpec key = new SecretKeySpec(array3, Des3EType.strings[32]);
            byte[] zero_IV;
            if (array2 == null) {
                zero_IV = Des3EType.ZERO_IV;
            }
            else {
                zero_IV = array2;
            }
            // A null IV argument falls back to ZERO_IV; deriveKey depends on this by passing null.
            instance.init(opmode, key, new IvParameterSpec(zero_IV), new SecureRandom());
            final byte[] doFinal = instance.doFinal(array);
            if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
                final Krb5Debug krb5Debug = new Krb5Debug(Des3EType.strings[33] + Thread.currentThread().getName() + Des3EType.strings[30]);
                krb5Debug.out(Krb5Debug.CRYPTO, Des3EType.DES3 + Des3EType.strings[31]);
            }
            return doFinal;
        }
        catch (Exception ex) {
            throw new KrbCryptoException(ex.toString(), true);
        }
    }

    /**
     * Computes the HMAC of the data under the given key, using the algorithm name from the strings
     * table, and rejects any result that is not 20 bytes.
     */
    static final byte[] hmacSha1(final byte[] array, final byte[] array2) throws KrbCryptoException {
        byte[] doFinal = null;
        try {
            final Mac instance = Mac.getInstance(Des3EType.strings[17]);
            instance.init(new SecretKeySpec(array2, Des3EType.strings[18]));
            instance.update(array);
            doFinal = instance.doFinal();
        }
        catch (Exception ex) {
            throw new KrbCryptoException(ex.toString(), true);
        }
        if (doFinal.length != SHA1_DIGEST_SIZE) {
            throw new KrbCryptoException(Des3EType.strings[21], new Integer[] { new Integer(doFinal.length), new Integer(SHA1_DIGEST_SIZE) });
        }
        if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
            final Krb5Debug krb5Debug = new Krb5Debug(Des3EType.strings[20] + Thread.currentThread().getName() + Des3EType.strings[19]);
            krb5Debug.out(Krb5Debug.CRYPTO, Des3EType.DES3 + Des3EType.strings[22]);
            krb5Debug.out(Krb5Debug.CRYPTO, doFinal);
        }
        return doFinal;
    }

    /**
     * Fills only bytes 0–3 and leaves any later bytes to the caller; encrypt and decrypt use byte
     * 4 for the key kind.
     */
    static final void intToBytesMSBF(final int n, final byte[] array) {
        array[0] = (byte)(n >>> 24);
        array[1] = (byte)(n >>> 16);
        array[2] = (byte)(n >>> 8);
        array[3] = (byte)n;
    }

    /**
     * Returns a fresh 4-byte big-endian array; deriveKey(byte[], int) passes it as the derivation
     * constant, and because it is not 8 bytes it gets n-folded there.
     */
    private static final byte[] intToBytesMSBF(final int n) {
        final byte[] array = new byte[4];
        array[0] = (byte)(n >>> 24);
        array[1] = (byte)(n >>> 16);
        array[2] = (byte)(n >>> 8);
        array[3] = (byte)n;
        return array;
    }

    /**
     * The password is n-folded to 21 bytes, widened to a 24-byte key by makeKey and then passed
     * through deriveKey with the KERBEROS constant to give the final key.
     */
    public static final byte[] stringToKey(final String s) throws KrbCryptoException {
        if (s == null) {
            I18NException.throwIllegalArgumentException(Des3EType.strings[48]);
        }
        return deriveKey(makeKey(new NFold(s).fold(NFOLD_SIZE)), Des3EType.KERBEROS);
    }

    /**
     * Appends the salt to the password before deriving; a null salt leaves the password alone.
     */
    public static final byte[] stringToKey(final String s, final String s2) throws KrbCryptoException {
        if (s2 != null) {
            return stringToKey(s + s2);
        }
        return stringToKey(s);
    }

    /**
     * The String is turned into bytes with one of two charset names from the strings table,
     * depending on DefaultCharset.isUtf8(); if that fails, the platform default encoding is used.
     */
    public static final byte[] deriveKey(final byte[] array, final String s) throws KrbCryptoException {
        if (s == null) {
            I18NException.throwIllegalArgumentException(Des3EType.strings[15]);
        }
        byte[] array2 = null;
        try {
            if (DefaultCharset.isUtf8()) {
                array2 = s.getBytes(Des3EType.strings[14]);
            }
            else {
                array2 = s.getBytes(Des3EType.strings[16]);
            }
        }
        catch (Exception ex2) {
            array2 = s.getBytes();
        }
        return deriveKey(array, array2);
    }

    /**
     * The integer becomes a 4-byte big-endian constant.
     */
    public static final byte[] deriveKey(final byte[] array, final int n) throws KrbCryptoException {
        return deriveKey(array, intToBytesMSBF(n));
    }

    /**
     * Derives a 24-byte key from a 24-byte base key and any non-empty constant by repeatedly
     * encrypting the constant with a zero IV.
     */
    public static final byte[] deriveKey(final byte[] array, final byte[] array2) throws KrbCryptoException {
        if (array == null) {
            I18NException.throwIllegalArgumentException(Des3EType.strings[36]);
        }
        if (array2 == null) {
            I18NException.throwIllegalArgumentException(Des3EType.strings[40]);
        }
        if (array.length != KEY_SIZE) {
            I18NException.throwIllegalArgumentException(Des3EType.strings[41], new Integer[] { new Integer(KEY_SIZE), new Integer(array.length) });
        }
        byte[] block = null;
        byte[] folded = new byte[NFOLD_SIZE];
        byte[] input;
        // An 8-byte constant is used as given; any other length is n-folded to one 8-byte block.
        if (array2.length == BLOCK_SIZE) {
            input = new byte[BLOCK_SIZE];
            System.arraycopy(array2, 0, input, 0, BLOCK_SIZE);
        }
        else {
            input = new NFold(array2).fold(BLOCK_SIZE);
        }
        // Each encrypted block becomes the input of the next until 21 bytes are produced.
        for (int i = 0; i < NFOLD_SIZE; i += BLOCK_SIZE) {
            // Three passes run: offsets 0 and 8 copy full 8-byte blocks, and at offset 16 only 21
            // − 16 = 5 bytes are needed, so the loop stops there.
            block = des3encrypt(input, null, array, Cipher.ENCRYPT_MODE);
            if (NFOLD_SIZE - i <= BLOCK_SIZE) {
                System.arraycopy(block, 0, folded, i, NFOLD_SIZE - i);
                break;
            }
            System.arraycopy(block, 0, folded, i, BLOCK_SIZE);
            System.arraycopy(block, 0, input, 0, BLOCK_SIZE);
        }
        // The loop always runs at least once, so block is non-null when it is zeroed.
        Arrays.fill(input, (byte)0);
        Arrays.fill(block, (byte)0);
        // The 21 derived bytes are widened to KEY_SIZE bytes before they are returned.
        folded = makeKey(folded);
        if (Krb5Debug.on(Krb5Debug.CRYPTO)) {
            final Krb5Debug krb5Debug = new Krb5Debug(Des3EType.strings[37] + Thread.currentThread().getName() + Des3EType.strings[39]);
            krb5Debug.out(Krb5Debug.CRYPTO, Des3EType.DES3 + Des3EType.strings[38]);
        }
        return folded;
    }

    /**
     * Accepts exactly 21 bytes and returns 24, one 8-byte DES key per 7-byte group.
     */
    private static final byte[] makeKey(final byte[] array) {
        if (array == null) {
            I18NException.throwIllegalArgumentException(Des3EType.strings[35]);
        }
        if (array.length != NFOLD_SIZE) {
            I18NException.throwIllegalArgumentException(Des3EType.strings[34], new Integer[] { new Integer(array.length), new Integer(NFOLD_SIZE) });
        }
        final byte[] array2 = new byte[KEY_SIZE];
        for (int i = 0; i < 3; ++i) {
            System.arraycopy(array, i * 7, array2, i * 8, 7);
            // The eighth byte collects the low bit of each of the seven copied bytes into bits 1
            // to 7. For example, low bits 1,0,1,0,0,0,1 give 0x02 | 0x08 | 0x80 = 0x8A.
            array2[i * 8 + 7] = (byte)(((array2[i * 8] & 0xFF & 0x1) << 1 | ((array2[i * 8 + 1] & 0xFF) & 0x1) << 2 | ((array2[i * 8 + 2] & 0xFF) & 0x1) << 3 | ((array2[i * 8 + 3] & 0xFF) & 0x1) << 4 | ((array2[i * 8 + 4] & 0xFF) & 0x1) << 5 | ((array2[i * 8 + 5] & 0xFF) & 0x1) << 6 | ((array2[i * 8 + 6] & 0xFF) & 0x1) << 7));
            // DesParity.set is then applied to this 8-byte slot, after its eighth byte has been
            // built.
            DesParity.set(array2, i * 8);
        }
        return array2;
    }
}
