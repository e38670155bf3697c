/*
 * Creates each tracker lazily from the global_tracker configuration on its first request, then
 * returns that same tracker. The method is synchronized so that two threads cannot create two
 * trackers for one name.
 */
package com.jalnono.androidinst;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * Keeps one analytics tracker per name for the whole process.
 */
public class instApplication extends Application {
	public enum TrackerName {
		GLOBAL_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker));
		}
		return mTrackers.get(trackerId);
	}
}
