package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.obmemex.logger.LogCat;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PccwWifiPref {
	public static final String PREFS_NAME = "pccwWiFiFinderPrefs";
	
	public static final String APP_NAME = "TravelHongKongWi-Fi";
			
	// Broadcast action
	public static final String CUSTOM_INTENT = "com.obmemex.intent.action.PccwWifiService";
	public static final String CUSTOM_INTENT_FOR_STATUS = "com.obmemex.intent.action.PccwWifiService.methodCall";
	
	//Google Analytics
	public static final String GOOGLE_ANALYTICS_UA = "UA-XXXXXXXX-X"; // TravelHongKong UA
	public static GoogleAnalyticsTracker tracker;
	
	
	// Server Path
	public static final String MAIN_URL = "http://lbs.hotspot-finder.example/Wifi_Content_xml_tomcat_path_log/Wifi_Content_xml?"; 
	public static final String TEXT_SEARCH_URL = "http://lbs.hotspot-finder.example/Wifi_Content_FreeText_xml_tomcat_path_log/Wifi_Content_FreeText_xml?any=";
	public static final String PROMO_URL = "http://promo.app-agency.example/Operator/HotspotFinder/";
	public static final String DL_URL_PATH = "https://hotspot.finder-portal.example/API_authen/hotspotFinder/WiFi_Hotspot.xml";
	public static final String WISPR_VALIDATE_PATH = "https://hotspot.finder-portal.example/wispr/validate.jsp?";
	public static final String PROMO_URL_PATH = "http://autoconnect.telecom-group.example/Operator/Promotion/travelWifiPromotion.php?";
	public static final String G_BANNER_URL = "http://hotspot.finder-portal.example/API/hotspotFinder/action.jsp?action=getBannerURL";
	public static final String AC1X_AUTH_URL = "http://promo.app-agency.example/Operator/AutoConnect/AutoConnect.php";
	public static final String AC_ROOT_URL = "http://autoconnect.mobile-operator.example/Operator/AutoConnect/AutoConnect.php?";
		
	// Activate Account Path
	public static final String ACTIVATE_ACC_PATH = "https://hotspot.finder-portal.example/API/InboundRoamer/activateAcct.jsp?";
	public static final String REG_LOGIN_ACC_PATH = "https://hotspot.finder-portal.example/API/InboundRoamer/requestLoginAcct.jsp?";
	public static final String WIFI_ACTIVATE_ACCT_API_CN = "https://api.mobile-operator.example/WiFiPass/activateAcct.jsp?";
	public static final String WIFI_REQUEST_LOGIN_API_CN = "https://api.mobile-operator.example/WiFiPass/requestLoginAcct.jsp?";

	
	/* Global variable */
	public static final String GCM_SERVER = "http://autoconnect.mobile-operator.example/sendpush"; 
	public static final String DIP_WISPR_URL = "http://autoconnect.mobile-operator.example/Operator/ApnsPHP/checkready.php";					
	public static final String GCMSENDER_ID = "YOUR_GCM_SENDER_ID";  //GCM sender ID
	public static final String WIFIAPP_API_HOST = "autoconnect.mobile-operator.example";
	
	// Wi-Fi app API
	public static final String WIFIAPP_API_CHECK_VERSION = "http://autoconnect.mobile-operator.example/wifiapp/api/checkVersion.do?appVer=1.0.0&os=android&appId=TravelHongKongWi-Fi";
	public static final String WIFIAPP_API_CONFIGURE = "http://autoconnect.mobile-operator.example/wifiapp/api/configuration.do";
	public static final String WIFIAPP_API_GET_IMAGE = "http://autoconnect.mobile-operator.example/wifiapp/api/newGetImage.do?";
	public static final String WIFIAPP_API_OPEN_PAGE = "http://autoconnect.mobile-operator.example/wifiapp/api/newOpenPage.do?";
	
	public static final String UPDATE_SSID_URL = "http://autoconnect.telecom-group.example/Operator/ApnsPHP/promotion.php?parm=y";
	
	public static boolean AppStartRunning = true;
	public static File spath; // set by getSystemPath()
	
	public static String cslSSID = "CSL";						// CSL SSID
	public static String pccw1xSSID = "PCCW1x";					// PCCW 1X SSID  
	public static String csl1xSSID = "CSL Auto Connect";		// CSL 1X SSID
	
	/**
	 * Milliseconds; 300000 is five minutes. loadSSIDPref replaces it from preferences.
	 */
	public static long SERVICE_TIMER = 300000; // Service Checking interval duration
	public static Handler panelhandler;
	public static final Boolean SAVE_LOG_TO_SD = false; //Pass the log values to the SD card
	
	public static final String PCCW_PLMN1 = "45419";
	public static final String PCCW_PLMN2 = "45416";
	
	public static final String CSL_PLMN1 = "45400";
	public static final String CSL_PLMN2 = "45402";
	public static final String CSL_PLMN3 = "45410";
	public static final String CSL_PLMN4 = "45418";
	public static final String CHINA_MOBILE_CDMA_PLMN = "20404";
	
	public static final String PCCW_REGION = "hk";
	public static final String CHINESE_REGION = "cn";
	
	public static int networkResID = -1;
	public static int networkResID2 = -1;
	public static int networkResID3 = -1;
	public static int runningScreenState = 0;
	public static int runningAC1XScreenState = 0;
	
	public static String searchKey = "pccw-hkt shop"; // Constant of searching Hotspot
	public static String p_roamer = "n"; // Check the user is travel user
	
	
	/** init Application parameter **/
	public static void InitApplication(Context context)
	{
		// This resets the screen index each time the application is initialised.
		runningScreenState = 0; // Set the initial screen index
		
		LogCat.v("Init Application", "Application Info ===================================");
		LogCat.v("App Version", getVersionName(context));
		LogCat.v("Android OS Version", android.os.Build.VERSION.RELEASE);				
		LogCat.v("Device Model", getDeviceName());
		
		LogCat.v("[" + PccwWifiPref.APP_NAME + "]", "Device Model is[" + getDeviceName() + "]");
		LogCat.v("[" + PccwWifiPref.APP_NAME + "]", "App Version is[" + getVersionName(context) + "]");
		LogCat.v("[" + PccwWifiPref.APP_NAME + "]", "Android OS Version is[" + android.os.Build.VERSION.RELEASE + "]");		
		
		LogCat.v("Init Application", "====================================================");
		
	}
	
	
	/** get the app's private xmlQuery directory **/
	public static File getSystemPath(Context mContext)
	{
		// Get the System Path
		File path = new ContextWrapper(mContext).getDir("xmlQuery", Context.MODE_PRIVATE);
		//check path or file exist 
		if(!path.exists()){                                    
			try {
				path.createNewFile();
			} catch (IOException e) {
				LogCat.v("Get System Path Error", e.getMessage());
				e.printStackTrace();
			}
			path.mkdir();
		}
		
		// The static spath is only set when this method runs, so code reading spath depends on
		// this call first.
		spath = path;
		return spath;
	}
	
	
    /**Track the session information like google analytics**/
    public static void InitGoogleAnalyticsTracker(Context mContext)
    {
        // tracker is static and starts null. The Capture and Stop methods below dereference it, so
        // this must run before any of them.
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession(PccwWifiPref.GOOGLE_ANALYTICS_UA,  mContext);
    }
    
    public static void CaptureGoogleAnalytics(String Category, String Action, String Label, int Value)
    {
    	tracker.trackEvent(Category ,  // Category
    							Action,  // Action
    							Label,  // Label
    							Value);           // Value
    	
    	// Dispatching after every event sends it at once instead of waiting for a batch.
    	tracker.dispatch();
    			
    }
    
    public static void CapturGoogleAnalyticsPageView(String pageName)
    {
        tracker.trackPageView(pageName); // Track page views 
        tracker.dispatch();
	}
    
    public static void StopGoogleAnalyticsTrackers()
    {
    	// stopSession() when finished 
        // with the tracker instance.
        tracker.stopSession();
    }
    
    /** load CSL & PCCW1X value **/
    public static void loadSSIDPref(Context context)
	{
		final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	  
		// Key names do not match field names: "pccwSSID" feeds cslSSID and "acSSID" feeds
		// pccw1xSSID. The defaults equal the field initialisers, so a fresh install keeps the
		// built-in SSIDs. csl1xSSID is never loaded here.
		cslSSID 		= settings.getString("pccwSSID", "CSL"); 			// Get CSL SSID
		pccw1xSSID 		= settings.getString("acSSID", "PCCW1x"); 			// Get AC SSID 
		// Read as a long in ms; saveSSIDPref writes it already multiplied.
		SERVICE_TIMER 	= settings.getLong("timeout", 300000);
				
	}
    
    /** save CSL & PCCW1X value **/
    public static void saveSSIDPref(Context context, String pccwSSID, String acSSID, int updateTime, int timeout)
	{
		final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	  	SharedPreferences.Editor editor = settings.edit();
	  	int saveTime;
	  	
	  	// Last saved update time; only newer values are stored
	  	saveTime = settings.getInt("updateTime", 20130101);
	  	
	  	if (saveTime < updateTime)
	  	{
		  	editor.putString("pccwSSID", pccwSSID);			// Set the default CSL SSID
		  	editor.putString("acSSID", acSSID);  
		  	// timeout arrives in units of 10000 ms and is stored in ms, so 30 gives 300000 (the
		  	// load default). The product is formed in int before widening to long, so a timeout
		  	// above 214748 wraps.
		  	editor.putLong("timeout", timeout * 10000);
		  	editor.putInt("updateTime", updateTime);
	  	}
	  	
		// The commit runs even when nothing was put, which leaves the stored values unchanged.
		editor.commit();
		
	}
	
	/** 
	 * Check whether the given activity is running or not 
	 * @params activty activity class name 
	 * **/
	public static boolean isRunningActivity(Context mContext, String activty)
	{
		boolean isActivityFound = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
 
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
				
		for (int i = 0; i < tasks.size(); i++)
		{
			// activty must be the full class name exactly as ComponentName.toString prints it. The
			// package part is fixed to com.obmemex.pccwHotspotFinder_TravelHongKong, and the comparison ignores case. A
			// match on either the base or the top activity of any task counts.
			if(tasks.get(i).baseActivity.toString().equalsIgnoreCase("ComponentInfo{com.obmemex.pccwHotspotFinder_TravelHongKong/" + activty + "}"))
			{
				isActivityFound = true;
				break;
			} 
			
			if(tasks.get(i).topActivity.toString().equalsIgnoreCase("ComponentInfo{com.obmemex.pccwHotspotFinder_TravelHongKong/" + activty + "}"))
			{
				isActivityFound = true;
				break;
			} 
			
		}
		return isActivityFound;
	}
	
	
	/** 
	 * Check any services are running or not 
	 * @params Service Name 
	 * **/
	public static boolean isRunningService(Context mContext, String serviceName)
	{
	    Boolean ret_bool = false;
	    for (ActivityManager.RunningServiceInfo service : ((ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) 
	    {
	        // Exact, case-sensitive match against the fully qualified service class name.
	        if (serviceName.equals(service.service.getClassName())) 
	        {
	            ret_bool = true;
	            
	            break;// break the for loop if found the service
	        }
	    }
	    return ret_bool;
	}
	// ==================== End of isRunningService ==================================
	
	
	/**
	 * Get the software version from manifest file
	 */
	public static String getVersionName(Context context)
	{
		String versionName = "";
		
		try 
		{
			// The result is always prefixed with "v". Any lookup failure returns the fixed
			// fallback string instead of throwing.
			versionName = "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			versionName = "v3.0.0.17";
		}
		
		return versionName;
	}
	
	/**
	 * Function to identify the device model
	 */
	public static String getDeviceName() 
	{
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// This avoids repeating the manufacturer. Manufacturer "Acme" with model "Acme X1" gives
		// "Acme X1", while model "X1" gives "Acme X1" too. startsWith is case-sensitive.
		if (model.startsWith(manufacturer)) 
		{
			return capitalize(model);
		} 
		else 
		{
			return capitalize(manufacturer) + " " + model;
		}
	}
	
	/**
	 * Change the first letter to upper case
	 */
	private static String capitalize(String s) 
	{
		// Null or empty input gives "" rather than throwing.
		if (s == null || s.length() == 0) 
		{
			return "";
		}
		char first = s.charAt(0);
		
		if (Character.isUpperCase(first)) 
		{
			return s;
		} 
		else 
		{
			return Character.toUpperCase(first) + s.substring(1);
		}
	} 
	
	/**
	 * Converts dp to px using the screen density. At density 1.5, 10 dp gives 15.0 px.
	 */
	public static float DpToPixel(Context ctx, int val)
	{
	    Resources r = ctx.getResources();
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, r.getDisplayMetrics());
	    
	}
	
	public static float pixelsToSp(Context context, Float px)
	{
	    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    // The boxed Float is unboxed, so null px throws. At scaledDensity 1.5, 30 px gives 20.0
	    // sp.
	    return px/scaledDensity;
	}

}
