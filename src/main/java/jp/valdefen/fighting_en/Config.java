/*
 * Wraps the private "config" preferences file. The constructor keeps the previous launch's version
 * code in memory and overwrites the stored code with the current one. The getters and setters read
 * or write each setting directly, and each write is committed at once. When nothing is stored, ad
 * display defaults to on and screen lock mode defaults to off.
 */
package jp.valdefen.fighting_en;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class Config {
	private static final String TAG = "Config";

	private static final String PREF_NAME = "config";
	private static final String KEY_ENABLE_AD_VIEW = "enableAdView";
	private static final String KEY_LAST_VERSION_CODE = "lastVersionCode";
	private static final String KEY_SCREEN_LOCK_MODE = "screenLockMode";
	private static final String KEY_LAST_BOOT_TIME_LOCAL = "lastBootTimeLocal";
	private static final String KEY_LAST_BOOT_TIME_SERVER = "lastBootTimeServer";

	private SharedPreferences pref;
	private int lastVersionCode;

	/**
	 * Reads the version code that the previous launch stored (0 on the first launch after install),
	 * then stores the current one.
	 */
	public Config(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// This is read before the write below, so it holds the previous launch's code for this
		// object's life; a second Config made in the same launch reads the current code instead.
		lastVersionCode = pref.getInt(KEY_LAST_VERSION_CODE, 0);
		try {
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			pref.edit().putInt(KEY_LAST_VERSION_CODE, versionCode).commit();
		} catch (PackageManager.NameNotFoundException e) {
			// On this failure the stored code is left unchanged, so the next launch reads the
			// older value again.
			Log.w(TAG, "version code not found", e);
		}
	}

	public boolean getEnableAdView() {
		return pref.getBoolean(KEY_ENABLE_AD_VIEW, true);
	}

	public void setEnableAdView(boolean enable) {
		pref.edit().putBoolean(KEY_ENABLE_AD_VIEW, enable).commit();
	}

	public int getLastVersionCode() {
		return lastVersionCode;
	}

	public boolean getScreenLockMode() {
		return pref.getBoolean(KEY_SCREEN_LOCK_MODE, false);
	}

	// local: the device's time, else the time server's
	public String getLastBootTime(boolean local) {
		return pref.getString(local ? KEY_LAST_BOOT_TIME_LOCAL : KEY_LAST_BOOT_TIME_SERVER, "");
	}

	public void setLastBootTime(boolean local, String time) {
		pref.edit().putString(local ? KEY_LAST_BOOT_TIME_LOCAL : KEY_LAST_BOOT_TIME_SERVER, time).commit();
	}
}
