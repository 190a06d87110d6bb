/*
 * Small checks: the platform level, and whether a string has any text.
 */
package com.obvizo.v2.utils;

import android.os.Build;

public class Utils {

	public static boolean hasJellyBean_API16() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static boolean isStringValid(String s) {
		// Both null and "" count as invalid.
		return s != null && !s.isEmpty();
	}
}
