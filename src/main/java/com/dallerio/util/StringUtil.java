/*
 * Treats null, empty and whitespace-only strings the same, e.g. "  " counts as empty; empty and
 * notEmpty are aliases.
 */
package com.dallerio.util;

/**
 * Null-or-blank tests for strings.
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean empty(String str) {
		return isEmpty(str);
	}

	public static boolean notEmpty(String str) {
		return !isEmpty(str);
	}
}
