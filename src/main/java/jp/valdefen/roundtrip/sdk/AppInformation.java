/*
 * Holds, per app, the latest published version code, the time that version was released, and the
 * version installed on this device, and converts it to and from org.json objects. The static
 * toJSON and fromJSON move a whole map keyed by package name, which is how the map is stored in
 * preferences and how server data is merged in; fromJSON keeps existing objects and only
 * overwrites the fields present in each incoming entry.
 */
package jp.valdefen.roundtrip.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * このクラスはNew表示を行うときに必要な各アプリの情報を保持します。<br>
 * JSONObjectへの変換をサポートています。
 *
 */

public class AppInformation {

	private int mLatestVersion;
	private long mReleasedAt;
	/**
	 * Stays -1 until setInstalledVersion or an "installed" key sets it; calculateShowNew stores 0
	 * for a package it does not find on the device.
	 */
	private int mInstalledVersion = -1;

	// JSONのキー 
	private static final String JSON_KEY_LATEST_VERSION = "latest";
	private static final String JSON_KEY_RELEASED_AT = "released";
	private static final String JSON_KEY_INSTALLED_VERSION = "installed";

	public AppInformation(int newVersion, long releasedAt) {
		mLatestVersion = newVersion;
		mReleasedAt = releasedAt;
	}

	public AppInformation(JSONObject info) {
		setJSON(info);
	}

	/** アプリ情報をJSONObjectからセットなおします */
	public void setJSON(JSONObject info) {
		// Each key is read in its own try, so a missing or mistyped key leaves that field
		// unchanged; server data without "installed" keeps the locally stored installed version.
		try {
			mLatestVersion = info.getInt(JSON_KEY_LATEST_VERSION);
		} catch (JSONException e) { /* DO NOTHING */ }
		try {
			mReleasedAt = info.getLong(JSON_KEY_RELEASED_AT);
		} catch (JSONException e) { /* DO NOTHING */ }
		try {
			mInstalledVersion = info.getInt(JSON_KEY_INSTALLED_VERSION);
		} catch (JSONException e) { /* DO NOTHING */ }
	}

	/** インストールされているバージョンを設定します */
	public void setInstalledVersion(int version) {
		mInstalledVersion = version;
	}

	/** 公開されている最新バージョンの取得 */
	public int getLatestVersion() {
		return mLatestVersion;
	}

	/** 最新バージョンが公開された時刻の取得 */
	public long getReleasedAt() {
		return mReleasedAt;
	}

	/** インストールされているアプリケーションのバージョンの取得 */
	public int getInstalledVersion() {
		return mInstalledVersion;
	}

	/** AppInformationクラスをJSON形式で取得します */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put(JSON_KEY_LATEST_VERSION, mLatestVersion);
			json.put(JSON_KEY_RELEASED_AT, mReleasedAt);
			json.put(JSON_KEY_INSTALLED_VERSION, mInstalledVersion);
		} catch (JSONException e) {
			json = null;
		}
		return json;
	}

	/**
     * AppInformationのHashMapをJSON形式に変換します.
     * { "key1":"value1" , "key2":"value2" }
     * のようなJSONとして文字列にします。
     *
     * @param packages AppInformationが登録されているHashMap
     * @return AppInformationが登録されたJSON
     */
    public static JSONObject toJSON(HashMap<String, AppInformation> packages) {
        JSONObject object = new JSONObject();

        for (Map.Entry<String, AppInformation> entry : packages.entrySet()) {
            try {
                object.put(entry.getKey(), entry.getValue().toJSON());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object;
    }

	/**
	 * サーバから送られてきたAppInformationのJSONObjectを<br>
	 * HashMapに変換します。<br>
	 * resultには変換後のHashMapが格納されます。
	 *
	 */
	public static void fromJSON(JSONObject packages, HashMap<String, AppInformation> result) {
		// Example: result {a, b} with incoming {b, c} removes a, updates b in place and adds c. If
		// an entry is not a JSON object, the exception stops the loop, leaving the removals done
		// and only the earlier entries merged.
		try {
			// サーバの情報にないものは削除
			ArrayList<String> keysToRemove = new ArrayList<String>();
			for (String packageName : result.keySet()) {
				if (!packages.has(packageName)) {
					keysToRemove.add(packageName);
				}
			}
			for (String packageName : keysToRemove)
				result.remove(packageName);

			// JSONに書かれていることをすべて取得
			Iterator<String> it = packages.keys();
			while (it.hasNext()) {
				String key = it.next();
				JSONObject info = packages.getJSONObject(key);
				if (result.containsKey(key)) {
					result.get(key).setJSON(info);
				} else {
					result.put(key, new AppInformation(info));
				}
			}
		} catch (JSONException e) {
		}
	}
}
