/*
 * Robolectric tests of FightingActivity built on GameHarness, which starts a local server and
 * resets billing and shop state before each test. Each test starts the game with startGame and
 * checks what the activity shows, what it logs under the Unity and Analytics tags, the wake lock
 * it holds and the settings it saves through Config. Many checks count log lines, so each message
 * must match exactly as written.
 */
package jp.valdefen.fighting_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import jp.valdefen.inappbilling.PurchasedHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class FightingActivityTest extends GameHarness {

	@Test
	public void startShowsGameScreen() throws Exception {
		FightingActivity activity = startGame();

		FrameLayout unityLayout = (FrameLayout) activity.findViewById(R.id.UnityLayout);
		assertSame(activity.mUnityPlayer.getView(), unityLayout.getChildAt(0));
		assertEquals(View.VISIBLE, activity.getAdView().getVisibility());
		assertEquals("Ad", activity.getAdView().getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.text_purchase_status).getVisibility());
		// A single start must produce exactly one start page view and one app information request.
		assertEquals(1, logged("Analytics", "page view /start"));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(1, server.getAppInformationRequests());
	}

	@Test
	public void savedSettingsHideAdAndSkipWakeLock() throws Exception {
		// These are written under the same file and key names that Config uses, before the
		// activity starts, so the activity reads them when it is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putBoolean("enableAdView", false).putBoolean("screenLockMode", true).commit();
		FightingActivity activity = startGame();

		assertEquals(View.INVISIBLE, activity.getAdView().getVisibility());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void pauseAndResumeTellUnityAndSaveAdSetting() throws Exception {
		FightingActivity activity = startGame();

		// Pause and resume each tell Unity once; the counts are exact, so a second call on either
		// path would fail.
		controller.pause();
		assertEquals(1, logged("Unity", "GameManager.SoundPause(true)"));
		controller.resume();
		assertEquals(1, logged("Unity", "GameManager.SoundPause(false)"));

		// The ad is turned off here and checked after stop through a fresh Config, which reads the
		// stored value.
		activity.getPurchaseObserver().enabledAd(false);
		controller.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(new Config(activity).getEnableAdView());
	}

	@Test
	public void lockedScreenResumesSoundOnUnlock() throws Exception {
		FightingActivity activity = startGame();
		KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		// With the keyguard in restricted input mode, resume holds back the sound; it returns only
		// once the user-present broadcast arrives and the main looper runs.
		shadowOf(keyguard).setinRestrictedInputMode(true);

		controller.pause().resume();
		assertEquals(0, logged("Unity", "GameManager.SoundPause(false)"));
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertEquals(1, logged("Unity", "GameManager.SoundPause(false)"));
	}

	@Test
	public void optionsMenuQuitsOrOpensHistoryInShopMode() throws Exception {
		FightingActivity activity = startGame();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// One menu item serves both actions, and its title and effect follow the shop mode at that
		// moment.
		MenuItem item = menu.getItem(0);

		activity.onPrepareOptionsMenu(menu);
		assertEquals("Quit", item.getTitle().toString());
		AppHelper.setShopMode(true);
		activity.onPrepareOptionsMenu(menu);
		assertEquals("Purchase history", item.getTitle().toString());
		activity.onOptionsItemSelected(item);
		assertEquals(PurchasedHistoryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		AppHelper.setShopMode(false);
		activity.onOptionsItemSelected(item);
		// Outside shop mode, the same item kills the process and finishes the activity.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backGoesToUnityAndLongMenuIsConsumed() throws Exception {
		FightingActivity activity = startGame();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back is consumed and passed to Unity as key code 4.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, logged("Unity", "onKeyDown(4)"));

		KeyEvent menu = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
		// Right after a menu key up, menu key downs are not consumed; after waiting at least 250
		// ms one is, and another key up starts the wait again.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		Thread.sleep(250);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, menu);
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu));
	}

	@Test
	public void gameHidesAdForAWhileUnlessRemoved() throws Exception {
		FightingActivity activity = startGame();
		EnableDisableAdsHandler ads = EnableDisableAdsHandler.getInstance();

		ads.enabledAdTemporary(false);
		// idle runs whatever the call queued on the main looper before the view is checked.
		idle();
		assertEquals(View.INVISIBLE, activity.getAdView().getVisibility());
		ads.enabledAdTemporary(true);
		idle();
		assertEquals(View.VISIBLE, activity.getAdView().getVisibility());

		// Once the stored ad setting is off, a temporary enable leaves the ad hidden.
		new Config(activity).setEnableAdView(false);
		ads.enabledAdTemporary(true);
		idle();
		assertEquals(View.INVISIBLE, activity.getAdView().getVisibility());
	}
}
