package com.alvato.andtool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the ad SDK's store, which is not part of this project: named SharedPreferences,
 * each value committed at once.
 */
public class CacheStore {
	private final SharedPreferences prefs;

	public CacheStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
