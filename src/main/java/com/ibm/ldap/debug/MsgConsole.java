package com.ibm.ldap.debug;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Prints the messages of the tool, read by key from the LdapDiffMessages bundle.
 */
public class MsgConsole {
	static ResourceBundle messages = ResourceBundle.getBundle("com.ibm.ldap.ldapdiff.LdapDiffMessages");

	public static String msgString(String key) {
		return messages.getString(key);
	}

	public static void showMessage(String key) {
		System.out.println(msgString(key));
	}

	/** The argument, a String or an Exception shown by its toString, fills in {0}. */
	public static void showMessage(String key, Object arg) {
		System.out.println(MessageFormat.format(msgString(key), arg));
	}
}
