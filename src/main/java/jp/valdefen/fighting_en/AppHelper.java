package jp.valdefen.fighting_en;

import android.app.Activity;

/**
 * State shared between the activity and the game, which calls the static methods.
 */
public class AppHelper {
	private static Activity activity;
	private static Config config;
	private static boolean shopMode = false;

	// 1 while the game's sound waits to resume after a pause
	public static int soundResume = 0;

	public static void init(Activity ac) {
		activity = ac;
	}

	public static void setConfig(Config conf) {
		config = conf;
	}

	// The game sets shop mode while its shop is open; the options menu then opens the purchase history.
	public static void setShopMode(boolean mode) {
		shopMode = mode;
	}

	public static boolean getShopMode() {
		return shopMode;
	}
}
