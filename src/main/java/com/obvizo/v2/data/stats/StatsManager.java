package com.obvizo.v2.data.stats;

import com.obvizo.v2.utils.GBLog;

/**
 * Usage events. No analytics service is part of this app: events are logged.
 */
public class StatsManager {

	private static final String TAG = StatsManager.class.getSimpleName();
	private static final StatsManager INSTANCE = new StatsManager();

	public static StatsManager getInstance() {
		return INSTANCE;
	}

	public void trackEvent(String category, String action, String label) {
		// Written to the debug log only; a null argument shows as "null".
		GBLog.d(TAG, category + " / " + action + " / " + label);
	}
}
