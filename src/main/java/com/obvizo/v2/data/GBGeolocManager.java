package com.obvizo.v2.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.obvizo.v2.GBApplication;

/**
 * Gives the device's last known location.
 */
public class GBGeolocManager {

	private static final GBGeolocManager INSTANCE = new GBGeolocManager();

	public static GBGeolocManager getInstance() {
		return INSTANCE;
	}

	/** The newest last known location of the location service's providers, or null. */
	public Location getLastLocation() {
		LocationManager manager = (LocationManager) GBApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			// Only enabled providers are asked, and the fix with the latest time wins whatever its
			// accuracy.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
		} catch (SecurityException e) {
			// Without location permission this behaves as if no location were known.
			return null;
		}
		return last;
	}
}
