package jp.valdefen.fighting_en;

import android.content.Context;
import android.util.Log;

import jp.valdefen.roundtrip.sdk.ValdefenRoundTrip;

/**
 * Static holder for one ValdefenRoundTrip instance; init must run before runRoundTripChecker, or the
 * worker thread dereferences a null roundTrip.
 */
public class RoundTripHelper {
    private static final String TAG = "RoundTripHelper";
    
    private static Context mContext = null;
    private static ValdefenRoundTrip roundTrip = null;    
    private static volatile boolean hasNew = false;
    private static volatile String serverUrl = "";
    
    public static void init(Context context){
        mContext = context;
        hasNew = false;
        roundTrip = new ValdefenRoundTrip(mContext);
     }
     
    /**
     * Runs the check on a new thread so the calls into ValdefenRoundTrip stay off the caller's
     * thread. Until it finishes, isShowNew returns false and getServerUrl returns the empty
     * default.
     */
    public static void runRoundTripChecker() {
        // roundtrip check process.    
        new Thread(new Runnable() {
            @Override
            public void run() {
                hasNew = roundTrip.isShowNew();
                
                String url = roundTrip.getPageUrl();
                // A null page URL is stored as empty, so getServerUrl never returns null.
                if(url==null){
                    url = "";
                }
                serverUrl = url;
                                
                Log.i(TAG, "**** RoundTripCheck **** hasNew = " + hasNew + "  url="+serverUrl);
            }
         }).start();
    }

    
    public static boolean isShowNew() {
        return hasNew;
    }
    
    public static String getServerUrl() {
        return serverUrl;
    }
}
