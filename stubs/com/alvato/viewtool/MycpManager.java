package com.alvato.viewtool;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.alvato.andtool.QConnect;
import com.alvato.pritools.AdItem;
import com.alvato.pritools.AdRepository;

import java.util.List;

/**
 * Stand-in for the ad SDK's view factory, which is not part of this project: the ad layout, and one
 * view per ad held, tagged with its ad id and showing a plain placeholder (blue; green in the mode
 * variants), made with the context that the host app handed to QConnect.
 */
public class MycpManager {
	private static final int AD_COLOR = Color.rgb(0x19, 0x76, 0xD2);
	private static final int MODE_AD_COLOR = Color.rgb(0x38, 0x8E, 0x3C);

	public static Relaview createRelaview() {
		return new Relaview(QConnect.context);
	}

	public static Relaview createRelaviewWithMode() {
		return new Relaview(QConnect.context);
	}

	public static ImageView[] getDisplayViews() {
		return createViews(AD_COLOR);
	}

	public static ImageView[] getDisplayViewsByMode() {
		return createViews(MODE_AD_COLOR);
	}

	private static ImageView[] createViews(int color) {
		List<AdItem> items = AdRepository.getInstance().getItems();
		ImageView[] views = new ImageView[items.size()];
		for (int i = 0; i < views.length; i++) {
			GradientDrawable placeholder = new GradientDrawable();
			placeholder.setColor(color);
			placeholder.setSize(300, 250);
			views[i] = new ImageView(QConnect.context);
			views[i].setImageDrawable(placeholder);
			views[i].setTag(items.get(i).getAdId());
		}
		return views;
	}
}
