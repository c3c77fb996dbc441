/*
 * Robolectric tests of QActivity's ad screen and of DisplayInfo. Before each test, QConnect is
 * pointed at the test application with show type 1 and not showing, and the shared AdRepository
 * list is emptied, so ads from one test do not carry into the next. The ad tests build the
 * activity from the held ads, then check its views, the showing flag and what it writes to shared
 * preferences.
 */
package com.alvato.andtool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvato.pritools.AdItem;
import com.alvato.pritools.AdRepository;
import com.alvato.viewtool.Relaview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class QActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void handAdsToSdk() {
		QConnect.context = app;
		QConnect.showtype = 1;
		QConnect.isshoing = false;
		AdRepository.getInstance().getItems().clear();
	}

	private void holdTwoAds() {
		AdRepository.getInstance().getItems().add(new AdItem("AD1", "http://ads.example/1"));
		AdRepository.getInstance().getItems().add(new AdItem("ad2", "http://ads.example/2"));
	}

	private static Relaview adLayout(QActivity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Assumes the ad layout is the first child of the content view's first child; if
		// QActivity's view tree changes, all three ad tests break here.
		return (Relaview) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void showsFirstAdAndRecordsItsDisplay() {
		holdTwoAds();
		ActivityController<QActivity> controller = Robolectric.buildActivity(QActivity.class).create();
		// The showing flag is already set once create has run, before start and resume.
		assertTrue(QConnect.isshoing);
		QActivity activity = controller.start().resume().visible().get();
		assertTrue(QConnect.isshoing);

		Relaview layout = adLayout(activity);
		// There is one child per held ad, and only the first is visible, tagged with its id.
		assertEquals(2, layout.getChildCount());
		assertEquals("AD1", layout.getChildAt(0).getTag());
		assertEquals(View.VISIBLE, layout.getChildAt(0).getVisibility());
		assertEquals(View.GONE, layout.getChildAt(1).getVisibility());
		// These preference files and keys are read by their literal names, so renaming any of them
		// in QActivity makes these checks fail.
		assertEquals("http://ads.example/1", prefs("qcpadurl").getString("AD1", null));
		assertTrue(prefs("qcptocou").getLong("lastdisptime", 0) > 0);
		assertTrue(prefs("qcpdisptime").getLong("AD1distime", 0) > 0);
		assertEquals("AD1", prefs("qcpdisptime").getString("laidis", null));

		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(QConnect.isshoing);
	}

	@Test
	public void showTypeTwoUsesModeViews() {
		holdTwoAds();
		QConnect.showtype = 2;
		QActivity activity = Robolectric.buildActivity(QActivity.class).setup().get();

		ImageView first = (ImageView) adLayout(activity).getChildAt(0);
		// Show type 2 makes the first view an ImageView whose GradientDrawable has this fill
		// colour; laidis is still written.
		assertEquals(Color.rgb(0x38, 0x8E, 0x3C), ((GradientDrawable) first.getDrawable()).getColor().getDefaultColor());
		assertEquals("AD1", prefs("qcpdisptime").getString("laidis", null));
	}

	@Test
	public void noAdsShowEmptyLayout() {
		// Only create runs here, and with no ads the activity must neither set the flag nor record
		// any ad.
		QActivity activity = Robolectric.buildActivity(QActivity.class).create().get();
		assertEquals(0, adLayout(activity).getChildCount());
		assertFalse(QConnect.isshoing);
		assertFalse(prefs("qcpdisptime").contains("laidis"));
	}

	@Test
	@Config(qualifiers = "large-xhdpi")
	public void displayInfoReportsDensityAndScreenSize() {
		DisplayInfo displayInfo = new DisplayInfo(app);
		assertEquals(320, displayInfo.getDensityDpi());
		assertEquals(Configuration.SCREENLAYOUT_SIZE_LARGE, displayInfo.getScreenLayoutSize());
	}
}
