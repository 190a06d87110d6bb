/*
 * Thin wrappers over android.util.Log. important logs at warning level, and important and d log a
 * null message as "null".
 */
package com.obvizo.v2.utils;

import android.util.Log;

public class GBLog {

	public static void important(String tag, String message) {
		Log.w(tag, String.valueOf(message));
	}

	public static void d(String tag, String message) {
		Log.d(tag, String.valueOf(message));
	}

	public static void e(String tag, String message, Throwable t) {
		Log.e(tag, message, t);
	}
}
