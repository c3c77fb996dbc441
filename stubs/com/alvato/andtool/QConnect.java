package com.alvato.andtool;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point, which is not part of this project: the context that the
 * host app hands the SDK, how the ads are shown, and whether the ad screen is showing.
 */
public class QConnect {
	public static Context context;
	public static int showtype = 1;
	public static boolean isshoing = false;
}
