/*
 * Lets callers outside the activity start the billing flow: both entry points post
 * checkBillingSupported to the handler. init must run first, since the service and the handler
 * stay null until it does.
 */
package jp.valdefen.fighting_en;

import android.os.Handler;
import android.util.Log;

import jp.valdefen.inappbilling.BillingService;

public class InAppBillingHelper {
	private static BillingService billingService;
	private static Handler handler;

	/**
	 * The first item until requestMarket is called; showItemList does not set it.
	 */
	public static int itemIndex = 0;

	public static void init(BillingService bs){
		billingService = bs;
		handler = new Handler();
	}
	
	// マーケットを呼び出す。
	public static void showItemList(){
		
		handler.post(new Runnable() {
			public void run() {
				billingService.checkBillingSupported();
			
				Log.i("InAppbillingHelper", "showItemList");
			}
		});
	}
	
	// アイテムのインデックスを指定して、マーケットを開く
	public static void requestMarket(int index) {
		// The index is stored before posting, so onBillingSupported in FightingActivity reads the
		// requested item.
		itemIndex = index;
		handler.post(new Runnable() {
			public void run() {
				billingService.checkBillingSupported();
			}
		});
	}
}
