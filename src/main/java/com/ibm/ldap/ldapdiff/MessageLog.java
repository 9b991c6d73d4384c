package com.ibm.ldap.ldapdiff;

/**
 * Console output of the tool: consolePrint prints a line, debugPrint traces only up to the level
 * set in debugLevel, which is 0 (silent) unless switched on.
 */
public class MessageLog {
	static int debugLevel = 0;

	public static void consolePrint(int level, String text) {
		System.out.println(text);
	}

	public static void debugPrint(int level, String text) {
		if (level <= debugLevel)
			System.out.println(text);
	}
}
