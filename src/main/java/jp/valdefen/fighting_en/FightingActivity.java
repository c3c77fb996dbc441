/*
 * Hosts a Unity player view full-screen inside the layout and builds the Android features around
 * it: a screen wake lock, an ad banner whose visibility follows a stored preference, in-app
 * purchases, and the daily present check. onCreate creates each collaborator and hands it to the
 * static helpers. The lifecycle callbacks then pause and resume the Unity player, take and release
 * the wake lock, and tell the Unity GameManager object to pause or resume sound. Sound state is
 * shared through AppHelper.soundResume: onPause sets it to 1, and it is cleared only once the
 * screen is unlocked, either at resume or when an ACTION_USER_PRESENT broadcast arrives. The inner
 * purchase observer shows a terms dialog, starts purchases, hides ads after the ad-removal item is
 * bought and forwards each purchased item id to the Unity ItemShop object.
 */
package jp.valdefen.fighting_en;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.unity3d.player.UnityPlayer;

import java.util.EnumMap;
import java.util.HashMap;

import jp.valdefen.inappbilling.BillingService;
import jp.valdefen.inappbilling.BillingService.RequestPurchase;
import jp.valdefen.inappbilling.BillingService.RestoreTransactions;
import jp.valdefen.inappbilling.Consts;
import jp.valdefen.inappbilling.Consts.PurchaseState;
import jp.valdefen.inappbilling.Consts.ResponseCode;
import jp.valdefen.inappbilling.PurchaseDatabase;
import jp.valdefen.inappbilling.PurchaseObserver;
import jp.valdefen.inappbilling.PurchasedHistoryActivity;
import jp.valdefen.inappbilling.ResponseHandler;

public class FightingActivity extends Activity {

	private final static String TAG = "FightingActivity";

	// Unity 3D Player
	public UnityPlayer mUnityPlayer;
	
	// WakeLock
	private PowerManager.WakeLock mWakeLock = null;

	// --------------------------------------------------------------------
	// In App Billing
	private ValdefenPurchaseObserver purchaseObserver;
	// Service
	private BillingService billingService;
	// Admob
	private AdView mAdView;
	
	// --------------------------------------------------------------------
	// Config
	private Config config;

	// 画面ロック解除の受信
	private BroadcastReceiver receiver;

	/**
	 * Obtained at the end of onCreate and queried in resumeUnitySound to tell whether the screen
	 * is still locked.
	 */
	private KeyguardManager keyGuardMng;

	// --------------------------------------------------------------------
	private Handler handler = new Handler();
	/**
	 * Product id of the item offered by the last terms dialog; it is set in onBillingSupported and
	 * read when the user taps continue, so the purchase targets the item that dialog showed.
	 */
	private String itemId = "";
	/**
	 * Ad visibility as this activity knows it: loaded from Config in onCreate, switched off by
	 * enabledAd after an ad-removal purchase, and written back to Config in onStop.
	 */
	private boolean enableAdView = true;
	/**
	 * Hidden at start; it is shown when a purchase request is accepted but no matching purchase
	 * row exists yet, and hidden again once a purchase state change arrives.
	 */
	private TextView purchaseStatusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first because the Unity container, the ad view and the status
		// text are looked up from it below.
		setContentView(R.layout.main);

		EnableDisableAdsHandler.getInstance().init(this);

		// Config
		config = new Config(this.getApplicationContext());

		// WakeLock
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held; the lock is
		// only created here and is taken later in AcquireWakeLock.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());

		// AppHelper
		AppHelper.init(this);
		AppHelper.setConfig(config);

		// --------------------------------------------------------------------
		// UnityViewを生成。レイアウトに登録。
		mUnityPlayer = new UnityPlayer(this);
		// Reads the graphics mode from the player's settings, falling back to 1 when the key is
		// absent, and passes it to init.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		mUnityPlayer.init(glesMode, false);
		FrameLayout unityLayout = findViewById(R.id.UnityLayout);
		unityLayout.addView(mUnityPlayer.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// --------------------------------------------------------------------
		// InAppBilling
		// PurchaseObserver
		purchaseObserver = new ValdefenPurchaseObserver(handler, this);
		// BillingService		
		billingService = new BillingService();
		// The service gets this activity as its context, and InAppBillingHelper keeps the same
		// instance as a static so item requests made from elsewhere reach this service.
		billingService.setContext(this);
		// InAppBillingHelper
		InAppBillingHelper.init(billingService);

        // --------------------------------------------------------------------
       	// Create the adView
       	mAdView = findViewById(R.id.adView);

        // Initiate a generic request to load it with an ad
       	mAdView.loadAd(new AdRequest());
       	
       	// Read remove ad pref
		enableAdView = config.getEnableAdView(); 
		// The stored preference decides the banner's first visibility; INVISIBLE hides the banner
		// but keeps its space in the layout.
		if(enableAdView) {
			mAdView.setVisibility(View.VISIBLE);
		} else {
			mAdView.setVisibility(View.INVISIBLE);
		}
		
		// --------------------------------------------------------------------
		// TextView
		purchaseStatusText = findViewById(R.id.text_purchase_status);
		// GONE takes the status text out of the layout until a purchase is pending.
		purchaseStatusText.setVisibility(View.GONE);

		// --------------------------------------------------------------------
		// Analytics
        AnalyticsHelper.init(this);
		
        // --------------------------------------------------------------------
        // Http Helper
        HttpHelper.init(this, config);
		
        // --------------------------------------------------------------------
        // Round Trip Helper
        RoundTripHelper.init(this.getApplicationContext());
        RoundTripHelper.runRoundTripChecker();
        
        //--------------------------------------
		receiver = new BroadcastReceiver() {
			// Covers the case where the activity resumed behind the lock screen: once the user
			// unlocks, sound resumes if onPause marked it paused (soundResume == 1), and the flag
			// is reset so sound is not resumed twice.
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG, "mReceiver received : " + action);
				if(action.equals(Intent.ACTION_USER_PRESENT)) {
					Log.i(TAG, "LockedScr->Unlocked -------------------------------------------------------------" );
					if(AppHelper.soundResume == 1) {
						Log.i(TAG, "LockedScr->Unlocked -------------------------------------------------------------" );
						UnityPlayer.UnitySendMessage("GameManager", "SoundPause", "false" );
						AppHelper.soundResume = 0;
					}
				}
			}
		};
		keyGuardMng = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
	}

	/**
	 * Called from onResume. If the keyguard is not restricting input, sound resumes at once;
	 * otherwise the flag stays 1 and the receiver registered below resumes sound on unlock. The
	 * receiver is registered on each resume, matching the unregister in onPause.
	 */
	private void resumeUnitySound() {
		boolean lock = keyGuardMng.inKeyguardRestrictedInputMode();
		if(!lock) {
			Log.i(TAG, "UnLockedScr->Resumed -------------------------------------------------------------" );
			if(AppHelper.soundResume == 1) {
				UnityPlayer.UnitySendMessage("GameManager", "SoundPause", "false" );
				AppHelper.soundResume = 0;
			}
		}
		// スクリーンロック状態サウンド処理
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Options menu entries; each constant gets an id, an icon and a label through the maps below.
	 */
	private enum EOptionsMenu
	{
		QUIT	//!< アプリ終了
	}

	/**
	 * Ids are assigned from 0 in enum order, and the same id indexes the OptionsMenuLabels string
	 * array in onCreateOptionsMenu.
	 */
	private static final EnumMap<EOptionsMenu, Integer> OPTIONS_MENU_ID;	//!< オプションメニュー用ID
	private static final EnumMap<EOptionsMenu, Integer> OPTIONS_MENU_ICON;	//!< オプションメニュー用アイコン
	/**
	 * Reverse map from a menu item id back to its entry, used by onOptionsItemSelected.
	 */
	private static final HashMap<Integer, EOptionsMenu> OPTIONS_MENU_VALUE;	//!< オプションメニューの値

	private static final int MENU_ID_APP_END = Menu.FIRST;	//!< アプリ終了
	
	/**
	 * Id of the last item added in onCreateOptionsMenu; with the single QUIT entry this is that
	 * item's id, which onPrepareOptionsMenu relabels.
	 */
	private int menuID;
	/**
	 * Hold threshold in milliseconds for the MENU key in onKeyDown.
	 */
	private static final long LONG_PRESS_TIME = 200;
	/**
	 * Time of the tracked MENU press, or 0 when none is tracked; onKeyUp resets it.
	 */
	private static long timer = 0;

	// static initializerブロック。クラスがロードされた時に最初に実行されるブロックを表す。
	// ここでは、メニュー項目とIDの対応を登録する。
	static {
		// Counter for ids, so QUIT gets 0.
		int aCurrentID = 0; 

		OPTIONS_MENU_ID = new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class);
		OPTIONS_MENU_ID.put(EOptionsMenu.QUIT, aCurrentID++);	// 終了

		OPTIONS_MENU_ICON = new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class);
		OPTIONS_MENU_ICON.put(EOptionsMenu.QUIT, android.R.drawable.ic_menu_close_clear_cancel);

		// MenuのIDと項目の対応を逆引きするためのMap
		OPTIONS_MENU_VALUE = new HashMap<Integer, FightingActivity.EOptionsMenu>();
		
		{
			EOptionsMenu[] aEOptionsMenus = EOptionsMenu.values();
			for (EOptionsMenu aOptionsMenu : aEOptionsMenus)
			{
				OPTIONS_MENU_VALUE.put(OPTIONS_MENU_ID.get(aOptionsMenu), aOptionsMenu);
			}
		}
	}

	// Prepare Option menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        // Relabels the single item each time the menu opens: in shop mode it leads to the purchase
        // history, otherwise it quits the app.
        MenuItem item = menu.findItem(this.menuID);
        if (AppHelper.getShopMode()) {
        	item.setTitle(this.getString(R.string.menu_purchased_history));
        } else {
        	item.setTitle(this.getString(R.string.menu_quit_app));
        }
        return true;
	}
	
	// Option menu is created
	@Override
	public boolean onCreateOptionsMenu(Menu iMenu)
	{
		// Labels are taken by menu id, so the array needs an entry at each id assigned in the
		// static block (index 0 for QUIT).
		String[] aOptionsMenuLabels = getResources().
		getStringArray(R.array.OptionsMenuLabels);
		EOptionsMenu[] aEOptionsMenus = EOptionsMenu.values();

		for (EOptionsMenu aOptionsMenu : aEOptionsMenus)
		{
			final int aID = OPTIONS_MENU_ID.get(aOptionsMenu);

			this.menuID = aID;
			MenuItem aMenuItem = iMenu.add(Menu.NONE, aID, Menu.NONE, aOptionsMenuLabels[aID]);
			aMenuItem.setIcon(OPTIONS_MENU_ICON.get(aOptionsMenu));
		}
		return super.onCreateOptionsMenu(iMenu);
	}

	/**
	 * The same QUIT item opens PurchasedHistoryActivity in shop mode and ends the process
	 * otherwise. Ids missing from OPTIONS_MENU_VALUE go to the superclass; every known id returns
	 * true.
	 */
	public boolean onOptionsItemSelected(MenuItem iItem) {
		final int aID = iItem.getItemId();
		boolean retval = false;

		if (OPTIONS_MENU_VALUE.containsKey(aID)) {
			Intent intent = null;
			switch (OPTIONS_MENU_VALUE.get(aID)) {
			case QUIT:
				if (AppHelper.getShopMode()) {
		            intent = new Intent(FightingActivity.this, PurchasedHistoryActivity.class);
		            startActivity(intent);
				} else {
					android.os.Process.killProcess(android.os.Process.myPid());
					super.finish();
				}
				break;
			default:
				;
			}
			retval = true;
		} else {
			retval = super.onOptionsItemSelected(iItem);
		}
		return retval;
	}

	// 画面の回転などによるConfiguration変更が起きた場合のイベント
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwards the new configuration to the Unity player so its view can follow the change.
		mUnityPlayer.configurationChanged(newConfig);
	}

	// ライフサイクル対応。
	@Override
	protected void onResume() {
        // Each resume starts a new background check against the server time through
        // HttpHelper.runDailyPresentChecker, so dailyPresentEnable can be set while the game runs.
        super.onResume();
        
		// 一日一回のプレゼントチェック
        HttpHelper.runDailyPresentChecker();

		mUnityPlayer.resume();

		resumeUnitySound();	    
		AcquireWakeLock();
	}

	// ポーズ（アクティビティ切り替えなど）イベント
	@Override
	protected void onPause() {
		// Undoes the registration made in resumeUnitySound; the two calls must stay paired, since
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
		// ---------------------------------------------------
		AppHelper.soundResume = 1;
		// The flag is set before sound is paused so the next resume or unlock knows it has to send
		// SoundPause false.
		UnityPlayer.UnitySendMessage("GameManager", "SoundPause", "true" );

		// WakeLock アクセスOFF
		ReleaseWakeLock();

		mUnityPlayer.pause();
		super.onPause();
		
        // Queued analytics events are dispatched on each pause.
        AnalyticsHelper.dispatch();
	}
	
	// Startイベント
	@Override
	protected void onStart() {
		super.onStart();
		
		mUnityPlayer.resume();

		// WakeLock アクセスON
		AcquireWakeLock();
		
		// Register current PurchaseObserver to ResponseHandler.
	    ResponseHandler.register(purchaseObserver);
	    
		// Transactions are restored only while no version code has been stored yet; the observer
		// is registered just above, before the request is sent.
		if( config.getLastVersionCode() == 0) {
			// インストール後初回起動時
		    // 必ず未処理のトランザクションがないか調べる.
		    billingService.restoreTransactions();	    
		}

	
	    //----------------------------
		// Admob
		AdRequest request = new AdRequest();
		
	    // AdView のデフォルト設定をロードします
	    mAdView.loadAd(request);
	    
	    //----------------------------
		// Analytics
	    AnalyticsHelper.trackPageView("/start");
		// Records a /start page view and dispatches it at once on each start.
		AnalyticsHelper.dispatch();
	}

	// Stop（ホームボタンを押してなど・スリープ・他アプリの切り替えなど）イベント
	@Override
	protected void onStop() {
		// WakeLockアクセスオフ
		ReleaseWakeLock();
		
		// Pauses the player, then saves enableAdView so an ad-removal purchase made in this
		// session lasts across restarts.
		mUnityPlayer.pause();

		// 広告Enable/Disableの状態を設定
		config.setEnableAdView(enableAdView);
	    		
		super.onStop();
	}

	// ここでUnity側にキー入力を飛ばしている
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = false;
		// Only BACK goes to the Unity player. The first MENU down event stores the time; a repeat
		// within LONG_PRESS_TIME restarts the timer and returns false, while a repeat more than
		// 200 ms after the stored time returns true and consumes the event. For example, a press
		// at t=1000 stores 1000, a repeat at 1150 (150 ms) stores 1150, and a repeat at 1400 (250
		// ms) returns true. Other keys go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			ret = mUnityPlayer.onKeyDown(keyCode, event);	
		} else if(keyCode == KeyEvent.KEYCODE_MENU) {
			// longPress に注意
			if(timer == 0)
				timer = System.currentTimeMillis();
			else {
				if((System.currentTimeMillis() - timer) > LONG_PRESS_TIME) {
					ret = true;
				} else
					timer = System.currentTimeMillis();
			}
		} else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing MENU clears the timer so the next press starts a new measurement; BACK up
		// events go to Unity, matching onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_MENU)
			timer = 0;

		if(keyCode == KeyEvent.KEYCODE_BACK)
			return mUnityPlayer.onKeyUp(keyCode, event);
		else
			return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Holds the screen on only when the config's screen-lock mode is off; when that mode is on,
	 * the lock is not taken.
	 */
	public void AcquireWakeLock() {
		Log.i(TAG, "AquireWakeLock WakeLockMode=" + config.getScreenLockMode());
		if(!config.getScreenLockMode()) {
			Log.i(TAG, "AquireWakeLock aquire!");
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
	}
	
	/**
	 * Returns true only when a held lock was released; the isHeld check avoids the exception
	 * release throws on a lock that is not held.
	 */
	public boolean ReleaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Releases the lock in case it is still held when the activity is destroyed.
	 */
	@Override
	protected void onDestroy() {

		// WakeLockアクセスオフ
		ReleaseWakeLock();

		super.onDestroy();

	}
	
	public ValdefenPurchaseObserver getPurchaseObserver() {
		return purchaseObserver;
	}
	
	// --------------------------------------------------------------------
	// In App Billing
	public class ValdefenPurchaseObserver extends PurchaseObserver {

		// DB
		private PurchaseDatabase mDb;
		private Activity mActivity;

		/**
		 * Passes the activity and handler to the base observer and opens the purchase database,
		 * which onRequestPurchaseResponse queries.
		 */
		public ValdefenPurchaseObserver(Handler handler, Activity ac) {
			super(ac, handler);
			mDb = new PurchaseDatabase(ac);
			mActivity = ac;
		}

		/**
		 * When billing is available, asks the user to accept the terms for the selected item:
		 * cancel does nothing, the neutral button opens the terms URL in a browser, and continue
		 * sends the purchase request. Otherwise it shows a warning dialog.
		 */
		@Override
        public void onBillingSupported(boolean supported) {
        	Log.i(TAG, "supported: " + supported);
            if (supported) {
            	// itemIndex is set by InAppBillingHelper.requestMarket; it indexes itemCodeId and
            	// itemNameId, which must stay parallel; it starts at the first item.
            	int index = InAppBillingHelper.itemIndex;
            	FightingActivity.this.itemId = itemCodeId[index];
            	// The item's display name is formatted into the terms message.
            	String msg = String.format(FightingActivity.this.getString(R.string.dialog_message_terms_conditions), FightingActivity.this.getString(itemNameId[index]));
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);
                alertBuilder.setTitle(R.string.dialog_title_terms_conditions);
                alertBuilder.setMessage(msg);
                alertBuilder.setNegativeButton(R.string.dialog_button_cancel, null);
                alertBuilder.setNeutralButton(R.string.dialog_button_terms_conditions_check_contract, new DialogInterface.OnClickListener() {
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                		Uri uri = Uri.parse(FightingActivity.this.getString(R.string.url_terms));
                		Intent i = new Intent(Intent.ACTION_VIEW, uri);
                		FightingActivity.this.startActivity(i);
                	}
                });
                alertBuilder.setPositiveButton(R.string.dialog_button_terms_conditions_continue, new DialogInterface.OnClickListener() {
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                		// The current time in milliseconds is used as the developer payload, and
                		// onRequestPurchaseResponse looks purchases up by that payload to decide
                		// whether to show the status text.
                		billingService.requestPurchase(FightingActivity.this.itemId, String.valueOf(System.currentTimeMillis()));
                	}
                });
                AlertDialog alertDialog = alertBuilder.create();
                alertDialog.show();
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mActivity);
                alertBuilder.setTitle(R.string.dialog_title_warning);
                alertBuilder.setMessage(R.string.dialog_message_unsupport_billing);
                alertBuilder.setPositiveButton(R.string.dialog_button_ok, null);
                AlertDialog alertDialog = alertBuilder.create();
                alertDialog.show();
            }
        }

        @Override
        public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);

            // Any state change clears the pending-purchase text.
            hidePurchaseStatusText();
            
            // Only PURCHASED is acted on; other states are logged and nothing else.
            if (purchaseState.equals(PurchaseState.PURCHASED)) {
            	if (itemId.equals(Consts.ITEM_ID_ADS_REMOVER)) {

					// The /buy page view for the ad remover is tracked only while ads are still
					// enabled, so a repeated PURCHASED notice after ads are off is not counted
					// again.
					if(FightingActivity.this.config.getEnableAdView()) {
						Log.i(null, "sending google analytics: " + itemId);
					    AnalyticsHelper.trackPageView("/buy/" + itemId);
					}
				
            		Log.i(null, "Purchasing Ad remove. " + itemId);

            		// 広告外し購入
            		FightingActivity.this.config.setEnableAdView(false);
            		// The preference is saved at once, and the banner is hidden through the
            		// handler.
            		enabledAd(false);

     			} else {
					Log.i(null, "Purchasing Process Done. Send back msg: " + itemId);
					AnalyticsHelper.trackPageView("/buy/" + itemId);
            	}
				// Each purchased item id, the ad remover included, is sent to Unity's ItemShop
				// buyItem.
				UnityPlayer.UnitySendMessage("ItemShop", "buyItem", itemId );
            }
        }

        @Override
        public void onRequestPurchaseResponse(RequestPurchase request,
                ResponseCode responseCode) {
            Log.d(TAG, "payload: " + request.mDeveloperPayload + ": " + request.mProductId + ": " + responseCode);
            // RESULT_OK means the request reached the server, not that the purchase completed: if
            // the database already holds a purchase with this payload, the text is hidden;
            // otherwise it stays visible until onPurchaseStateChange hides it. Other codes are
            // only logged.
            if (responseCode == ResponseCode.RESULT_OK) {
                Log.i(TAG, "purchase was successfully sent to server");
                int num = mDb.queryPurchasedItemsByDeveloperPayload(request.mDeveloperPayload);
                if (0 < num) {
                    hidePurchaseStatusText();
                } else {
                	FightingActivity.this.purchaseStatusText.setVisibility(View.VISIBLE);
                }
            } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
                Log.i(TAG, "user canceled purchase");
            } else if (responseCode == ResponseCode.RESULT_SERVICE_UNAVAILABLE){
                Log.i(TAG, "service unavailable");
            } else {
                Log.i(TAG, "purchase failed");
            }
        }

        @Override
        public void onRestoreTransactionsResponse(RestoreTransactions request,
                ResponseCode responseCode) {
            // Only the outcome is logged here.
            if (responseCode == ResponseCode.RESULT_OK) {
                Log.d(TAG, "completed RestoreTransactions request");
            } else {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
		
		// 広告表示、非表示のセットアップ
		// ハンドラ経由でGUI表示の変更を行う

		public void enabledAd(final boolean enabled){
			// Sets the field directly, so onStop saves the new value, and posts the view change to
			// the handler created with the activity, which runs it on the activity's thread.
			FightingActivity.this.enableAdView = enabled;
			FightingActivity.this.handler.post(new Runnable() {
				public void run() {
					if(enabled) {
						FightingActivity.this.mAdView.setVisibility(View.VISIBLE);
					} else {
						FightingActivity.this.mAdView.setVisibility(View.INVISIBLE);
					}
				}
			});
		}

		/**
		 * Shows or hides the banner without changing enableAdView. Showing also needs the stored
		 * preference to be true, so it cannot bring ads back after an ad-removal purchase; hiding
		 * always applies.
		 */
		public void enabledAdTemporary(final boolean enabled){
			FightingActivity.this.handler.post(new Runnable() {
				public void run() {
					if(enabled && FightingActivity.this.config.getEnableAdView()) {
						FightingActivity.this.mAdView.setVisibility(View.VISIBLE);
					}
					else {
						FightingActivity.this.mAdView.setVisibility(View.INVISIBLE);
					}
				}
			});
		}
		
        /**
         * The hide is posted through the handler so it runs on the thread the handler was created
         * on.
         */
        private void hidePurchaseStatusText() {
            FightingActivity.this.handler.post(new Runnable() {
            	public void run() {
            		Log.d(TAG, "purchaseStatusText has gone");
            		FightingActivity.this.purchaseStatusText.setVisibility(View.GONE);
            	}
            });
        }

	}

	// アイテム名のリソースID
	static final int[] itemNameId = {
		R.string.item_name_removeads,
		R.string.item_name_point1,
		R.string.item_name_point2,
		R.string.item_name_point3,
		R.string.item_name_point4,
		R.string.item_name_booster1,
		R.string.item_name_booster2,
		R.string.item_name_booster3,
		R.string.item_name_booster4,
		R.string.item_name_drop1,
		R.string.item_name_drop2,
		R.string.item_name_drop3,
		R.string.item_name_drop4
	};
	
	public static final int REQUEST_SHOW_ITEM_LIST = 10;

	static boolean First = true;
	/**
	 * Index 0 is the ad remover, followed by four point, four booster and four drop items, in the
	 * same order as itemNameId.
	 */
	static final String[] itemCodeId = {
		Consts.ITEM_ID_ADS_REMOVER,
		Consts.ITEM_ID_POINT1,
		Consts.ITEM_ID_POINT2,
		Consts.ITEM_ID_POINT3,
		Consts.ITEM_ID_POINT4,
		Consts.ITEM_ID_BOOSTER1,
		Consts.ITEM_ID_BOOSTER2,
		Consts.ITEM_ID_BOOSTER3,
		Consts.ITEM_ID_BOOSTER4,
		Consts.ITEM_ID_DROP1,
		Consts.ITEM_ID_DROP2,
		Consts.ITEM_ID_DROP3,
		Consts.ITEM_ID_DROP4
	};

	//-------------------------------------------------------------------
	public AdView getAdView(){
		return mAdView;
	}

	/**
	 * Exposes the handler created with the activity so other code can post work to that same
	 * thread.
	 */
	public Handler getHandler() {
		return handler;
	}
}
