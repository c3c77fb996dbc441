/*
 * Displays ad image views, supplied by MycpManager, centred in a title-less window.
 * QConnect.showtype 2 selects the "mode" layout and views; any other value selects the plain ones.
 * After views are shown, it records the first view's ad URL and display times, and sets
 * QConnect.isshoing, which is cleared again on window detach or any key press. The latest instance
 * is kept in a static field so finishactivity can close it from outside.
 */
package com.alvato.andtool;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvato.pritools.AdItem;
import com.alvato.pritools.AdRepository;
import com.alvato.viewtool.MycpManager;
import com.alvato.viewtool.Relaview;

import java.util.List;

/** 广告通用展示页
 *
 */
public class QActivity extends Activity {
	private LinearLayout actlayout;
	/**
	 * Points at the most recently created instance; onDestroy clears it only when it is still this
	 * one.
	 */
	private static Activity actcontext;
	private Relaview adLayout;

	/**
	 * Ends the activity that was created last; this does nothing if none has been created yet or it
	 * has been destroyed.
	 */
	public static void finishactivity() {
		try{
			actcontext.finish();
		}catch(Exception e){
		}
	}
	@Override
	public void onDetachedFromWindow() {
		// Clears the showing flag when the ad's window goes away.
		QConnect.isshoing=false;
		super.onDetachedFromWindow();
	}
	@Override
	protected void onDestroy() {
		// Releases this activity, unless a newer one has taken its place.
		if(actcontext==this){
			actcontext=null;
		}
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actcontext=this;
		actlayout=new LinearLayout(this);
		// Window features must be requested before setContentView, which runs at the end of either
		// branch.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(QConnect.showtype==2){
			adLayout=MycpManager.createRelaviewWithMode();
			ImageView[] adViews=MycpManager.getDisplayViewsByMode();
			if(adViews!=null && adViews.length>0){
				for(int i=0;i<adViews.length;i++){
					adLayout.addAdView(adViews[i]);
				}
				adLayout.startDisplay();
				// Scans every item, so the last one whose id matches the first view's tag
				// (compared as text) wins; with no match, adUrl stays "".
				List<AdItem> adItems=AdRepository.getInstance().getItems();
				int itemCount=adItems.size();
				String adUrl="";
				for(int i=0;i<itemCount;i++){
					if(adItems.get(i).getAdId().equalsIgnoreCase(""+adViews[0].getTag())){
						adUrl=adItems.get(i).getUrl();
					}
					
				}
				PrefsHelper.saveAdUrl(""+adViews[0].getTag(), adUrl);
				
				// "qcptocou" keeps the time of the latest display of any ad. "qcpdisptime" keeps a
				// per-ad time under tag + "distime" (tag 42 gives "42distime") and the last shown
				// tag under "laidis".
				CacheStore lastDisplayStore=new CacheStore(this, "qcptocou");
				lastDisplayStore.putLong("lastdisptime", System.currentTimeMillis());
				QConnect.isshoing=true;
				CacheStore displayTimeStore=new CacheStore(this, "qcpdisptime");
				displayTimeStore.putLong(""+adViews[0].getTag()+"distime", System.currentTimeMillis());
				displayTimeStore.putString("laidis", ""+adViews[0].getTag());
			}
			// The layout is added even when no views were returned, leaving it without ads.
			actlayout.addView(adLayout);
			actlayout.setGravity(Gravity.CENTER);
			setContentView(actlayout);
		}else{
			adLayout=MycpManager.createRelaview();
			ImageView[] adViews=MycpManager.getDisplayViews();
			if(adViews!=null && adViews.length>0){
				for(int i=0;i<adViews.length;i++){
					adLayout.addAdView(adViews[i]);
				}
				adLayout.startDisplay();
				List<AdItem> adItems=AdRepository.getInstance().getItems();
				int itemCount=adItems.size();
				String adUrl="";
				for(int i=0;i<itemCount;i++){
					if(adItems.get(i).getAdId().equalsIgnoreCase(""+adViews[0].getTag())){
						adUrl=adItems.get(i).getUrl();
					}
					
				}
				PrefsHelper.saveAdUrl(""+adViews[0].getTag(), adUrl);
				CacheStore lastDisplayStore=new CacheStore(this, "qcptocou");
				lastDisplayStore.putLong("lastdisptime", System.currentTimeMillis());
				QConnect.isshoing=true;
				CacheStore displayTimeStore=new CacheStore(this, "qcpdisptime");
				displayTimeStore.putLong(""+adViews[0].getTag()+"distime", System.currentTimeMillis());
				displayTimeStore.putString("laidis", ""+adViews[0].getTag());
			}
			actlayout.addView(adLayout);
			actlayout.setGravity(Gravity.CENTER);
			setContentView(actlayout);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key clears the showing flag before the default handling, which for Back finishes the
		// activity.
		QConnect.isshoing=false;
		return super.onKeyDown(keyCode, event);
	}
}
