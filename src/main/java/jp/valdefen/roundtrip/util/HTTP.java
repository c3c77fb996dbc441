package jp.valdefen.roundtrip.util;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HTTP requests to the RoundTrip server.
 */
public class HTTP {
	private static final String TAG = "HTTP";

	/**
	 * GETs the url with the parameters, if any, as its query.
	 * @return the body on 200; null on any other status or on failure
	 */
	public static String get(String url, List<NameValuePair> params) {
		if (params != null && !params.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
		}
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.i(TAG, "GET " + url + ": " + response.getStatusLine());
				return null;
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			Log.i(TAG, "GET " + url + ": " + e);
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
