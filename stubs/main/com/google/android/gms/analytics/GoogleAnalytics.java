/*
 * Stand-in for the Google Analytics library, which no registry serves: it hands out trackers
 * that write each hit to the log instead of sending it.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/**
	 * The configuration resource is only kept as the tracker's name.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker("config-" + configResId);
	}
}
