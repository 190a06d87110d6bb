/*
 * Static accessors over string resources. Each call looks the string up through the application
 * context, so it follows the language of the current configuration.
 */
package com.obvizo.v2.data;

import com.obvizo.flashpresse.R;
import com.obvizo.v2.GBApplication;

/**
 * The app's texts and patterns, from the string resources.
 */
public class Languages {

	private static String get(int id) {
		// Needs GBApplication.onCreate to have run; before that the stored context is null.
		return GBApplication.getAppContext().getString(id);
	}

	public static String getArticleSubtitle() {
		return get(R.string.article_subtitle);
	}

	public static String getEventSubtitlePattern() {
		return get(R.string.event_subtitle_pattern);
	}

	public static String getEventSubtitlePatternAdressOnly() {
		return get(R.string.event_subtitle_pattern_address_only);
	}

	public static String getEventDatePattern() {
		return get(R.string.event_date_pattern);
	}

	public static String getEventPeriodePattern() {
		return get(R.string.event_periode_pattern);
	}

	public static String getEventPeriodesPattern() {
		return get(R.string.event_periodes_pattern);
	}

	public static String getAgoToday() {
		return get(R.string.ago_today);
	}

	public static String getAgoTomorrow() {
		return get(R.string.ago_tomorrow);
	}
}
