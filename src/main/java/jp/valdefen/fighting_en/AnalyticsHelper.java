/*
 * Keeps one shared tracker in a static field, and init must run before trackPageView or dispatch,
 * because both methods call through that field.
 */
package jp.valdefen.fighting_en;

import android.app.Activity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Hands page views to the analytics service.
 */
public class AnalyticsHelper {
	private static GoogleAnalyticsTracker tracker;

	public static void init(Activity ac) {
		tracker = GoogleAnalyticsTracker.getInstance();
	}

	public static void trackPageView(String page) {
		tracker.trackPageView(page);
	}

	public static void dispatch() {
		tracker.dispatch();
	}
}
