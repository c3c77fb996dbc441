package jp.valdefen.fighting_en;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import java.io.IOException;

import jp.valdefen.roundtrip.sdk.Const;
import jp.valdefen.roundtrip.server.RoundTripServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game screen as Android does, with the round-trip server stand-in on loopback serving
 * both the app information and the time; the market stand-in starts unpaid with no billing.
 */
public abstract class GameHarness {
	/** The item that the billing helper starts with, read before any test sets another. */
	private static final int START_ITEM_INDEX = InAppBillingHelper.itemIndex;

	protected RoundTripServer server;
	protected ActivityController<FightingActivity> controller;

	@Before
	public void startServer() throws IOException {
		server = new RoundTripServer("{}");
		Const.URL_APPINFORMATION = server.getUrl() + RoundTripServer.APP_INFORMATION_PATH;
		HttpHelper.url = server.getUrl() + "/";
		MarketBillingService.billingSupported = false;
		MarketBillingService.paidProducts.clear();
		MarketBillingService.orders.clear();
		AppHelper.setShopMode(false);
		InAppBillingHelper.itemIndex = START_ITEM_INDEX;
	}

	@After
	public void stopServer() throws InterruptedException {
		awaitChecks();
		server.stop();
	}

	protected FightingActivity startGame() throws InterruptedException {
		controller = Robolectric.buildActivity(FightingActivity.class).setup();
		awaitChecks();
		idle();
		return controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app's background checks (round trip, daily present) to end. */
	protected static void awaitChecks() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread != Thread.currentThread() && thread.getName().matches("Thread-\\d+")) {
				thread.join(10000);
			}
		}
	}

	protected static int logged(String tag, String message) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				count++;
			}
		}
		return count;
	}
}
