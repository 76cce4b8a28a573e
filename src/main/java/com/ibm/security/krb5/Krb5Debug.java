/*
 * Provides category-filtered debug output for the Kerberos code. A single static BitSet, shared by
 * every instance, records which categories (the int constants ALL through UTIL) are enabled. The
 * static initializer builds the message and prefix tables, gets a configuration value through a
 * privileged DebugProperty action, lets loadConfig turn its tokens into flag bits, and caches a
 * summary in description. Instances only add a caller tag. The out and exception methods check the
 * flags before printing, and a failure while printing replaces the flags with an empty set, which
 * turns every category off.
 */
package com.ibm.security.krb5;

import com.ibm.misc.HexDumpEncoder;

import java.security.AccessController;
import java.util.BitSet;
import java.util.StringTokenizer;

public class Krb5Debug
{
	/**
	 * Per-instance encoder, used only by the byte-array overload of out to build hex dump text.
	 */
	private HexDumpEncoder hexEncoder = new HexDumpEncoder();
	/**
	 * Each category number is both a BitSet index and an index into prefixes; in on(level), ALL
	 * counts as enabling every category.
	 */
	public static final int ALL = 1;
	public static final int OFF = 2;
	public static final int CCACHE = 3;
	public static final int AS = 4;
	public static final int CONFIG = 5;
	public static final int EXCEPTION = 6;
	public static final int CRYPTO = 7;
	public static final int KTAB = 8;
	public static final int KDC = 9;
	public static final int RCACHE = 10;
	public static final int TGS = 11;
	public static final int TOOL = 12;
	public static final int UTIL = 13;
	/**
	 * Upper bound for isValidFlag, so valid levels are 1 to 13, including ALL and OFF.
	 */
	public static final int LAST = 13;
	/**
	 * Fourteen bits cover indices 0 to 13; index 0 is never used as a category.
	 */
	private static final int FLAG_COUNT = 14;
    private String tag;
	/**
	 * Static and shared by all instances; several paths replace it with a new empty BitSet instead
	 * of clearing it.
	 */
	private static BitSet flags;
    /**
     * Fixed message table of 39 entries, read by number in updateDescription, loadConfig and the
     * catch blocks.
     */
    private static final String strings[];
    /**
     * A null value means no configuration was supplied, and loadConfig then sets only the OFF bit.
     */
    private static String configValue;
	private static String helpText;
    /**
     * Cached text returned by toString; only updateDescription refreshes it, so set and unset
     * leave it unchanged.
     */
    private static String description;
    /**
     * Printed before each message, indexed by the message level.
     */
    private static final String prefixes[];

	static 
	{
        // Decode the message strings, then the per-level prefixes.
        String[] m = new String[39];
        // Each entry comes from running its literal through xorChars and then decryptString.
        for (int i = 0; i < m.length; i++) {
            m[i] = decryptString(xorChars(""));
        }
        strings = m;
        // Must exist before loadConfig, which sets bits in it.
        flags = new BitSet(FLAG_COUNT);
        
        m = new String[FLAG_COUNT];
        for (int i = 0; i < m.length; i++) {
            m[i] = decryptString(xorChars(""));
        }
        prefixes = m;
        
        // Printed by loadConfig when a help token is found.
        helpText = decryptString(xorChars(""));
        
        try{
            // Runs the action inside doPrivileged, so it runs with this class's own permissions
            // instead of its callers'. configValue must be set before loadConfig reads it, and
            // updateDescription must come after loadConfig.
            configValue = AccessController.doPrivileged(new DebugProperty());
            
            loadConfig();
            updateDescription();
        }catch (Exception exc) {
            System.err.println(decryptString(xorChars("")) + exc.toString());
            // On any failure during setup, KDC output is enabled and the configuration is dropped;
            // description is not computed on this path.
            flags.set(KDC);
            configValue = null;
        }
    }
    
    /**
     * Constructs the Krb5Debug object without a caller tag.
     */
    public Krb5Debug() {
        this(null);
    }
    
    /**
     * Constructs the Krb5Debug object for specific implementation.
     * @param caller is used to differentiate types of callers
     */
    public Krb5Debug(String caller) {
        // A null caller becomes an empty tag, so tag is never null after construction.
        if (caller != null) {
            tag = caller;
        } else
            tag = "";
    }
	
    /**
     * Outputs the message.
     * The method output adds the level prefix, the caller tag and client
     * (thread) name to the passed in message.
     * @param level indicates the nature of the message.
     * @param msg the message to be printed.
     */
    public void out(int level, String msg) {
        
        String t = Thread.currentThread().getName();
        // ALL and OFF are switches, not categories, so messages at these levels are dropped even
        // when ALL is on.
        if (level == ALL || level == OFF)
            return;
        try {
            // True when this level's bit or the ALL bit is set; with only CRYPTO enabled, out(KDC,
            // ...) returns here while out(CRYPTO, ...) prints.
            if (!on(level))
                return;
            String newMsg;
            if (tag != null) {
                // The thread name is left out only when it appears in the tag after position 0.
                // With tag "main" and thread "main", indexOf returns 0, so the line reads prefix +
                // "main main " + msg.
                newMsg = prefixes[level] +
                tag + " " + 
                (tag.indexOf(t) > 0 ? "" : t) + " " +
                msg;
            }
            else {
                newMsg = prefixes[level] + " " + 
                (tag.indexOf(t) > 0 ? "" : t) + " " +
                msg;
            }
            System.out.println(newMsg);
            System.out.flush();
        }catch (Exception exc) {
            // A failure while printing leaves a notice, then turns every category off by
            // installing an empty set, and refreshes description.
            System.out.println(strings[36] + exc.toString());
            flags = new BitSet(FLAG_COUNT);
            updateDescription();
        }
    }
    
    
    /**
     * Outputs the byte array.
     * The method output adds the level prefix, the caller tag and client
     * thread name to the hex dump of the buffer.
     * @param level indicates the nature of the message.
     * @param buf byte array to be displayed.
     */
    public void out(int level, byte[] buf) {
        
        String t = Thread.currentThread().getName();
        if (level == ALL || level == OFF)
            return;
        try {
            if (!on(level))
                return;
            String newMsg;
            // A null buffer prints a fixed notice instead of a dump.
            if (buf == null)
                if (tag != null)
                    newMsg = (prefixes[level] + tag) + strings[38];
                else
                    newMsg = prefixes[level] + strings[37];
            else {
                String encodedBuf = hexEncoder.encodeBuffer(buf);
                if (tag != null) {
                    newMsg = prefixes[level] + tag + " " + 
                    (tag.indexOf(t) > 0 ? "" : t) +
                    " " + encodedBuf;
                } else {
                    newMsg = prefixes[level] + " " + 
                    (tag.indexOf(t) > 0 ? "" : t) + " "+
                    encodedBuf;
                }
            }
            System.out.println(newMsg);
            System.out.flush();
        }catch (Throwable x) {
            flags = new BitSet(FLAG_COUNT);
            updateDescription();
        }
    }
    
    
    /**
     * Outputs the byte array; the message is ignored.
     * @param level indicates the nature of the message.
     * @param buf byte array to be displayed.
     * @param msg unused.
     */
    void out(int level, byte[] buf, String msg) {
        out(level, buf);
    }
    
    
    /**
     * Returns true if the debug output is on.
     */
    public static boolean on() {
        // Checks every category bit but not OFF (bit 2), so the OFF bit set by loadConfig alone
        // leaves this false.
        return flags.get(ALL) || flags.get(KDC) ||
        flags.get(CCACHE) || flags.get(CONFIG) ||
        flags.get(EXCEPTION) || flags.get(CRYPTO) ||
        flags.get(AS) || flags.get(TGS) ||
        flags.get(KTAB) || flags.get(RCACHE) ||
        flags.get(UTIL) || flags.get(TOOL);
    }
    
    
    /**
     * Returns true if debug has been set to on for level.
     */
    public static boolean on(int level) {
        // A level of 14 or more reads as false unless ALL is set. With ALL set, prefixes[level]
        // then throws, and the caller's catch block resets the flags.
        return flags.get(level) || flags.get(ALL);
    }
    
    
    /**
     * OFF replaces the flags with a new empty set; other levels from 1 to 13 set their bit; any
     * other value is ignored.
     */
    public synchronized void set(int level) {
        
        if (level == OFF) {
            flags = new BitSet(FLAG_COUNT);
        } else if (isValidFlag(level))
            flags.set(level);
    }
    
    /**
     * Allows 1 to 13; set handles OFF before it gets here.
     */
    private boolean isValidFlag(int level) {
        return (level >= ALL && level <= LAST);
    }
    
    
    /**
     * Here ALL clears every bit, not just its own; OFF is ignored.
     */
    public void unset(int level) {
        
        if (level == OFF)
            return; // invalid option
        
        if (level == ALL) {
            flags = new BitSet(FLAG_COUNT);
        } else if (isValidFlag(level))
            flags.clear(level);
    }
    
    
    public String toString() {
        return description;
    }
    
    
    private static synchronized void updateDescription() {
        
        // Starts with strings[5], then adds strings[15] when ALL is set, strings[4] when no
        // category is on, or one entry for each enabled category in a fixed order.
        String flagStrings = strings[5];
        if (flags.get(ALL)) {
            description = flagStrings + strings[15];
        } else if (!on())  {
            description = flagStrings + strings[4];
        } else {
            StringBuffer maskBuf = new StringBuffer(flagStrings);
            if (flags.get(KDC))
                maskBuf.append(strings[2]);
            
            if (flags.get(CONFIG))
                maskBuf.append(strings[10]);
            
            if (flags.get(EXCEPTION))
                maskBuf.append(strings[3]);
            
            if (flags.get(CCACHE))
                maskBuf.append(strings[8]);
            
            if (flags.get(AS))
                maskBuf.append(strings[7]);
            
            if (flags.get(TGS))
                maskBuf.append(strings[9]);
            
            if (flags.get(CRYPTO))
                maskBuf.append(strings[12]);
            
            if (flags.get(KTAB))
                maskBuf.append(strings[14]);
            
            if (flags.get(RCACHE))
                maskBuf.append(strings[11]);
            
            if (flags.get(UTIL))
                maskBuf.append(strings[6]);
            
            if (flags.get(TOOL))
                maskBuf.append(strings[13]);
            
            // A trailing space after the last appended entry is replaced with ']'.
            int len = maskBuf.length();
            if (maskBuf.charAt(len-1) == ' ')
                maskBuf.setCharAt(len-1, ']');
            else
                maskBuf.append("");
            
            description = maskBuf.toString();
        }
    }
    
    /**
     * Outputs the exception.
     * @param level indicates the nature of the message.
     * @param e the exception to be printed.
     */
    public void out(int level, Exception e) {
        
        if (e == null)
            return;
        try {
            // EXCEPTION-level messages print even when no flag is set; other levels need
            // on(level). Only e.toString() is printed, without prefix or tag.
            if (!(level == EXCEPTION) && !on(level))
                return;
            
            System.out.println(e.toString());
            System.out.flush();
        }catch (Exception exc) {
            System.out.println(strings[0] + exc.toString());
            flags = new BitSet(FLAG_COUNT);
            updateDescription();
        }
    }
    
    
    /**
     * Outputs the exception stack trace.
     * @param level indicates the nature of the message.
     * @param e the exception to be printed.
     */
    public void exception(int level, Exception e) {
        
        if (e == null)
            return;
        
        try {
            if (!(level == EXCEPTION) && !on(level))
                return;
            
            String msg = (tag != null) ? prefixes[level] + tag:
            prefixes[level];
            
            System.out.println(msg);
            // printStackTrace writes to System.err, while the header line goes to System.out, and
            // only System.out is flushed.
            e.printStackTrace();
            System.out.flush();
        }catch (Exception exc) {
            System.out.println(strings[1] + exc.toString());
            flags = new BitSet(FLAG_COUNT);
            updateDescription();
        }
    }
    
    
    private static void loadConfig() {
        
        // With no configuration, only OFF is set, which on() ignores, so output stays off.
        if (configValue == null) {
            flags.set(OFF);
            return;
        }
        String token;
        // Tokens are split on any character in strings[21] and matched without regard to case.
        StringTokenizer st = new StringTokenizer(configValue, strings[21]);
        while (st.hasMoreTokens()) {
            token = st.nextToken();
            // This token drops every bit set so far and returns, skipping the KDC default below.
            if (token.equalsIgnoreCase(strings[35])) {
                flags = new BitSet(FLAG_COUNT);
                return;
            }
            // Sets ALL and stops reading; bits from earlier tokens stay set, and later tokens are
            // ignored.
            if (token.equalsIgnoreCase(strings[23])) {
                flags.set(ALL);
                break;
            }
            // Unmatched tokens are skipped without error.
            if (token.equalsIgnoreCase(strings[25])) {
                flags.set(KDC);
            } else if (token.equalsIgnoreCase(strings[29])) {
                flags.set(CCACHE);
            } else if (token.equalsIgnoreCase(strings[18])) {
                flags.set(AS);
            } else if (token.equalsIgnoreCase(strings[26])) {
                flags.set(TGS);
            } else if (token.equalsIgnoreCase(strings[19])) {
                flags.set(CRYPTO);
            } else if (token.equalsIgnoreCase(strings[33]) ||
            token.equalsIgnoreCase(strings[20])) {
                flags.set(CONFIG);
            } else if (token.equalsIgnoreCase(strings[24])) {
                flags.set(KTAB);
            } else if (token.equalsIgnoreCase(strings[22]) ||
            token.equalsIgnoreCase(strings[16])) {
                flags.set(EXCEPTION);
            } else if (token.equalsIgnoreCase(strings[17])) {
                flags.set(RCACHE);
            } else if (token.equalsIgnoreCase(strings[31])) {
                flags.set(UTIL);
            } else if (token.equalsIgnoreCase(strings[27]) ||
            token.equalsIgnoreCase(strings[28])) {
                flags.set(TOOL);
            } else if (token.equalsIgnoreCase(strings[34]) ||
            token.equalsIgnoreCase(strings[32]) ||
            token.equalsIgnoreCase("") ||
            token.equalsIgnoreCase(strings[30])) {
                // A help token prints helpText and ends the JVM with status 0 while the class is
                // still initializing.
                System.out.println(helpText);
                System.out.flush();
                System.exit(0);
            }
        }
        // If no token set a bit, KDC becomes the default category.
        if (flags.isEmpty()) {
            flags.set(KDC);
        }
    }
    
    // First stage of decoding the obfuscated string constants.
    private static char[] xorChars(String s){
        // Strings of length 0 or of 2 and more are returned unchanged; a single character is XORed
        // with 0x59.
        char[] cArray = s.toCharArray();
        if(cArray.length < 2){
            if(cArray.length == 0){
                return cArray;
            }
            cArray[0] = (char)(cArray[0]^0x59);
            return cArray;
        }
        return cArray;
    }
    
    // Second stage: XOR each character with a five-byte rolling key.
    private static String decryptString(char[] c){
        int length = c.length;
        
        // The key repeats every five positions; index 7 gives 7 % 5 = 2 and is XORed with 0x1f.
        // XOR undoes itself, so applying the same key twice restores the input.
        for (int i=0; i<length; i++) {
            switch(i%5){
                case 0:
                    c[i] = (char)(c[i]^0x4c);
                    break;
                case 1:
                    c[i] = (char)(c[i]^0x1e);
                    break;
                case 2:
                    c[i] = (char)(c[i]^0x1f);
                    break;
                case 3:
                    c[i] = (char)(c[i]^0x15);
                    break;
                default:
                    c[i] = (char)(c[i]^0x59);
            }
        }
        
        // Interning returns the canonical String instance for equal content.
        return (new String(c)).intern();
    }
    
}
