/*
 * Holds four date formatters, each built once when the class loads and shared by every caller.
 */
package com.obvizo.v2;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formatters; each name is its pattern.
 */
public class CommonConstants {

	/**
	 * Locale.US keeps the AM/PM marker in English whatever the device language.
	 */
	public static final SimpleDateFormat DATE_OUTPUT_FORMATTER_hmmaa = new SimpleDateFormat("h:mm aa", Locale.US);
	public static final SimpleDateFormat DATE_OUTPUT_FORMATTER_HHmm = new SimpleDateFormat("HH:mm");
	public static final SimpleDateFormat DATE_OUTPUT_FORMATTER_EEEEMMMMddyy_EN = new SimpleDateFormat("EEEE MMMM dd yy", Locale.ENGLISH);
	/**
	 * No locale is given, so day and month names follow the device's default locale at class load.
	 */
	public static final SimpleDateFormat DATE_OUTPUT_FORMATTER_EEEEddMMMMyy = new SimpleDateFormat("EEEE dd MMMM yy");
}
