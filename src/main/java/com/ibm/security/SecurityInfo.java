/*
 * Holds one string constant built at class load by running a stored literal through a character
 * XOR whose key cycles by position.
 */
package com.ibm.security;

public class SecurityInfo {

	static final transient String TEXT = decode("");

	// Reverses the XOR encoding applied to the stored literal.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key depends only on the index modulo five, so characters five positions apart
			// share a key.
			switch (i % 5) {
			case 0:
				key = 68;
				break;
			case 1:
				key = 17;
				break;
			case 2:
				key = 108;
				break;
			case 3:
				key = 116;
				break;
			default:
				key = 30;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
