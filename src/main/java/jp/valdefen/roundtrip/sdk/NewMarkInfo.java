/*
 * Keeps the settings and state that decide whether a "new" mark is shown: server-supplied display
 * conditions, check interval, landing page URL, per-app version data and a package priority list,
 * plus the device's last tap and last update times. read loads everything from SharedPreferences
 * at construction, setJSONWithoutSave overlays a server response in memory, calculateShowNew
 * compares the package data against installed versions, and save writes the whole state back.
 * Every preference access goes through getSharedPreferences, which may pick the store of another
 * package from the priority list, so reads and writes can target a store shared with another app.
 */
package jp.valdefen.roundtrip.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.valdefen.roundtrip.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Valdefen RoundTripの端末保存のデータをまとめたクラス
 *
 */

public class NewMarkInfo {
    private static final String TAG = "NewMarkInfo";
    /* SharedPreferencesの 名前 */
    public static String SHARED_PREF_NAME = "VALDEFEN_ROUNDTRIP_APPINFO";

    /*プリファレンスのキー名 */
    private static String PREF_KEY_CONDITION = "condition";
    private static String PREF_KEY_MAX_NEW_DURATION = "maxNewDuration";
    private static String PREF_KEY_CHECK_INTERVAL = "checkInterval";
    private static String PREF_KEY_PUBLISHED = "published";
    private static String PREF_KEY_PAGE_URL = "pageUrl";
    private static String PREF_KEY_LAST_TAPPED = "lastTapped";
    private static String PREF_KEY_LAST_UPDATED = "lastUpdated";
    private static String PREF_KEY_PACKAGES = "packages";
    private static String PREF_KEY_IS_SHOW_NEW = "isShowNew";
    private static String PREF_KEY_PRIORITY = "priority";

    /*プリファレンスの定義済み値 */
    public static int CONDITION_NEVER_SHOW = 0;
    /**
     * Bit flags combined in mCondition; calculateShowNew tests VERSIONUP and NEWAPP against the
     * updates it finds, and tests FORCE, the sign bit, to show the mark unconditionally.
     */
    public static int CONDITION_SHOW_VERSIONUP = 1;
    public static int CONDITION_SHOW_NEWAPP = 2;
    public static int CONDITION_SHOW_ONLYMYAP = 4;
    public static int CONDITION_SHOW_FORCE = 0x80000000;
    public static int DEFAULT_CONDITION_MASK = CONDITION_SHOW_VERSIONUP|CONDITION_SHOW_NEWAPP;

    /* 定数は初回の値を指定ための情報 */
    private static long DEFAULT_MAX_NEW_DURATION = 432000000L;
    /**
     * Default check interval in milliseconds, compared against System.currentTimeMillis
     * differences in ValdefenRoundTrip.
     */
    private static long DEFAULT_CHECK_INTERVAL = 18000000L;
    private static String DEFAULT_PAGE_URL = null;

    // New表示のオプション
    private int mCondition = CONDITION_NEVER_SHOW;
    private long mMaxNewDuration = DEFAULT_MAX_NEW_DURATION;
    private long mPublished = 0;

    // データの状態に関するもの
    private long mCheckInterval = DEFAULT_CHECK_INTERVAL;
    /**
     * Set only when setCheckInterval commits; it is not stored, so a new instance accepts the
     * server interval again until it is set once more.
     */
    private boolean mIsCheckIntervalSetManually = false;

    // 誘導ページのURL
    private String mPageUrl = DEFAULT_PAGE_URL;

    // New表示のために保持する情報
    private boolean mIsShowNew = false;
    private long mLastUpdated = 0;
    private long mLastTapped = 0;
    private HashMap<String, AppInformation> mPackages = new HashMap<String, AppInformation>();
    private ArrayList<String> mPriority = new ArrayList<String>();

    // Contextへの参照
    private Context mContext = null;

    public NewMarkInfo(Context context){
        mContext = context;
        read(); //SharedPreferenceから情報読み込み
    }

    // 各フィールド変数へのアクセッサ =====================================================

    /** 情報をクリア */
    public boolean clear(){
        // Defaults are set before getSharedPreferences runs, so mPriority is already empty and the
        // store cleared is always this app's own.
        setDefaultValue();
        SharedPreferences pref = getSharedPreferences();
        return pref.edit().clear().commit();
    }

    public String getPageUrl(){
        return mPageUrl;
    }

    /**
     * Writes only this key, unlike save(), so mLastUpdated and the other stored values stay as
     * they are.
     */
    public boolean setLastTapped(long msec){
        mLastTapped = msec;
        return save(PREF_KEY_LAST_TAPPED, mLastTapped);
    }
    public long getLastTapped(){
        return mLastTapped;
    }

    public boolean setLastUpdated(long msec){
        mLastUpdated = msec;
        return save(PREF_KEY_LAST_UPDATED, mLastUpdated);
    }
    public long getLastUpdated(){
        return mLastUpdated;
    }

    public void setNewMarkFlag(int condition){
        mCondition = condition;
    }
    public int getNewMarkFlag(){
        return mCondition;
    }

    public boolean isShowNew(){
        return mIsShowNew;
    }
    public long getMaxNewMarkDuration(){
        return mMaxNewDuration;
    }

    /**
     * Returns the commit result; the manual flag is set only on success, and from then on
     * setJSONWithoutSave keeps this value over the server's.
     */
    public boolean setCheckInterval(long msec){
        mCheckInterval = msec;
        boolean result = save(PREF_KEY_CHECK_INTERVAL, mCheckInterval);
        if(result){
            mIsCheckIntervalSetManually = true;
        }
        return result;
    }
    public long getCheckInterval(){
        return mCheckInterval;
    }

    public long getPublished(){
        return mPublished;
    }

    /**
     * Each server key falls back to its default when missing, except the check interval after a
     * manual set. Nothing is written here; ValdefenRoundTrip calls calculateShowNew and then save
     * afterwards.
     */
    public void setJSONWithoutSave(JSONObject obj){
        try {
            mCondition = obj.getInt(PREF_KEY_CONDITION);
        } catch (JSONException e) {
            mCondition = CONDITION_NEVER_SHOW;
        }
        try {
            mMaxNewDuration = obj.getLong(PREF_KEY_MAX_NEW_DURATION);
        } catch (JSONException e) {
            mMaxNewDuration = DEFAULT_MAX_NEW_DURATION;
        }
        if(!mIsCheckIntervalSetManually){
            try {
                mCheckInterval = obj.getLong(PREF_KEY_CHECK_INTERVAL);
            } catch (JSONException e) {
                mCheckInterval = DEFAULT_CHECK_INTERVAL;
            }
        }
        try {
            mPublished = obj.getLong(PREF_KEY_PUBLISHED);
        } catch (JSONException e) {
            mPublished = 0;
        }
        // Reset first so that a missing or rejected URL clears any previous one instead of keeping
        // it; only a URL accepted by the domain check is kept.
        mPageUrl = DEFAULT_PAGE_URL;
        try {
            String url = obj.getString(PREF_KEY_PAGE_URL);
            if(StringUtil.isValdefenSafetyDomain(url)){
                mPageUrl = url;
            }
        } catch (JSONException e1) {
        }
        if(mPackages == null){
            mPackages = new HashMap<String, AppInformation>();
        }
        // fromJSON merges into the existing map, so entries keep their installed versions, and
        // packages absent from the response are removed.
        try{
            JSONObject packages = obj.getJSONObject(PREF_KEY_PACKAGES);
            AppInformation.fromJSON(packages, mPackages);
        } catch (JSONException e) {
        }
        // A fresh list is needed because readPriorityFromJSON appends; a missing key leaves the
        // priority list empty.
        mPriority =  new ArrayList<String>();
        try {
            JSONArray priority = obj.getJSONArray(PREF_KEY_PRIORITY);
            readPriorityFromJSON(priority,mPriority);
        } catch (JSONException e1) {
        }
    }

    /**
     * For each package, installedVersion stays 0 when PackageManager does not find it. Example:
     * with default condition 3, an uninstalled package released at 2000 and mLastTapped 1000
     * triggers the new-app case, and NEWAPP bit 2 is set, so the mark shows; with mLastTapped 3000
     * it does not. An installed version 5 below latest 6 takes the update case in the same way.
     */
    public void calculateShowNew(){
        /* インストールされているアプリケーションの情報を取得。
         * 情報が見つかればmPackageの要素の内容に追加する */
        final PackageManager pm = mContext.getPackageManager();
        boolean isShowNewByUpdate = false;
        boolean isShowNewByNewApp = false;

        // 自分のうアプリケーションのパッケージ名をチェックするために取得しておく
        String myPackageName = mContext.getPackageName();

        // mPackagesの内容を使って、インストールされているものかのチェック
        // と、Newを表示するかのチェックを行う
        for (Map.Entry<String, AppInformation> entry : mPackages.entrySet()) {
            // 現在のエントリを取得
            String pkgName = entry.getKey();
            AppInformation ai = entry.getValue();
            int latestVersion = ai.getLatestVersion();
            long releasedAt = ai.getReleasedAt();
            int installedVersion = 0;
            PackageInfo pi;
            try {
                pi  = pm.getPackageInfo(pkgName, 0);
                installedVersion = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // 新しいバージョンが表示されているならば、もしくは新しいアプリの場合には
            // 最後にタップした日時と比較を行う
            if (installedVersion != 0 && installedVersion < latestVersion) {
                if ( mLastTapped < releasedAt)
                    isShowNewByUpdate = true;
            } else if (installedVersion == 0) {
                if ( mLastTapped < releasedAt)
                    isShowNewByNewApp = true;
            }
            // Records the device's version in the map so the following save stores it.
            mPackages.get(pkgName).setInstalledVersion(installedVersion);
        }

        // CONDITION_SHOW_FORCEは符号ビットなので0との比較で判定する
        if((mCondition & CONDITION_SHOW_FORCE) != 0 ||
                (isShowNewByUpdate && ((mCondition & CONDITION_SHOW_VERSIONUP) > 0 )) ||
                (isShowNewByNewApp && ((mCondition & CONDITION_SHOW_NEWAPP) > 0 )))
            mIsShowNew = true;
        else
            mIsShowNew = false;
    }

    /** SharedPreferencesから保存されていたデータの読み出し */
    public void read(){
        // The store chosen here depends on mPriority, which is still empty when read is called
        // from the constructor, so that first read uses this app's own store.
        SharedPreferences pref = getSharedPreferences();
        mCondition = pref.getInt(PREF_KEY_CONDITION, DEFAULT_CONDITION_MASK);
        mMaxNewDuration = pref.getLong(PREF_KEY_MAX_NEW_DURATION, DEFAULT_MAX_NEW_DURATION);
        mCheckInterval = pref.getLong(PREF_KEY_CHECK_INTERVAL, DEFAULT_CHECK_INTERVAL);
        mPublished= pref.getLong(PREF_KEY_PUBLISHED, 0);
        mPageUrl = pref.getString(PREF_KEY_PAGE_URL, DEFAULT_PAGE_URL);
        if (mPageUrl != null && !StringUtil.isValdefenSafetyDomain(mPageUrl)) {
            mPageUrl = DEFAULT_PAGE_URL;
        }
        mLastTapped = pref.getLong(PREF_KEY_LAST_TAPPED, 0);
        mLastUpdated = pref.getLong(PREF_KEY_LAST_UPDATED, 0);
        mIsShowNew = pref.getBoolean(PREF_KEY_IS_SHOW_NEW, false);
        try {
            // An empty default makes the JSONObject constructor throw, so a first run ends with an
            // empty map; on success, fromJSON drops entries that the stored data lacks.
            String tmpStr = pref.getString(PREF_KEY_PACKAGES, "");
            JSONObject json = new JSONObject(tmpStr);
            AppInformation.fromJSON(json, mPackages);
        }catch(JSONException e){
            mPackages = new HashMap<String, AppInformation>();
        }
        try {
            // Appends to the current mPriority; a missing value throws and resets the list to
            // empty.
            String tmpStr = pref.getString(PREF_KEY_PRIORITY, "");
            JSONArray json = new JSONArray(tmpStr);
            readPriorityFromJSON(json, mPriority);
        } catch (JSONException e) {
            mPriority =  new ArrayList<String>();
        }

        dump();
    }

    /**
     * Elements that getString rejects are skipped one at a time.
     */
    private void readPriorityFromJSON(JSONArray json, ArrayList<String> priority){
        int n = json.length();
        for (int i=0; i<n; i++){
            try {
                String name = json.getString(i);
                priority.add(name);
            } catch (JSONException e) {
            }
        }
    }

    /** 保持している情報を保存 */
    public boolean save(){
        // mLastUpdated is set to now before writing, which is what restarts the check interval in
        // ValdefenRoundTrip.isShowNew. All fields go through one editor and one commit, and the
        // method returns the commit result.
        SharedPreferences pref = getSharedPreferences();
        SharedPreferences.Editor editor = pref.edit();
        mLastUpdated = System.currentTimeMillis();
        dump();
        return editor.
                putInt(PREF_KEY_CONDITION, mCondition).
                putLong(PREF_KEY_MAX_NEW_DURATION, mMaxNewDuration).
                putLong(PREF_KEY_CHECK_INTERVAL, mCheckInterval).
                putLong(PREF_KEY_PUBLISHED, mPublished).
                putString(PREF_KEY_PAGE_URL, mPageUrl).
                putLong(PREF_KEY_LAST_TAPPED, mLastTapped).
                putLong(PREF_KEY_LAST_UPDATED, mLastUpdated).
                putBoolean(PREF_KEY_IS_SHOW_NEW, mIsShowNew).
                putString(PREF_KEY_PACKAGES, AppInformation.toJSON(mPackages).toString()).
                putString(PREF_KEY_PRIORITY, new JSONArray(mPriority).toString()).
                commit();
    }

    /** 定数値を設定 */
    private void setDefaultValue(){
        mCondition = DEFAULT_CONDITION_MASK;
        mMaxNewDuration = DEFAULT_MAX_NEW_DURATION;
        mCheckInterval = DEFAULT_CHECK_INTERVAL;
        mPublished= 0;

        mPageUrl = DEFAULT_PAGE_URL;

        mLastTapped = 0;
        mLastUpdated = 0;
        mIsShowNew = false;

        mPackages = new HashMap<String, AppInformation>();
        mPriority = new ArrayList<String>();
    }

    /** 新しい値を保存する場合 */
    private boolean save(String key, long value){
        SharedPreferences pref = getSharedPreferences();
        return pref.edit().putLong(key, value).commit();
    }

    /**
     * Walks mPriority in order: reaching this app's own package stops the search and selects its
     * own store; any other package's store with the same name is used only if it holds a nonzero
     * lastUpdated. Packages that are missing or fail to open are skipped, and if none qualifies,
     * this app's own store is returned. The choice is made again on every call.
     */
    private SharedPreferences getSharedPreferences(){
        SharedPreferences pref = null;
        PackageManager pm = mContext.getPackageManager();
        String packageNameOfThisApp = mContext.getApplicationInfo().packageName;
        for (String priorityPackageName : mPriority) {
            pref = null;
            // priorityPackageNameはColopl RoundTrip導入アプリのパッケージ名
            if(priorityPackageName.equals(packageNameOfThisApp)){
                Log.d(TAG,"package of SharedPreference: " + priorityPackageName);
                break;
            } else {
                try {
                    Context pkgCtxt = mContext.createPackageContext(priorityPackageName, Context.CONTEXT_RESTRICTED);
                    pref = pkgCtxt.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
                    // そのアプリはColopl RoundTripを使用しているPackageと判断するため
                    // 最終更新日時が設定されていなければ、使用していないと判断する
                    long lastUpdated = pref.getLong(PREF_KEY_LAST_UPDATED, 0);
                    // A nonzero lastUpdated means that package has saved this data at least once,
                    // so its store is shared.
                    if (lastUpdated != 0) {
                        Log.d(TAG,"package of SharedPreference: " + priorityPackageName);
                        break;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                } catch(Exception e){
                    e.printStackTrace();
                }
                // 使用していないPackageの設定は使わない
                pref = null;
            }
        }

        if(pref == null){
            // 自身のAppの設定の読み込み用SharedPreferenceを取得
            pref = mContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        }
        return pref;
    }

    /**
     * Logs every field at debug level; toJSON of the packages runs on each call, from both read
     * and save.
     */
    private void dump(){
        Log.d(TAG, PREF_KEY_CONDITION + ": " + Integer.toString(mCondition));
        Log.d(TAG, PREF_KEY_MAX_NEW_DURATION + ": " + Long.toString(mMaxNewDuration));
        Log.d(TAG, PREF_KEY_CHECK_INTERVAL + ": " + Long.toString(mCheckInterval));
        Log.d(TAG, PREF_KEY_PUBLISHED + ": " + Long.toString(mPublished));
        Log.d(TAG, PREF_KEY_PAGE_URL + ": " + mPageUrl);
        Log.d(TAG, PREF_KEY_LAST_TAPPED + ": " + Long.toString(mLastTapped));
        Log.d(TAG, PREF_KEY_LAST_UPDATED + ": " + Long.toString(mLastUpdated));
        Log.d(TAG, PREF_KEY_IS_SHOW_NEW + ": " + mIsShowNew);
        Log.d(TAG, PREF_KEY_PACKAGES + ": " + AppInformation.toJSON(mPackages).toString());
        Log.d(TAG, PREF_KEY_PRIORITY + ": " + new JSONArray(mPriority).toString());
    }
}
