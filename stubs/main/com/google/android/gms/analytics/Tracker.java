/*
 * Stand-in for the Google Analytics tracker: each hit goes to the log under the tag "Analytics",
 * with the screen name that was set before it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	public static final String TAG = "Analytics";

	private final String name;
	private String screenName;

	Tracker(String name) {
		this.name = name;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i(TAG, name + " screen=" + screenName + " " + hit);
	}
}
