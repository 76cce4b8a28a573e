/*
 * Answers JAAS login callbacks from the console. One pass over the callbacks prints each
 * text-output message at once and keeps the name, password and text-input callbacks. Those are
 * then answered in a fixed order: name, then password, then text. Each prompt goes to standard
 * error and each answer is read from standard input.
 */
package com.ibm.security.auth.callback;

import com.ibm.security.jgss.i18n.PropertyResource;
import com.ibm.security.util.Password;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class Krb5CallbackHandler implements CallbackHandler {
	private final static String[] MESSAGE_KEYS;
	static {
		// By index, the switch in handle uses entry 0 for ERROR, 1 for INFORMATION, 3 for WARNING
		// and 2 for any other message type.
		MESSAGE_KEYS = new String[] { decode(""), decode(""), decode(""), decode("") };
	}

	// Reverses the XOR encoding applied to the stored resource keys.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 105;
				break;
			case 1:
				key = 41;
				break;
			case 2:
				key = 2;
				break;
			case 3:
				key = 42;
				break;
			default:
				key = 33;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	public Krb5CallbackHandler() {
	}

	public void handle(Callback[] callbacks) throws IOException,
			UnsupportedCallbackException {
		// A null array returns without output. An empty array passes through the loop and reaches
		// no prompt.
		if (callbacks == null)
			return;
		// If a kind of callback appears more than once, only the last one is kept and answered.
		NameCallback nc = null;
		PasswordCallback pc = null;
		TextInputCallback tic = null;
		PropertyResource pr = PropertyResource.getGeneralInstance();
		// An unsupported callback throws partway through the pass. Earlier messages are already
		// printed, and no input has been read.
		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback)
				nc = (NameCallback) callbacks[i];
			else if (callbacks[i] instanceof PasswordCallback)
				pc = (PasswordCallback) callbacks[i];
			else if (callbacks[i] instanceof TextInputCallback)
				tic = (TextInputCallback) callbacks[i];
			else if (callbacks[i] instanceof TextOutputCallback) {
				TextOutputCallback toc = (TextOutputCallback) callbacks[i];
				String messageType = null;
				switch (toc.getMessageType()) {
				case TextOutputCallback.INFORMATION:
					messageType = pr.getString(MESSAGE_KEYS[1]);
					break;
				case TextOutputCallback.WARNING:
					messageType = pr.getString(MESSAGE_KEYS[3]);
					break;
				case TextOutputCallback.ERROR:
					messageType = pr.getString(MESSAGE_KEYS[0]);
					break;
				default:
					messageType = pr.getString(MESSAGE_KEYS[2]);
				}
				// The lookup runs in two steps: the first result is itself used as a key, and that
				// key's value is printed.
				String message = pr.getString(messageType);
				System.out.println(message + " " + toc.getMessage() + "\n");
				System.out.flush();
			} else
				throw new UnsupportedCallbackException(callbacks[i]);
		}
		if (nc != null) {
			System.err.print(nc.getPrompt());
			System.err.flush();
			nc.setName(Password.readLine(System.in));
		}
		if (pc != null) {
			System.err.print(pc.getPrompt());
			System.err.flush();
			char passwd[] = Password.readPassword(System.in);
			// A null result leaves the callback's password unset.
			if (passwd != null)
				pc.setPassword(passwd);
		}
		if (tic != null) {
			System.err.print(tic.getPrompt());
			System.err.flush();
			tic.setText(Password.readLine(System.in));
		}
	}
}
