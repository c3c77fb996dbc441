/*
 * Robolectric tests of the in-app billing flow through InAppBillingHelper, MarketBillingService,
 * PurchaseDatabase and PurchasedHistoryActivity, built on GameHarness, which starts each test with
 * billing off and no paid products or orders. A test opts in by setting billingSupported and
 * adding product ids to paidProducts before startGame. Requests then go through the helper, and
 * the dialogs it shows are read back with ShadowAlertDialog. Results are checked in the purchase
 * database, the Unity and Analytics logs, the ad view and Config.
 */
package jp.valdefen.fighting_en;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.valdefen.inappbilling.Consts;
import jp.valdefen.inappbilling.Consts.PurchaseState;
import jp.valdefen.inappbilling.PurchaseDatabase;
import jp.valdefen.inappbilling.PurchasedHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest extends GameHarness {

	/**
	 * Idles the main looper so that any dialog the request shows has been created before the
	 * latest one is read.
	 */
	private static AlertDialog requestMarket(int index) {
		InAppBillingHelper.requestMarket(index);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Counts the purchased-item rows for a product id, read through a fresh database helper on the
	 * test application.
	 */
	private static int purchasedCount(String itemId) {
		return new PurchaseDatabase(RuntimeEnvironment.getApplication()).queryPurchasedItemsByProductId(itemId);
	}

	@Test
	public void checkWithoutBillingShowsWarning() throws Exception {
		FightingActivity activity = startGame();
		InAppBillingHelper.showItemList();
		idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_title_warning), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.dialog_message_unsupport_billing), shadowOf(dialog).getMessage());
	}

	@Test
	public void firstCheckWithBillingOffersFirstItem() throws Exception {
		// With billing on and nothing bought, the first item the helper offers is the ads remover.
		MarketBillingService.billingSupported = true;
		FightingActivity activity = startGame();
		InAppBillingHelper.showItemList();
		idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.dialog_title_terms_conditions), shadowOf(dialog).getTitle());
		assertTrue(shadowOf(dialog).getMessage().toString().contains(activity.getString(R.string.item_name_removeads)));
	}

	@Test
	public void termsDialogOpensContractAndUnpaidBuysNothing() throws Exception {
		MarketBillingService.billingSupported = true;
		FightingActivity activity = startGame();

		// Index 5 names the first booster in the dialog, just as index 0 names the ads remover
		// below.
		AlertDialog dialog = requestMarket(5);
		assertTrue(shadowOf(dialog).getMessage().toString().contains(activity.getString(R.string.item_name_booster1)));
		// The neutral button opens the terms URL with a view intent.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.url_terms), intent.getDataString());

		// The positive button asks the market, but with nothing in paidProducts, no row, no Unity
		// message and no status text follow.
		requestMarket(5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, purchasedCount(Consts.ITEM_ID_BOOSTER1));
		assertEquals(0, logged("Unity", "ItemShop.buyItem(" + Consts.ITEM_ID_BOOSTER1 + ")"));
		assertEquals(View.GONE, activity.findViewById(R.id.text_purchase_status).getVisibility());
	}

	@Test
	public void paidAdsRemoverIsStoredAndHidesAd() throws Exception {
		MarketBillingService.billingSupported = true;
		MarketBillingService.paidProducts.add(Consts.ITEM_ID_ADS_REMOVER);
		FightingActivity activity = startGame();
		TextView status = (TextView) activity.findViewById(R.id.text_purchase_status);

		requestMarket(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// The purchase status is shown only for a while, so tasks run one at a time, up to 10,
		// until it appears; the idle after it must then hide it again.
		for (int i = 0; i < 10 && status.getVisibility() != View.VISIBLE; i++) {
			looper.runOneTask();
		}
		assertEquals(View.VISIBLE, status.getVisibility());
		idle();
		assertEquals(View.GONE, status.getVisibility());

		// A paid ads remover is stored once, handed to Unity once, hides the ad and turns the
		// stored ad setting off; its page view is checked after pause.
		assertEquals(1, purchasedCount(Consts.ITEM_ID_ADS_REMOVER));
		assertEquals(1, logged("Unity", "ItemShop.buyItem(" + Consts.ITEM_ID_ADS_REMOVER + ")"));
		assertEquals(View.INVISIBLE, activity.getAdView().getVisibility());
		assertFalse(new Config(activity).getEnableAdView());
		controller.pause();
		assertEquals(1, logged("Analytics", "page view /buy/" + Consts.ITEM_ID_ADS_REMOVER));
	}

	@Test
	public void firstLaunchRestoresPaidOrdersOnce() throws Exception {
		MarketBillingService.billingSupported = true;
		MarketBillingService.paidProducts.add(Consts.ITEM_ID_POINT1);
		// Queued on the market before the app first starts, so only a restore can bring it in.
		MarketBillingService.requestPurchase(Consts.ITEM_ID_POINT1, "bought-before-install");
		String buyItem = "ItemShop.buyItem(" + Consts.ITEM_ID_POINT1 + ")";

		// The first start restores it once: one row for its payload and one Unity message.
		startGame();
		assertEquals(1, new PurchaseDatabase(RuntimeEnvironment.getApplication())
				.queryPurchasedItemsByDeveloperPayload("bought-before-install"));
		assertEquals(1, logged("Unity", buyItem));
		controller.pause();
		assertEquals(1, logged("Analytics", "page view /buy/" + Consts.ITEM_ID_POINT1));
		controller.stop().destroy();

		// The second start reuses the same app data, so the counts must stay at one; the order is
		// restored only on the first launch.
		startGame();
		assertEquals(1, logged("Unity", buyItem));
		assertEquals(1, purchasedCount(Consts.ITEM_ID_POINT1));
	}

	@Test
	public void historyListsPurchasesNewestFirst() {
		PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
		// Times are milliseconds since the epoch, 0 and 60000, so order-2 is one minute newer and
		// must be listed first.
		db.insertPurchasedItem("order-1", Consts.ITEM_ID_POINT1, 0L, PurchaseState.PURCHASED, "p1");
		db.insertPurchasedItem("order-2", Consts.ITEM_ID_DROP2, 60000L, PurchaseState.REFUNDED, "p2");
		PurchasedHistoryActivity history = Robolectric.buildActivity(PurchasedHistoryActivity.class).setup().get();

		ListView list = history.getListView();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("order-2", text(row, R.id.purchased_order_id));
		assertEquals("REFUNDED", text(row, R.id.purchased_state));
		// The row shows the time in the default time zone with this pattern, so the expected text
		// is built the same way.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(60000L)), text(row, R.id.purchased_time));
		assertEquals(history.getString(R.string.item_name_drop2), text(row, R.id.purchased_item_name));
		assertEquals("order-1", text(list.getAdapter().getView(1, null, list), R.id.purchased_order_id));

		// The back button finishes the history screen.
		history.findViewById(R.id.button_back).performClick();
		assertTrue(history.isFinishing());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
