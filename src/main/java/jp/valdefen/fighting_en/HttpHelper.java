/*
 * Decides whether the daily present is available by comparing the server's current time with the
 * last recorded server boot time. init loads both saved times from Config and enables the present
 * at once when no server time has been stored. runDailyPresentChecker then reads the HTTP Date
 * header on a background thread, sets dailyPresentEnable when more than a day has passed, and
 * stores the new server time. The flag and the times are volatile statics, so values written on
 * that thread are seen by other threads.
 */
package jp.valdefen.fighting_en;

import android.app.Activity;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpHelper {
	// The time server's address: a setting, like Const.URL_APPINFORMATION.
	public static String url = "https://www.google.com";
	private static final String TAG = "jp.valdefen.fighting.HttpHelper";

	private static Activity activity;
	
	public static volatile boolean dailyPresentEnable;
	public static volatile String  lastBootTimeLocal;
	public static volatile String lastBootTimeServer;
	static Config config;
	/**
	 * Minimum gap between presents: one day in milliseconds (86,400,000).
	 */
	static long checkSpan;
	
	public static void init(Activity ac, Config conf) {
		activity = ac;
		config = conf;
		dailyPresentEnable = false;
		lastBootTimeLocal = conf.getLastBootTime(true); // Local time
		lastBootTimeServer = conf.getLastBootTime(false); // Server time
		checkSpan = DateUtils.DAY_IN_MILLIS;
		
		// ボーナスを初めて提供する場合は、最終ログイン時間はないので、
		// プレゼントを提供する。
		if(lastBootTimeServer.equals(""))
			dailyPresentEnable = true;
		
	}
	
	public static void runDailyPresentChecker() {
		Thread httpThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpGet request = new HttpGet(url);
				DefaultHttpClient httpClient = new DefaultHttpClient();

				try {
					ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
						// Returns the raw Date header value on a 200 response, or the marker
						// "Failed" on a 404, on a 200 without a Date header, and on any other
						// status.
						public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
							int status = response.getStatusLine().getStatusCode();

							String value;
							switch(status) {
							case HttpStatus.SC_NOT_FOUND:
								value = "Failed";
								break;
							case HttpStatus.SC_OK:
								// ヘッダにある日付を取得
								Header[] headers = response.getAllHeaders();
								for(Header head : headers) {
									if(head.getName().equals("Date")) {
										value = head.getValue();
										return value;
									}
								}
								value = "Failed";
								break;
							default:
								value = "Failed";
							}
							return value;
						}
					};
					String serverTime = httpClient.execute(request, responseHandler);
					if(!serverTime.equals("Failed")) {
						if(lastBootTimeServer.equals("")) {
							dailyPresentEnable = true;
						}
						else {
							// 現在とサーバ時刻との差分が、所定の値（1日）より大きい場合は有効化
							java.util.Date nowTime =  new java.util.Date(serverTime);
							java.util.Date lastTime =  new java.util.Date(lastBootTimeServer);
							long diff = nowTime.getTime() - lastTime.getTime();
							if(diff > checkSpan)
								dailyPresentEnable = true;

						}
						// Saved to Config after each successful fetch, whether or not the present
						// was enabled; lastBootTimeServer in memory keeps the value loaded by
						// init.
						config.setLastBootTime(false, serverTime);
					} else {
						dailyPresentEnable = false;
					}
					
				} catch (ClientProtocolException e) {
					Log.i(TAG, e.getMessage());
				} catch (IOException e) {
					Log.i(TAG, e.getMessage());
				} finally {
					// The connection manager is shut down on every path, exceptions included.
					httpClient.getConnectionManager().shutdown();
				}
			}
		});
		httpThread.start();
	}
	
}
