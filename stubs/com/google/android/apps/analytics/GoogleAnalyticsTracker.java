package com.google.android.apps.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service, which is not part of this project: page views wait until
 * dispatch, which writes each to the log (tag "Analytics").
 */
public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> pending = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void trackPageView(String page) {
		pending.add(page);
	}

	public synchronized void dispatch() {
		for (String page : pending) {
			Log.i("Analytics", "page view " + page);
		}
		pending.clear();
	}
}
