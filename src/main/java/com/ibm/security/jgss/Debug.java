/*
 * Central debug switchboard for the GSS code: a BitSet of category flags decides which messages
 * reach System.out, each line prefixed with a category label and the calling thread's name. A
 * static block builds a 39-entry message and keyword table and a 12-entry label table by running
 * literals through two XOR helpers. It then reads a system property once, which each later
 * instance parses into flags when built without an explicit BitSet. The same block may print
 * version text. Callers pass OPTS_* constants both to select output in out() and to change flags
 * through set() and unset().
 */
package com.ibm.security.jgss;

import com.ibm.misc.HexDumpEncoder;
import com.ibm.security.jgss.i18n.PropertyResource;

import java.io.PrintStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.BitSet;
import java.util.StringTokenizer;

public class Debug {
    /**
     * Twelve labels indexed by category constant; out() prints categories[debugInfo] at the start
     * of each line, so a value above 11 that passes on() throws there and is caught.
     */
    private static final String[] categories;
    /**
     * Raw debug setting read once in the static block; null when unset or when reading it failed,
     * which makes loadOptions fall back to the application category.
     */
    private static String property;
    /**
     * 39 entries holding error prefixes, loadOptions keywords, toString fragments and resource
     * keys, always used by fixed index.
     */
    private static final String[] strings;
    /**
     * Bit that makes on(int) true for every category; out() never prints under this constant
     * itself.
     */
    public static final int OPTS_ALL = 1;
    public static final int OPTS_CAT_APPLICATION = 3;
    public static final int OPTS_CAT_CONTEXT = 4;
    public static final int OPTS_CAT_CREDENTIAL = 5;
    public static final int OPTS_CAT_MARSHAL = 6;
    public static final int OPTS_CAT_MIC = 7;
    public static final int OPTS_CAT_PROVIDER = 8;
    public static final int OPTS_CAT_QOP = 11;
    public static final int OPTS_CAT_UNMARSHAL = 10;
    public static final int OPTS_CAT_WRAP = 9;
    /**
     * Pseudo-category: set() and loadOptions turn it into an empty BitSet rather than a stored
     * bit, and unset() ignores it.
     */
    public static final int OPTS_OFF = 2;
    /**
     * Sized to cover bit positions 0 through 11, the highest being OPTS_CAT_QOP; BitSet still
     * grows if a larger index is set.
     */
    private final int optionCount = 12;
    /**
     * Current flags; every error path in this class replaces it with an empty set, which silences
     * all later output from this instance.
     */
    private BitSet options = new BitSet(optionCount);
    private HexDumpEncoder encoder = new HexDumpEncoder();
    /**
     * Set once in the static block and printed by loadOptions before it exits the VM.
     */
    private static String usageText;

    static {
        // Decodes the string table first, then the category labels
        String[] decoded = new String[39];
        // The current array being filled; switched to a fresh 12-slot array once the string table
        // is complete.
        String[] target = decoded;
        String[] stringTable = null;
        int index = 0;
        String encoded = "";
        // Starts at -1 so the first pass takes the default branch, which fills slot 0 and moves to
        // state 0.
        int state = -1;
        decode:
        while (true) {
            String value = fromXorChars(toXorChars(encoded));
            switch (state) {
                // Each state k from 0 to 36 stores the value in slot k+1, so after state 36 slots
                // 0 to 37 are filled and slot 38 is next.
                case 0:
                    target[index] = value;
                    target = decoded;
                    index = 2;
                    encoded = "";
                    state = 1;
                    continue;
                case 1:
                    target[index] = value;
                    target = decoded;
                    index = 3;
                    encoded = "";
                    state = 2;
                    continue;
                case 2:
                    target[index] = value;
                    target = decoded;
                    index = 4;
                    encoded = "";
                    state = 3;
                    continue;
                case 3:
                    target[index] = value;
                    target = decoded;
                    index = 5;
                    encoded = "";
                    state = 4;
                    continue;
                case 4:
                    target[index] = value;
                    target = decoded;
                    index = 6;
                    encoded = "";
                    state = 5;
                    continue;
                case 5:
                    target[index] = value;
                    target = decoded;
                    index = 7;
                    encoded = "";
                    state = 6;
                    continue;
                case 6:
                    target[index] = value;
                    target = decoded;
                    index = 8;
                    encoded = "";
                    state = 7;
                    continue;
                case 7:
                    target[index] = value;
                    target = decoded;
                    index = 9;
                    encoded = "";
                    state = 8;
                    continue;
                case 8:
                    target[index] = value;
                    target = decoded;
                    index = 10;
                    encoded = "";
                    state = 9;
                    continue;
                case 9:
                    target[index] = value;
                    target = decoded;
                    index = 11;
                    encoded = "";
                    state = 10;
                    continue;
                case 10:
                    target[index] = value;
                    target = decoded;
                    index = 12;
                    encoded = "";
                    state = 11;
                    continue;
                case 11:
                    target[index] = value;
                    target = decoded;
                    index = 13;
                    encoded = "";
                    state = 12;
                    continue;
                case 12:
                    target[index] = value;
                    target = decoded;
                    index = 14;
                    encoded = "";
                    state = 13;
                    continue;
                case 13:
                    target[index] = value;
                    target = decoded;
                    index = 15;
                    encoded = "";
                    state = 14;
                    continue;
                case 14:
                    target[index] = value;
                    target = decoded;
                    index = 16;
                    encoded = "";
                    state = 15;
                    continue;
                case 15:
                    target[index] = value;
                    target = decoded;
                    index = 17;
                    encoded = "";
                    state = 16;
                    continue;
                case 16:
                    target[index] = value;
                    target = decoded;
                    index = 18;
                    encoded = "";
                    state = 17;
                    continue;
                case 17:
                    target[index] = value;
                    target = decoded;
                    index = 19;
                    encoded = "";
                    state = 18;
                    continue;
                case 18:
                    target[index] = value;
                    target = decoded;
                    index = 20;
                    encoded = "";
                    state = 19;
                    continue;
                case 19:
                    target[index] = value;
                    target = decoded;
                    index = 21;
                    encoded = "";
                    state = 20;
                    continue;
                case 20:
                    target[index] = value;
                    target = decoded;
                    index = 22;
                    encoded = "";
                    state = 21;
                    continue;
                case 21:
                    target[index] = value;
                    target = decoded;
                    index = 23;
                    encoded = "";
                    state = 22;
                    continue;
                case 22:
                    target[index] = value;
                    target = decoded;
                    index = 24;
                    encoded = "";
                    state = 23;
                    continue;
                case 23:
                    target[index] = value;
                    target = decoded;
                    index = 25;
                    encoded = "";
                    state = 24;
                    continue;
                case 24:
                    target[index] = value;
                    target = decoded;
                    index = 26;
                    encoded = "";
                    state = 25;
                    continue;
                case 25:
                    target[index] = value;
                    target = decoded;
                    index = 27;
                    encoded = "";
                    state = 26;
                    continue;
                case 26:
                    target[index] = value;
                    target = decoded;
                    index = 28;
                    encoded = "";
                    state = 27;
                    continue;
                case 27:
                    target[index] = value;
                    target = decoded;
                    index = 29;
                    encoded = "";
                    state = 28;
                    continue;
                case 28:
                    target[index] = value;
                    target = decoded;
                    index = 30;
                    encoded = "";
                    state = 29;
                    continue;
                case 29:
                    target[index] = value;
                    target = decoded;
                    index = 31;
                    encoded = "";
                    state = 30;
                    continue;
                case 30:
                    target[index] = value;
                    target = decoded;
                    index = 32;
                    encoded = "";
                    state = 31;
                    continue;
                case 31:
                    target[index] = value;
                    target = decoded;
                    index = 33;
                    encoded = "";
                    state = 32;
                    continue;
                case 32:
                    target[index] = value;
                    target = decoded;
                    index = 34;
                    encoded = "";
                    state = 33;
                    continue;
                case 33:
                    target[index] = value;
                    target = decoded;
                    index = 35;
                    encoded = "";
                    state = 34;
                    continue;
                case 34:
                    target[index] = value;
                    target = decoded;
                    index = 36;
                    encoded = "";
                    state = 35;
                    continue;
                case 35:
                    target[index] = value;
                    target = decoded;
                    index = 37;
                    encoded = "";
                    state = 36;
                    continue;
                case 36:
                    target[index] = value;
                    target = decoded;
                    index = 38;
                    encoded = "";
                    state = 37;
                    continue;
                // Slot 38 completes the 39-entry table; it is kept as stringTable and filling
                // restarts at index 0 of a new 12-entry array.
                case 37:
                    target[index] = value;
                    stringTable = decoded;
                    decoded = new String[12];
                    target = decoded;
                    index = 0;
                    encoded = "";
                    state = 38;
                    continue;
                // States 38 through 48 fill label slots 0 to 10; state 49 fills slot 11 and ends
                // the loop, giving one label per bit up to optionCount.
                case 38:
                    target[index] = value;
                    target = decoded;
                    index = 1;
                    encoded = "";
                    state = 39;
                    continue;
                case 39:
                    target[index] = value;
                    target = decoded;
                    index = 2;
                    encoded = "";
                    state = 40;
                    continue;
                case 40:
                    target[index] = value;
                    target = decoded;
                    index = 3;
                    encoded = "";
                    state = 41;
                    continue;
                case 41:
                    target[index] = value;
                    target = decoded;
                    index = 4;
                    encoded = "";
                    state = 42;
                    continue;
                case 42:
                    target[index] = value;
                    target = decoded;
                    index = 5;
                    encoded = "";
                    state = 43;
                    continue;
                case 43:
                    target[index] = value;
                    target = decoded;
                    index = 6;
                    encoded = "";
                    state = 44;
                    continue;
                case 44:
                    target[index] = value;
                    target = decoded;
                    index = 7;
                    encoded = "";
                    state = 45;
                    continue;
                case 45:
                    target[index] = value;
                    target = decoded;
                    index = 8;
                    encoded = "";
                    state = 46;
                    continue;
                case 46:
                    target[index] = value;
                    target = decoded;
                    index = 9;
                    encoded = "";
                    state = 47;
                    continue;
                case 47:
                    target[index] = value;
                    target = decoded;
                    index = 10;
                    encoded = "";
                    state = 48;
                    continue;
                case 48:
                    target[index] = value;
                    target = decoded;
                    index = 11;
                    encoded = "";
                    state = 49;
                    continue;
                case 49:
                    target[index] = value;
                    break decode;
                default:
                    target[index] = value;
                    target = decoded;
                    index = 1;
                    encoded = "";
                    state = 0;
                    continue;
            }
        }
        // Both arrays are assigned only after the loop, which satisfies Java's single assignment
        // rule for static final fields.
        strings = stringTable;
        categories = decoded;

        try {
            // The read runs inside doPrivileged so that, under a security manager, the permission
            // check depends on this class's own protection domain rather than on every caller's.
            property = AccessController
                    .doPrivileged(new PrivilegedAction<String>() {
                        public String run() {
                            return System.getProperty(fromXorChars(toXorChars("")));
                        }
                    });
        } catch (Exception e) {
            // Any failure, such as a SecurityException, is reported on System.err and leaves
            // property null, so instances default to application output instead of failing class
            // initialisation.
            System.err.println(
                    fromXorChars(toXorChars("")) + e.toString());
            property = null;
        }

        // Stores the text printed by the exit option, then prints version
        // information when the property asks for it
        String encodedText = "";
        // Runs two passes: the default pass stores usageText, and state 0 compares the next
        // literal with property.
        int textState = -1;
        usage:
        while (true) {
            String text = fromXorChars(toXorChars(encodedText));
            switch (textState) {
                case 0:
                    // equalsIgnoreCase returns false for a null property, so the version line is
                    // printed only when a setting exists and matches this keyword in any letter
                    // case.
                    if (text.equalsIgnoreCase(property)) {
                        PrintStream out = System.out;
                        StringBuilder versionLine = new StringBuilder();
                        String encodedPart = "";
                        int partState = -1;

                        version:
                        while (true) {
                            String part = fromXorChars(toXorChars(encodedPart));
                            switch (partState) {
                                // Second pass: the literal is treated as a class name, and the
                                // text versionOf returns completes the line, which is printed
                                // once.
                                case 0:
                                    out.println(versionLine.append(versionOf(part)).toString());
                                    break version;
                                default:
                                    // First pass puts the fixed prefix into the builder.
                                    versionLine = versionLine.append(part);
                                    encodedPart = "";
                                    partState = 0;
                            }
                        }
                    }
                    break usage;
                default:
                    usageText = text;
                    encodedText = "";
                    textState = 0;
            }
        }
    }

    /**
     * Builds flags from the static property; any exception prints a message with the strings[3]
     * prefix and leaves all output off.
     */
    public Debug() {
        try {
            this.loadOptions();
        } catch (Exception e) {
            System.out.println(strings[3] + e.toString());
            this.options = new BitSet(optionCount);
        }

    }

    /**
     * A non-null BitSet is used as is, not copied, so set() and unset() on this instance change
     * the caller's object until set(OPTS_OFF) or unset(OPTS_ALL) swaps in a new one; null falls
     * back to the property.
     */
    public Debug(BitSet options) {
        try {
            if (options != null) {
                this.options = options;
            } else {
                this.loadOptions();
            }
        } catch (Exception e) {
            // Reports the failure with the strings[1] prefix.
            System.out.println(strings[1] + e.toString());
            new BitSet(optionCount);
        }

    }

    /**
     * Prints one line when the category is enabled: label, thread name, then data.
     */
    public void out(int debugInfo, String data) {
        String threadName = Thread.currentThread().getName();

        try {
            // OPTS_ALL and OPTS_OFF are switches, not categories, so nothing is printed under
            // them.
            if (debugInfo == OPTS_ALL || debugInfo == OPTS_OFF) {
                return;
            }

            if (this.on(debugInfo)) {
                // The thread name is left out only when it occurs in data after the first
                // character; with thread "main" and data "id main", indexOf returns 3, so the name
                // is not repeated.
                System.out.println(categories[debugInfo] + " "
                        + (data.indexOf(threadName) > 0 ? "" : threadName)
                        + " " + data);
                System.out.flush();
            }
        } catch (Exception e1) {
            // Reached for a null data, a negative index (BitSet.get throws) or a label index past
            // 11; output for this instance is then switched off.
            System.out.println(strings[0] + e1.toString());
            this.options = new BitSet(optionCount);
        }
    }

    /**
     * Byte variant: prints a hex dump of val under the category label, using the same enable rules
     * as the String variant.
     */
    public void out(int debugInfo, byte[] val) {
        String threadName = Thread.currentThread().getName();

        if (debugInfo == OPTS_ALL || debugInfo == OPTS_OFF) {
            return;
        }

        try {
            if (!this.on(debugInfo)) {
                return;
            }

            // A null array prints the label followed by the strings[38] text and no thread name,
            // so no hex dump is attempted.
            if (val == null) {
                System.out.println(categories[debugInfo] + strings[38]);
                System.out.flush();
                return;
            }

            // HexDumpEncoder renders the bytes as offset, hex and character columns, which can
            // take several lines.
            String hexVal = this.encoder.encodeBuffer(val);
            System.out.println(categories[debugInfo] + " " + threadName + " "
                    + hexVal);
            System.out.flush();
        } catch (Throwable e) {
            // Any Throwable, including errors from the encoder, silently clears all flags with no
            // message printed.
            this.options = new BitSet(optionCount);
        }
    }

    /**
     * Only the category and bytes are used; s is not printed.
     */
    void dump(int debugInfo, byte[] ba, String s) {
        this.out(debugInfo, ba);
    }

    /**
     * True if OPTS_ALL or any of the nine category bits is set; the OPTS_OFF bit is not checked.
     */
    public boolean on() {
        return this.options.get(OPTS_ALL) || this.options.get(OPTS_CAT_APPLICATION)
                || this.options.get(OPTS_CAT_CONTEXT) || this.options.get(OPTS_CAT_CREDENTIAL)
                || this.options.get(OPTS_CAT_MARSHAL) || this.options.get(OPTS_CAT_MIC)
                || this.options.get(OPTS_CAT_PROVIDER) || this.options.get(OPTS_CAT_WRAP)
                || this.options.get(OPTS_CAT_UNMARSHAL) || this.options.get(OPTS_CAT_QOP);
    }

    /**
     * OPTS_ALL works as a wildcard, so on(OPTS_CAT_MIC) is true when either bit 7 or bit 1 is set.
     */
    public boolean on(int debugInfo) {
        return this.options.get(debugInfo) || this.options.get(OPTS_ALL);
    }

    /**
     * OPTS_OFF replaces the set instead of storing a bit, clearing every category at once; other
     * values set their bit, and a negative value makes BitSet throw IndexOutOfBoundsException.
     */
    public void set(int debugInfo) {
        if (debugInfo == OPTS_OFF) {
            this.options = new BitSet(optionCount);
        } else {
            this.options.set(debugInfo);
        }

    }

    public void unset(int debugInfo) {
        if (debugInfo == OPTS_OFF) {
            return;
        }

        // Clearing OPTS_ALL clears everything, not just bit 1: after set(OPTS_CAT_APPLICATION),
        // set(OPTS_ALL) and unset(OPTS_ALL), on(OPTS_CAT_APPLICATION) is false.
        if (debugInfo == OPTS_ALL) {
            this.options = new BitSet(optionCount);
        } else {
            this.options.clear(debugInfo);
        }

    }

    /**
     * Describes the flags as class name plus localized "all" or "none" text, or one fragment per
     * enabled category.
     */
    @Override
    public String toString() {
        String s = this.getClass().getName() + "";
        // The localized texts come from PropertyResource using keys from the string table; the all
        // case is checked first, so other set bits are not listed.
        if (this.options.get(OPTS_ALL)) {
            s = s + PropertyResource.getGeneralInstance().getString(strings[13]) + "";
            return s;
        } else if (!this.on()) {
            s = s + PropertyResource.getGeneralInstance().getString(strings[10]) + "";
            return s;
        } else {
            // Fragments are appended in a fixed order (application, context, credential, marshal,
            // MIC, provider, wrap, unmarshal, QOP), regardless of the order in which bits were
            // set.
            if (this.options.get(OPTS_CAT_APPLICATION)) {
                s = s + strings[8];
            }

            if (this.options.get(OPTS_CAT_CONTEXT)) {
                s = s + strings[12];
            }

            if (this.options.get(OPTS_CAT_CREDENTIAL)) {
                s = s + strings[9];
            }

            if (this.options.get(OPTS_CAT_MARSHAL)) {
                s = s + strings[14];
            }

            if (this.options.get(OPTS_CAT_MIC)) {
                s = s + strings[6];
            }

            if (this.options.get(OPTS_CAT_PROVIDER)) {
                s = s + strings[11];
            }

            if (this.options.get(OPTS_CAT_WRAP)) {
                s = s + strings[4];
            }

            if (this.options.get(OPTS_CAT_UNMARSHAL)) {
                s = s + strings[7];
            }

            if (this.options.get(OPTS_CAT_QOP)) {
                s = s + strings[5];
            }

            s = s + "";
            return s;
        }
    }

    /**
     * Parses property into flags, adding bits to the set this instance already holds.
     */
    private void loadOptions() {
        // With no setting, only the application category is enabled.
        if (property == null) {
            this.options.set(OPTS_CAT_APPLICATION);
        } else {
            // Tokens are split on the delimiter characters in strings[36] and matched without
            // regard to case; tokens that match no keyword are skipped.
            StringTokenizer st = new StringTokenizer(property, strings[36]);

            while (st.hasMoreTokens()) {
                String key = st.nextToken();
                // The off keyword discards flags from earlier tokens and stops parsing, so later
                // tokens are ignored and the application fallback below is skipped.
                if (key.equalsIgnoreCase(strings[32])) {
                    this.options = new BitSet(optionCount);
                    return;
                }

                // The all keyword sets OPTS_ALL and stops, keeping bits set by earlier tokens;
                // later tokens are not read.
                if (key.equalsIgnoreCase(strings[15])) {
                    this.options.set(OPTS_ALL);
                    return;
                }

                // Most categories accept several keywords: two each for application, context,
                // marshal and unmarshal, four each for provider and credential, and one each for
                // wrap, MIC and QOP.
                if (!key.equalsIgnoreCase(strings[28])
                        && !key.equalsIgnoreCase(strings[23])) {
                    if (!key.equalsIgnoreCase(strings[33])
                            && !key.equalsIgnoreCase(strings[27])) {
                        if (key.equalsIgnoreCase(strings[35])) {
                            this.options.set(OPTS_CAT_WRAP);
                        } else if (key.equalsIgnoreCase(strings[34])) {
                            this.options.set(OPTS_CAT_MIC);
                        } else if (!key.equalsIgnoreCase(strings[21])
                                && !key.equalsIgnoreCase(strings[24])) {
                            if (!key.equalsIgnoreCase(strings[25])
                                    && !key.equalsIgnoreCase(strings[26])) {
                                if (!key.equalsIgnoreCase(strings[16])
                                        && !key.equalsIgnoreCase(
                                        strings[29])
                                        && !key.equalsIgnoreCase(
                                        strings[37])
                                        && !key.equalsIgnoreCase(
                                        strings[19])) {
                                    if (!key.equalsIgnoreCase(
                                            strings[20])
                                            && !key.equalsIgnoreCase(
                                            strings[22])
                                            && !key.equalsIgnoreCase(
                                            strings[17])
                                            && !key.equalsIgnoreCase(
                                            strings[18])) {
                                        if (key.equalsIgnoreCase(
                                                strings[31])) {
                                            this.options.set(OPTS_CAT_QOP);
                                        } else if (key
                                                .equalsIgnoreCase(strings[30])) {
                                            System.out.println(
                                                    usageText);
                                            System.out.flush();
                                            System.exit(1);
                                        }
                                    } else {
                                        this.options.set(OPTS_CAT_CREDENTIAL);
                                    }
                                } else {
                                    this.options.set(OPTS_CAT_PROVIDER);
                                }
                            } else {
                                this.options.set(OPTS_CAT_UNMARSHAL);
                            }
                        } else {
                            this.options.set(OPTS_CAT_MARSHAL);
                        }
                    } else {
                        this.options.set(OPTS_CAT_CONTEXT);
                    }
                } else {
                    this.options.set(OPTS_CAT_APPLICATION);
                }
            }

            // If no token set a bit, for example when every token was unknown, output falls back
            // to the application category.
            if (this.options.isEmpty()) {
                this.options.set(OPTS_CAT_APPLICATION);
            }
        }
    }

    /**
     * Returns the implementation version of the named class's package, or the strings[2] default.
     */
    private static String versionOf(String className) {
        String version = strings[2];

        try {
            // A missing class, a null package or a null version all throw here and are caught, so
            // the default is returned.
            String v = Class.forName(className).getPackage().getImplementationVersion();
            version = v.substring(v.indexOf("") + 1);
        } catch (Exception e) {
            // the default version text is kept
        }

        return version;
    }

    /**
     * Arrays of length two or more are returned unchanged; a one-char array has that char XORed
     * with 105 in place.
     */
    private static char[] toXorChars(String s) {
        char[] ca = s.toCharArray();

        if (ca.length >= 2) {
            return ca;
        }

        // An empty string gives an empty array, which fromXorChars turns back into an empty
        // interned string.
        if (ca.length != 0) {
            ca[0] = (char) (ca[0] ^ 105);
        }

        return ca;
    }

    /**
     * XORs each char in place with a five-value key that repeats by position, then builds a String
     * from the array.
     */
    private static String fromXorChars(char[] ca) {
        int i = ca.length;

        for (int loop = 0; loop < i; ++loop) {
            int c;
            // The key index is loop % 5, so position 7 uses 7 % 5 = 2, key 42, and position 10
            // uses key 70 again.
            switch (loop % 5) {
                case 0:
                    c = 70;
                    break;
                case 1:
                    c = 68;
                    break;
                case 2:
                    c = 42;
                    break;
                case 3:
                    c = 89;
                    break;
                default:
                    c = 105;
            }

            ca[loop] = (char) (ca[loop] ^ c);
        }

        // intern() returns the shared pooled instance, so equal results are the same object.
        return new String(ca).intern();
    }
}
