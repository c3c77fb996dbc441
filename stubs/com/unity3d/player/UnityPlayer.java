package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player, which is not part of this project: a plain dark view in
 * place of the game, and a log line (tag "Unity") for each call and each message sent to the game.
 */
public class UnityPlayer extends FrameLayout {
	private static final String TAG = "Unity";

	private final Bundle settings = new Bundle();

	public UnityPlayer(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0x20, 0x20, 0x30));
	}

	public static void UnitySendMessage(String object, String method, String arg) {
		Log.i(TAG, object + "." + method + "(" + arg + ")");
	}

	public Bundle getSettings() {
		return settings;
	}

	public void init(int glesMode, boolean translucent) {
		Log.i(TAG, "init(" + glesMode + ", " + translucent + ")");
	}

	public View getView() {
		return this;
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configurationChanged(" + newConfig.orientation + ")");
	}

	public void resume() {
		Log.i(TAG, "resume()");
	}

	public void pause() {
		Log.i(TAG, "pause()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyDown(" + keyCode + ")");
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		return true;
	}
}
