/*
 * Forwards to StringUtil.isEmpty, so strings of only whitespace count as null too.
 */
package com.dallerio.util;

/**
 * Null-or-blank tests, the same as StringUtil under other names.
 */
public class NaNN {

	public static boolean isNull(String str) {
		return StringUtil.isEmpty(str);
	}

	public static boolean isNotNull(String str) {
		return !StringUtil.isEmpty(str);
	}
}
