/*
 * Front end for the new-mark feature: it owns one NewMarkInfo, forwards setters and getters to it,
 * and on isShowNew refreshes from the server when the check interval has passed. A refresh
 * downloads the app information, overlays it in memory, recomputes the flag and saves everything.
 */
package jp.valdefen.roundtrip.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import jp.valdefen.roundtrip.util.HTTP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RoundTripサーバから<br>
 * New表示に必要な各アプリケーションの情報をもらってきます。
 *
 * アプリケーションの情報から計算で適切な値を決めます。
 */

public class ValdefenRoundTrip {

	private static final String TAG = "ValdefenRoundTrip";

	public long mLastUpdateCheckNewInfomation = 0;

	/** 一応コンテキストを保存 */
	public Context mContext = null;

	/** New表示のためのあれこれ */
	private NewMarkInfo mNewMarkInfo = null;

	public ValdefenRoundTrip(Context context) {
		mContext = context;
		mNewMarkInfo = new NewMarkInfo(mContext);
	}

	public boolean clearNewSetting(){
		return mNewMarkInfo.clear();
	}
	public String getPageUrl(){
		return mNewMarkInfo.getPageUrl();
	}
	public boolean isShowNew(){
		// もし情報アップデート後チェック間隔以上経過していたらサーバに情報を再取得に行く
		long now = System.currentTimeMillis();
		Log.d(TAG, "now = " + now);
		Log.d(TAG, "lastUpdated = " + mNewMarkInfo.getLastUpdated());
		Log.d(TAG, "diff = " + (now - mNewMarkInfo.getLastUpdated()));
		// Example: on a first run lastUpdated is 0, so the difference exceeds the interval and a
		// refresh runs; save then sets lastUpdated to now.
		if( now - mNewMarkInfo.getLastUpdated() > mNewMarkInfo.getCheckInterval() ){
			//サーバから更新情報を取得
			updateNewMarkInfo();
		}

		return mNewMarkInfo.isShowNew();
	}

	public boolean setLastTapped(long time){
		return mNewMarkInfo.setLastTapped(time);
	}
	public long getLastTapped(){
		return mNewMarkInfo.getLastTapped();
	}

	public boolean setCheckInterval(long milli){
		return mNewMarkInfo.setCheckInterval(milli);
	}
	public long getCheckInterval(){
		return mNewMarkInfo.getCheckInterval();
	}

	/** isShowNewからチェック間隔経過時に呼び出される */
	private boolean updateNewMarkInfo(){

		// サーバから最新のアプリ情報を取得し、表示するかを計算
		getAppInformationWithHttpRequest();
		// Runs even when the request returned nothing or text that cannot be parsed, so a failed
		// fetch still recomputes from stored data and advances lastUpdated.
		mNewMarkInfo.calculateShowNew();

		return mNewMarkInfo.save();
	}

	private void getAppInformationWithHttpRequest(){
		String result = HTTP.get(Const.URL_APPINFORMATION, null);
		if (!TextUtils.isEmpty(result)) {
			try {
				// String -> JSONObjectに変換
				JSONObject obj = new JSONObject(result);
				// 取得した情報でNewMarkInfoの値を更新
				mNewMarkInfo.setJSONWithoutSave(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
