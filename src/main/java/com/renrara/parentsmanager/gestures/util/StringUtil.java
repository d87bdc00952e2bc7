/*
 * Null-tolerant emptiness test used by the gesture lock; null and "" both give false.
 */
package com.renrara.parentsmanager.gestures.util;

public class StringUtil {

	/** True when the string holds at least one character. */
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}
}
