/*
 * Collects device, app, telephony, locale and screen facts into static fields when a Bota is
 * built, then queues an InitTask on the shared ThreadPool executor. buildRequestUrl joins those
 * fields with the app code, secret key and a seconds timestamp into an ampersand-separated query
 * string. parseConfig reads a JSON reply and copies its flags and intervals into the static
 * `enabled` field and into static fields of QConnect. All state is static, so each init call
 * overwrites what the previous one set, and init must run before buildRequestUrl because
 * buildParams reads the context and the collected fields.
 */
package com.alvato.andtool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.alvato.model.ResultData;
import com.alvato.threads.ThreadPool;

public class Bota {
	/**
	 * Holds the raw value from TelephonyManager.getDeviceId, taken before any substitute id
	 * replaces imei, so it can be null or differ from imei.
	 */
	static String deviceId;
	private static Context context = null;
	private static Bota instance = null;

	private static String androidId;
	private static String appCode;
    private static String appSecretKey;
    private static int versionCode;
    private static String packageName;
    /**
     * Declared as Object but only ever assigned the String "1"; buildParams casts it back to
     * String.
     */
    private static Object deviceType;
    private static String platform;
    private static String deviceName;
    private static String deviceManufacturer;
    private static String osVersion;
    private static String countryCode;
    private static String languageCode;
    private static String libraryVersion;
    private static String imei;
    /**
     * Starts empty so that, when telephony yields nothing, buildParams sends the imei in the imsi
     * slot.
     */
    private static String imsi = "";
    private static String carrierName;
    private static String carrierCountryCode;
    private static String mobileCountryCode;
	
	// properties
    private String installReferral;

    /**
     * Changed only by parseConfig, and only when the reply's "enabled" field is exactly "true" or
     * "false"; any other value keeps the old setting.
     */
    public static boolean enabled = false;
	/**
	 * Set by collectDeviceInfo when the device id is empty, fifteen zeros or "0"; a null id does
	 * not set it.
	 */
	public static boolean isEmulator = false;
	private static String appPackage = "";
	private static ConfigStore worker = null;
    private static String screenDensity = "";
    private static String screenLayoutSize = "";
    private static String connectionType = "";
    private static String userIds = "";
    private static String channel = "";

    /**
     * Stores the application context, not the one passed in, so the static field never holds an
     * Activity. Device info is collected synchronously before InitTask is queued; if the executor
     * is shut down, no task runs.
     */
    public Bota(Context tcontext) {
    	context = tcontext.getApplicationContext();
    	worker = new ConfigStore();
    	collectDeviceInfo();     	
		if (!ThreadPool.getExecutor().isShutdown()) {
			ThreadPool.getExecutor().execute(new InitTask(this));
		}
    }
    /**
     * Every pair ends with "&", and buildParams' output is appended whole. The timestamp is in
     * seconds, e.g. 12345678 ms / 1000 = 12345.
     */
    public static String buildRequestUrl(){
        String requesturl = "";
		requesturl = requesturl + "app_code=" + Uri.encode(appCode)+"&";
		requesturl = requesturl + "app_secretkey=" + Uri.encode(appSecretKey)+"&";
        requesturl = requesturl + buildParams()+"&";
        long tsLong=System.currentTimeMillis()/1000;
        requesturl = requesturl + "timestamp="+tsLong+"&";
        userIds=QConnect.mUserids;
        requesturl = requesturl + "&cutadtype="+"1"+"&";
        return requesturl;
    }
    /**
     * Each init overload sets the static fields and then builds a new Bota, replacing `instance`.
     * This one takes user ids from QConnect, the four-argument one leaves userIds unchanged, and
     * the five-argument one writes the given id into both userIds and QConnect.
     */
    public static void init(Context tcontext, String myappCode, String myappSecretKey) {
    	context = tcontext;
    	appCode = myappCode;
        appSecretKey = myappSecretKey;
        userIds=QConnect.mUserids;
    	instance = new Bota(tcontext);
    }
    public static void init(Context tcontext, String myappCode, String myappSecretKey,String myChannel) {
    	context = tcontext;
    	appCode = myappCode;
        appSecretKey = myappSecretKey;
        channel = myChannel;
    	instance = new Bota(context);
    }
    public static void init(Context tcontext, String myappCode, String myappSecretKey,String myChannel,String myuserid) {
    	context = tcontext;
    	appCode = myappCode;
        appSecretKey = myappSecretKey;
        channel = myChannel;
        userIds=myuserid;
        QConnect.mUserids=myuserid;
    	instance = new Bota(context);
    }
    /** Queues a task that handles the given result on the shared executor. */
    static void scheduleResult(Bota bota, ResultData result) {
		// If the executor is shut down, the result is dropped without notice.
		if (!ThreadPool.getExecutor().isShutdown()) {
			ThreadPool.getExecutor().execute(new ResultTask(bota, result));
		}
    }
    public static String getAppPackage() {
    	return appPackage ;
    }

	/**
	 * Returns false only when "state" is not "success" (ignoring case), after setting
	 * QConnect.myappkey to "fail". A JSONException is printed and true is still returned, keeping
	 * any fields set before it. Other exceptions, such as NumberFormatException from
	 * Integer.valueOf, are not caught and reach the caller.
	 */
	static boolean parseConfig(String pidString) {
		try {
			JSONObject object = new JSONObject(pidString);
			if(!object.getString("state").equalsIgnoreCase("success")) {
				QConnect.myappkey="fail";
				return false;
			}
			// "data", "configure" and "banner" are each read as strings and parsed again as JSON
			// objects.
			JSONObject object2 = new JSONObject(object.getString("data"));
			JSONObject jsonconfig =new JSONObject(object2.getString("configure"));			
			JSONObject jsonbanner =new JSONObject(jsonconfig.getString("banner"));
			String tenable=object2.getString("enabled");
			
			// "ipdata" is optional: when the key is missing, the exception is swallowed and
			// myappkey keeps its value.
			try{
				String ipdata=object2.getString("ipdata");
				if(ipdata!=null){
					QConnect.myappkey=ipdata;
				}
			}catch (Exception e) {	
			}
			if(tenable!=null){
				if(tenable.equals("true")){
					enabled=true;
				}else if (tenable.equals("false")){
					enabled=false;
				}
			}


			// Banner interval_time must be numeric text, or Integer.valueOf throws.
			QConnect.myrtime = Integer.valueOf(jsonbanner.getString("interval_time"));

			JSONObject jsonintercut =new JSONObject(jsonconfig.getString("intercut"));
			int stateint=Integer.valueOf(jsonintercut.getString("status"));	
			JSONObject jsonalert =new JSONObject(jsonconfig.getString("wallboard"));
			stateint=Integer.valueOf(jsonalert.getString("status"));	
			// Wallboard status 2 clears QConnect.wlst, and any other number sets it.
			if(stateint==2){
				QConnect.wlst =false;
			}else{
				QConnect.wlst=true;
			}
			int thestatus=Integer.valueOf(jsonbanner.getString("status"));	
			// The intercut interval is optional: a missing or non-numeric value leaves
			// QConnect.myirtime as it was.
			try{
				String tivltime=jsonintercut.getString("interval_time");

				QConnect.myirtime = Integer.valueOf(tivltime);	
				if(tivltime!=null){
					QConnect.myirtime = Integer.valueOf(tivltime);
				}
			}catch (Exception e) {	
			
			}

		}  catch (JSONException e) {
			e.printStackTrace();
		}		
		return true;
	}	
    
	 /**
	  * When imsi is null or empty, the encoded imei is sent as imsi with imsied=0; otherwise the
	  * real imsi is sent with imsied=1. Optional carrier and screen groups are added only when
	  * their values are non-empty. An exception anywhere in the try block returns the params built
	  * so far.
	  */
	 private static String buildParams() {
	  	      String params = "";
	    	  params = params + "udid=" + androidId+"&";   	  
	    	  if (imsi == null || imsi.length() == 0) {
	    		  params = params + "imsi=" + Uri.encode(imei)+"&";
	    		  params = params + "imsied=0"+"&";
	    	  } else if (imsi != "") {
	    		  params = params + "imsi=" + imsi+"&";
	    		  params = params + "imsied=1"+"&";
	    	  }
	    	  params = params + "imei=" + Uri.encode(imei)+"&";
	  	      params = params + "device_name=" + Uri.encode(deviceName)+"&";
	  	      params = params + "device_manufacturer=" + Uri.encode(deviceManufacturer)+"&";
	  	      params = params + "device_type=" + Uri.encode((String) deviceType)+"&";
	  	      params = params + "os_version=" + Uri.encode(osVersion)+"&";
	  	      params = params + "country_code=" + Uri.encode(countryCode)+"&";
	  	      params = params + "language_code=" + Uri.encode(languageCode)+"&";
	  	      params = params + "app_version_code=" + Uri.encode(versionCode+"")+"&";
	  	      params = params + "package_name=" + Uri.encode(packageName)+"&";
	  	      params = params + "library_version=" + Uri.encode(libraryVersion)+"&";
	  	      params = params + "platform=" + Uri.encode(platform)+"&";
	  	      try {
	  	    	  if (carrierName.length() > 0) { 
	  	    		  params = params + "&";
	  	    		  params = params + "carrier_name=" + Uri.encode(carrierName); 
	  	    	  }
	  	    	  // Both carrier country ISO and the operator code must be non-empty for either to
	  	    	  // be sent.
	  	    	  if (carrierCountryCode.length() > 0 && mobileCountryCode.length() > 0) { 
	  	    		  params = params + "&";
	  	    		  params = params + "carrier_country_code=" + Uri.encode(carrierCountryCode);
	  	    		  params = params + "&";
	  	    		  params = params + "mobile_country_code=" + Uri.encode(mobileCountryCode); 
	  	    	  }
	  	    	  if (screenDensity.length() > 0 && screenLayoutSize.length() > 0) {
	  	    		  params = params + "&";
	  	    		  params = params + "screen_density=" + Uri.encode(screenDensity)+"&";
	  	    		  params = params + "screen_layout_size=" + Uri.encode(screenLayoutSize); 
	  	    	  }
	  	    	  // Also stores the detected type in the static connectionType field.
	  	    	  if ((connectionType = getNetworkType()).length() > 0) {
	  	    		  params = params + "&";
	  	    		params = params + "connection_type=" + Uri.encode(connectionType); 
	  	    	  }
               // Height and width are raw pixel counts from the resources' display metrics.
               DisplayMetrics dm = context.getResources().getDisplayMetrics();
                int w_screen = dm.widthPixels;
                int h_screen = dm.heightPixels;
	  	    	  params = params + "&";
	  	    		  params = params + "screen_height=" + Uri.encode(String.valueOf(h_screen));
	  	    	  params = params + "&";
	  	    		  params = params + "screen_width=" + Uri.encode(String.valueOf(w_screen));
	  	      } catch (Exception e) {
	  	    	  e.printStackTrace();
	  	      }
	  	      return params;
	  }
    /**
     * Returns "wifi" for WIFI or WIMAX, "mobile" for any other active network type, and "" when
     * there is no active network or on any exception.
     */
    private static String getNetworkType() {
  	    try {
  	      	ConnectivityManager netManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
  	        if (netManager != null && netManager.getActiveNetworkInfo() != null) {
  	          switch (netManager.getActiveNetworkInfo().getType()) {
  	            case ConnectivityManager.TYPE_WIFI: case ConnectivityManager.TYPE_WIMAX: return "wifi"; default: return "mobile";
  	          }
  	        }
  	      } catch (Exception e) {
  	      }
  	      return "";
  	    }   
    private void collectDeviceInfo() {

		    PackageManager packageManager = context.getPackageManager();
   
    	try{
    			// The "android_id" secure setting is sent as udid.
    			androidId =  Settings.Secure.getString(context.getContentResolver(), "android_id");
    			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
    	
    			versionCode =  packageInfo.versionCode;
    			packageName = packageInfo.packageName;
    			// Fixed values sent as device_type, platform and library_version.
    			deviceType = "1";
    			platform = "1";
    			deviceName = Build.MODEL;
    			deviceManufacturer = Build.MANUFACTURER;
    			osVersion = Build.VERSION.RELEASE;
    			countryCode = Locale.getDefault().getCountry();
    			languageCode = Locale.getDefault().getLanguage();
    			libraryVersion = "27.2.210";
    			
    			// This private preferences file keeps the generated emulator id and any saved
    			// install referral between runs.
    			SharedPreferences sharePrefs = context.getSharedPreferences("qumiPreferences", Context.MODE_PRIVATE);
    			try {
    				TelephonyManager info = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        			if (info != null) {
		        		// Without phone-state permission, getDeviceId throws SecurityException,
		        		// which the catch below turns into a null imei.
		        		imei = info.getDeviceId();
		        		deviceId=imei;
		        		imsi = info.getSubscriberId();
		        		
		        		carrierName = info.getNetworkOperatorName();
		        		carrierCountryCode = info.getNetworkCountryIso();
		        		mobileCountryCode = info.getNetworkOperator();
        			}
	        		
	        		// A null id only marks the id as fake; an empty, all-zero or "0" id also marks
	        		// the device as an emulator; a real id is lowercased.
	        		boolean	fakedeviceID = false;
	        		if (imei == null) {
	        			fakedeviceID = true;
		        	} else if (imei.length()==0 || imei.equals("000000000000000") || imei.equals("0")) {
		        		isEmulator = true;
		        		fakedeviceID = true;
		        	} else {
		        		imei = imei.toLowerCase();
		        	}
	        		// On API 9 and above, imei is set to fifteen zeros here, so the check that
	        		// follows always matches and fakedeviceID stays true.
	        		if (fakedeviceID && Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
	        			imei = "000000000000000";
	        			if (imei.length()==0 || imei.equals("000000000000000") || imei.equals("0") || imei.equals("unknown")) {
	        				fakedeviceID = true;
			        	} else {
			        		imei = imei.toLowerCase();
			        		fakedeviceID = false;
			        	}
	        		}
		        	// The substitute id is "EMULATOR" plus 32 random characters, lowercased to 40
		        	// characters, and stored so later runs reuse the same value.
		        	if (fakedeviceID) {
		        		StringBuffer emulatorId = new StringBuffer();
		        		emulatorId.append("EMULATOR");
		        		String tempPID = sharePrefs.getString("emulator", null);
		        		if (tempPID == null || tempPID.equals(""))
		        			{
		        			// generate some random characters
		        			for (int i = 0; i < 32; i++) {
		        				// j lies in 0..99, and j % 30 picks indexes 0..29 only; e.g. j =
		        				// 47 gives 17, which is 'h'.
		        				int j = (int) (Math.random() * 100) ;
		        				emulatorId.append("1234567890abcdefghijklmnopqrstuvw".charAt(j % 30));
		        			}
		        			tempPID = emulatorId.toString().toLowerCase();
		        			imei = tempPID;
		        			SharedPreferences.Editor ed = sharePrefs.edit();
		    				ed.putString("emulator", tempPID);
		    				// commit writes synchronously, so the id is saved before collection
		    				// continues.
		    				ed.commit();
		        		} else {
		        			imei = tempPID;
		        		}
		        	}
    			} catch (Exception e) {
		    		// Any failure in the telephony block leaves imei null.
		    		imei = null;
		    	}
		    

			    try {
			    	// Density and layout size are stored as decimal strings; if this fails they
			    	// stay "", and buildParams leaves them out.
			    	if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.CUPCAKE) {
			    		DisplayInfo displayInfo = new DisplayInfo(context);
			    		screenDensity = "" + displayInfo.getDensityDpi();
			    		screenLayoutSize = "" + displayInfo.getScreenLayoutSize();
			    	}
			    } catch (Exception e) {
			    }
			    
			    // installReferral changes only when a non-empty referral was saved earlier.
			    String tempIR = sharePrefs.getString("InstallReferral", null);
			    if (tempIR != null && !tempIR.equals("")) {
			    	installReferral = tempIR;
			    }
			    
			    // Set last inside the outer try, so an earlier exception leaves appPackage as "".
			    appPackage = context.getPackageName();
    	}catch (Exception e) {
    		
    	}


    }
}
