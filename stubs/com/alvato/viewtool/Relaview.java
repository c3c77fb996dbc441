package com.alvato.viewtool;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for the ad SDK's ad layout, which is not part of this project: it holds the ad views,
 * hidden until startDisplay shows the first.
 */
public class Relaview extends FrameLayout {
	public Relaview(Context context) {
		super(context);
	}

	public void addAdView(ImageView view) {
		view.setVisibility(View.GONE);
		addView(view);
	}

	public void startDisplay() {
		if (getChildCount() > 0) {
			getChildAt(0).setVisibility(View.VISIBLE);
		}
	}
}
