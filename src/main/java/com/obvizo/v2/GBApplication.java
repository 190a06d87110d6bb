package com.obvizo.v2;

import android.app.Application;
import android.content.Context;

import com.obvizo.v2.data.Settings;

/**
 * Keeps the application context and loads the settings at start.
 */
public class GBApplication extends Application {

	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Static helpers read this to reach resources and services; it is null until onCreate has
		// run.
		sContext = getApplicationContext();
		Settings.load(this);
	}

	public static Context getAppContext() {
		return sContext;
	}
}
