package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.dorbevel.widget.ADisplay;
import com.dorbevel.widget.WiFiAC;
import com.obmemex.dataset.PromoMsg;
import com.obmemex.dataset.RegisterInfo;
import com.obmemex.dataset.XMLPromoMsg;
import com.obmemex.dataset.XMLPromoRegister;
import com.obmemex.gcm.CommonUtilities;
import com.obmemex.gcm.ServerUtilities;
import com.obmemex.httpdownload.HttpConnection;
import com.obmemex.logger.CustomExceptionHandler;
import com.obmemex.logger.LogCat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SplashScreenActivity extends Activity {
	private static String tag = "SplashScreenActivity";
	//Wifi status
	public static boolean isCNSim = true;
	/**
	 * Cleared by DownloadHandler the first time the pre-login banner arrives while MOBILE_VIEW
	 * asked for it, so that automatic MOBILE_VIEW redraw happens at most once; being static, it
	 * keeps its value if the activity is recreated within the same process.
	 */
	public static boolean isFirstMobileView = true;
	/**
	 * Starts true and is only ever cleared, by checkGooglePlayServices when the maps add-on class
	 * cannot be loaded; the online button then opens MapWebActivity instead of MainView.
	 */
	public static boolean googlePlayServices = true;
	//Handler processing variables
	private static int runTaskVal = 0;
	/**
	 * Last promotion-message result, copied by XMLPromoMsgParser from the static XMLPromoMsg.PMsg;
	 * it is static, so it outlives any single activity instance.
	 */
	private static PromoMsg promoMsg = null;
	/**
	 * Last registration reply, copied by XMLPromoVerifyParser from the static
	 * XMLPromoRegister.RInfo; its single "1" entry is what triggers the promotion-message poll.
	 */
	private static RegisterInfo regInfo = null;
	
	/**
	 * Working directory from PccwWifiPref.getSystemPath, assigned in onCreate; copyAssetsFiles,
	 * checkVersion, SaveUpdatedSSID and both promotion parsers resolve their files against it, so
	 * none of them may run before that assignment.
	 */
	private File path;
	/**
	 * Name of the private preferences file every method here reads and writes; keys include
	 * locale, Validity, LoginSuccess, ChinaBanner, updatePromo, pushMessage and pushMessageStatus.
	 */
	public static final String PREFS_NAME = "pccwWiFiFinderPrefs";
	/**
	 * Tag values stored on the two language buttons naming the locale a tap will select; the click
	 * handlers map 7000 to locale 0, 7001 to 1 and 7002 to 2, and LangUpdateFunc sets them back
	 * from the saved locale.
	 */
	private static final int LOCALE_EN = 7000;
	private static final int LOCALE_ZH_TW = 7001;
	private static final int LOCALE_ZH_CN = 7002;
	
	/**
	 * Off-screen WebView that WebViewloadPage drives when LangUpdateFunc finds the device
	 * connected and logged in.
	 */
	WebView hiddenWebView;
	
	//Page UI
	ImageButton onlineButton;
	ImageButton promoButton;
	ImageButton langBtn;
	ImageButton langBtn2;
	ImageButton trialBtn;
	ImageButton aboutUsBtn;
	ImageButton authback;
	ImageView logoImageView;
	ImageView poweredImageView;
	ImageView adbanner;
	ImageView adbanner2;
	LinearLayout buttonLayout;
	LinearLayout buttonLayout2;
	RelativeLayout dialogframe_p;
	RelativeLayout dialogframe;
	RelativeLayout pccwControlLayout;
	RelativeLayout aboutus_dialogframe;
	Button aboutus_okbtn;
	TextView aboutus_tv;
	TextView promotiontext;
	
	boolean waitDouble = true;
	/**
	 * Set by DownloadHandler once the pre-login banner bitmap has been placed and sized in
	 * adbanner; overlay layouts only anchor the action button above adbanner when this is true.
	 */
	boolean isReadyadBanner1 = false;
	/**
	 * Set once the post-login banner reaches adbanner2; most overlay states show any banner or the
	 * promotion text only when this, isReadyadBanner1 and the ChinaBanner preference are all true.
	 */
	boolean isReadyadBanner2 = false;
	/**
	 * Raised by every LangUpdateFunc call; MOBILE_VIEW requests the pre-login banner only while it
	 * is true, and the banner handler clears it so its own MOBILE_VIEW redraw does not request the
	 * banner again.
	 */
	public static boolean isMobileViewDownloadBanner = false;
	
	//Promotion handler parameters
	private SchedulePromoHandler mSchedulePromoHandler = new SchedulePromoHandler(this);
	/**
	 * Timer for promotion polling: each message it receives calls promoScheduler, which posts a
	 * request and re-arms this handler. The activity is held through a SoftReference, and a tick
	 * arriving after that reference has been cleared is dropped, which also ends the polling loop.
	 */
	static class SchedulePromoHandler extends Handler{
    	SoftReference<SplashScreenActivity> mActivity;    	
    	SchedulePromoHandler(SplashScreenActivity activity) {
        	mActivity = new SoftReference<SplashScreenActivity>(activity);
        }    	
    	public void handleMessage(Message msg) {
    		SplashScreenActivity theActivity = mActivity.get();
    		if (theActivity == null) return;
    		theActivity.promoScheduler();
    	}
    	/**
    	 * Removes any pending tick before posting one, so repeated calls leave a single pending
    	 * message; sleep(100000) fires promoScheduler once, 100 seconds later.
    	 */
    	public void sleep(long delayMillis) {
    		removeMessages(0);
    		sendMessageDelayed(obtainMessage(0), delayMillis);
    	}
    };
	
	/**
	 * Receiver for the network service's broadcast action; created and registered in onCreate,
	 * unregistered in onDestroy.
	 */
	private PccwServiceReceiver receiver;
	
	/**
	 * Device identifier sent with analytics events and promotion requests; onCreate falls back to
	 * the model name joined with the Android ID by an underscore when the telephony ID is null.
	 */
	private String imeiCode;
	//progress dialog setting
	public ProgressDialog myDialog = null;
	/**
	 * Background server-registration task started by registerGCM; onPostExecute clears it and
	 * onDestroy cancels it if it is still set.
	 */
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Posts the parsed promotion message as a status-bar notification from XMLPromoMsgParser.
	 */
	public NotificationHelper mNotificationHelper;
    /**
     * Listens for the in-app command action registered in onCreate; for the "main-alert" command
     * it shows the stored push message, but only when pushMessageStatus marks one as pending.
     */
    private final BroadcastReceiver mHandleCommandReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// The extras and the command string are read without null checks, so a sender must
    		// always include a "command" extra.
    		String command = intent.getExtras().getString("command");
    		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    		Log.d(tag, "Received command=" + command);
    		if (command.equals("main-alert")) {
    			int pushMessageStatus = settings.getInt("pushMessageStatus", 0);
    			if(pushMessageStatus != 0){
    				alertMessage();
    			}
    		}
    	}
	};
	//GCM alert box
	public void alertMessage(){
		//setData
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The pending flag is cleared and committed before the dialog is built, so neither a later
		// onCreate nor another main-alert broadcast shows the same message twice.
		editor.putInt("pushMessageStatus", 0);
		editor.commit();
		
		// Text stored alongside the pending flag by the push handling; an empty string is shown if
		// none was stored.
		String pushMessage = settings.getString("pushMessage", "");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.app_name);
		builder.setMessage(pushMessage);
		// OK both dismisses the dialog and starts the promotion flow through goPromotion, which
		// downloads fresh promotion images when data is available.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {   
            @Override 
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	//go to promotion page
            	goPromotion();
            }
        });
		AlertDialog aboveVersionDialog = builder.create();
		aboveVersionDialog.show();
	}
	 /*GCM Checking function
	 */
	private void checkNotNull(Object reference, String name)
	{

	  // Used by registerGCM to turn a null server URL or sender ID into a NullPointerException,
	  // which registerGCM's catch converts into a false result.
	  if (reference != null)
	    return;
	  throw new NullPointerException("NullPointerException: " + name);
	}
		/**
		 * Performs the GCM handshake in one of three ways: with no registration ID yet it asks
		 * GCMRegistrar to register with the sender ID, and the ID arrives asynchronously outside
		 * this method; with an ID the server already knows it only logs; with an ID the server
		 * lacks, an AsyncTask sends the device ID, registration ID and app ID to the app server.
		 * It returns false only when a step throws, and myWifiReceiver calls it on each
		 * connectivity broadcast that finds data connected.
		 */
		public boolean registerGCM(){
			boolean flag = true;		
			try{		
			    String SERVER_URL = "http://app-server.example/sendpush";
			    String SENDER_ID = "YOUR_GCM_SENDER_ID";
				checkNotNull(SERVER_URL, "SERVER_URL");
				checkNotNull(SENDER_ID, "SENDER_ID");			
			    // checkDevice and checkManifest throw when the device or manifest cannot support
			    // GCM, which lands in the catch below and yields false.
			    GCMRegistrar.checkDevice(this);		    
			    GCMRegistrar.checkManifest(this);
			    final String regId;
			    CommonUtilities.displayMessage(this,"getRegistrationId from GCM...");
			    regId = GCMRegistrar.getRegistrationId(this);
			    
			    // A null or empty ID means the device has not registered yet, so both take the
			    // register branch below.
			    if (regId != null && !regId.equals(""))
			    {
			    	CommonUtilities.displayMessage(this,"getRegistrationId Success!");
				    if (GCMRegistrar.isRegisteredOnServer(this)) {
						CommonUtilities.displayMessage(this, "isRegisteredOnServer: TRUE");				
						Log.i("GCM-RegisteredOnServer", "OK");
				    } else {	
				    	CommonUtilities.displayMessage(this, "isRegisteredOnServer: FALSE");
						mRegisterTask = new AsyncTask<Void,Void,Void>() {
						    @Override
						    protected Void doInBackground(Void... params) {
						    	// The device ID is read again on the worker thread rather than
						    	// taken from imeiCode, so the model/Android-ID fallback built in
						    	// onCreate does not apply to this request.
						    	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(SplashScreenActivity.this.TELEPHONY_SERVICE);
								String imeiCode = telephonyManager.getDeviceId();
						    	ServerUtilities.register(SplashScreenActivity.this, imeiCode, regId, "YOUR_APP_ID");
						    	return null;
							}
						    @Override
						    protected void onPostExecute(Void result) {
						    	// Clearing the field leaves onDestroy nothing to cancel once
						    	// registration has completed.
						    	mRegisterTask = null;
						    }
						};
			    	    CommonUtilities.displayMessage(this,"Execute register Server Task!");
			    	    mRegisterTask.execute(null, null, null);
				    }
			    }
			    else{
			    	CommonUtilities.displayMessage(this,"getRegistrationId failed,register for GCM");
			    	GCMRegistrar.register(this, SENDER_ID);
			    }		    
			}catch(Exception e){
				flag = false;
				Log.d("GCM Exception:", e.toString());
			}
			
			return flag;
		}
	
	/**
	 * Builds the version-check URL by replacing the 1.0.0 placeholder with the installed version
	 * name minus every lowercase v, then downloads it with code 20, making runTaskVal 2020; a
	 * version name of v2.3.1 gives appVer=2.3.1. A check-update success message later makes
	 * DownloadHandler call checkVersionThread.
	 */
	public void getUpdateLevel(Context context){
		String currentVersion = PccwWifiPref.getVersionName(context).replace("v", "");
	    String URL = "http://app-server.example/wifiapp/api/checkVersion.do?appVer=1.0.0&os=android&appId=YOUR_APP_ID".replace("1.0.0", currentVersion);
	    downloadXMLStream(URL, 20);
	    
	}
	
	    /**
	     * Posts checkVersion onto the UI thread because it may open dialogs; DownloadHandler
	     * invokes this on the check-update success message.
	     */
	    public void checkVersionThread(final Context context){		
			runOnUiThread(new Runnable() {
				public void run() {
					checkVersion(context);
				}
			});
		}
	 	/**
	 	 * Reads version.xml under path, takes the first app_version_change_level element by regex
	 	 * and picks a prompt: LX opens the critical-update alert, LY and LZ the ordinary update
	 	 * alert, any other value or a missing tag shows nothing. A missing file returns at once
	 	 * and every later failure is swallowed, so the user then just sees no prompt. The locale
	 	 * code lets DialogBox choose its language, and WiFiAC.act, set in onCreate, is passed as
	 	 * the activity.
	 	 */
	 	public void checkVersion(Context context) {
	 		
	 		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			int locCode = settings.getInt("locale", 0);
			
			FileInputStream fis;
			try {
				fis = new FileInputStream(new File(path, "version.xml"));
			} catch (Exception e) {	
				return;
			}
			
			try {
				// The buffer is sized from available(), which for a FileInputStream reports the
				// bytes remaining in the file; an empty file skips the read and is just closed.
				byte[] buffer = new byte[fis.available()];
				
				LogCat.v("Version XML Stream", "File size:" + String.valueOf(buffer.length) + "bytes");
				if (buffer.length > 0) {
					while (fis.read(buffer) != -1)
						;
				} else {				
					fis.close();
				}
				fis.close();

				// Decoded with the platform default charset; only the tag text matters to the
				// regex that follows.
				String htmltext = new String(buffer);
				
				Pattern pattern1;
				Matcher matcher1;
				// The non-greedy group stops at the first closing tag, so a reply containing LY
				// yields exactly "LY" with no trailing markup.
				pattern1 = Pattern
				.compile("<app_version_change_level>(.*?)</app_version_change_level>");
				
				matcher1 = pattern1.matcher(htmltext);
				
				if (matcher1.find()) {				
					String changeLevel = String.valueOf(matcher1.group(1));
					LogCat.v(tag,"changelevel=" + changeLevel);
					if (changeLevel.equals("LX")) {
						DialogBox.showCriticalUpdateAlertDialog(context, WiFiAC.act, locCode);
					}else if (changeLevel.equals("LY")){
						DialogBox.showUpdateAlertDialog(context, WiFiAC.act, locCode);
					}else if (changeLevel.equals("LZ")){
						DialogBox.showUpdateAlertDialog(context, WiFiAC.act, locCode);
					}
					
				}
			} catch (Exception e) {
			}
	 	}	
	/**
	 * Order matters here: receivers are registered first, WiFiAC.act and InitWiFiConnector run
	 * before any other WiFiAC use, the locale preference is committed before LangUpdateFunc reads
	 * it, and path is assigned before copyAssetsFiles and the SSID download whose handler reads
	 * SSID.xml from it. After wiring the buttons it fades the controls in on the first launch in
	 * the process, starts the version check and probes for the maps add-on.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Final so the about-us click handler defined below can read the locale through it.
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		//Load BroadcastReceiver
        int pushMessageStatus = settings.getInt("pushMessageStatus", 0);
    	// A push message marked pending before this activity was created is shown immediately,
    	// without waiting for a main-alert broadcast.
    	if(pushMessageStatus != 0){
    		alertMessage();
    	}
		IntentFilter filter = new IntentFilter("com.obmemex.travelHongKong.COMMAND_RECEIVER_MAIN");
		// This receiver, myWifiReceiver and receiver are the three that onDestroy unregisters;
		// each registration here needs that matching call.
		registerReceiver(mHandleCommandReceiver, filter);
        setContentView(R.layout.splashscreen);
        
        //Unexpected Termination
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
				
		//Init application parameters
        PccwWifiPref.InitApplication(this);
        
        // Connectivity changes go to myWifiReceiver, which re-skins the screen on Wi-Fi changes
        // and retries GCM registration whenever mobile or Wi-Fi data is connected.
        registerReceiver(myWifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        CommonUtilities.displayMessage(this,"App start!setRegisteredOnServer(false).");
        
        //Broadcast receiver instance
        IntentFilter filter2 = new IntentFilter("com.obmemex.intent.action.PccwWifiService");
	    receiver = new PccwServiceReceiver();
		registerReceiver(receiver, filter2);
        
		//load Wifi connection manager parameters
        WiFiAC.act = this;	
        // checkVersion later hands WiFiAC.act to DialogBox, so it has to point at this activity
        // before any version reply can arrive.
        WiFiAC.InitWiFiConnector(this);
        
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
        imeiCode = telephonyManager.getDeviceId();
        
        // getDeviceId returns null when no device ID is available; the fallback keeps imeiCode
        // non-null by joining Build.MODEL and the Android ID, so a model named X1 yields X1_
        // followed by the ID.
        if(imeiCode == null){
		    imeiCode = Build.MODEL + "_" + Settings.System.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
        //Initiate Google Analytics
        PccwWifiPref.InitGoogleAnalyticsTracker(this);
        // Records the app start as a page view once the analytics tracker has been initialised on
        // the line before.
        PccwWifiPref.CapturGoogleAnalyticsPageView("/app Start");
        
        ADisplay.getHeight(this);
        ADisplay.getWidth(this);
        
        //log SIM and network operator details
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Operator and SIM details are only logged; the try keeps a telephony failure from
        // stopping start-up.
        try{
        	LogCat.v("NetworkCountryIso", tm.getNetworkCountryIso());
        	LogCat.v("NetworkOperator", tm.getNetworkOperator());
        	LogCat.v("NetworkOperatorName", tm.getNetworkOperatorName());
        	LogCat.v("SimCountryIso", tm.getSimCountryIso());
        	LogCat.v("SimOperator", tm.getSimOperator());
        }catch(Exception e){
        	LogCat.v("SIM Error", e.getMessage());
        }
        
		//find view widget by layout xml file
		
        onlineButton = (ImageButton) findViewById(R.id.onlinesbutton);
        promoButton = (ImageButton) findViewById(R.id.promosbutton);
        langBtn = (ImageButton) findViewById(R.id.lang_1);
        langBtn2 = (ImageButton) findViewById(R.id.lang_2);
        trialBtn = (ImageButton) findViewById(R.id.trialbutton);
        adbanner = (ImageView) findViewById(R.id.adbanner);
        adbanner2 = (ImageView) findViewById(R.id.adbanner2);
        aboutus_okbtn = (Button) findViewById(R.id.aboutus_okbtn);
        aboutus_tv = (TextView) findViewById(R.id.aboutus_textview);
        buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        buttonLayout2 = (LinearLayout) findViewById(R.id.buttonLayout2);
        dialogframe_p = (RelativeLayout) findViewById(R.id.dialogFrame_p);
        dialogframe = (RelativeLayout) findViewById(R.id.dialogFrame);        
        aboutus_dialogframe = (RelativeLayout) findViewById(R.id.aboutus_dialogFrame);
        pccwControlLayout = (RelativeLayout) findViewById(R.id.pccwControlLayout);
        authback = (ImageButton) findViewById(R.id.authback);
        aboutUsBtn = (ImageButton) findViewById(R.id.aboutUsbutton);
        logoImageView = (ImageView) findViewById(R.id.pccwLogoImg);
        poweredImageView = (ImageView) findViewById(R.id.poweredImg);
        
        hiddenWebView = (WebView) findViewById(R.id.hiddenWebView);
        //Set page orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        /*
         * App init.settings
         */
		String language = Locale.getDefault().getLanguage();
		// Lower-cased with the default locale so that TW and HK match the literals compared below.
		String country = Locale.getDefault().getCountry().toLowerCase(Locale.getDefault());
		Log.v("save current language", language);
		// Language mapping: en stores 0; zh with country tw or hk stores 1; any other zh stores 2;
		// other languages leave the saved value untouched, and reads default to 0 when nothing was
		// ever saved. For example zh_HK stores 1 and zh_CN stores 2.
		if(language.equals("en")){
			editor.putInt("locale",0);
		}else if(language.equals("zh")){
			if ("tw".equals(country) || "hk".equals(country)){
				editor.putInt("locale",1);
			}else {
				editor.putInt("locale",2);
			}
		}	
		// Region, district, category and the return/configuration-read flags are reset on every
		// creation, so choices from an earlier session do not carry into this one.
		editor.putInt("sRegion", 0);
		editor.putInt("RegionValue", 0);
		editor.putInt("sDistrict", 0);
		editor.putInt("sCat", 0);
		editor.putBoolean("returnAction", false);
		editor.putBoolean("HasReadConf", false);
		// Committed before LangUpdateFunc, which reads the locale just written to pick images and
		// button tags.
		editor.commit();
		//update language
		LangUpdateFunc();
		// path has to be set before copyAssetsFiles and before the SSID reply is handled, since
		// both read or write files under it.
		path = PccwWifiPref.getSystemPath(this);		
		//copy necessary Asset file
		copyAssetsFiles();
		PccwWifiPref.loadSSIDPref(this);
		// Code 15 makes runTaskVal 2015 and sends a plain get; when the SSID-update success
		// message arrives, DownloadHandler calls SaveUpdatedSSID to parse the saved file.
		downloadXMLStream(PccwWifiPref.UPDATE_SSID_URL, 15);
		//listener
		langBtn.setOnClickListener(new Button.OnClickListener() {public void onClick(View v)
        {
        	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        	SharedPreferences.Editor editor = settings.edit();
 			// The switch unboxes the tag, so every button must already have an Integer tag;
 			// LangUpdateFunc sets both in onCreate before any tap is possible.
 			Integer tag = (Integer)v.getTag();
 			switch(tag){
 				case LOCALE_EN:
 					editor.putInt("locale", 0);
 					SplashScreenActivity.this.langBtn.setImageDrawable(getResources().getDrawable(R.drawable.lang_chi));
 					SplashScreenActivity.this.langBtn.setTag(LOCALE_ZH_TW);
 					SplashScreenActivity.this.langBtn2.setImageDrawable(getResources().getDrawable(R.drawable.lang_sim));
 					SplashScreenActivity.this.langBtn2.setTag(LOCALE_ZH_CN);
 					break;
 					
 				case LOCALE_ZH_TW:
 					editor.putInt("locale",1);
 					SplashScreenActivity.this.langBtn.setImageDrawable(getResources().getDrawable(R.drawable.lang_eng));
 					SplashScreenActivity.this.langBtn.setTag(LOCALE_EN);
 					SplashScreenActivity.this.langBtn2.setImageDrawable(getResources().getDrawable(R.drawable.lang_sim));
 					SplashScreenActivity.this.langBtn2.setTag(LOCALE_ZH_CN);
 			
 					break;
 					
 				case LOCALE_ZH_CN:
 					editor.putInt("locale",2);
 					SplashScreenActivity.this.langBtn.setImageDrawable(getResources().getDrawable(R.drawable.lang_eng));
 					SplashScreenActivity.this.langBtn.setTag(LOCALE_EN);
 					SplashScreenActivity.this.langBtn2.setImageDrawable(getResources().getDrawable(R.drawable.lang_chi));
 					SplashScreenActivity.this.langBtn2.setTag(LOCALE_ZH_TW);
 			
 					break;
 			}
 			editor.commit();
 			LangUpdateFunc();
        }});    
		// Same handling as langBtn: the tag, not which of the two buttons was tapped, decides the
		// new locale.
		langBtn2.setOnClickListener(new Button.OnClickListener() {public void onClick(View v)
        {
        	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        	SharedPreferences.Editor editor = settings.edit();
 			Integer tag = (Integer)v.getTag();
 			switch(tag){
 				case LOCALE_EN:
 					editor.putInt("locale", 0);
 					SplashScreenActivity.this.langBtn.setImageDrawable(getResources().getDrawable(R.drawable.lang_chi));
 					SplashScreenActivity.this.langBtn.setTag(LOCALE_ZH_TW);
 					SplashScreenActivity.this.langBtn2.setImageDrawable(getResources().getDrawable(R.drawable.lang_sim));
 					SplashScreenActivity.this.langBtn2.setTag(LOCALE_ZH_CN);
 					break;
 					
 				case LOCALE_ZH_TW:
 					editor.putInt("locale",1);
 					SplashScreenActivity.this.langBtn.setImageDrawable(getResources().getDrawable(R.drawable.lang_eng));
 					SplashScreenActivity.this.langBtn.setTag(LOCALE_EN);
 					SplashScreenActivity.this.langBtn2.setImageDrawable(getResources().getDrawable(R.drawable.lang_sim));
 					SplashScreenActivity.this.langBtn2.setTag(LOCALE_ZH_CN);
 			
 					break;
 					
 				case LOCALE_ZH_CN:
 					editor.putInt("locale",2);
 					SplashScreenActivity.this.langBtn.setImageDrawable(getResources().getDrawable(R.drawable.lang_eng));
 					SplashScreenActivity.this.langBtn.setTag(LOCALE_EN);
 					SplashScreenActivity.this.langBtn2.setImageDrawable(getResources().getDrawable(R.drawable.lang_chi));
 					SplashScreenActivity.this.langBtn2.setTag(LOCALE_ZH_TW);
 			
 					break;
 			}
 			editor.commit();
 			LangUpdateFunc();
        }});    
		// With data available it logs the tap with imeiCode, then opens MainView when the maps
		// add-on is present and MapWebActivity otherwise; without data it opens the offline view.
		onlineButton.setOnClickListener(new Button.OnClickListener() {public void onClick(View v){if(WiFiAC.isNetworkAvailable()){PccwWifiPref.CaptureGoogleAnalytics("Online hotspot Finder","4 Button Screen",imeiCode,0);Intent intent = new Intent();if(googlePlayServices)
        	intent.setClass(SplashScreenActivity.this, MainView.class);
        else
        	intent.setClass(SplashScreenActivity.this, MapWebActivity.class);
        startActivity(intent);} else {goOfflineMode();}}});
		// updatePromo holds the yyyyMMdd day of the last finished promotion download, or "0"; both
		// it and today are parsed as numbers so a plain less-than says whether today's download
		// already happened. With data and an older value it starts the four-image chain at index 0
		// under a progress dialog worded for the locale; otherwise it opens the promotion page
		// directly. "0", written after a failed chain, compares lower than any day, so the next
		// tap retries.
		promoButton.setOnClickListener(new Button.OnClickListener() {public void onClick(View v){SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);String updatePromo = settings.getString("updatePromo", "0");Date now = new Date();SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());String nowTime = fmt.format(now);Double nowVal = Double.valueOf(nowTime);Double updatePromoVal = Double.valueOf(updatePromo);if(WiFiAC.isNetworkAvailable() && updatePromoVal < nowVal){int locCode = settings.getInt("locale", 0);String msg, title;if(locCode == 0) {msg = SplashScreenActivity.this.getResources().getText(R.string.LOADING_ENG).toString();title = SplashScreenActivity.this.getResources().getText(R.string.app_name).toString();} else if(locCode == 1) {msg = SplashScreenActivity.this.getResources().getText(R.string.LOADING_CHI).toString();title = SplashScreenActivity.this.getResources().getText(R.string.app_name).toString();} else {msg = SplashScreenActivity.this.getResources().getText(R.string.LOADING_SIM).toString();title = SplashScreenActivity.this.getResources().getText(R.string.app_name).toString();}DownloadPromotionImage(0); myDialog = ProgressDialog.show(SplashScreenActivity.this, title, msg);} else {GoPromotionPage();}}});
		// Proceeds only when BanLocalUser (WiFiAC.checkIsTravel) returns true. A running state of
		// 2000 or more, such as the 3000 set while a connection or registration is under way, just
		// reopens the overlay with showBackgroundView(false) so the running step is not restarted;
		// any lower state starts the flow with WiFiAC.ReadConf.
		trialBtn.setOnClickListener(new Button.OnClickListener() {public void onClick(View v){LogCat.v("acmeHotspot", "User click Free WiFi Btn.");

			if(BanLocalUser()){
				
			if(PccwWifiPref.runningScreenState >= 2000){
				showBackgroundView(false);
			} else{
				WiFiAC.ReadConf();
					
			}
		}


}});
// Fills the about text and OK label for the current locale, restores the OK button's full opacity
// and text colour, hides the main controls and shows the about frame; OK closes it through
// showBackgroundView(), which also zeroes both running-state fields.
aboutUsBtn.setOnClickListener(new Button.OnClickListener() {public void onClick(View v){SplashScreenActivity.this.aboutus_okbtn.getBackground().setAlpha(255); SplashScreenActivity.this.aboutus_okbtn.setTextColor(getResources().getColor(R.drawable.orange_btn_text));
			
			int locCode = settings.getInt("locale", 0);
			if(locCode == 0){
				aboutus_tv.setText(getResources().getString(R.string.aboutus_txt_ENG));
				aboutus_okbtn.setText(getResources().getString(R.string.OKBtn_ENG));			
			} else if (locCode == 1){
				aboutus_tv.setText(getResources().getString(R.string.aboutus_txt_CHI));
				aboutus_okbtn.setText(getResources().getString(R.string.OKBtn_CHI));						
			} else {
				aboutus_tv.setText(getResources().getString(R.string.aboutus_txt_SIM));
				aboutus_okbtn.setText(getResources().getString(R.string.OKBtn_SIM));	
			}

			aboutus_okbtn.setOnClickListener(new View.OnClickListener(){public void onClick(View view){showBackgroundView();}});pccwControlLayout.setVisibility(View.INVISIBLE);aboutus_dialogframe.setVisibility(View.VISIBLE);}});
authback.setOnClickListener(new View.OnClickListener(){public void onClick(View v){LogCat.v("acmeHotspot", "User click back to home");showBackgroundView(true);}});
// Tapping the post-login banner opens its landing page in an external viewer through ACTION_VIEW
// with item, os and a locale code: EN for 0, CH for 1, SC otherwise. After this listener onCreate
// hides and fades in the controls if PccwWifiPref.AppStartRunning is set, then runs getUpdateLevel
// and checkGooglePlayServices.
adbanner2.setOnClickListener(new View.OnClickListener(){public void onClick(View v){SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);int locCode = settings.getInt("locale", 0);
         		
         		String s;
         		if (locCode == 0){
         			s = "EN";
         		} else if(locCode == 1) {
         			s = "CH";
         		} else {
         			s = "SC";
         		}
         		
         		StringBuffer urlStringBuffer = new StringBuffer();
         		urlStringBuffer.append("http://app-server.example/wifiapp/api/newOpenPage.do?")
         		               .append("item").append("=").append("postLoginBanner")
         		               .append("&").append("os").append("=").append("android")
         		               .append("&").append("locale").append("=").append(s)
         		;
         		
         		Intent intent = new Intent();
         		intent.setAction("android.intent.action.VIEW");
         		Uri content_url = Uri.parse(urlStringBuffer.toString());
         		intent.setData(content_url);
         		Log.v("Click adbanner2", "Go to :"+urlStringBuffer.toString());
         		startActivity(intent);
         		
         	}});if(PccwWifiPref.AppStartRunning){buttonLayout.setVisibility(View.INVISIBLE);buttonLayout2.setVisibility(View.INVISIBLE);langBtn.setVisibility(View.INVISIBLE);langBtn2.setVisibility(View.INVISIBLE);StartScreenLayout();}getUpdateLevel(this);checkGooglePlayServices();}
    
	/**
	 * Logs the tap and opens the promotion screen; reached when offline, when today's images were
	 * already fetched, and at the end of the image chain in DownloadHandler.
	 */
	private void GoPromotionPage(){
		PccwWifiPref.CaptureGoogleAnalytics("Promotion","4 Button Screen",imeiCode,0);
		Intent intent = new Intent();
		intent.setClass(this, Promotion.class);
		startActivity(intent);
	}
	
	/**
	 * Clears AppStartRunning so the fade plays only on the first creation in the process, then
	 * fades both button rows and both language buttons from alpha 0 to 1 over 250 ms after a 2500
	 * ms delay; alphaAnimation's listener keeps them INVISIBLE when the fade starts and makes them
	 * VISIBLE when it ends.
	 */
	private void StartScreenLayout(){
		PccwWifiPref.AppStartRunning = false;
		buttonLayout.setAnimation(alphaAnimation(0, 1, 2500, 250,0,buttonLayout));
		buttonLayout2.setAnimation(alphaAnimation(0, 1, 2500, 250,0,buttonLayout2));
		langBtn.setAnimation(alphaAnimation(0, 1, 2500, 250,0,langBtn));
		langBtn2.setAnimation(alphaAnimation(0, 1, 2500, 250,0,langBtn2));					
	}
	
	/**
	 * Called by DownloadHandler after the post-login banner arrives or when either banner download
	 * fails, so the connection flow continues whether or not banners are available.
	 */
	public void goWiFiACConnectionSelector(){
		 WiFiAC.ConnectionSelector();
	}
	
	/**
	 * Size and orientation changes refresh ADisplay's readings; the activity itself keeps
	 * requesting portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
		ADisplay.getHeight(this);
		ADisplay.getWidth(this);
	}
	/**
	 * Builds a fade whose listener also sets the view's visibility: -1 means GONE, 0 INVISIBLE and
	 * anything else VISIBLE, applied from start when the fade begins and from end when it
	 * finishes, while the animation itself treats -1 as alpha 0. For example (0, 1, 2500, 250, 0,
	 * v) waits 2.5 s, fades in over 0.25 s and leaves v VISIBLE; (1, -1, ...) would fade v out and
	 * then drop it from layout.
	 */
	private AlphaAnimation alphaAnimation(float start, float end, long offset, long duration,int repeat, final View v) {
		
		//-1 means GONE for the listener, but alpha 0 for the animation itself
		final float s = start;
		final float e = end;
		
		// The listener tests the copies s and e saved above, so rewriting start and end here
		// changes only the alpha range, not the visibility outcome.
		if (start == -1.0f)
			start = 0;
		if (end == -1.0f)
			end = 0;
		
		AlphaAnimation animation = new AlphaAnimation(start, end);
		animation.setStartOffset(offset);
		animation.setDuration(duration);
		animation.setRepeatCount(repeat);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            	if (s == -1.0f)
            		v.setVisibility(View.GONE);
            	else if (s == 0.0f)
            		v.setVisibility(View.INVISIBLE);
            	else 
            		v.setVisibility(View.VISIBLE);
            }
            public void onAnimationEnd(Animation animation) {
            	if (e == -1.0f)
            		v.setVisibility(View.GONE);
            	else if (e == 0.0f)
            		v.setVisibility(View.INVISIBLE);
            	else 
            		v.setVisibility(View.VISIBLE);
            }
            public void onAnimationRepeat(Animation animation) {
	        	
            }
		});
		return animation;
	}
	
	//go to offline page
	private void goOfflineMode(){
		// Opens the offline hotspot view; reached from the online button and the nearby-hotspot
		// link when no data connection is available.
		Intent intent = new Intent();
		intent.setClass(this, OfflineModeView.class);
		startActivity(intent);
	}
	
	//Language update function
	public void LangUpdateFunc(){
		// Re-skins the main screen for the saved locale and decides whether the free-Wi-Fi button
		// shows the connected image. Connected needs all of: a network operator code equal to one
		// of the six PLMN constants on PccwWifiPref, or ChinaBanner with a cn SIM; Validity; the
		// current SSID equal to PccwWifiPref.cslSSID with or without quotes; Wi-Fi connected and
		// enabled; LoginSuccess; and a true WiFiAC.SessionValidity. Then it also loads the hidden
		// page, starts PccwNetworkService if absent and zeroes runningScreenState.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int locCode = settings.getInt("locale", 0);
		boolean b_session = WiFiAC.SessionValidity();
		boolean b_validity = settings.getBoolean("Validity", false);
		boolean loginSuccess = settings.getBoolean("LoginSuccess", false);
		boolean b_chinaBanner = settings.getBoolean("ChinaBanner", false);
		boolean simState = WiFiAC.SimState();
		boolean mobileState = WiFiAC.MobileState();
		// Raised on every refresh, so the next MOBILE_VIEW may request the pre-login banner again.
		SplashScreenActivity.isMobileViewDownloadBanner = true;
		
		// The two language buttons are set to the other two locales, so locale 0 tags them 7001
		// and 7002; the main buttons, logo and footer image switch to the set for this locale.
		if( locCode == 0 ) {
			langBtn.setImageDrawable(getResources().getDrawable(R.drawable.lang_chi));
			langBtn.setTag(Integer.valueOf(LOCALE_ZH_TW));
			langBtn2.setImageDrawable(getResources().getDrawable(R.drawable.lang_sim));
			langBtn2.setTag(Integer.valueOf(LOCALE_ZH_CN));
			onlineButton.setBackgroundResource(R.drawable.button_hotspot_eng);
			promoButton.setBackgroundResource(R.drawable.button_promotion_eng);
			aboutUsBtn.setBackgroundResource(R.drawable.button_aboutus_eng);
			logoImageView.setBackgroundResource(R.drawable.logo_eng);
			poweredImageView.setBackgroundResource(R.drawable.powered_eng);
		} else if ( locCode == 1 ){
			langBtn.setImageDrawable(getResources().getDrawable(R.drawable.lang_eng));
			langBtn.setTag(Integer.valueOf(LOCALE_EN));
			langBtn2.setImageDrawable(getResources().getDrawable(R.drawable.lang_sim));
			langBtn2.setTag(Integer.valueOf(LOCALE_ZH_CN));
			onlineButton.setBackgroundResource(R.drawable.button_hotspot_chi);
			promoButton.setBackgroundResource(R.drawable.button_promotion_chi);
			aboutUsBtn.setBackgroundResource(R.drawable.button_aboutus_chi);
			logoImageView.setBackgroundResource(R.drawable.logo_chi);
			poweredImageView.setBackgroundResource(R.drawable.powered_chi);
		} else {
			langBtn.setImageDrawable(getResources().getDrawable(R.drawable.lang_eng));
			langBtn.setTag(Integer.valueOf(LOCALE_EN));
			langBtn2.setImageDrawable(getResources().getDrawable(R.drawable.lang_chi));
			langBtn2.setTag(Integer.valueOf(LOCALE_ZH_TW));
			onlineButton.setBackgroundResource(R.drawable.button_hotspot_sim);
			promoButton.setBackgroundResource(R.drawable.button_promotion_sim);
			aboutUsBtn.setBackgroundResource(R.drawable.button_aboutus_sim);
			logoImageView.setBackgroundResource(R.drawable.logo_sim);
			poweredImageView.setBackgroundResource(R.drawable.powered_sim);
		}
		// Wi-Fi and telephony state gathered here feeds both the log block below and the connected
		// check that follows it.
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(this.CONNECTIVITY_SERVICE);
 		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
 		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
 		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
 		WifiInfo wifiInfo = wifiManager.getConnectionInfo();	
 		LogCat.v("Login Parameter start [LangUpdateFunc]", "==============================");
 		LogCat.v("Validity", String.valueOf(b_validity));
 		LogCat.v("Session", String.valueOf(b_session));
 		LogCat.v("LoginSuccess", String.valueOf(loginSuccess));
 		LogCat.v("Wifi SSID", wifiInfo.getSSID());
 		LogCat.v("Carriers", tm.getNetworkOperator());
 		LogCat.v("IsRoaming", String.valueOf(WiFiAC.isRoamingFunc()));
 		LogCat.v("Is Wifi Connected", String.valueOf(mWifi.isConnected()));
 		LogCat.v("Sim State", String.valueOf(simState));
 		LogCat.v("Mobile State", String.valueOf(mobileState));
 		LogCat.v("ActCode",settings.getString("ActCode", "0"));
 		LogCat.v("SessionEndTime", settings.getString("SessionEndTime", "0"));
 		LogCat.v("ValidityEndTime", settings.getString("ValidityEndTime", "0"));
 		LogCat.v("Login Parameter end [LangUpdateFunc]", "==============================");
 		
 		try{
 		// The SSID is compared both bare and wrapped in double quotes because WifiInfo.getSSID
 		// returns a UTF-8 name in quotes on newer platform versions.
 		if(((b_chinaBanner && tm.getSimCountryIso().equalsIgnoreCase("cn")) || tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN1) ||tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN3) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN4)) && b_validity && (wifiInfo.getSSID().equals("\"" + PccwWifiPref.cslSSID + "\"")|| wifiInfo.getSSID().equals(PccwWifiPref.cslSSID)) && mWifi.isConnected() && wifiManager.isWifiEnabled()&& loginSuccess && b_session){
			
 			 // false means the page load does not switch the overlay to SUCCESS_VIEW when it
 			 // finishes.
 			 WebViewloadPage(false);
			 
			//start service
			if (!PccwWifiPref.isRunningService(this, "com.obmemex.pccwHotspotFinder_TravelHongKong.PccwNetworkService")) {
				startService(new Intent(this, PccwNetworkService.class));
				LogCat.v("Start Service", "running");
			}
			// Zero marks the overlay idle, so the trial button goes through ReadConf and Back can
			// finish the activity from the main screen.
			PccwWifiPref.runningScreenState = 0;
			if (locCode == 0) {
				trialBtn.setBackgroundResource(R.drawable.button_connected_eng);
			} else if(locCode == 1){
				trialBtn.setBackgroundResource(R.drawable.button_connected_chi);
			} else {
				trialBtn.setBackgroundResource(R.drawable.button_connected_sim);	
	            }
 		} else {
 				if (locCode == 0) {
 					trialBtn.setBackgroundResource(R.drawable.button_freewifi_eng);
 				} else if (locCode == 1){
 					trialBtn.setBackgroundResource(R.drawable.button_freewifi_chi);
 				} else{
 					trialBtn.setBackgroundResource(R.drawable.button_freewifi_sim);
 				}
 		
            }
 		}catch(Exception e) {
 			// Any exception in the check, such as a null operator string or SSID, shows the
 			// free-Wi-Fi image for the locale.
 			if (locCode == 0) {
 				trialBtn.setBackgroundResource(R.drawable.button_freewifi_eng);
 			}else if(locCode == 1) {
 				trialBtn.setBackgroundResource(R.drawable.button_freewifi_chi);
 			}else {
 				trialBtn.setBackgroundResource(R.drawable.button_freewifi_sim);
 			}
 		}
	}
	//show WiFi connect view
	public void showPccwConnectView(final int opts) {
		// Rebuilds the shared connection overlay for one WiFiAC state code and stores it in
		// runningScreenState. It sizes text by screen height, chooses locale texts, shows or hides
		// images, progress bars, the detail link and banners, and for several states moves
		// authSerachText and authlogbtn between authScrollViewLayout and dialogFrame. Some states
		// start work themselves: auto-connect, registration-search and SSID-search call
		// StartWifiConnecting(0), ready-auto-connect calls WifiPolling, and WISPr calls
		// WisprLoginFunc. The action button's handler is replaced on each call and keyed to opts.
		PccwWifiPref.runningScreenState = opts;
		//Connection ui variables
		TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
        ScrollView authScrollView =(ScrollView)findViewById(R.id.authScrollView);
        final TextView authLogText = (TextView) findViewById(R.id.authLogText);
        final TextView authreptext = (TextView) findViewById(R.id.authreptext);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.authimageViewLayout);
        final ImageView authimageView = (ImageView) findViewById(R.id.authimageView);
        final Button  authDetailsBtn = (Button) findViewById(R.id.authDetailsBtn);
        final Button authlogbtn = (Button) findViewById(R.id.authlogbtn);
        final ProgressBar pBar = (ProgressBar) findViewById(R.id.WiFiProgressBar);
        final TextView authDetailsText = (TextView) findViewById(R.id.authDetailsText);
        final ImageView authImageView2 = (ImageView) findViewById(R.id.authimageView2);
        final TextView authSerachText = (TextView) findViewById(R.id.authSerachText);
        final ProgressBar pBar2 = (ProgressBar) findViewById(R.id.WiFiProgressBar2);
        RelativeLayout authScrollViewLayout = (RelativeLayout) findViewById(R.id.authScrollViewLayout);
        RelativeLayout dialogFrame = (RelativeLayout) findViewById(R.id.dialogFrame);
        TextView nearbytext = (TextView) findViewById(R.id.Hotspot_nearby);
        // promotiontext is first looked up here, so setPromotionMessage depends on this method
        // having run at least once.
        promotiontext = (TextView) findViewById(R.id.promotion_message);
        // Views keep whatever visibility, text, parent and layout params the previous state left,
        // so each case below sets every view it relies on; this common block resets only the back
        // button, main image, both progress bars, the action button's colour and the search text.
        authback.setVisibility(View.VISIBLE);
        authimageView.setVisibility(View.VISIBLE);
        pBar.setVisibility(View.GONE);
        pBar.setIndeterminate(false);
        pBar2.setVisibility(View.GONE);
		pBar2.setIndeterminate(false);
		authlogbtn.getBackground().setAlpha(255);
		authlogbtn.setTextColor(getResources().getColor(R.drawable.orange_btn_text));
        authSerachText.setVisibility(View.GONE);
        //device height check
        int h=ADisplay.getHeight(this);
        authSerachText.setGravity(Gravity.LEFT);
        authSerachText.setTextColor(Color.parseColor("#a0a0a0"));
        // Height buckets: 976 or more and 800 or more get the same larger sizes (20 sp headings,
        // 18 sp body); 320 or less and everything in between get 18 and 16 sp. A height of 854
        // therefore uses 20/18 and one of 480 uses 18/16.
        if (h >= 976) {
			actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			authLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			authDetailsBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			authlogbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			promotiontext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			authDetailsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			authSerachText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			nearbytext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			SplashScreenActivity.this.aboutus_okbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			SplashScreenActivity.this.aboutus_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		} else if (h >= 800) {
			actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			authLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			authDetailsBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			authlogbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			promotiontext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			authDetailsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			authSerachText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			nearbytext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			SplashScreenActivity.this.aboutus_okbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			SplashScreenActivity.this.aboutus_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		} else if (h <= 320) {
			actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			authLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			authDetailsBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			authlogbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			promotiontext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			authDetailsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			authSerachText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			nearbytext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			SplashScreenActivity.this.aboutus_okbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			SplashScreenActivity.this.aboutus_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		} else {
			actionBarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			authLogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			authDetailsBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			authlogbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			promotiontext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			authDetailsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			authSerachText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			nearbytext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			SplashScreenActivity.this.aboutus_okbtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			SplashScreenActivity.this.aboutus_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
        LogCat.v(tag, "srn height:"+h);
        LogCat.v(tag, "ad1 height:"+adbanner.getHeight()+"width:"+adbanner.getWidth());
        LogCat.v(tag, "ad2 height:"+adbanner2.getHeight()+"width:"+adbanner2.getWidth());
        //Android adjustment size form factor 
        
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int top = frame.top; 
        // adjustViewBounds lets each banner ImageView take the bitmap's aspect ratio within its
        // bounds; DownloadHandler also sets an explicit height when the bitmap arrives.
        adbanner.setAdjustViewBounds(true);
        adbanner2.setAdjustViewBounds(true);
        LogCat.v(tag, "ad1 height:"+adbanner.getHeight()+"width:"+adbanner.getWidth());
        LogCat.v(tag, "ad2 height:"+adbanner2.getHeight()+"width:"+adbanner2.getWidth());
        
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        final int locCode = settings.getInt("locale", 0);
        final boolean b_chinaBanner =  settings.getBoolean("ChinaBanner",false);
        // The overlay title comes from the locale's APP_TITLE string; other texts are chosen per
        // state in the switch below.
        if (locCode == 0) {
        	actionBarTitle.setText(getResources().getString(R.string.APP_TITLE_ENG));
        } else if (locCode == 1){
        	actionBarTitle.setText(getResources().getString(R.string.APP_TITLE_CHI));
        } else {
        	actionBarTitle.setText(getResources().getString(R.string.APP_TITLE_SIM));
        }
        Log.v("ShowPCCWConnectView_ChinaBanner", b_chinaBanner+"");
        
        nearbytext.setVisibility(View.GONE);
        promotiontext.setVisibility(View.GONE);
        
        // Converts fixed dp sizes to pixels with rounding: at density 1.5, 50 dp becomes (int)(75
        // + 0.5) = 75, 10 dp becomes 15 and 5 dp becomes (int)(7.5 + 0.5) = 8.
        final float scale = getResources().getDisplayMetrics().density; 
        final int height =  (int) (50 * scale + 0.5f);  
        final int margin =  (int) (10 * scale + 0.5f);  
        final int margin2=  (int) (5 * scale + 0.5f);
        
		switch (opts) {
		case WiFiAC.MOBILE_VIEW://mobile network operator not allowed
		{
			// In this state the action button opens the platform's network-operator settings
			// through campMobileNetworkFunc, and onActivityResult re-checks the connection
			// afterwards.
			LogCat.v("mobileView", "Visible");
			LogCat.v("acmeHotspot", "End.Show not allow network operator sreen");
			// The pre-login banner is requested at most once per LangUpdateFunc refresh; when it
			// arrives DownloadHandler may redraw this state once so the button can sit above the
			// ready banner.
			if(b_chinaBanner && isMobileViewDownloadBanner){
				DownloadPreLoginBannerAndPostLoginBannerImage(0);
			}
			// A view can have only one parent, so it is detached before addView; adding it while
			// still attached throws IllegalStateException.
			ViewGroup parent = (ViewGroup) authSerachText.getParent();
			parent.removeView(authSerachText);
			authScrollViewLayout.addView(authSerachText);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.BELOW,R.id.authimageViewLayout);
			// English uses 7 lines at 15.5 sp with a negative top margin of one margin unit; the
			// other locales use 5 lines at 18 sp for heights of 800 or more and 16 sp otherwise.
			int lines;
			if( locCode == 0 ){
				authLogText.setText(getResources().getString(R.string.NOT_CONNECT_MOBILE_ENG));
				authlogbtn.setText(getResources().getString(R.string.AUTH_LOGIN_PCCW_MOBILE_ENG));
				authSerachText.setText(getResources().getString(R.string.MOBILE_CONNECT_ENG));
				p.setMargins(0, -margin, 0, 0);
				authSerachText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.5f);
				lines = 7;
			} else if ( locCode == 1 ){
				authLogText.setText(getResources().getString(R.string.NOT_CONNECT_MOBILE_CHI));
				authlogbtn.setText(getResources().getString(R.string.AUTH_LOGIN_PCCW_MOBILE_CHI));
				authSerachText.setText(getResources().getString(R.string.MOBILE_CONNECT_CHI));
				p.setMargins(0, 0, 0, 0);
				authSerachText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				if (h >= 800) {
					authSerachText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				} else if (h <= 320) {
					authSerachText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				} else {
					authSerachText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				lines = 5;
			} else {
				authLogText.setText(getResources().getString(R.string.NOT_CONNECT_MOBILE_SIM));
				authlogbtn.setText(getResources().getString(R.string.AUTH_LOGIN_PCCW_MOBILE_SIM));
				authSerachText.setText(getResources().getString(R.string.MOBILE_CONNECT_SIM));
				p.setMargins(0, 0, 0, 0);
				if (h >= 800) {
					authSerachText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				} else if (h <= 320) {
					authSerachText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				} else {
					authSerachText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				}
				lines = 5;
			}
			authSerachText.setLayoutParams(p);
			authSerachText.setLines(lines);
			authimageView.setImageResource(R.drawable.visual_connectfail);
			authLogText.setVisibility(View.VISIBLE);
			authreptext.setVisibility(View.GONE);
			authimageView.setVisibility(View.VISIBLE);
			authDetailsBtn.setVisibility(View.GONE);
			authDetailsText.setVisibility(View.GONE);
			authImageView2.setVisibility(View.INVISIBLE);
			authSerachText.setVisibility(View.VISIBLE);
			pBar2.setVisibility(View.GONE);
			// The button goes above adbanner in dialogFrame only when ChinaBanner, the ready
			// pre-login banner and isCNSim all hold; otherwise it sits below the search text in
			// the scroll layout and both banners are hidden.
			ViewGroup parent2 = (ViewGroup) authlogbtn.getParent();
			parent2.removeView(authlogbtn);
			if(b_chinaBanner && isReadyadBanner1 && isCNSim){
				dialogFrame.addView(authlogbtn);
				RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,height);
				p1.addRule(RelativeLayout.ABOVE,R.id.adbanner);
				p1.setMargins(margin, margin, margin, margin2);
				authlogbtn.setLayoutParams(p1);
				authlogbtn.setVisibility(View.VISIBLE);
				adbanner.setVisibility(View.VISIBLE);
				adbanner2.setVisibility(View.GONE);
			} else {
				authScrollViewLayout.addView(authlogbtn);
				RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,height);
				p2.addRule(RelativeLayout.CENTER_IN_PARENT);
				p2.addRule(RelativeLayout.BELOW,R.id.authSerachText);
				p2.setMargins(margin, margin, margin, margin2);
				authlogbtn.setLayoutParams(p2);
				authlogbtn.setVisibility(View.VISIBLE);
				adbanner.setVisibility(View.GONE);
				adbanner2.setVisibility(View.GONE);
			}
			break;
		}
		// Shows a spinner, no action button and no back button; with authback GONE and a non-zero
		// running state, onBackPressed ignores the Back key. StartWifiConnecting(0) is called only
		// after the UI is set.
		case WiFiAC.WIFI_VIEW_AUTO_CONNECT://connecting Wifi
			    LogCat.v("wifiViewAutoConnect", "Visible");
			    authimageView.setImageResource(R.drawable.visual_connectwaiting);
			    if (locCode == 0){
			    	authLogText.setText(getResources().getString(R.string.CONNECTING_PCCW_WIFI_ENG));
			    } else if(locCode == 1) {
			    	authLogText.setText(getResources().getString(R.string.CONNECTING_PCCW_WIFI_CHI));
			    } else {
			    	authLogText.setText(getResources().getString(R.string.CONNECTING_PCCW_WIFI_SIM));
			    }

			    authlogbtn.setVisibility(View.INVISIBLE);
				authreptext.setVisibility(View.GONE);
				pBar.setVisibility(View.VISIBLE);
				authimageView.setVisibility(View.VISIBLE);
				authDetailsBtn.setVisibility(View.GONE);
				authDetailsText.setVisibility(View.VISIBLE);
				authLogText.setVisibility(View.VISIBLE);
				authImageView2.setVisibility(View.INVISIBLE);
				authback.setVisibility(View.GONE);
				pBar.setIndeterminate(true);
				authSerachText.setVisibility(View.GONE);
				pBar2.setVisibility(View.GONE);
				if(b_chinaBanner && isReadyadBanner1 && isReadyadBanner2){
					promotiontext.setVisibility(View.VISIBLE);
					adbanner.setVisibility(View.VISIBLE);
					adbanner2.setVisibility(View.GONE);
				}else{
					adbanner.setVisibility(View.GONE);
	         		adbanner2.setVisibility(View.GONE);
				}
				WiFiAC.StartWifiConnecting(0);			
				break;
		// Connection-failed view: the message, a return-home button and the underlined
		// nearby-hotspot link; the link opens MainView or the offline view.
		case WiFiAC.WIFI_VIEW_MANUAL_CONNECT://show manual connection
			    LogCat.v("wifiViewManualConnect", "Visible");			 
			    ViewGroup parent = (ViewGroup) authSerachText.getParent();
			    parent.removeView(authSerachText);
			    authScrollViewLayout.addView(authSerachText);
			    authSerachText.setGravity(Gravity.CENTER);
			    authSerachText.setLines(3);
			    authimageView.setImageResource(R.drawable.visual_connectfail);
			    if( locCode == 0 ){
			    	authLogText.setText(getResources().getString(R.string.WIFI_NOT_CONNECTED_ENG));
			    	authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_ENG));
			    	authSerachText.setText(getResources().getString(R.string.REG_NO_PCCW_WIFI_ENG));			    	
			    	SpannableString content = new SpannableString(getResources().getString(R.string.hotspot_nearby_ENG));			    	
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
					authDetailsText.setText(content);
					 nearbytext.setText(content);
					
			    } else if ( locCode == 1 ) {
			    	authLogText.setText(getResources().getString(R.string.WIFI_NOT_CONNECTED_CHI));
			    	authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_CHI));
			    	authSerachText.setText(getResources().getString(R.string.REG_NO_PCCW_WIFI_CHI));
			    	SpannableString content = new SpannableString(getResources().getString(R.string.hotspot_nearby_CHI));			    	
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
					authDetailsText.setText(content);
					 nearbytext.setText(content);
			    } else {
			    	authLogText.setText(getResources().getString(R.string.WIFI_NOT_CONNECTED_SIM));
			    	authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_SIM));
			    	authSerachText.setText(getResources().getString(R.string.REG_NO_PCCW_WIFI_SIM));
			    	SpannableString content = new SpannableString(getResources().getString(R.string.hotspot_nearby_SIM));			    	
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
					authDetailsText.setText(content);
					 nearbytext.setText(content);
			    }
			  
			    authreptext.setVisibility(View.GONE);
			    authlogbtn.setVisibility(View.VISIBLE);
			    authlogbtn.setTextColor(getResources().getColor(R.drawable.orange_btn_text));
			    authLogText.setVisibility(View.VISIBLE);
			    authimageView.setVisibility(View.VISIBLE);
			    authDetailsBtn.setVisibility(View.GONE);
			    authDetailsText.setVisibility(View.GONE);
			    authImageView2.setVisibility(View.INVISIBLE);
			    authSerachText.setVisibility(View.VISIBLE);
			    pBar2.setVisibility(View.GONE);
			    //for connection failed
			    pBar.setVisibility(View.GONE);
			    adbanner.setVisibility(View.GONE);
			    adbanner2.setVisibility(View.GONE);
			    nearbytext.setVisibility(View.VISIBLE);
				break;
		// The success view stores its code, then LangUpdateFunc turns the trial button to its
		// connected image, and runningScreenState is zeroed later in this case so Back and the
		// trial button treat the overlay as finished.
		case WiFiAC.SUCCESS_VIEW://show success view

				LogCat.v("successView", "Visible");
				authimageView.setImageResource(R.drawable.visual_connectsuccess);
				
				// The action button moves into dialogFrame so it can be anchored to adbanner2,
				// which lives there.
				ViewGroup parent2 = (ViewGroup) authlogbtn.getParent();
			    parent2.removeView(authlogbtn);
			    dialogFrame.addView(authlogbtn);
				LangUpdateFunc();
				authlogbtn.setBackgroundResource(R.drawable.grey_btn);
				authlogbtn.setTextColor(getResources().getColor(R.drawable.grey_btn_text));
				if (locCode == 0){
					authLogText.setText(getResources().getString(R.string.CONNECTED_PCCW_WIFI_ENG));
					authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_ENG));
					authDetailsBtn.setText(getResources().getString(R.string.ROAMER_INFO_DETAILS_ENG));
				} else if ( locCode == 1 ){
					authLogText.setText(getResources().getString(R.string.CONNECTED_PCCW_WIFI_CHI));
					authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_CHI));
					authDetailsBtn.setText(getResources().getString(R.string.ROAMER_INFO_DETAILS_CHI));
				} else {
					authLogText.setText(getResources().getString(R.string.CONNECTED_PCCW_WIFI_SIM));
					authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_SIM));
					authDetailsBtn.setText(getResources().getString(R.string.ROAMER_INFO_DETAILS_SIM));
				}
				authreptext.setVisibility(View.GONE);
				authLogText.setVisibility(View.VISIBLE);
				authimageView.setVisibility(View.VISIBLE);
				authDetailsBtn.setVisibility(View.VISIBLE);
				authDetailsText.setVisibility(View.INVISIBLE);
				authImageView2.setVisibility(View.INVISIBLE);
				//for connection failed
				pBar.setVisibility(View.GONE);
				authSerachText.setVisibility(View.GONE);
				pBar2.setVisibility(View.GONE);
				PccwWifiPref.runningScreenState = 0;
				
				// With both banners ready the action button sits above adbanner2 and the details
				// button above it; otherwise the details button is centred and the action button
				// goes below it.
				if(b_chinaBanner && isReadyadBanner2 && isReadyadBanner1){
		         	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,height);
		         	p.addRule(RelativeLayout.ABOVE,R.id.adbanner2);
		         	p.setMargins(margin, margin, margin,margin2);
		         	authlogbtn.setLayoutParams(p);	         	
		         	RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,height);
		        	p2.addRule(RelativeLayout.ABOVE,R.id.authlogbtn);
		        	p2.setMargins(margin, 0, margin, 0);
		        	authDetailsBtn.setLayoutParams(p2);  
		         	authlogbtn.setVisibility(View.VISIBLE);	
		         	adbanner.setVisibility(View.GONE);
		         	adbanner2.setVisibility(View.VISIBLE);
				} else {				
	        		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,height);
		         	p.addRule(RelativeLayout.CENTER_IN_PARENT);
		         	p.setMargins(margin, 0,margin,0);
		         	authDetailsBtn.setLayoutParams(p);
		         	RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,height);
		         	p2.addRule(RelativeLayout.BELOW,R.id.authDetailsBtn);
		         	p2.setMargins(margin,  margin, margin, margin2);
		         	authlogbtn.setLayoutParams(p2);  
		         	authlogbtn.setVisibility(View.VISIBLE);	
		        	adbanner.setVisibility(View.GONE);
		         	adbanner2.setVisibility(View.GONE);
				}
				// The scroll view is then bounded by the action bar above and the details button
				// below, whichever arrangement was chosen.
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				p.addRule(RelativeLayout.BELOW,R.id.actionBar);
				p.addRule(RelativeLayout.ABOVE,R.id.authDetailsBtn);
				authScrollView.setLayoutParams(p);
				break;
		// On a Wi-Fi network other than the expected SSID: the grey action button starts a
		// connection with StartWifiConnecting(0) from the handler below.
		case WiFiAC.WIFI_3RD_PARTY_VIEW://third-party wifi
			    LogCat.v("wifi3rdPartyView", "Visible");
			    // parent and p were declared in earlier cases of this switch; later cases may use
			    // them because case labels share one block, but each case must assign them before
			    // reading.
			    parent = (ViewGroup) authSerachText.getParent();
			    parent.removeView(authSerachText);
			    authScrollViewLayout.addView(authSerachText);
			    authSerachText.setGravity(Gravity.CENTER);
			    authSerachText.setLines(3);

				 authlogbtn.setBackgroundResource(R.drawable.grey_btn);
				 authlogbtn.setTextColor(getResources().getColor(R.drawable.grey_btn_text));
				authimageView.setImageResource(R.drawable.visual_connectwaiting);

	        	p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,height);
	        	p.setMargins(margin, 0, margin, 0);
	        	p.addRule(RelativeLayout.CENTER_IN_PARENT);
	        	authDetailsBtn.setLayoutParams(p); 

	        	p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,height);
	        	p.addRule(RelativeLayout.BELOW, R.id.authDetailsBtn);
	        	p.setMargins(margin, margin, margin, margin2);
	        	authlogbtn.setLayoutParams(p); 
	        	p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	        	p.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        	p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        	authSerachText.setLayoutParams(p);
	        // Black text here, overriding the grey set in the common block, because the
	        // third-party notice sits at the bottom of the frame.
	        authSerachText.setTextColor(Color.parseColor("#000000"));
	        	p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	         	p.addRule(RelativeLayout.BELOW,R.id.actionBar);
	         	p.addRule(RelativeLayout.ABOVE,R.id.authDetailsBtn);
	         	authScrollView.setLayoutParams(p);
	        
			    if( locCode == 0 ){
			    	authLogText.setText(getResources().getString(R.string.WIFI_CONNECTED_ENG));
			    	authlogbtn.setText(getResources().getString(R.string.AUTH_CONNECT_PCCW_WIFI_ENG));
			    	authDetailsBtn.setText(getResources().getString(R.string.ROAMER_INFO_DETAILS_ENG));
			    	authSerachText.setText(getResources().getString(R.string.NON_PCCW_WIFI_ENG));
			    } else if ( locCode == 1 ){
			    	authLogText.setText(getResources().getString(R.string.WIFI_CONNECTED_CHI));
			    	authlogbtn.setText(getResources().getString(R.string.AUTH_CONNECT_PCCW_WIFI_CHI));
			    	authDetailsBtn.setText(getResources().getString(R.string.ROAMER_INFO_DETAILS_CHI));
			    	authSerachText.setText(getResources().getString(R.string.NON_PCCW_WIFI_CHI));
			    } else {
			    	authLogText.setText(getResources().getString(R.string.WIFI_CONNECTED_SIM));
			    	authlogbtn.setText(getResources().getString(R.string.AUTH_CONNECT_PCCW_WIFI_SIM));
			    	authDetailsBtn.setText(getResources().getString(R.string.ROAMER_INFO_DETAILS_SIM));
			    	authSerachText.setText(getResources().getString(R.string.NON_PCCW_WIFI_SIM));
			    }

				authreptext.setVisibility(View.GONE);
				authlogbtn.setVisibility(View.VISIBLE);
				authLogText.setVisibility(View.VISIBLE);
				authimageView.setVisibility(View.VISIBLE);
				authDetailsBtn.setVisibility(View.VISIBLE);
				authDetailsText.setVisibility(View.INVISIBLE);
				authImageView2.setVisibility(View.INVISIBLE);
				authSerachText.setVisibility(View.VISIBLE);
				pBar2.setVisibility(View.GONE);
				//for connection failed
				pBar.setVisibility(View.GONE);
				adbanner.setVisibility(View.GONE);
				adbanner2.setVisibility(View.GONE);
				break;
		// Shown on the expected SSID without a valid account or after an API error; the button
		// requests an account when data is available and otherwise calls
		// WiFiAC.ConnectionSelector.
		case WiFiAC.WIFI_REGISTRATION_VIEW://wifi Registration view
			LogCat.v("wifiRegistrationView", "Visible");
			parent = (ViewGroup) authSerachText.getParent();
		    parent.removeView(authSerachText);
		    authScrollViewLayout.addView(authSerachText);
		    authSerachText.setLines(2);
		    p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    p.addRule(RelativeLayout.BELOW,R.id.authDetailsText);
		    authSerachText.setLayoutParams(p);
			authimageView.setImageResource(R.drawable.visual_connectwaiting);
			if( locCode == 0 ){
				authLogText.setText(getResources().getString(R.string.WIFI_REG_ROAMER_NON_HK_POPUP_ENG));
				authlogbtn.setText(getResources().getString(R.string.GOTO_REGISTRATION_ENG));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.PCCW_SERVICE_AVAIL_ENG));
				SpannableString content = new SpannableString(getResources().getString(R.string.ROAMER_INFO_DETAILS_ENG));			    	
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
				authDetailsText.setText(content);
			} else if ( locCode == 1 ){
				authLogText.setText(getResources().getString(R.string.WIFI_REG_ROAMER_NON_HK_POPUP_CHI));
				authlogbtn.setText(getResources().getString(R.string.GOTO_REGISTRATION_CHI));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.PCCW_SERVICE_AVAIL_CHI));	
				SpannableString content = new SpannableString(getResources().getString(R.string.ROAMER_INFO_DETAILS_CHI));			    	
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
				authDetailsText.setText(content);
			} else {
				authLogText.setText(getResources().getString(R.string.WIFI_REG_ROAMER_NON_HK_POPUP_SIM));
				authlogbtn.setText(getResources().getString(R.string.GOTO_REGISTRATION_SIM));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.PCCW_SERVICE_AVAIL_SIM));	
				SpannableString content = new SpannableString(getResources().getString(R.string.ROAMER_INFO_DETAILS_SIM));			    	
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
				authDetailsText.setText(content);
			}
			promotiontext.setVisibility(View.VISIBLE);
			authDetailsText.setVisibility(View.VISIBLE);
			authSerachText.setVisibility(View.VISIBLE);
			authLogText.setVisibility(View.VISIBLE);
			authreptext.setVisibility(View.GONE);
			authimageView.setVisibility(View.INVISIBLE);
			authDetailsBtn.setVisibility(View.GONE);
			authImageView2.setVisibility(View.VISIBLE);
			pBar2.setVisibility(View.GONE);
			pBar.setVisibility(View.GONE);

			// Detached again because an earlier state may have left the button in either
			// container.
			parent2 = (ViewGroup) authlogbtn.getParent();
		    parent2.removeView(authlogbtn);
		    
			if(b_chinaBanner && isReadyadBanner1 && isReadyadBanner2){
			    dialogFrame.addView(authlogbtn);
				
	        	p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,height);
	         	p.addRule(RelativeLayout.ABOVE,R.id.adbanner);
	         	p.setMargins(margin, margin, margin,margin2);
	         	authlogbtn.setLayoutParams(p);  
	         	authlogbtn.setVisibility(View.VISIBLE);	        	
	         	adbanner.setVisibility(View.VISIBLE);
	         	adbanner2.setVisibility(View.GONE);
			} else {		
				authScrollViewLayout.addView(authlogbtn);
				RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,height);
				p2.addRule(RelativeLayout.CENTER_IN_PARENT);
				p2.addRule(RelativeLayout.BELOW,R.id.authSerachText);
				p2.setMargins(margin, margin, margin, margin2);
				authlogbtn.setLayoutParams(p2);  
				authlogbtn.setVisibility(View.VISIBLE);	
	        	adbanner.setVisibility(View.GONE);
	         	adbanner2.setVisibility(View.GONE);
			}
			break;
		// Already associated with the expected network: the scroll view is bounded above
		// adbanner2, and WiFiAC.WifiPolling starts after the UI is in place.
		case WiFiAC.WIFI_READY_VIEW_AUTO_CONNECT://show Wifi Connected Polling view
			LogCat.v("wifiReadyViewAutoConnect", "Visible");
			authimageView.setImageResource(R.drawable.visual_connectwaiting);
			p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
         	p.addRule(RelativeLayout.BELOW,R.id.actionBar);
         	p.addRule(RelativeLayout.ABOVE,R.id.adbanner2);
         	authScrollView.setLayoutParams(p);
			if (locCode == 0){
				authLogText.setText(getResources().getString(R.string.CONNECTING_PCCW_WIFI_ENG));							
				SpannableString content = new SpannableString(getResources().getString(R.string.ROAMER_INFO_DETAILS_ENG));			    	
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
				authDetailsText.setText(content);
			} else if ( locCode == 1 ){
				authLogText.setText(getResources().getString(R.string.CONNECTING_PCCW_WIFI_CHI));			
				SpannableString content = new SpannableString(getResources().getString(R.string.ROAMER_INFO_DETAILS_CHI));			    	
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
				authDetailsText.setText(content);
			} else {
				authLogText.setText(getResources().getString(R.string.CONNECTING_PCCW_WIFI_SIM));			
				SpannableString content = new SpannableString(getResources().getString(R.string.ROAMER_INFO_DETAILS_SIM));			    	
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
				authDetailsText.setText(content);
			} 
			authLogText.setVisibility(View.VISIBLE);
			authlogbtn.setVisibility(View.INVISIBLE);
			authreptext.setVisibility(View.GONE);
			authimageView.setVisibility(View.VISIBLE);
			pBar.setVisibility(View.VISIBLE);
			authDetailsBtn.setVisibility(View.INVISIBLE);
			authDetailsText.setVisibility(View.VISIBLE);
			authImageView2.setVisibility(View.INVISIBLE);
			pBar.setIndeterminate(true);
			authSerachText.setVisibility(View.GONE);
			pBar2.setVisibility(View.GONE);
			authback.setVisibility(View.GONE);
			if(b_chinaBanner && isReadyadBanner1 && isReadyadBanner2){
				promotiontext.setVisibility(View.VISIBLE);
				adbanner.setVisibility(View.GONE);
				adbanner2.setVisibility(View.VISIBLE);
			}else{
				adbanner.setVisibility(View.GONE);
         		adbanner2.setVisibility(View.GONE);
			}
		    WiFiAC.WifiPolling();
			break;
		// Registration search: only the second spinner and an empty one-line status are shown,
		// with no back button, while StartWifiConnecting(0) searches.
		case WiFiAC.WIFI_REQ_SEARCHING_VIEW://Registration Search SSID
			LogCat.v("wifiRegSearchngView", "Visible");			
			parent = (ViewGroup) authSerachText.getParent();
			parent.removeView(authSerachText);
			dialogFrame.addView(authSerachText);
		    authSerachText.setGravity(Gravity.CENTER);
			authSerachText.setLines(1);
			authimageView.setImageResource(R.drawable.visual_connectwaiting);
			if( locCode == 0 ){				
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
			} else if ( locCode == 1 ){				
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
			} else {				
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
			}
			authSerachText.setText("");
			authLogText.setVisibility(View.INVISIBLE);
			authlogbtn.setVisibility(View.INVISIBLE);
			authreptext.setVisibility(View.GONE);
			authimageView.setVisibility(View.INVISIBLE);
			authDetailsBtn.setVisibility(View.GONE);
			authDetailsText.setVisibility(View.GONE);
			authImageView2.setVisibility(View.INVISIBLE);
			authSerachText.setVisibility(View.VISIBLE);
			pBar.setVisibility(View.GONE);
			pBar2.setVisibility(View.VISIBLE);	
			pBar2.setIndeterminate(true);
			authback.setVisibility(View.GONE); 
			adbanner.setVisibility(View.GONE);
 			adbanner2.setVisibility(View.GONE);
			WiFiAC.StartWifiConnecting(0);
			break;
		// LoginURL is passed to WisprLoginFunc exactly as saved, or as an empty string when none
		// was saved.
		case WiFiAC.WIFI_READY_WISPR_CONNECT://show connecting with WISPr login
			LogCat.v("wifiReadyWisprConnect", "Visible");
			authimageView.setImageResource(R.drawable.visual_connectwaiting);
			if (locCode == 0){
				authLogText.setText(getResources().getString(R.string.CONNECTING_PCCW_WIFI_ENG));
			} else if(locCode == 1) {
				authLogText.setText(getResources().getString(R.string.CONNECTING_PCCW_WIFI_CHI));
			} else{
				authLogText.setText(getResources().getString(R.string.CONNECTING_PCCW_WIFI_SIM));
			}
			authlogbtn.setVisibility(View.INVISIBLE);
			authreptext.setVisibility(View.GONE);
			authimageView.setVisibility(View.VISIBLE);
			authDetailsBtn.setVisibility(View.GONE);
			authDetailsText.setVisibility(View.GONE);
			pBar.setVisibility(View.VISIBLE);
			authImageView2.setVisibility(View.INVISIBLE);
			pBar.setIndeterminate(true);
			authSerachText.setVisibility(View.GONE);
			pBar2.setVisibility(View.GONE);
			String LoginURL = settings.getString("LoginURL", "");
			
			authback.setVisibility(View.GONE);
        	if(b_chinaBanner && isReadyadBanner1 && isReadyadBanner2){
        		promotiontext.setVisibility(View.VISIBLE);
	     		adbanner.setVisibility(View.VISIBLE);
	     		adbanner2.setVisibility(View.GONE);
         	} else{
         		adbanner.setVisibility(View.GONE);
         		adbanner2.setVisibility(View.GONE);
         	}
			WiFiAC.WisprLoginFunc(LoginURL);
			break;
		// Turning Wi-Fi on and searching: status text at 16 sp under the landing image, second
		// spinner and no back button, then StartWifiConnecting(0).
		case WiFiAC.WIFI_REQ_SEARCH_SSID_VIEW://turning on Wifi and searching SSID

			LogCat.v("wifiRegSearchSSIDView", "Visible");			
			authimageView.setImageResource(R.drawable.visual_connectwaiting);
	
			authSerachText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			if( locCode == 0 ){
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.TURNING_ON_WIFI_ENG));
			} else if ( locCode == 1 ){
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.TURNING_ON_WIFI_CHI));		
			} else {
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.TURNING_ON_WIFI_SIM));						
			}
			
			authLogText.setVisibility(View.INVISIBLE);
			authlogbtn.setVisibility(View.INVISIBLE);
			authreptext.setVisibility(View.GONE);
			authimageView.setVisibility(View.INVISIBLE);
			authDetailsBtn.setVisibility(View.GONE);
			authDetailsText.setVisibility(View.GONE);
			authImageView2.setVisibility(View.VISIBLE);
			authSerachText.setVisibility(View.VISIBLE);
			pBar.setVisibility(View.GONE);
			pBar2.setVisibility(View.VISIBLE);	
			pBar2.setIndeterminate(true);
			authback.setVisibility(View.GONE); 			
			if(b_chinaBanner && isReadyadBanner1 && isReadyadBanner2){ 
				promotiontext.setVisibility(View.VISIBLE);
				adbanner.setVisibility(View.VISIBLE);
	 			adbanner2.setVisibility(View.GONE);
			} else {
				adbanner.setVisibility(View.GONE);
	 			adbanner2.setVisibility(View.GONE);
			}
			WiFiAC.StartWifiConnecting(0);
			break;
		// Result views 0 to 5 share a layout of centred status text and one action button; 0 and 5
		// offer registration, which reconnects with StartWifiConnecting(1), while 1 to 4 return
		// home.
		case WiFiAC.WIFI_REQ_RESULT_VIEW_0://Registration View 0
			LogCat.v("wifiRegResView0", "Visible");
			 authSerachText.setGravity(Gravity.CENTER);
			    authSerachText.setLines(3);
			authimageView.setImageResource(R.drawable.visual_landing);
			if( locCode == 0 ){
				authlogbtn.setText(getResources().getString(R.string.GOTO_REGISTRATION_ENG));	
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.PCCW_SERVICE_AVAIL_ENG));
			} else if ( locCode == 1 ){				
				authlogbtn.setText(getResources().getString(R.string.GOTO_REGISTRATION_CHI));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.PCCW_SERVICE_AVAIL_CHI));		
			} else {				
				authlogbtn.setText(getResources().getString(R.string.GOTO_REGISTRATION_SIM));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.PCCW_SERVICE_AVAIL_SIM));						
			}
			
			authLogText.setVisibility(View.INVISIBLE);
			authlogbtn.setVisibility(View.VISIBLE);
			authreptext.setVisibility(View.GONE);
			authimageView.setVisibility(View.INVISIBLE);
			authDetailsBtn.setVisibility(View.GONE);
			authDetailsText.setVisibility(View.GONE);
			authImageView2.setVisibility(View.INVISIBLE);
			authSerachText.setVisibility(View.VISIBLE);
			pBar2.setVisibility(View.GONE);
			pBar.setVisibility(View.GONE);
			if(b_chinaBanner && isReadyadBanner1 && isReadyadBanner2){
				promotiontext.setVisibility(View.VISIBLE);
				adbanner.setVisibility(View.VISIBLE);
	 			adbanner2.setVisibility(View.GONE);
     		 } else{
         		adbanner.setVisibility(View.GONE);
	 			adbanner2.setVisibility(View.GONE);
         	}
			break;
		// Adds the nearby-hotspot link between the status text and the button, and bounds the
		// scroll view above that link.
		case WiFiAC.WIFI_REQ_RESULT_VIEW_1://Registration View 1
			LogCat.v("wifiRegResView1", "Visible");			
			authSerachText.setGravity(Gravity.CENTER);
			authSerachText.setLines(3);
			authimageView.setImageResource(R.drawable.visual_connectwaiting);
			p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
         	p.addRule(RelativeLayout.BELOW,R.id.actionBar);
         	p.addRule(RelativeLayout.ABOVE,R.id.Hotspot_nearby);
         	authScrollView.setLayoutParams(p);
         	RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			p2.setMargins(margin,margin , margin, margin2);
         	p2.addRule(RelativeLayout.BELOW,R.id.authSerachText);
         	p2.addRule(RelativeLayout.CENTER_HORIZONTAL);
         	nearbytext.setLayoutParams(p2);
         	
         	p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,height);
        	p2.setMargins(margin, margin, margin,margin2);
        	p2.addRule(RelativeLayout.BELOW,R.id.Hotspot_nearby);
        	authlogbtn.setLayoutParams(p2);
        	if( locCode == 0 ){
        		authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_ENG));
        		authImageView2.setBackgroundResource(R.drawable.visual_landing);
    			authSerachText.setText(getResources().getString(R.string.REG_3RD_PARTY_ENG));
    			SpannableString content = new SpannableString(getResources().getString(R.string.hotspot_nearby_ENG));			    	
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
				authDetailsText.setText(content);
				nearbytext.setText(content);
    		} else if ( locCode == 1 ){    			
    			authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_CHI));
    			authImageView2.setBackgroundResource(R.drawable.visual_landing);
    			authSerachText.setText(getResources().getString(R.string.REG_3RD_PARTY_CHI));	
    			SpannableString content = new SpannableString(getResources().getString(R.string.hotspot_nearby_CHI));			    	
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
				authDetailsText.setText(content);
				nearbytext.setText(content);
    		} else {    			
    			authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_SIM));
    			authImageView2.setBackgroundResource(R.drawable.visual_landing);
    			authSerachText.setText(getResources().getString(R.string.REG_3RD_PARTY_SIM));
    			SpannableString content = new SpannableString(getResources().getString(R.string.hotspot_nearby_SIM));			    	
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
				authDetailsText.setText(content);
				nearbytext.setText(content);
    		}
			
			authLogText.setVisibility(View.INVISIBLE);
			authlogbtn.setVisibility(View.VISIBLE);
			authlogbtn.setTextColor(getResources().getColor(R.drawable.orange_btn_text));
			authreptext.setVisibility(View.GONE);
			authimageView.setVisibility(View.INVISIBLE);
			authDetailsBtn.setVisibility(View.GONE);
			authDetailsText.setVisibility(View.GONE);
			authImageView2.setVisibility(View.INVISIBLE);
			authSerachText.setVisibility(View.VISIBLE);
			pBar2.setVisibility(View.GONE);
			//for connection failed
			pBar.setVisibility(View.GONE);
			adbanner.setVisibility(View.GONE);
     		adbanner2.setVisibility(View.GONE);
            nearbytext.setVisibility(View.VISIBLE);
            break;
		case WiFiAC.WIFI_REQ_RESULT_VIEW_2://Registration View 2
			LogCat.v("wifiRegResView2", "Visible");			
			authSerachText.setGravity(Gravity.CENTER);
			authSerachText.setLines(3);
			authimageView.setImageResource(R.drawable.visual_connectwaiting);
			if( locCode == 0 ){				
				authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_ENG));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.REG_NO_PCCW_WIFI_ENG));
				SpannableString content = new SpannableString(getResources().getString(R.string.hotspot_nearby_ENG));			    	
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
				authDetailsText.setText(content);
				nearbytext.setText(content);
			} else if ( locCode == 1 ){				
				authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_CHI));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.REG_NO_PCCW_WIFI_CHI));
				SpannableString content = new SpannableString(getResources().getString(R.string.hotspot_nearby_CHI));			    	
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
				authDetailsText.setText(content);
				nearbytext.setText(content);
			} else {				
				authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_SIM));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.REG_NO_PCCW_WIFI_SIM));	
				SpannableString content = new SpannableString(getResources().getString(R.string.hotspot_nearby_SIM));			    	
				content.setSpan(new UnderlineSpan(), 0, content.length(), 0);					
				authDetailsText.setText(content);
				nearbytext.setText(content);
			}
			
			authLogText.setVisibility(View.INVISIBLE);
			authlogbtn.setVisibility(View.VISIBLE);	
			authlogbtn.setTextColor(getResources().getColor(R.drawable.orange_btn_text));
			authreptext.setVisibility(View.GONE);
			authimageView.setVisibility(View.INVISIBLE);
			authDetailsBtn.setVisibility(View.GONE);
			authDetailsText.setVisibility(View.GONE);
			authImageView2.setVisibility(View.INVISIBLE);
			authSerachText.setVisibility(View.VISIBLE);
			pBar2.setVisibility(View.GONE);
			//for connection failed
			pBar.setVisibility(View.GONE);
			adbanner.setVisibility(View.GONE);
     		adbanner2.setVisibility(View.GONE);
            nearbytext.setVisibility(View.VISIBLE);
			break;
		// Same as the other result views but left-aligned, with the button anchored directly below
		// the status text.
		case WiFiAC.WIFI_REQ_RESULT_VIEW_3://Registration View 3
			
			LogCat.v("wifiRegResView3", "Visible");	
			p2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,height);
			p2.setMargins(margin,margin , margin, margin2);
         	p2.addRule(RelativeLayout.BELOW,R.id.authSerachText);
        	authlogbtn.setLayoutParams(p2);  
			authSerachText.setGravity(Gravity.LEFT);
			authSerachText.setLines(3);
			authimageView.setImageResource(R.drawable.visual_connectwaiting);
			if( locCode == 0 ){
				authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_ENG));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.REG_ASSOCIATE_ERR_ENG));
			} else if ( locCode == 1 ){
				authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_CHI));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.REG_ASSOCIATE_ERR_CHI));		
			} else {
				authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_SIM));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.REG_ASSOCIATE_ERR_SIM));						
			}
			
			authLogText.setVisibility(View.INVISIBLE);
			authlogbtn.setVisibility(View.VISIBLE);
			authlogbtn.setTextColor(getResources().getColor(R.drawable.orange_btn_text));
			authreptext.setVisibility(View.GONE);
			authimageView.setVisibility(View.INVISIBLE);
			authDetailsBtn.setVisibility(View.GONE);
			authDetailsText.setVisibility(View.GONE);
			authImageView2.setVisibility(View.INVISIBLE);
			authSerachText.setVisibility(View.VISIBLE);
			pBar2.setVisibility(View.GONE);
			//for connection failed
			pBar.setVisibility(View.GONE);
			 adbanner.setVisibility(View.GONE);
     		 adbanner2.setVisibility(View.GONE);
			break;
		case WiFiAC.WIFI_REQ_RESULT_VIEW_4:
			LogCat.v("wifiRegResView4", "Visible");			
			authSerachText.setGravity(Gravity.CENTER);
			authSerachText.setLines(3);
			authimageView.setImageResource(R.drawable.visual_connectwaiting);
			if( locCode == 0 ){
				authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_ENG));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.REG_SYSTEM_API_ENG));
			} else if ( locCode == 1 ){
				authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_CHI));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.REG_SYSTEM_API_CHI));		
			} else {
				authlogbtn.setText(getResources().getString(R.string.BACK_TO_MAIN_PAGE_SIM));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.REG_SYSTEM_API_SIM));						
			}
			
			authLogText.setVisibility(View.INVISIBLE);
			authlogbtn.setVisibility(View.VISIBLE);
			authlogbtn.setTextColor(getResources().getColor(R.drawable.orange_btn_text));
			authreptext.setVisibility(View.GONE);
			authimageView.setVisibility(View.INVISIBLE);
			authDetailsBtn.setVisibility(View.GONE);
			authDetailsText.setVisibility(View.GONE);
			authImageView2.setVisibility(View.INVISIBLE);
			authSerachText.setVisibility(View.VISIBLE);
			pBar2.setVisibility(View.GONE);
			//for connection failed
			pBar.setVisibility(View.GONE);
			 adbanner.setVisibility(View.GONE);
     		 adbanner2.setVisibility(View.GONE);
			break;
		case WiFiAC.WIFI_REQ_RESULT_VIEW_5:
			LogCat.v("wifiRegResView5", "Visible");			
			authSerachText.setGravity(Gravity.CENTER);
			authSerachText.setLines(3);
			authimageView.setImageResource(R.drawable.visual_connectwaiting);
			if( locCode == 0 ){
				authlogbtn.setText(getResources().getString(R.string.GOTO_REGISTRATION_ENG));		
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.PCCW_SERVICE_AVAIL_ENG));
			} else if ( locCode == 1 ){		
				authlogbtn.setText(getResources().getString(R.string.GOTO_REGISTRATION_CHI));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.PCCW_SERVICE_AVAIL_CHI));		
			} else {				
				authlogbtn.setText(getResources().getString(R.string.GOTO_REGISTRATION_SIM));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.PCCW_SERVICE_AVAIL_SIM));						
			}
			
			authLogText.setVisibility(View.INVISIBLE);
			authlogbtn.setVisibility(View.VISIBLE);
			authreptext.setVisibility(View.GONE);
			authimageView.setVisibility(View.INVISIBLE);
			authDetailsBtn.setVisibility(View.GONE);
			authDetailsText.setVisibility(View.GONE);
			authImageView2.setVisibility(View.INVISIBLE);
			authSerachText.setVisibility(View.VISIBLE);
			pBar2.setVisibility(View.GONE);
			//for connection failed
			pBar.setVisibility(View.GONE);
			 adbanner.setVisibility(View.GONE);
     		 adbanner2.setVisibility(View.GONE);
			break;
		// While configuration is read, the status text moves to dialogFrame under the second
		// spinner with a 20 top margin given in pixels, since setMargins takes pixels rather than
		// dp; the back button is hidden.
		case WiFiAC.WIFI_READ_CONFIGURATION_VIEW://Download Configure Data
			
			LogCat.v("wifiReadConfigurationView", "Visible");		
		    parent = (ViewGroup) authSerachText.getParent();
	        parent.removeView(authSerachText);
	        dialogFrame.addView(authSerachText);
	        p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    p.addRule(RelativeLayout.BELOW,R.id.WiFiProgressBar2);
		    p.addRule(RelativeLayout.CENTER_IN_PARENT);
		    p.setMargins(0, 20, 0, 0);
		    authSerachText.setLayoutParams(p);
			authimageView.setImageResource(R.drawable.visual_connectwaiting);
			if( locCode == 0 ){
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(R.string.LOADING_ENG);
			} else if ( locCode == 1 ){
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(R.string.LOADING_CHI);		
			} else {
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(R.string.LOADING_SIM);						
			}
			authLogText.setVisibility(View.INVISIBLE);
			authlogbtn.setVisibility(View.INVISIBLE);

			authreptext.setVisibility(View.GONE);
			authimageView.setVisibility(View.INVISIBLE);
			authDetailsBtn.setVisibility(View.GONE);
			authDetailsText.setVisibility(View.GONE);
			authImageView2.setVisibility(View.INVISIBLE);
			authSerachText.setVisibility(View.VISIBLE);
			pBar.setVisibility(View.GONE);
			pBar2.setVisibility(View.VISIBLE);	
			pBar2.setIndeterminate(true);
			adbanner.setVisibility(View.GONE);
 			adbanner2.setVisibility(View.GONE);
 			authback.setVisibility(View.GONE); 			
			break;
		// Configuration read failed: the button, anchored below the status text, retries
		// WiFiAC.ReadConf from the handler below; adbanner appears only when both banners are
		// ready.
		case WiFiAC.WIFI_READ_CONFIGURATION_FAILED_VIEW:
			LogCat.v("wifiReadConfigruationFailedView", "Visible");		
			RelativeLayout.LayoutParams p5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,height);
			p5.setMargins(margin,margin , margin, margin2);
         	p5.addRule(RelativeLayout.BELOW,R.id.authSerachText);
         	authlogbtn.setLayoutParams(p5);  
			authSerachText.setLines(3);
			authSerachText.setGravity(Gravity.CENTER);
			authimageView.setImageResource(R.drawable.visual_connectwaiting);
			if( locCode == 0 ){
				authlogbtn.setText(getResources().getString(R.string.GOTO_REGISTRATION_ENG));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.PCCW_SERVICE_AVAIL_ENG));
			} else if ( locCode == 1 ){
				authlogbtn.setText(getResources().getString(R.string.GOTO_REGISTRATION_CHI));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.PCCW_SERVICE_AVAIL_CHI));		
			} else {
				authlogbtn.setText(getResources().getString(R.string.GOTO_REGISTRATION_SIM));
				authImageView2.setBackgroundResource(R.drawable.visual_landing);
				authSerachText.setText(getResources().getString(R.string.PCCW_SERVICE_AVAIL_SIM));						
			}
			
			promotiontext.setVisibility(View.INVISIBLE);
			authLogText.setVisibility(View.INVISIBLE);
			authlogbtn.setVisibility(View.VISIBLE);
			authreptext.setVisibility(View.GONE);
			authimageView.setVisibility(View.INVISIBLE);
			authDetailsBtn.setVisibility(View.GONE);
			authDetailsText.setVisibility(View.GONE);
			authImageView2.setVisibility(View.INVISIBLE);
			authSerachText.setVisibility(View.VISIBLE);
			pBar2.setVisibility(View.GONE);
			pBar.setVisibility(View.GONE);
			if(b_chinaBanner && isReadyadBanner1 && isReadyadBanner2){ 
	     		adbanner.setVisibility(View.VISIBLE);
	 			adbanner2.setVisibility(View.GONE);
	     	} else {
	     		adbanner.setVisibility(View.GONE);
	 			adbanner2.setVisibility(View.GONE);
	     	}
			break;
		// An unknown code leaves the overlay as the previous state left it, apart from the common
		// resets above.
		default:
			break;
		}
		//logBtn function

		
		authlogbtn.setOnClickListener(new View.OnClickListener(){public void onClick(View v){
					
				// opts is captured when this view is built, so the button acts on that state even
				// if runningScreenState changes later; states that set 3000 mark work in progress
				// so the trial button reopens rather than restarts.
				switch (opts) {
				case WiFiAC.MOBILE_VIEW:
					campMobileNetworkFunc();
					break;
				case WiFiAC.WIFI_VIEW_MANUAL_CONNECT:
				case WiFiAC.SUCCESS_VIEW:
				case WiFiAC.WIFI_REQ_RESULT_VIEW_1:
				case WiFiAC.WIFI_REQ_RESULT_VIEW_2:
				case WiFiAC.WIFI_REQ_RESULT_VIEW_3:
				case WiFiAC.WIFI_REQ_RESULT_VIEW_4:
					//user click back to Homepage
					PccwWifiPref.runningScreenState = 0;
					// Back to the main screen; runningScreenState was zeroed just before, so
					// showBackgroundView has nothing else to reset.
					showBackgroundView(true); 
					break;
				case WiFiAC.WIFI_3RD_PARTY_VIEW://Active AC Login
					authimageView.setImageResource(R.drawable.visual_connectwaiting);
					if (locCode == 0){
						authLogText.setText(getResources().getString(R.string.CONNECTING_PCCW_WIFI_ENG));
					} else if(locCode == 1) {
						authLogText.setText(getResources().getString(R.string.CONNECTING_PCCW_WIFI_CHI));
					} else{
						authLogText.setText(getResources().getString(R.string.CONNECTING_PCCW_WIFI_SIM));
					}
					pBar.setVisibility(View.VISIBLE);
					authLogText.setVisibility(View.VISIBLE);
					pBar.setIndeterminate(true);
					authDetailsBtn.setVisibility(View.GONE);
				    authDetailsText.setVisibility(View.GONE);
					authlogbtn.setVisibility(View.INVISIBLE);
					authImageView2.setVisibility(View.INVISIBLE);
					authSerachText.setVisibility(View.GONE);
					// 3000 is at least 2000, so a trial tap while this connection runs reopens the
					// overlay instead of starting another ReadConf.
					PccwWifiPref.runningScreenState = 3000;
					WiFiAC.StartWifiConnecting(0);
					SplashScreenActivity.this.authback.setVisibility(View.GONE);
					break;
				case WiFiAC.WIFI_REGISTRATION_VIEW://Account registration

						// Without data the registration request cannot be sent, so
						// WiFiAC.ConnectionSelector is asked to establish a connection first.
						if(!WiFiAC.isNetworkAvailable()){
							WiFiAC.ConnectionSelector();
						}else{
							if (locCode == 0){
								authLogText.setText(getResources().getString(R.string.WIFI_REGISTERING_NOW_ENG));
							} else if(locCode == 1) {
								authLogText.setText(getResources().getString(R.string.WIFI_REGISTERING_NOW_CHI));
							} else{
								authLogText.setText(getResources().getString(R.string.WIFI_REGISTERING_NOW_SIM));
							}
							authimageView.setBackgroundResource(R.drawable.visual_connectwaiting);
							
							pBar.setVisibility(View.VISIBLE);
							pBar.setIndeterminate(true);
							authlogbtn.setVisibility(View.INVISIBLE);
							authimageView.setVisibility(View.VISIBLE);
							authreptext.setVisibility(View.GONE);
							authDetailsBtn.setVisibility(View.GONE);
							authDetailsText.setVisibility(View.GONE);
							authLogText.setVisibility(View.VISIBLE);
							authImageView2.setVisibility(View.INVISIBLE);
							authSerachText.setVisibility(View.INVISIBLE);
							authback.setVisibility(View.GONE);
							LogCat.v(tag, "b_chinaBanner:"+b_chinaBanner+"&& isCNRoamingFunc:"+WiFiAC.isCNRoamingFunc());
							// When ChinaBanner is set and WiFiAC.isCNRoamingFunc is true, the CN
							// variant of the account request is used.
							if(b_chinaBanner && WiFiAC.isCNRoamingFunc()){
								WiFiAC.RequestLoginAccountFunc_CN();
							}else{
								WiFiAC.RequestLoginAccountFunc();
							}
							PccwWifiPref.runningScreenState = 3000;
						}
						break;
				case WiFiAC.WIFI_REQ_RESULT_VIEW_0:
					
				case WiFiAC.WIFI_REQ_RESULT_VIEW_5:
					//connected Wifi request login
					authimageView.setImageResource(R.drawable.visual_connectwaiting);
					if (locCode == 0){
						authLogText.setText(getResources().getString(R.string.CONNECTING_PCCW_WIFI_ENG));
					} else if(locCode == 1) {
						authLogText.setText(getResources().getString(R.string.CONNECTING_PCCW_WIFI_CHI));
					} else{
						authLogText.setText(getResources().getString(R.string.CONNECTING_PCCW_WIFI_SIM));
					}
					pBar.setVisibility(View.VISIBLE);
					pBar2.setVisibility(View.INVISIBLE);
					authLogText.setVisibility(View.VISIBLE);
					pBar.setIndeterminate(true);
					authDetailsBtn.setVisibility(View.GONE);
				    authDetailsText.setVisibility(View.GONE);
					authlogbtn.setVisibility(View.INVISIBLE);
					authimageView.setVisibility(View.VISIBLE);
					authImageView2.setVisibility(View.INVISIBLE);
					authSerachText.setVisibility(View.INVISIBLE);
					SplashScreenActivity.this.authback.setVisibility(View.GONE);
					// This is the only call in this class that passes 1 to StartWifiConnecting;
					// the others pass 0.
					WiFiAC.StartWifiConnecting(1);
					PccwWifiPref.runningScreenState = 3000;
					break;	
				case WiFiAC.WIFI_READ_CONFIGURATION_FAILED_VIEW:
					WiFiAC.ReadConf();
					break;
				
				}
			
		}});
		
		// Both detail controls open the CN detail page only when ChinaBanner, CN roaming and data
		// are all present, do nothing when ChinaBanner and CN roaming hold without data, and
		// otherwise open the standard detail page.
		authDetailsBtn.setOnClickListener(new View.OnClickListener() {public void onClick(View v){
			PccwWifiPref.CaptureGoogleAnalytics("Promotion","4 Button Screen",imeiCode,0);
			Intent intent = new Intent();
			boolean b_chinaBanner = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean("ChinaBanner",false);
			if(b_chinaBanner && WiFiAC.isCNRoamingFunc()){
				if (WiFiAC.isNetworkAvailable()){
				intent.setClass(SplashScreenActivity.this, PccwDetailPage_InBoundCN.class);
				startActivity(intent);
				}
			}else {
	        intent.setClass(SplashScreenActivity.this, PccwDetailPage.class);
			startActivity(intent);
			}
		}});
		
		authDetailsText.setOnClickListener(new View.OnClickListener() {public void onClick(View v){
			PccwWifiPref.CaptureGoogleAnalytics("Promotion","4 Button Screen",imeiCode,0);
				Intent intent = new Intent();
				boolean b_chinaBanner = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean("ChinaBanner",false);
				if(b_chinaBanner && WiFiAC.isCNRoamingFunc()){
					if (WiFiAC.isNetworkAvailable()){
					intent.setClass(SplashScreenActivity.this, PccwDetailPage_InBoundCN.class);
					startActivity(intent);
					}
				}else {
		        intent.setClass(SplashScreenActivity.this, PccwDetailPage.class);
				startActivity(intent);
				}
			}});

		// Same choice as the online button but without the MapWebActivity alternative.
		nearbytext.setOnClickListener(new View.OnClickListener() {public void onClick(View v){
			if(WiFiAC.isNetworkAvailable()){
				PccwWifiPref.CaptureGoogleAnalytics("Online hotspot Finder","4 Button Screen",imeiCode,0);
				Intent intent = new Intent();
				intent.setClass(SplashScreenActivity.this, MainView.class);
				startActivity(intent);			
			} else {
				goOfflineMode();
			}
		}});
		
		// Finally the overlay replaces the main controls and the language buttons are hidden;
		// showBackgroundView(true) reverses this.
		dialogframe_p.setVisibility(View.VISIBLE);
		pccwControlLayout.setVisibility(View.INVISIBLE);
		langBtn.setVisibility(View.INVISIBLE);
		langBtn2.setVisibility(View.INVISIBLE);
	}
	/**
	 * Opens the phone app's network-operator settings by explicit component name with
	 * WiFiAC.REQUEST_CODE, so onActivityResult re-evaluates the connection when the user returns;
	 * if no such component exists, startActivityForResult throws ActivityNotFoundException.
	 */
	public void campMobileNetworkFunc() {
		 Intent intent = new Intent(Intent.ACTION_MAIN);
		 intent.setClassName("com.android.phone",
		 "com.android.phone.NetworkSetting");
		 startActivityForResult(intent, WiFiAC.REQUEST_CODE);
	}
	/**
	 * Ignores requestCode and resultCode and re-derives the overlay from current radio state: an
	 * operator code among the six PLMN constants, then the SSID equal to cslSSID (quoted or not),
	 * then Validity, then supplicant association choose the ready view, the auto-connect view or
	 * the registration view; another non-empty SSID gives the third-party view and an empty one
	 * auto-connect. Any other operator gives MOBILE_VIEW with the mobile-connect error text.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CheckStartActivity", "onActivityResult and resultCode = " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	
    	Log.v("PLMN: ", tm.getNetworkOperator());
    	
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        WiFiAC.SessionValidity();
        boolean b_validity = settings.getBoolean("Validity", false);
        
        LogCat.v("Camp on Mobile Parameter start ", "==============================");
        LogCat.v("Validity", String.valueOf(b_validity));
        LogCat.v("Carriers PLMN: ", tm.getNetworkOperator());
        LogCat.v("Wifi SSID: ", tm.getNetworkOperator());
        LogCat.v("Camp on Mobile Parameter end", "==============================");
        
        try{
        	if (tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN1) ||tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN3) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN4)){

    		String ssid = wifiInfo.getSSID();
			if (ssid.equals("\"" + PccwWifiPref.cslSSID + "\"")
					|| ssid.equals(PccwWifiPref.cslSSID)) {
				if (b_validity) {
					if( WiFiAC.isConnectedSupplicantState()){
						showPccwConnectView(WiFiAC.WIFI_READY_VIEW_AUTO_CONNECT);
					}else{					
						showPccwConnectView(WiFiAC.WIFI_VIEW_AUTO_CONNECT);
					} 
				}else{
				     //connected to the hotspot SSID without a valid account
					 showPccwConnectView(WiFiAC.WIFI_REGISTRATION_VIEW);				
				}
			} else {
				if (ssid != null && !ssid.equals("")) {
					//connected to another network
					showPccwConnectView(WiFiAC.WIFI_3RD_PARTY_VIEW);
				} else {
					//connecting WiFi
					showPccwConnectView(WiFiAC.WIFI_VIEW_AUTO_CONNECT);	
				}
			}
        //Connection Failure 
        }else{
        	// The error text is set after showPccwConnectView because that call writes the state's
        	// default text into the same view.
        	showPccwConnectView(WiFiAC.MOBILE_VIEW);
			TextView authSerachText = (TextView) findViewById(R.id.authSerachText);
			int locCode = settings.getInt("locale", 0);
			if(locCode == 0){
				authSerachText.setText(getResources().getString(R.string.MOBILE_CONNECT_ERR_ENG));
			} else if (locCode == 1 ){
				authSerachText.setText(getResources().getString(R.string.MOBILE_CONNECT_ERR_CHI));
			} else {
				authSerachText.setText(getResources().getString(R.string.MOBILE_CONNECT_ERR_SIM));
			}
        }
	}catch(Exception e) {
		// An exception during the checks, such as a null operator or SSID, falls back to
		// MOBILE_VIEW with the error text when an SSID is present, or to the auto-connect view
		// otherwise.
		if (wifiInfo.getSSID() != null && !wifiInfo.getSSID().equals("")) {
			showPccwConnectView(WiFiAC.MOBILE_VIEW);
			TextView authSerachText = (TextView) findViewById(R.id.authSerachText);
			int locCode = settings.getInt("locale", 0);
			if(locCode == 0){
				authSerachText.setText(getResources().getString(R.string.MOBILE_CONNECT_ERR_ENG));
			} else if (locCode == 1 ){
				authSerachText.setText(getResources().getString(R.string.MOBILE_CONNECT_ERR_CHI));
			} else {
				authSerachText.setText(getResources().getString(R.string.MOBILE_CONNECT_ERR_SIM));
			}
		} else {
			 showPccwConnectView(WiFiAC.WIFI_VIEW_AUTO_CONNECT);
		}

	}
		
}
	
	/**
	 * true closes the overlay, restores the main controls and portrait, and zeroes
	 * runningScreenState only for states that wait on the user (mobile, manual, success,
	 * third-party and registration views and result views 0 to 5); in-progress states keep their
	 * code so the trial button can reopen them. false only reopens the overlay over the main
	 * screen.
	 */
	public void showBackgroundView(boolean isShow){
		if (isShow){			
			dialogframe_p.setVisibility(View.GONE);
			pccwControlLayout.setVisibility(View.VISIBLE);
			langBtn.setVisibility(View.VISIBLE);
			langBtn2.setVisibility(View.VISIBLE);
	    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    	switch(PccwWifiPref.runningScreenState){
	    		case WiFiAC.MOBILE_VIEW:
	    		case WiFiAC.WIFI_VIEW_MANUAL_CONNECT:
	    		case WiFiAC.SUCCESS_VIEW:
	    		case WiFiAC.WIFI_3RD_PARTY_VIEW:
	    		case WiFiAC.WIFI_REGISTRATION_VIEW:
	    		case WiFiAC.WIFI_REQ_RESULT_VIEW_0:
	    		case WiFiAC.WIFI_REQ_RESULT_VIEW_1:
	    		case WiFiAC.WIFI_REQ_RESULT_VIEW_2:
	    		case WiFiAC.WIFI_REQ_RESULT_VIEW_3:
	    		case WiFiAC.WIFI_REQ_RESULT_VIEW_4:
	    		case WiFiAC.WIFI_REQ_RESULT_VIEW_5:
	    			PccwWifiPref.runningScreenState = 0;
	    			break;
	    		default:
	    			break;
	    	}
		}
		else {			
			dialogframe_p.setVisibility(View.VISIBLE);
	    	pccwControlLayout.setVisibility(View.INVISIBLE);
	    	langBtn.setVisibility(View.INVISIBLE);
	    	langBtn2.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showBackgroundView(){
		// Closes both the about box and the connection overlay and zeroes both running-state
		// fields unconditionally, so a following Back finishes the activity and the trial button
		// starts afresh.
		aboutus_dialogframe.setVisibility(View.GONE);
		dialogframe_p.setVisibility(View.GONE);
		pccwControlLayout.setVisibility(View.VISIBLE);
		langBtn.setVisibility(View.VISIBLE);
		langBtn2.setVisibility(View.VISIBLE);
    	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
    	PccwWifiPref.runningAC1XScreenState = 0;
    	PccwWifiPref.runningScreenState = 0;
	}
	
	/*
	 * ------------------------------------------------------------------------
	 * Handler download setting
	 * ------------------------------------------------------------------------
	 */
	//download XML stream
    public void downloadXMLStream(String URLpath, int inVal) {      	
    	// Starts an HTTP request whose result is delivered to a new DownloadHandler. runTaskVal
    	// becomes 2000 plus the code, so it names the latest request started here or in
    	// DownloadPreLoginBannerAndPostLoginBannerImage; code 10 uses httpsget, 30 and above
    	// getInboundImage, anything else get. Code 12, for example, sets 2012 and uses get.
    	DownloadHandler myHandler = new DownloadHandler(this);		
		runTaskVal = (2000 + inVal);		
		if(inVal == 10) {
			new HttpConnection(myHandler).httpsget(URLpath,inVal);
		}else if(inVal>=30){
			new HttpConnection(myHandler).getInboundImage(URLpath,inVal);
		}else{
			new HttpConnection(myHandler).get(URLpath,inVal);
		}
		
	}
	/**
	 * Receives every download result for this screen through a SoftReference and drops messages
	 * once the activity has been cleared. Successes dispatch on message.what; failures dispatch on
	 * runTaskVal. Promotion-image successes request the next index (1, 2, 3) and the fourth opens
	 * the promotion page and writes today's day to updatePromo. A pre-login banner requested
	 * outside MOBILE_VIEW leads to the post-login banner, after which WiFiAC.ConnectionSelector
	 * continues the flow.
	 */
	static class DownloadHandler extends Handler{
    	SoftReference<SplashScreenActivity> mActivity;
    	
    	DownloadHandler(SplashScreenActivity theActivity){
        	mActivity = new SoftReference<SplashScreenActivity>(theActivity);
        }
    	
    	public void handleMessage(Message message){
    		SplashScreenActivity theActivity = mActivity.get();
    		if (theActivity == null) return;
    		SharedPreferences settings = theActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    		System.out.println(message.what+"/"+runTaskVal);
    		switch(message.what){
    		case HttpConnection.DID_START:
    			LogCat.v("http Thread", "Starting connection...");
    			break;

    		case HttpConnection.DID_ERROR:
    			// The failed request is identified by runTaskVal, the code of the most recently
    			// started download, compared with HttpConnection's success constants.
    			switch(runTaskVal){
    			case HttpConnection.DID_SUCCEED_GET_OFFLINE:
    				// Dismisses the progress dialog only when one exists and is showing; the
    				// failed offline download opens no screen.
    				if(theActivity.myDialog != null && theActivity.myDialog.isShowing()) {
    					theActivity.myDialog.dismiss();
    				}
    				break;
    			// Login, activation and both WISPr request failures switch the overlay to the
    			// API-error screen.
    			case HttpConnection.DID_SUCCEED_WiFiRequestLogin:
    			case HttpConnection.DID_SUCCEED_WiFiActivation:
    			case HttpConnection.DID_SUCCEED_WiFiWSIPrRequest:
    			case HttpConnection.DID_SUCCEED_WiFiWSIPrLogin:
    				LogCat.v("HTTP Error", "ErrCode:" + String.valueOf(runTaskVal));    	
    				theActivity.APIErrorScreen();    				
    			    break;
    			// A failed promotion image does not stop the chain; the next image is still
    			// requested.
    			case HttpConnection.DID_SUCCEED_GET_PROMO_IMG1:
    				theActivity.DownloadPromotionImage(1);
    				break;
    			case HttpConnection.DID_SUCCEED_GET_PROMO_IMG2:
    				theActivity.DownloadPromotionImage(2);
    				break;
    			case HttpConnection.DID_SUCCEED_GET_PROMO_IMG3:
    				theActivity.DownloadPromotionImage(3);
    				break;
    			// After the last image fails the promotion page opens anyway and updatePromo
    			// becomes "0", so the next promotion tap downloads again.
    			case HttpConnection.DID_SUCCEED_GET_PROMO_IMG4:	
    				theActivity.GoPromotionPage();
    				if(theActivity.myDialog != null && theActivity.myDialog.isShowing()) {
    					theActivity.myDialog.dismiss();
    				}
    				SharedPreferences.Editor editor = settings.edit();
    				editor.putString("updatePromo", "0");
    				editor.commit();
    				break;
    			// A failed banner leaves its ready flag false, so layouts leave it out, and the
    			// connection flow continues through ConnectionSelector.
    			case HttpConnection.DID_SUCCESSD_INBOUNDPRELOGIN_BANNER:
    			case HttpConnection.DID_SUCCESSD_INBOUNDPOSTLOGIN_BANNER:
					theActivity.goWiFiACConnectionSelector();					
					break;
    			}
    			break;
    		// Records today's day as a yyyyMMdd long and marks the data as not yet decrypted, then
    		// dismisses the progress dialog and opens the offline view.
    		case HttpConnection.DID_SUCCEED_GET_OFFLINE://offline update
    			Date now = new Date();
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
				SharedPreferences.Editor editor = settings.edit();
				String CurrentDateStr = format.format(now); 
    			editor.putLong("offlineDLDate", Long.valueOf(CurrentDateStr));
    			editor.putBoolean("decrypted", false);
    			editor.commit();
    			
    			theActivity.myDialog.dismiss();
    			
    			Intent intent = new Intent();
			    intent.setClass(theActivity, OfflineModeView.class);
				theActivity.startActivity(intent);
    			break;
    		case HttpConnection.DID_SUCCEED_GET_PROMO_IMG1:
    			theActivity.DownloadPromotionImage(1);
				break;
			case HttpConnection.DID_SUCCEED_GET_PROMO_IMG2:
				theActivity.DownloadPromotionImage(2);
				break;
			case HttpConnection.DID_SUCCEED_GET_PROMO_IMG3:
				theActivity.DownloadPromotionImage(3);
				break;
			// Stores today's yyyyMMdd, so the promotion button skips downloading for the rest of
			// the day.
			case HttpConnection.DID_SUCCEED_GET_PROMO_IMG4:	
				theActivity.GoPromotionPage();
				if(theActivity.myDialog != null && theActivity.myDialog.isShowing()) {
					theActivity.myDialog.dismiss();
				}
				editor = settings.edit();
				//update date
				now = new Date();
				SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
				String nowTime = fmt.format(now);
				editor.putString("updatePromo", nowTime);
				editor.commit();
				break;
    		// SaveUpdatedSSID parses SSID.xml under path; a missing or malformed file leaves the
    		// saved SSIDs unchanged.
    		case HttpConnection.DID_SUCCEED_SSIDUpdate:
    			theActivity.SaveUpdatedSSID();
    			break;
    		case HttpConnection.DID_SUCCEED_CHECK_UPDATE:
				theActivity.checkVersionThread(theActivity);
				break;
    		// Closes the progress dialog and opens the CN detail page once its image has arrived.
    		case HttpConnection.DID_SUCCESSD_INBOUNDDETAILS_IMG1:
    			if(theActivity.myDialog != null && theActivity.myDialog.isShowing()) {
    				theActivity.myDialog.dismiss();
				}
    			theActivity.myDialog.dismiss();
    			intent = new Intent();
			    intent.setClass(theActivity, PccwDetailPage_InBoundCN.class);
				theActivity.startActivity(intent);
    			break;
    		// The bitmap in message.obj is scaled to the ADisplay width: its height is multiplied
    		// by width divided by bitmap width. A 720-wide display and a 480x80 bitmap give scale
    		// 1.5 and a banner height of 120.
    		case HttpConnection.DID_SUCCESSD_INBOUNDPRELOGIN_BANNER:
				int w = ADisplay.getWidth(theActivity);
				
				LogCat.v(tag, "PreImg width="+((Bitmap)message.obj).getWidth());
				float scale = ((float)w)/((Bitmap)message.obj).getWidth();
				LogCat.v(tag, "PreImg scale="+scale);
				theActivity.adbanner.setImageBitmap((Bitmap)message.obj);			
				ViewGroup.LayoutParams p = theActivity.adbanner.getLayoutParams();
				p.height =(int)(((Bitmap)message.obj).getHeight()*scale);
				theActivity.adbanner.setLayoutParams(p);
				
				theActivity.isReadyadBanner1 = true;
				Log.v("isReadyadBanner1", "successful!");
				// When MOBILE_VIEW requested the banner, the flag is cleared and MOBILE_VIEW is
				// redrawn the first time only, so the button can move above the ready banner;
				// otherwise the post-login banner is requested next.
				if(isMobileViewDownloadBanner){
					isMobileViewDownloadBanner = false;
					if(isFirstMobileView){
						isFirstMobileView = false;
						theActivity.showPccwConnectView(WiFiAC.MOBILE_VIEW);
					}
				} else{
					theActivity.DownloadPreLoginBannerAndPostLoginBannerImage(1);
				}
				break;
			// Same sizing for the post-login banner; then the promotion text is filled for the
			// locale and ConnectionSelector continues the flow.
			case HttpConnection.DID_SUCCESSD_INBOUNDPOSTLOGIN_BANNER:
				w = ADisplay.getWidth(theActivity);
				
				LogCat.v(tag, "PostImg width="+((Bitmap)message.obj).getWidth());
				scale = ((float)w)/((Bitmap)message.obj).getWidth();
				LogCat.v(tag, "PostImg scale="+scale);
				theActivity.adbanner2.setImageBitmap((Bitmap)message.obj);			
				p = theActivity.adbanner2.getLayoutParams();				
				p.height =(int)(((Bitmap)message.obj).getHeight()*scale);
				theActivity.adbanner2.setLayoutParams(p);
				theActivity.isReadyadBanner2 = true;
				Log.v("isReadyadBanner2", "successful!");
				theActivity.setPromotionMessage();
				theActivity.goWiFiACConnectionSelector();
				break;
    		}
    	}
		
    }
	//Download promotion image
	private void DownloadPromotionImage(int index){
		// Maps index 0 to 3 onto (eng, portrait), (eng, landscape), (chi, portrait), (chi,
		// landscape), and requests the image with code index + 11, so indexes 0 to 3 set
		// runTaskVal to 2011 through 2014. Any other index sends empty lang and orientation.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		StringBuilder urlString = new StringBuilder();
		String p_orient = "";
		String p_lang = "";
		switch(index){
			case 0:
				p_lang = "eng";
				p_orient = "portrait";
				break;
			case 1:
				p_lang = "eng";
				p_orient = "landscape";
				break;
			case 2:
				p_lang = "chi";
				p_orient = "portrait";
				break;
			case 3:
				p_lang = "chi";
				p_orient = "landscape";
				break;
		}
		
		// getSimCountryIso returns a lowercase ISO code, so an hk SIM sets p_roamer to "n" and any
		// other country, or an empty one, to "y".
		if (!tm.getSimCountryIso().equals("hk")){
			PccwWifiPref.p_roamer = "y";
		}
		else{
			PccwWifiPref.p_roamer = "n";
		}
		urlString.append("http://promo-server.example/Promotion/");
		urlString.append("travelWifiPromotion.php");
		urlString.append("?").append("lang").append("=").append(p_lang);
		urlString.append("&").append("roamer").append("=").append(PccwWifiPref.p_roamer);
		urlString.append("&").append("orientation").append("=").append(p_orient);
		// Spaces are escaped as %20 before logging and sending; no other characters are encoded.
		LogCat.v("DownloadPromotionImage", urlString.toString().replace(" ", "%20"));
    	downloadXMLStream(urlString.toString().replace(" ", "%20"), index+11);
	}
    //Download banner image
	public void downloadImage(String URLpath, int inVal) {      	
    	// Unlike downloadXMLStream it leaves runTaskVal alone, so the caller sets it before
    	// calling.
    	DownloadHandler myHandler = new DownloadHandler(this);		
		new HttpConnection(myHandler).getInboundImage(URLpath,inVal);
		
	}
	
	/**
	 * Requests a banner sized for the screen width: 548 pixels or more asks for hdpi, 360 or more
	 * mdpi, anything narrower ldpi, so a 480-pixel-wide screen gets mdpi. Index 0 fetches the
	 * pre-login banner with code 31 and index 1 the post-login banner with code 32; runTaskVal is
	 * set to 2031 or 2032 here because downloadImage does not set it. Locale codes are EN, CH and
	 * SC.
	 */
	public void DownloadPreLoginBannerAndPostLoginBannerImage(int index){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int locCode = settings.getInt("locale", 0);
		String local;
		if( locCode == 0 ){
			local = "EN";						
		} else if ( locCode == 1 ){
			local = "CH";					
		} else {
			local = "SC";							
		}
		String p_size;
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay(); 
		display.getMetrics(metrics);
		Log.v("Devices metrics DPI", metrics.densityDpi+"");
		Log.v("Devices metrics WIDTH PIX", metrics.widthPixels+"");
		Log.v("Devices metrics HEIGHT PIX", metrics.heightPixels+"");
					
		if (metrics.widthPixels >= 548){
			p_size = "hdpi";
		}else if(metrics.widthPixels >= 360){
			p_size = "mdpi";
		}else{
			p_size = "ldpi";
		}
		StringBuilder urlString = new StringBuilder();
		switch(index){
			case 0:
				urlString.append("http://app-server.example/wifiapp/api/newGetImage.do?")
				         .append("item").append("=").append("preLoginBanner")
				         .append("&").append("os").append("=").append("android")
				         .append("&").append("size").append("=").append(p_size)
				         .append("&").append("locale").append("=").append(local)
				         ;
				
				LogCat.v("DownloadPromotionImage", urlString.toString().replace(" ", "%20"));
	        	runTaskVal = 2031;
	    		downloadImage(urlString.toString().replace(" ", "%20"), 31);
				break;
			case 1:
				urlString.append("http://app-server.example/wifiapp/api/newGetImage.do?")
		         .append("item").append("=").append("postLoginBanner")
		         .append("&").append("os").append("=").append("android")
		         .append("&").append("size").append("=").append(p_size)
		         .append("&").append("locale").append("=").append(local)
		         ;
				
				LogCat.v("DownloadPromotionImage", urlString.toString().replace(" ", "%20"));
				runTaskVal = 2032;
				downloadImage(urlString.toString().replace(" ", "%20"), 32);
				break;
		}
	}
	//Copy Asset Files for system function
	private void copyAssetsFiles() {
		// Copies root-level assets into path: any name containing .jpg, and decrypted.xml. Files
		// already present are left alone, so an asset shipped later under an existing name is not
		// copied over the old file. Copying decrypted.xml also records offlineDLDate 0 and
		// decrypted true.
		AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("tag", "Failed to get asset file list.", e);
		}
		for (String filename : files) {
			InputStream in = null;
			FileOutputStream out = null;
			try {
				// contains matches .jpg anywhere in the name, so a name such as a.jpg.bak would
				// also be copied.
				if (filename.contains(".jpg")) {
					File logFile = new File(path.getAbsolutePath() + "/" + filename);
					if (!logFile.exists()) {
						in = assetManager.open(filename);
						out = new FileOutputStream(new File(path, filename));			
						copyFile(in, out);
						in.close();
						in = null;
						out.flush();
						out.close();
						out = null;
					}
				}
				if (filename.equals("decrypted.xml")) {
					File logFile = new File(path.getAbsolutePath() + "/" + filename);
					if (!logFile.exists()) {
						in = assetManager.open(filename);
						out = new FileOutputStream(new File(path, filename));
						copyFile(in, out);
						in.close();
						in = null;
						out.flush();
						out.close();
						out = null;
						
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putLong("offlineDLDate", 0);
						editor.putBoolean("decrypted", true);
						editor.commit();
					}
				}
			} catch (IOException e) {
				Log.e("tag", "Failed to copy asset file: " + filename, e);
			} finally {
				// The finally closes streams left open when copying throws; on success they were
				// already closed and set to null, so nothing is closed twice.
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e) {
					Log.e("tag", "Failed to close asset file: " + filename, e);
				}
			}
		}
	}
	/**
	 * Streams in 10240-byte chunks, writing only the count each read returned; it neither flushes
	 * nor closes, leaving that to the caller.
	 */
	private void copyFile(InputStream in, FileOutputStream out) throws IOException {
		byte[] buffer = new byte[1024*10];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}

	//API error handlers
	public void APIErrorScreen(){
		
		// Marks login as failed, then shows the manual-connect view for a valid account or the
		// registration view otherwise, with ErrorHandlingFunc forcing registration when the
		// session is invalid. The status line is overwritten with the system-API error afterwards,
		// since showPccwConnectView sets the default text first. runningScreenState is zeroed
		// last, so Back and the trial button treat the overlay as finished.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int locCode = settings.getInt("locale", 0);
		boolean b_validity = settings.getBoolean("Validity", false);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("LoginSuccess", false);
		editor.commit();
		
		if (b_validity) {
			ErrorHandlingFunc(WiFiAC.WIFI_VIEW_MANUAL_CONNECT);
		} else {
			ErrorHandlingFunc(WiFiAC.WIFI_REGISTRATION_VIEW);
		}
		TextView authSerachText = (TextView) findViewById(R.id.authSerachText);
		if(locCode == 0){
			authSerachText.setText(getResources().getString(R.string.REG_SYSTEM_API_ENG));
		} else if (locCode == 1 ){
			authSerachText.setText(getResources().getString(R.string.REG_SYSTEM_API_CHI));
		} else {
			authSerachText.setText(getResources().getString(R.string.REG_SYSTEM_API_SIM));
		}
		authSerachText.setVisibility(View.VISIBLE);
		PccwWifiPref.runningScreenState = 0;	
	}
	public void APIErrorScreen_ReadConf(){
		
		// Same pattern for a failed configuration read: the failed-read view, whose button retries
		// ReadConf, with the system-API error text and the running state zeroed.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int locCode = settings.getInt("locale", 0);
		
		showPccwConnectView(WiFiAC.WIFI_READ_CONFIGURATION_FAILED_VIEW);
		TextView authSerachText = (TextView) findViewById(R.id.authSerachText);
		if(locCode == 0){
			authSerachText.setText(getResources().getString(R.string.REG_SYSTEM_API_ENG));
		} else if (locCode == 1 ){
			authSerachText.setText(getResources().getString(R.string.REG_SYSTEM_API_CHI));
		} else {
			authSerachText.setText(getResources().getString(R.string.REG_SYSTEM_API_SIM));
		}
		authSerachText.setVisibility(View.VISIBLE);
		PccwWifiPref.runningScreenState = 0;	
	}
	
	public void APIErrorScreenMaxQuota(){
		
		// Same as APIErrorScreen but with the quota-reached text.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int locCode = settings.getInt("locale", 0);
		boolean b_validity = settings.getBoolean("Validity", false);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("LoginSuccess", false);
		editor.commit();
		
		if (b_validity) {
			ErrorHandlingFunc(WiFiAC.WIFI_VIEW_MANUAL_CONNECT);
		} else {
			ErrorHandlingFunc(WiFiAC.WIFI_REGISTRATION_VIEW);
		}
		TextView authSerachText = (TextView) findViewById(R.id.authSerachText);
		if(locCode == 0){
			authSerachText.setText(getResources().getString(R.string.Err_Max_Quato_reach_ENG));
		} else if (locCode == 1 ){
			authSerachText.setText(getResources().getString(R.string.Err_Max_Quato_reach_CHI));
		} else {
			authSerachText.setText(getResources().getString(R.string.Err_Max_Quato_reach_SIM));
		}
		authSerachText.setVisibility(View.VISIBLE);
		PccwWifiPref.runningScreenState = 0;	
	}

	public void ErrorHandlingFunc(int aView){
		// An invalid session overrides the requested view with the registration view, so a request
		// for WIFI_VIEW_MANUAL_CONNECT becomes WIFI_REGISTRATION_VIEW.
		int intVal = aView;
		boolean sessionValid = WiFiAC.SessionValidity();
		if (!sessionValid)
			intVal = WiFiAC.WIFI_REGISTRATION_VIEW;

		showPccwConnectView(intVal);
	}
	
	private void SaveUpdatedSSID() {
		
		// Parses SSID.xml with four regexes and saves only when updateTime, acSSID, pccwSSID and
		// timeout are all present; non-integer updateTime or timeout throws, is swallowed, and
		// nothing is saved. saveSSIDPref receives pccwSSID before acSSID.
		FileInputStream fis;
		try {
			fis = new FileInputStream(new File(path, "SSID.xml"));
		} catch (Exception e) {	
			return;
		}
		
		try {
			byte[] buffer = new byte[fis.available()];
			
			LogCat.v("SSID XML Stream", "File size:" + String.valueOf(buffer.length) + "bytes");
			Log.v("SSID XML Stream", "File size:" + String.valueOf(buffer.length) + "bytes");
			if (buffer.length > 0) {
				while (fis.read(buffer) != -1)
					;
			} else {				
				fis.close();
			}
			fis.close();

			String htmltext = new String(buffer);
			
			Pattern pattern1, pattern2, pattern3, pattern4;
			Matcher matcher1, matcher2, matcher3, matcher4;
			
			pattern1 = Pattern
			.compile("<updateTime>(.*?)</updateTime>");
			pattern2 = Pattern
			.compile("<acSSID>(.*?)</acSSID>");
			pattern3 = Pattern
			.compile("<pccwSSID>(.*?)</pccwSSID>");
			pattern4 = Pattern
			.compile("<timeout>(.*?)</timeout>");
			
			matcher1 = pattern1.matcher(htmltext);
			matcher2 = pattern2.matcher(htmltext);			
			matcher3 = pattern3.matcher(htmltext);
			matcher4 = pattern4.matcher(htmltext);
			
			// Each matcher takes only its tag's first occurrence, so later repeats in the file are
			// ignored.
			if (matcher1.find() && matcher2.find() && matcher3.find() && matcher4.find()) {
				int updateTimeValue = Integer.valueOf(matcher1.group(1));
				int timeoutValue = Integer.valueOf(matcher4.group(1));
				PccwWifiPref.saveSSIDPref(this, matcher3.group(1), matcher2.group(1), updateTimeValue, timeoutValue);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * If PccwNetworkService is running it receives the methodCall broadcast, then the screen is
	 * re-skinned in case the locale or connection changed while paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (PccwWifiPref.isRunningService(this, "com.obmemex.pccwHotspotFinder_TravelHongKong.PccwNetworkService")) {
			Intent i = new Intent();
			i.setAction("com.obmemex.intent.action.PccwWifiService.methodCall");
			sendBroadcast(i);
		}
		
		LangUpdateFunc();
	}
	
	/**
	 * Cancels an unfinished registration task, unregisters the three receivers from onCreate,
	 * tears down WiFiAC and analytics, and detaches drawables. Everything sits in one try, so if
	 * an earlier step throws the later ones are skipped and only the message is logged.
	 */
	@Override
	protected void onDestroy()
	{
		try{
			super.onDestroy();
			if (mRegisterTask != null)
				mRegisterTask.cancel(true);
			unregisterReceiver(myWifiReceiver);
			unregisterReceiver(receiver);
			unregisterReceiver(mHandleCommandReceiver);
			WiFiAC.Destructor();
			PccwWifiPref.StopGoogleAnalyticsTrackers();
			unbindDrawables(findViewById(R.id.SplashScreenLayout));
		}catch (Exception e) {
			LogCat.v("Zenith-Wifi onDestroy Error", e.getMessage());
		}
	}
	/**
	 * With no running state, Back finishes only from the bare main screen and otherwise closes
	 * whatever overlay is open; with a running state, Back acts only while the overlay's back
	 * button is visible, so states that hide it ignore the key.
	 */
	@Override
	public void onBackPressed() {		
		if(PccwWifiPref.runningScreenState == 0){			
			if (dialogframe_p.getVisibility()==View.GONE && aboutus_dialogframe.getVisibility() == View.GONE){
				finish();			
			} else {				
				showBackgroundView();
			}
		} else {			
			if (authback.getVisibility() != View.GONE) {
        		showBackgroundView();
        	}
		}
	}	
	/**
	 * Walks the view tree depth-first, clearing each background drawable's callback and then
	 * removing all children, so drawables no longer hold references to this activity's views.
	 */
	private void unbindDrawables(View view) {		
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		
		if (view instanceof ViewGroup) {			
			for (int i = 0; i <((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			try{
				((ViewGroup) view).removeAllViews();
			}catch (Exception e) {
				LogCat.v("Acme-Wifi Clear View Error", e.getMessage());
			}
		}
	}
	
	/*** Promotion polling ***/
	public void getPromoInfo(String URLpath, List<NameValuePair> nameValuePairs, int inVal) {      	
    	// POSTs the name-value pairs; DownloadPromoHandler routes the register and promotion
    	// replies to the two XML parsers, which read Register.xml and promo.xml under path.
    	DownloadPromoHandler myHandler = new DownloadPromoHandler(this);				
		new HttpConnection(myHandler).post(URLpath, nameValuePairs, inVal);
	}
	/**
	 * One polling tick: posts imeiCode to the register endpoint with code 2, then re-arms
	 * SchedulePromoHandler for 100000 ms, so ticks repeat about every 100 s while the activity is
	 * still reachable.
	 */
	private void promoScheduler() {		 
        List<NameValuePair> param = new ArrayList<NameValuePair>();   		     			
 		param.add( new BasicNameValuePair("IMEI" , imeiCode) );
		getPromoInfo( "https://partner-server.example/HotspotFinder/UserRegister.php" , param , 2);	//Invoke ASYNC HTTP request primitive
		mSchedulePromoHandler.sleep(100000L);
    }	
	/**
	 * Routes promotion POST results on message.what through a SoftReference to the activity;
	 * unrecognised codes, including failures, are ignored.
	 */
	static class DownloadPromoHandler extends Handler{
	    	SoftReference<SplashScreenActivity> mActivity;    	
	    	DownloadPromoHandler(SplashScreenActivity theActivity) {
	    		mActivity = new SoftReference<SplashScreenActivity>(theActivity);
	        }    	
	    	public void handleMessage(Message message) {
	    		SplashScreenActivity theActivity = mActivity.get();
	    		if (theActivity == null) return;
	    		switch(message.what) {
				case HttpConnection.DID_START:
					Log.v("http Thread", "Starting connection...");
	    			break;
				case HttpConnection.DID_SUCCEED_POST_PROMOREGISTER:					
					theActivity.XMLPromoVerifyParser();	
					break;
				case HttpConnection.DID_SUCCEED_POST_PROMOTION:
					theActivity.XMLPromoMsgParser();	
					break;
				default:
					break;
	    		}
	    	}
	};	
	//parse Registration Response Data
	private void XMLPromoVerifyParser() {
		// Parses Register.xml with XMLPromoRegister and reads the static RInfo it fills; exactly
		// one entry equal to "1" triggers the promotion-message poll with code 6. A missing file
		// is only logged, and any parse error is logged and ends this step.
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(new File(path, "Register.xml"));
		} catch (FileNotFoundException e) {
			Log.e(tag, e.getMessage(), e);
		}
		try {
			/* 建立SAXParserFactory物件 */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			/* 由SAXParserFactory建立SAXParser物件 */
			SAXParser sp = spf.newSAXParser();
			/* 取得要解析的XML檔案 */
			XMLReader xr = sp.getXMLReader();
			/* 建立自行定義的Handler */
			XMLPromoRegister myXMLPromoRegister = new XMLPromoRegister();
			/* 設定Handler給XMLReader */
			xr.setContentHandler(myXMLPromoRegister);
			/* 開始解析 */
			xr.parse(new InputSource(fis));			
			// 從Handler中取得Parser好的資料			
			regInfo = XMLPromoRegister.RInfo;
			
			if(regInfo.getRInfo().size()==1 && regInfo.getRInfo().get(0).equals("1")) {
				List<NameValuePair> param = new ArrayList<NameValuePair>();    		    
				param.add( new BasicNameValuePair("IMEI" , imeiCode) );
				getPromoInfo( "https://partner-server.example/HotspotFinder/AndroidPollPromotionMsg.php" , param, 6);								
			}			
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
	}
	
	private void XMLPromoMsgParser() {
		// Parses promo.xml with XMLPromoMsg and reads its static PMsg; when exactly one result
		// equals "1", the first message is saved as PostMsg with ShowPostMsg false, posted as a
		// notification and shown as a long toast. Any error is logged and skipped.
		FileInputStream fis = null; 
		try {
			fis = new FileInputStream(new File(path, "promo.xml"));
		} catch (FileNotFoundException e) {
			Log.e(tag, e.getMessage(), e);
		}
		try {
			/* 建立SAXParserFactory物件 */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			/* 由SAXParserFactory建立SAXParser物件 */
			SAXParser sp = spf.newSAXParser();
			/* 取得要解析的XML檔案 */
			XMLReader xr = sp.getXMLReader();
			/* 建立自行定義的Handler */
			XMLPromoMsg myXMLPromoMsg = new XMLPromoMsg();
			/* 設定Handler給XMLReader */
			xr.setContentHandler(myXMLPromoMsg);
			/* 開始解析 */
			xr.parse(new InputSource(fis));			
			// 從Handler中取得Parser好的資料
			promoMsg = XMLPromoMsg.PMsg;
					
			if (promoMsg.getResult().size() == 1
					&& promoMsg.getResult().get(0).equals("1")) {
				String promoMessage = promoMsg.getMessage().get(0);
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("PostMsg", promoMessage);
				editor.putBoolean("ShowPostMsg", false);
				editor.commit();
				mNotificationHelper.createNotification(promoMessage); 
				// Show the result to screen.
				Toast.makeText(SplashScreenActivity.this.getApplicationContext(), promoMessage,
						Toast.LENGTH_LONG).show();
			}
			
		} catch (Exception e) {
			Log.e(tag, e.getMessage(), e);
		}
	}
	//Wifi service broadcast receiver
    public class PccwServiceReceiver extends BroadcastReceiver {    	
    	/**
    	 * Re-skins the screen whenever the network service broadcasts its action, keeping the
    	 * trial button's connected image current.
    	 */
    	@Override
    	public void onReceive(Context context, Intent intent) {    		
    		if (intent.getAction().equals("com.obmemex.intent.action.PccwWifiService")) {
    			LangUpdateFunc();
			}
    	}
    }
    /**
     * Returns true when the trial flow may proceed; the trial button does nothing otherwise.
     */
    private boolean BanLocalUser() {
    	return WiFiAC.checkIsTravel();
    	
    }
    
    /**
     * Fills promotiontext from promotion_eng, promotion_chi or promotion_sim by locale, or empty
     * when unset; promotiontext is assigned in showPccwConnectView, which must have run first.
     */
    private void setPromotionMessage(){
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int localeCode = settings.getInt("locale",0);
		
    	if(localeCode == 0){
			String promotionStr = settings.getString("promotion_eng","");
			promotiontext.setText(promotionStr);
		} else if(localeCode == 1) {
			String promotionStr = settings.getString("promotion_chi","");
			promotiontext.setText(promotionStr);
		} else {
			String promotionStr = settings.getString("promotion_sim","");
			promotiontext.setText(promotionStr);
		}
    }
    
	 //Receive Intent Data
	public BroadcastReceiver myWifiReceiver = new BroadcastReceiver() {
			// Handles CONNECTIVITY_ACTION: a Wi-Fi change re-skins the screen, and whenever mobile
			// or Wi-Fi data is connected registerGCM runs again, so registration is retried on
			// every such broadcast.
			@Override
			public void onReceive(Context context, Intent intent) {

				NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
					LangUpdateFunc();
				}
				
	             ConnectivityManager connectivityManager  = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	             NetworkInfo mobNetInfo      = connectivityManager .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	             NetworkInfo wifiNetInfo      = connectivityManager .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	             if ((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())){
	            	 registerGCM();
	             }  
			}		
	};
	
	/**
	 * Same as the promotion button without the once-a-day check: with data it starts the
	 * four-image download under a locale-worded progress dialog, without data it opens the
	 * promotion page.
	 */
	public void goPromotion(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(WiFiAC.isNetworkAvailable()){
			int locCode = settings.getInt("locale", 0);
			String msg, title;
			if(locCode == 0) {
				msg = getResources().getText(R.string.LOADING_ENG).toString();
				title = getResources().getText(R.string.app_name).toString();
			} else if(locCode == 1) {
				msg = getResources().getText(R.string.LOADING_CHI).toString();
				title = getResources().getText(R.string.app_name).toString();
			} else {
				msg = getResources().getText(R.string.LOADING_SIM).toString();
				title = getResources().getText(R.string.app_name).toString();
			}
			
			DownloadPromotionImage(0); 
			
			
			myDialog = ProgressDialog.show(SplashScreenActivity.this, title, msg);
		} else {
			
			
			GoPromotionPage();
		}
	}
	/**
	 * Loads a fixed page in the hidden WebView and keeps redirects inside it by loading them
	 * itself; with actionOnPageFinished true, each finished page switches the overlay to
	 * SUCCESS_VIEW. LangUpdateFunc calls it with false.
	 */
	public void WebViewloadPage(final boolean actionOnPageFinished){
		hiddenWebView.setWebViewClient(new WebViewClient() {		    
			  public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    view.loadUrl(url);
			    return true;
			  }
			  
			public void onPageFinished(WebView view, String url) {
				if(actionOnPageFinished){
					SplashScreenActivity.this.showPccwConnectView(WiFiAC.SUCCESS_VIEW);
				}
           }
        });
		hiddenWebView.loadUrl("http://www.google.com/"); 			
    }
	
	/**
	 * Probes for the maps add-on class by name; if it cannot be loaded the flag turns false and
	 * the online button opens MapWebActivity. This method only ever clears the flag.
	 */
	public void checkGooglePlayServices(){
		try{
		    Class.forName( "com.google.android.maps.MapActivity" );
		}
		catch( Exception e )
		{
		    //No google play services, disable map!
			googlePlayServices = false;
		}
	}
	
}
