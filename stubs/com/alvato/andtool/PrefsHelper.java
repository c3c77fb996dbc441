package com.alvato.andtool;

/**
 * Stand-in for the ad SDK's settings, which are not part of this project: each ad's url is kept
 * under its ad id in the "qcpadurl" store.
 */
public class PrefsHelper {
	public static void saveAdUrl(String adId, String url) {
		new CacheStore(QConnect.context, "qcpadurl").putString(adId, url);
	}
}
