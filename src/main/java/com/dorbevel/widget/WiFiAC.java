package com.dorbevel.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmemex.dataset.WiFiActData;
import com.obmemex.dataset.WiFiRequestData;
import com.obmemex.dataset.XMLWiFiActivation;
import com.obmemex.dataset.XMLWiFiRequestLogin;
import com.obmemex.httpdownload.HttpConnection;
import com.obmemex.logger.LogCat;
import com.obmemex.pccwHotspotFinder_TravelHongKong.DialogBox;
import com.obmemex.pccwHotspotFinder_TravelHongKong.OfflineModeView;
import com.obmemex.pccwHotspotFinder_TravelHongKong.PccwWifiPref;
import com.obmemex.pccwHotspotFinder_TravelHongKong.R;
import com.obmemex.pccwHotspotFinder_TravelHongKong.SplashScreenActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class WiFiAC {
	
	/**
	 * Set only by InitWiFiConnector; every method and handler reads services and preferences
	 * through it, so calling anything before initialisation fails on a null context.
	 */
	private static Context mContext;
	/**
	 * The hosting activity that receives every screen change (showPccwConnectView, APIErrorScreen,
	 * ErrorHandlingFunc) and hosts dialogs. It is public and is never assigned here, so the caller
	 * must set it before any flow starts.
	 */
	public static SplashScreenActivity act;
	/**
	 * Private app directory named "xmlQuery"; XMLQueryParser opens the response files
	 * (requestlogin.xml, activation.xml, wisprRequest.xml, wispr.xml, wifiapp-config.xml) inside
	 * it.
	 */
	private static File path;
	/**
	 * Screen identifiers passed to act.showPccwConnectView and act.ErrorHandlingFunc, all offset
	 * from this base: MOBILE_VIEW is 2000, WIFI_VIEW_MANUAL_CONNECT 2002, SUCCESS_VIEW 2003,
	 * WIFI_REQ_RESULT_VIEW_0 2010, WIFI_REQ_RESULT_VIEW_5 2015 and
	 * WIFI_READ_CONFIGURATION_FAILED_VIEW 2017. WifiPolling compares
	 * PccwWifiPref.runningScreenState against these values, so renumbering them changes its
	 * branches.
	 */
	public static final int WIFI_VIEW_AUTO_CONNECT		= 2001;
	public static final int WIFI_VIEW_MANUAL_CONNECT	= WIFI_VIEW_AUTO_CONNECT+1;
	public static final int MOBILE_VIEW					= WIFI_VIEW_AUTO_CONNECT-1;
	public static final int SUCCESS_VIEW			    = WIFI_VIEW_AUTO_CONNECT+2;
	public static final int WIFI_3RD_PARTY_VIEW		 	= WIFI_VIEW_AUTO_CONNECT+3;
	public static final int WIFI_REGISTRATION_VIEW	 	= WIFI_VIEW_AUTO_CONNECT+4;
	public static final int WIFI_READY_VIEW_AUTO_CONNECT= WIFI_VIEW_AUTO_CONNECT+5;
	public static final int WIFI_REQ_SEARCHING_VIEW 	= WIFI_VIEW_AUTO_CONNECT+6;
	public static final int WIFI_READY_WISPR_CONNECT	= WIFI_VIEW_AUTO_CONNECT+7;
	public static final int WIFI_REQ_SEARCH_SSID_VIEW	= WIFI_VIEW_AUTO_CONNECT+8;
	public static final int WIFI_REQ_RESULT_VIEW_0		= WIFI_VIEW_AUTO_CONNECT+9;
	public static final int WIFI_REQ_RESULT_VIEW_1		= WIFI_VIEW_AUTO_CONNECT+10;
	public static final int WIFI_REQ_RESULT_VIEW_2		= WIFI_VIEW_AUTO_CONNECT+11;
	public static final int WIFI_REQ_RESULT_VIEW_3		= WIFI_VIEW_AUTO_CONNECT+12;
	public static final int WIFI_REQ_RESULT_VIEW_4		= WIFI_VIEW_AUTO_CONNECT+13;
	public static final int WIFI_REQ_RESULT_VIEW_5		= WIFI_VIEW_AUTO_CONNECT+14;
	public static final int WIFI_READ_CONFIGURATION_VIEW	= WIFI_VIEW_AUTO_CONNECT+15;
	public static final int WIFI_READ_CONFIGURATION_FAILED_VIEW	= WIFI_VIEW_AUTO_CONNECT+16;
	public static int REQUEST_CODE 		= 1000;
	
	
	/**
	 * Priority written into every profile this class creates, in both ConnectWiFi and
	 * WifiConnection.
	 */
	public static final int WIFI_PRIORITY = 999;
	/**
	 * The handlers are created during class initialisation with the no-argument Handler
	 * constructor, so they bind to the Looper of whichever thread first touches WiFiAC, and that
	 * thread must have one. Each handler's sleep replaces any pending message, so at most one run
	 * of each is queued at a time.
	 */
	private static WifiPolling			mWifiPolling 	= new WifiPolling();				//Polling Connection
	private static WifiConnection		mWifiConnection = new WifiConnection(); 			//Setting Connection.
	private static WifiConnecting		mWifiConnecting = new WifiConnecting();				//Connecting Thread
	private static WifiScaningTask		mWifiScaningTask= new WifiScaningTask();		//SSID Scaning.
	private static GetConfiguration      mGetConfiguration = new GetConfiguration();	//Getting Configuration.
	
	/**
	 * Hold the last parsed request-login and activation replies, taken from static fields of the
	 * XML handlers after each parse.
	 */
	private static WiFiRequestData	reqData 		= null;							//Request Parameter Container
	private static WiFiActData		actData 		= null;							//Activation Parameter Container			
	
	/**
	 * One retry counter shared by the polling, scanning, connecting and configuration handlers.
	 * ActivationFunc resets it to 0 and WifiPolling sets it to 10 after a WISPr request, so one
	 * stage's count carries into the next stage that reads it. The ceilings differ: 5 for
	 * scanning, 10 for polling and configuration, 15 for connecting.
	 */
	private static int RetryCNT = 0;  	
	/**
	 * Records whether Wi-Fi was already on when StartWifiConnecting ran. WifiPolling and
	 * WifiScaningTask read it later to choose between re-running ConnectionSelector and requesting
	 * an account.
	 */
	private static Boolean  isEnabledWiFi	= false;
	/**
	 * Code of the most recently started HTTP request: 2000 plus the task number, or 2099 for
	 * AnyHttpRequest. DownloadHandler uses it only in the error branch to decide which error
	 * screen to show.
	 */
	private static int 		runTaskVal		= 0;
	
	/**
	 * Both flags are cleared at the start of every WifiScaningTask pass and are only ever set
	 * together, when the target SSID appears in the scan results. WifiConnection enables the
	 * profile only while they are true, so a scan must come before a connection attempt.
	 */
	private static Boolean isFoundSSID 		= false;
	private static Boolean isFoundCSLSSID 	= false;
	/**
	 * Call counters that only feed log messages; mCount is shared by MobileWifiSelector and
	 * ReadConf.
	 */
	private static int cCount =0;
	private static int mCount =0;
	private static String tag = "WiFiAC";
	/**
	 * Upper bound on a newly granted session: 720 minutes is 12 hours from the moment the
	 * registration reply is parsed.
	 */
	private static int overrideSessionEndValue = 720; //Minutes
	
	/**
	 * Default initial connector
	 * 
	 * @param mctx
	 */
	public static void InitWiFiConnector(Context mctx) {
		// Must run before any other method; it stores the context that every other method uses to
		// reach system services and preferences.
		mContext	= mctx;
		// Context.getDir returns the private directory and creates it if it does not exist yet.
		path		= new ContextWrapper(mContext).getDir("xmlQuery", Context.MODE_PRIVATE);
		
		// Fallback for the case where getDir did not leave a directory behind; errors are only
		// printed.
		if (!path.exists()) {
			try {
				path.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			path.mkdir(); // Create Directory
		}
	}
	
	/*
	 * Description:
	 * Misc function 
	 */

	private static void MobileWifiSelector(){
		// Chooses the screen once the account state is known: XMLQueryParser calls it after a
		// successful activation, and ConnectionSelector calls it when the target SSID is already
		// joined with working network access.
		Log.v("MobileWifiSelector","MobileWifiSelector"+ ++mCount);
		TelephonyManager tm				= (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager 		= (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connManager =  (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi 				= connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		WifiInfo wifiInfo 				= wifiManager.getConnectionInfo();	
		
	    /*Check validity*/
		SessionValidity();
		SharedPreferences settings = mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);		
		final boolean 	b_validity 		= 		settings.getBoolean("Validity",false); 
		final boolean 	loginSuccess 	= 		settings.getBoolean("LoginSuccess",false);
		final String 	LoginURL		= 		settings.getString("LoginURL","");
		final boolean 	mobileState 	= 		MobileState();
		final boolean 	simState 		= 		SimState();
		final boolean	b_session		= 		SessionValidity();
		final int		locCode			= 		settings.getInt("locale",0);
		final boolean	b_HasReadConf	=		settings.getBoolean("HasReadConf", false);
		final boolean	b_chinaBanner	= 		settings.getBoolean("ChinaBanner", false);
		Log.v("b_validity",""+b_validity);
		Log.v("loginSuccess",""+loginSuccess);
		Log.v("mobileState",""+mobileState);
		Log.v("b_session",""+b_session);
		
		// ReadConf may switch the screen and start a configuration download itself before this
		// method goes on to pick its own screen.
		if(b_HasReadConf == false){
			ReadConf();
		}
		
		/*Handling Scenario*/
		if ((tm.getSubscriberId() == null) || (!simState) || (!mobileState) || ANetwork.isAirplaneModeOn(act)) {
			// No subscriber ID, a SIM that is not ready, no mobile service or airplane mode all
			// end here with a localised alert. locCode 0 selects English, 1 Chinese and any other
			// value the third string set; the same mapping recurs throughout the class.
			DialogBox.showAlertDialog(mContext,
					(locCode == 0) ? mContext.getResources().getString(R.string.NO_SIM_ERR_ENG) :
					 				(locCode == 1) ? mContext.getResources().getString(R.string.NO_SIM_ERR_CHI) :
					 								mContext.getResources().getString(R.string.NO_SIM_ERR_SIM),
					act, locCode);
		} else {			
			// The success screen needs all of these at once: a valid, unexpired session, a
			// confirmed login, the target SSID joined with supplicant state COMPLETED, and a home
			// operator PLMN. getSSID is compared both with and without surrounding double quotes
			// because WifiInfo may report the name quoted.
			if (b_validity == true && simState == true && mobileState == true && b_session == true && loginSuccess == true  && (("\"" + PccwWifiPref.cslSSID + "\"").equals(wifiInfo.getSSID()) || PccwWifiPref.cslSSID.equals(wifiInfo.getSSID())) && isConnectedSupplicantState() == true && (tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN3) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN4))) 
			{	/*Own SSID connected with a valid session*/
				act.showPccwConnectView(SUCCESS_VIEW);
			} else if (b_validity == false) {
				// With no valid credentials, control hands back to ConnectionSelector, which shows
				// the searching or registration screens.
				ConnectionSelector();
			} else if (
					(b_chinaBanner == true && (b_chinaBanner == true && tm.getSimCountryIso().equalsIgnoreCase("cn")))
					|| b_validity == false
					|| (tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN3) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN4)  || tm.getSimCountryIso().equals("hk") || !tm.getNetworkCountryIso().equals("hk")) 
					&&  !tm.getNetworkCountryIso().equals("") 
					|| tm.getSubscriberId() == null
					|| mobileState == false
					|| simState == false){
				// The enclosing branch is reached when Java's grouping (&& binds tighter than ||)
				// holds: a China-banner CN SIM, or a home operator, HK SIM or non-HK network
				// together with a non-empty network country. The null-subscriber, mobile, SIM and
				// validity alternatives are already excluded above. Inside, the same test runs
				// without the country parts, and anything else falls to MOBILE_VIEW or
				// ConnectionSelector.
				if ((b_chinaBanner == true && tm.getSimCountryIso().equalsIgnoreCase("cn")) ||
						 (tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN3) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN4))  
						 || mobileState == false || simState == false){ 	
					// A null SSID, or mobile or SIM trouble, skips the Wi-Fi checks and goes to
					// the alternatives below.
					String aSsid=wifiInfo.getSSID();
					if(aSsid != null && mobileState != false && simState != false){
						// Target SSID joined: a stored LoginURL with a prior successful login
						// leads to the WISPr screen, otherwise a valid account leads to the
						// auto-connect ready screen.
						if ((aSsid.equals("\"" + PccwWifiPref.cslSSID + "\"") || aSsid.equals(PccwWifiPref.cslSSID)) && mWifi.isConnected() == true) {
							/*Waiting For REQUEST Code */
							if (b_validity == true && loginSuccess == true && !LoginURL.equals("")) {	/*Auto Login*/
								act.showPccwConnectView(WIFI_READY_WISPR_CONNECT);
							} else if(b_validity == true ) {	/*Auto Connect*/
								act.showPccwConnectView(WIFI_READY_VIEW_AUTO_CONNECT);
							} else {
								ConnectionSelector();
							}
						} else if (!aSsid.equals("\""+PccwWifiPref.cslSSID+"\"") && !aSsid.equals(PccwWifiPref.cslSSID) && wifiInfo.getLinkSpeed() > 0 && isConnectedSupplicantState() == true) {
							// Another network is joined and fully associated (link speed above 0,
							// supplicant COMPLETED), so the third-party screen is shown.
							Log.v("SSID",aSsid);
							act.showPccwConnectView(WIFI_3RD_PARTY_VIEW); /*Go 3rd view*/
						} else if (aSsid.equals("\"" + PccwWifiPref.cslSSID + "\"") || aSsid.equals(PccwWifiPref.cslSSID) || mWifi.isConnected() == false || wifiManager.isWifiEnabled() == false) { 
							// The target SSID is known but not connected, or Wi-Fi is down or off;
							// when none of these three branches matches, no screen is changed at
							// all.
							act.showPccwConnectView(WIFI_VIEW_AUTO_CONNECT);	/*Prompt list adapter to ask connect pop up*/
						}
					} else if (b_validity == true && mobileState == true && simState == true) { /*Region: Mobile Internet Access, SIM Card*/
						// Only reached when the SSID is null while the SIM and mobile service are
						// fine.
						act.showPccwConnectView(WIFI_VIEW_AUTO_CONNECT);
					} else { /*SSID null problem*/ 
						// Shown when the SSID is null and the SIM or mobile service is not usable.
						DialogBox.showAlertDialog(mContext, 
										(locCode == 0) ? mContext.getResources().getString(R.string.INTERNET_ERR_MSG_ENG) : 
													(locCode == 1) ? mContext.getResources().getString(R.string.INTERNET_ERR_MSG_CHI) : mContext.getResources().getString(R.string.INTERNET_ERR_MSG_SIM),
													act, locCode);
					}
				} else if (b_validity == true) {
					// Not a home-operator case but the account is valid, so the mobile screen is
					// shown.
					act.showPccwConnectView(MOBILE_VIEW);
				} else {
					ConnectionSelector();
				}
			} else {
				// Operator and country tests failed for a valid account, so the mobile-data screen
				// is shown.
				act.showPccwConnectView(MOBILE_VIEW);
			}	
		}	
	}
	
	
	/*
	 * Description:
	 * Shows a closing alert when the SIM is from HK or not ready.
	 */
	
	public static boolean checkIsTravel(){
		
			// Returns false and shows a dialog whose OK button finishes the activity when the SIM
			// country ISO is "hk" or the SIM is not ready; any other SIM returns true with no UI.
			boolean retval 			=  true;
			TelephonyManager tm   	=  (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			boolean simState 		=  SimState();

			if (tm.getSimCountryIso().equals("hk") || !simState) {
				SharedPreferences settings 	= mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
				int locCode 				= settings.getInt("locale",0);
				DialogBox.showAlertDialogAndClickOKisFinish(mContext,
						(locCode == 0) ? mContext.getResources().getString(R.string.onlyTravel_ENG) :
						 				(locCode == 1) ? mContext.getResources().getString(R.string.onlyTravel_CHI) :
						 									mContext.getResources().getString(R.string.onlyTravel_SIM),
						act, locCode);
				// The caller should stop its flow on false, because the dialog is already on
				// screen.
				retval = false;
			}
		return retval;
	}
	
	
	/*
	 * Description:
	 * It will provide a view to user.
	 */
	public static void ConnectionSelector() {
		// Entry point for choosing the first screen. It reads the same preference keys as
		// MobileWifiSelector but branches first on Validity: a valid account heads toward success,
		// third-party or auto-connect screens, and no account heads toward registration or
		// scanning.
		Log.v("ConnectionSelector","ConnectionSelector"+ ++cCount);
		/*Service Global Variable*/
		TelephonyManager tm		  		= 	(TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager 		=  	(WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connManager = 	(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi 				=	connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		WifiInfo wifiInfo 				=	wifiManager.getConnectionInfo();
		
		/*Check Legal Parameter Before Get Access Pass*/
		SessionValidity();
		// As in MobileWifiSelector, the bare SessionValidity call above clears an expired Validity
		// before this read.
		SharedPreferences settings		=	mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
		final boolean 	b_validity 		= 	settings.getBoolean("Validity",false);
		final int		locCode			=	settings.getInt("locale",0); 
		final boolean	mobileState 	= 	MobileState();
	    final boolean 	simState		=	SimState();
	    final boolean 	loginSuccess 	=   settings.getBoolean("LoginSuccess",false);
		final boolean	b_session		=	SessionValidity();
		final boolean	b_HasReadConf	=	settings.getBoolean("HasReadConf", false);
		final boolean 	b_chinaBanner	= 	settings.getBoolean("ChinaBanner", false);
		
		// Configuration is read once; ReadConf sets HasReadConf only after it reaches the target
		// SSID with a working network.
		if(b_HasReadConf == false){
			ReadConf();
		}
		
		LogCat.v("wifiConnector", "1.Enter free wifi connection function");
		/*Sceanrio Handling*/
		if ((tm.getSubscriberId() == null) || (!simState) || (!mobileState) || ANetwork.isAirplaneModeOn(mContext)) {  /*abnormal case found out*/
			// Same no-SIM, no-service or airplane-mode alert as in MobileWifiSelector, localised
			// by locCode.
			LogCat.v("wifiConnector", "End...No Sim ,alert and return");
			DialogBox.showAlertDialog(mContext,
					(locCode == 0) ? mContext.getResources().getString(R.string.NO_SIM_ERR_ENG) :
					 				(locCode == 1) ? mContext.getResources().getString(R.string.NO_SIM_ERR_CHI) :
					 								mContext.getResources().getString(R.string.NO_SIM_ERR_SIM) ,
					act, locCode);
		} else {
			// A valid account means registration is not needed again; the screen now depends on
			// the current Wi-Fi link.
			if (b_validity == true) {	/*Credential Meet*/
				LogCat.v("wifiConnector", "2.Validity is true.");
				// Operator and region gate, grouped by Java as A || B || (operator group &&
				// non-empty network country) || null subscriber || no mobile || no SIM. The last
				// three are already excluded by the outer check, so in practice a China-banner CN
				// SIM or a home, HK or non-HK-network case passes.
				if (
						(b_chinaBanner==true && (b_chinaBanner==true && tm.getSimCountryIso().equalsIgnoreCase("cn"))) || 
								(tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN3) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN4)  || tm.getSimCountryIso().equals("hk") || !tm.getNetworkCountryIso().equals("hk")) 
								&&  !tm.getNetworkCountryIso().equals("") 
								|| tm.getSubscriberId() == null 
								|| mobileState == false  
								|| simState == false) {		/*Sim + Mobile State*/
					// A null SSID means no Wi-Fi information, so the auto-connect prompt is shown
					// below.
					if(wifiInfo.getSSID() != null){ /*Not Mobile Traffic*/
						LogCat.v("wifiConnector", "3.Now wifi has been connected...");
						// Full success condition, identical to the one in MobileWifiSelector: a
						// valid session, login done, target SSID joined with supplicant COMPLETED,
						// and a home operator PLMN.
						if (b_validity == true && simState == true && mobileState == true && b_session == true && loginSuccess == true && (wifiInfo.getSSID().equals("\"" + PccwWifiPref.cslSSID + "\"") || wifiInfo.getSSID().equals(PccwWifiPref.cslSSID)) && isConnectedSupplicantState() == true && (tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN3) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN4))) {
							/*Own SSID connected with a valid session*/
							LogCat.v("wifiConnector", "Finsih. connect success");
							act.showPccwConnectView(SUCCESS_VIEW);
						} else {
							// aSsid is non-null here because the enclosing branch already checked
							// getSSID().
							final String aSsid = wifiInfo.getSSID();
							Log.v("SSID",aSsid);
							// On the target SSID with an active network but not yet a full
							// success: MobileWifiSelector decides between the WISPr login screen
							// and the auto-connect ready screen.
							if(mWifi.isConnected() == true && isNetworkAvailable() == true && (aSsid.equals("\"" + PccwWifiPref.cslSSID + "\"") || aSsid.equals(PccwWifiPref.cslSSID))){
								LogCat.v("wifiConnector", "3.Go to MobileWifiSelector()...");
								MobileWifiSelector();
							} else {		
								/*
								 * A connected 3rd party SSID goes to the 3rd party view,
								 * anything else goes to the auto connect page.
								 */
								if (((!aSsid.equals("\"" + PccwWifiPref.cslSSID + "\"") && !aSsid.equals(PccwWifiPref.cslSSID))  && wifiInfo.getLinkSpeed() > 0 && isConnectedSupplicantState() == true)){
									
									LogCat.v("wifiConnector", "End.The wifi has been connect 3rd party.");
									// Another network is joined and fully associated, so the
									// third-party screen lets the user switch.
									act.showPccwConnectView(WIFI_3RD_PARTY_VIEW);
								} else {
									// Not on any usable network, so the list adapter asks whether
									// to connect to the target SSID.
									act.showPccwConnectView(WIFI_VIEW_AUTO_CONNECT); /*Prompt list adapter to ask connect pop up*/
								}
							}
						}
					} else {
						// getSSID returned null, so the auto-connect prompt is shown.
						act.showPccwConnectView(WIFI_VIEW_AUTO_CONNECT);
					}
				} else { 	/*Mobile Traffic or Mobile Control*/
					LogCat.v("wifiConnector", "3.User network operator is not a home operator");
					// The operator is outside the home and region rules, so the mobile screen is
					// shown.
					act.showPccwConnectView(MOBILE_VIEW);
				}
			} else {  	/*Call Setting Mode*/
				// Diagnostic output of the inputs to the region test below.
				Log.v("SIM",Boolean.toString(b_chinaBanner));
				Log.v("SIM",tm.getSimCountryIso());
				Log.v("SIM",tm.getNetworkOperator());
				Log.v("SIM",tm.getSubscriberId());
				Log.v("SIM",tm.getNetworkCountryIso());
				// Same region grouping as the valid-account branch above, applied when there is no
				// valid account.
				if ( 
						(b_chinaBanner == true && (b_chinaBanner == true && tm.getSimCountryIso().equalsIgnoreCase("cn"))) || 
						(tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN3) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN4)  || tm.getSimCountryIso().equals("hk") || !tm.getNetworkCountryIso().equals("hk")) 
						&&  !tm.getNetworkCountryIso().equals("") 
						|| tm.getSubscriberId() == null 
						|| mobileState == false 
						|| simState == false) { /*Sim + Mobile State*/
					LogCat.v("wifiConnector", "2.Validity is false.");
					// With no valid account, being on the target SSID with a network leads to
					// registration; any other state starts a search.
					if (wifiInfo.getSSID() != null){
						if (mWifi.isConnected() == true && isNetworkAvailable() == true && (wifiInfo.getSSID().equals("\"" + PccwWifiPref.cslSSID + "\"") || wifiInfo.getSSID().equals(PccwWifiPref.cslSSID))) {
							LogCat.v("wifiConnector", "3.Wifi has been connect to own");
							// Prefers Wi-Fi over mobile data so that the registration traffic uses
							// the target network.
							connManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
							act.showPccwConnectView(WIFI_REGISTRATION_VIEW);
						} else {
							LogCat.v("wifiConnector", "3.Current wifi is 3rd party,start scaning");
							// Joined to another SSID, or the target without network access: the
							// searching screen starts the scan and connect chain.
							act.showPccwConnectView(WIFI_REQ_SEARCHING_VIEW); /*Connection Searching*/
						}
					} else {
						LogCat.v("wifiConnector", "3.Current wifi is null,start scaning");
						// No SSID reported, so the search starts as well.
						act.showPccwConnectView(WIFI_REQ_SEARCHING_VIEW);
						
					}
				} else {
					LogCat.v("wifiConnector", "3.User network operator is not a home operator");
					// The operator is outside the rules, so the activity's CN-SIM flag is cleared
					// before the mobile screen is shown.
					SplashScreenActivity.isCNSim = false;
					act.showPccwConnectView(MOBILE_VIEW);
				}
			}
		}
	}
	

	/**
	 * Limits how often a China-banner user is sent through the mobile-network screen. A login
	 * counter capped by the configured maxCounter is reset every 72 hours; once the cap is
	 * reached, the banners are downloaded directly.
	 */
	public static void CNUser_checkMobileNetwork(){
		SharedPreferences settings		= mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
		boolean b_chinaBanner 			= settings.getBoolean("ChinaBanner", false);
		boolean mobileState 			= MobileState();
		boolean simState 				= SimState();
		// maxCounter comes from parseWifiappConfXML; 3 is used until a configuration has stored a
		// value.
		int maxCounter 					= settings.getInt("maxCounter", 3); //Default 3
		int loginCounter;				
		
		// Must run before the counter is read, so an expired 72-hour window is reset to 0 first. A
		// malformed stored time is only printed and the counter is kept.
		try {
			loginTimeCheck(); //reset login-counter if over 72 hours 
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// The counter is read before LoginCounter increments it. With maxCounter 3, the reads
		// within one window are 0, 1, 2 and 3, so the first three calls take the operator check
		// and the fourth and later ones go straight to the banners.
		loginCounter 					= settings.getInt("login-counter", 0);
		TelephonyManager tm   			= (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		LogCat.v("maxCounter | loginCounter" , maxCounter+ " | " + loginCounter);
		
		LoginCounter();
		// Without ChinaBanner the cap is never applied and the else branch always runs.
		if(b_chinaBanner == true && loginCounter >= maxCounter) {
			LogCat.v("loginCounter < maxCounter", "false");
			SplashScreenActivity.isMobileViewDownloadBanner = false;
			act.DownloadPreLoginBannerAndPostLoginBannerImage(0);
		}
		else{
			LogCat.v("loginCounter < maxCounter", "true");
			LogCat.v("tm.getNetworkOperator()", tm.getNetworkOperator());
			LogCat.v("tm.getSimCountryIso()", tm.getSimCountryIso());
			LogCat.v("tm.getNetworkCountryIso()", tm.getNetworkCountryIso());
			LogCat.v("tm.getSubscriberId()", tm.getSubscriberId());
			LogCat.v("mobileState | simState" , mobileState+ " | " + simState);
			// A foreign operator with a usable SIM and mobile service sees the mobile screen; home
			// operators and devices with no SIM or service get the banners.
			if (
					!(tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN1) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN2) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN3) || tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN4)) 
					&&  tm.getSubscriberId() != null 
					&& mobileState == true 
					&& simState == true) { /*Sim + Mobile State*/
				
				LogCat.v("wifiConnector", "3.User network operator is not a home operator");
				act.showPccwConnectView(MOBILE_VIEW);
			}
			else{
				// The flag is cleared before the download, presumably so the activity knows the
				// download did not come from the mobile view; it is read outside this file.
				SplashScreenActivity.isMobileViewDownloadBanner = false;
				act.DownloadPreLoginBannerAndPostLoginBannerImage(0);
			}
		}	
	}
	
	/**
	 * Starts the one-time configuration read. It requires a usable SIM and mobile service, and it
	 * continues only when the target SSID is joined with an active network; otherwise it shows the
	 * searching screen so the scan and connect chain can reach that SSID first.
	 */
	public static void ReadConf(){
		Log.v("ReadConf","ReadConf"+ ++mCount);
		/*Service Global Variable*/
		TelephonyManager tm		  		= 	(TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifiManager 		=  	(WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connManager = 	(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi 				=	connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		WifiInfo wifiInfo 				=	wifiManager.getConnectionInfo();
		
		/*Check Legal Parameter Before Get Access Pass*/
		SessionValidity();
		SharedPreferences settings		=	mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
		final int		locCode			=	settings.getInt("locale",0); 
		final boolean	mobileState 	= 	MobileState();
	    final boolean 	simState		=	SimState();
		
		LogCat.v("wifiConnector", "1.Enter free wifi connection function");
		/*Sceanrio Handling*/
		if ((tm.getSubscriberId() == null) || (!simState) || (!mobileState) || ANetwork.isAirplaneModeOn(mContext)) {  /*abnormal case found out*/
			// Same no-SIM alert as the selectors; in that case HasReadConf stays false, so the
			// next selector call tries again.
			LogCat.v("wifiConnector", "End...No Sim ,alert and return");
			DialogBox.showAlertDialog(mContext,
					(locCode == 0) ? mContext.getResources().getString(R.string.NO_SIM_ERR_ENG) :
					 				(locCode == 1) ? mContext.getResources().getString(R.string.NO_SIM_ERR_CHI) :
					 								mContext.getResources().getString(R.string.NO_SIM_ERR_SIM) ,
					act, locCode);
		} else {
				// A null SSID means there is nothing to test, so the search screen is shown.
				if(wifiInfo.getSSID() != null){ /*Not Mobile Traffic*/
					Log.v("isNetworkAvailable?", ""+isNetworkAvailable());
					// Joined to the target SSID and some network is active, so the configuration
					// can be fetched over it.
					if (mWifi.isConnected() == true 
							&& isNetworkAvailable() == true 
							&& (wifiInfo.getSSID().equals("\"" + PccwWifiPref.cslSSID + "\"") || wifiInfo.getSSID().equals(PccwWifiPref.cslSSID))) {
						LogCat.v("wifiConnector", "3.Wifi has been connect to own");
						// Prefers Wi-Fi so that the configuration request goes over the target
						// network.
						connManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
						// HasReadConf is committed before the request, so the selectors will not
						// call ReadConf again even if the download then fails.
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("HasReadConf", true);
						editor.commit();
						
						// The screen is switched first, then the download starts; its reply comes
						// back through DownloadHandler as XMLQueryParser case 4.
						act.showPccwConnectView(WIFI_READ_CONFIGURATION_VIEW); /*Read Configuration after Wifi Connection*/
						ReadConfiguration();
					} else {
						LogCat.v("wifiConnector", "3.Current wifi is 3rd party,start scaning");
						// Another SSID, or no network: searching starts the scan chain, which ends
						// in GetConfiguration and then back here.
						act.showPccwConnectView(WIFI_REQ_SEARCHING_VIEW); /*Connection Searching*/
					}
				}else {
					LogCat.v("wifiConnector", "3.Current wifi is null,start scaning");
					act.showPccwConnectView(WIFI_REQ_SEARCHING_VIEW);
					
				}
		}
		
	}
	
	
	/*
	 * Description:
	 * It allows add a profile into android wifi profile list. 
	 */
	private static void ConnectWiFi(int opts) {
			
			WifiManager wifiManager =  (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			
			WifiConfiguration conf;
			
			LogCat.v("wifiConnector", "[Create Profile]1.enter connectWifi function");
			
			LogCat.v("wifiConnector", "[Create Profile]2.configure wifi profile , string priority");
			// Builds an open profile (key management NONE) for the target SSID; the SSID must be
			// wrapped in double quotes for WifiConfiguration to read it as plain text.
			conf = new WifiConfiguration();
			conf.SSID = "\"" + PccwWifiPref.cslSSID + "\"";  
			conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			conf.status = WifiConfiguration.Status.ENABLED;
			// A high priority so that the system prefers this profile over other saved networks.
			conf.priority = WIFI_PRIORITY;
			Log.d(tag, "Set Priority="+WIFI_PRIORITY+" to SSID="+conf.SSID);

			LogCat.v("wifiConnector", "[Create Profile]3.delete exist own wifi profile");
			// Only the first saved profile whose quoted SSID matches is removed, so the profile
			// added below replaces it instead of sitting next to it. An unquoted saved entry is
			// left in place.
			List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
			// getConfiguredNetworks can return null while Wi-Fi is off; the loop assumes the 3 s
			// or 12 s delay before this call has left it on.
			for (final WifiConfiguration i : list) {
					if (i.SSID != null && i.SSID.equals("\"" + PccwWifiPref.cslSSID + "\"")) {
						wifiManager.removeNetwork(i.networkId); /*Delete current network ID*/
						break;
					}
				}
			LogCat.v("wifiConnector", "[Create Profile]4.add new profile");
			/*Add the new profile*/
			PccwWifiPref.networkResID = wifiManager.addNetwork(conf);
			
			// The new network ID is stored in PccwWifiPref.networkResID; saveConfiguration
			// persists the profile list.
			wifiManager.saveConfiguration();
			// opts is the message code passed to StartWifiConnecting: 0 goes through a scan first,
			// any other value goes straight to joining.
			if (opts == 0) {
				LogCat.v("wifiConnector", "[Create Profile]Finish.start Scanning");
				
				startWiFiScanning();
			} else {
				LogCat.v("wifiConnector", "[Create Profile]Finish.start connection");
				startWifiConnection();
			}
			
	} 
	
	/*
	 * Description:
	 * Turns wifi on if needed, then creates the profile after a delay.
	 */
	public static void  StartWifiConnecting(int opts) {
		
		// Caches whether Wi-Fi was already on; later handlers read isEnabledWiFi to tell a flow
		// that turned Wi-Fi on from one that found it on.
		WifiManager wifiManager  			= (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		isEnabledWiFi						= wifiManager.isWifiEnabled();
		TextView 			authSerachText 	= (TextView)    act.findViewById(R.id.authSerachText); 
		
		// Places the status text 20 px below the progress bar and centres it in its parent.
		RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.WiFiProgressBar2);
		textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		textViewLayoutParams.setMargins(0, 20, 0, 0);
		
		authSerachText.setLayoutParams(textViewLayoutParams);	
		
		int locCode = mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE).getInt("locale",0);
		// Delay before ConnectWiFi runs: 3000 ms normally, 12000 ms when Wi-Fi has just been
		// switched on so the radio can start before profiles are touched.
		int initFuncTime = 3000;
		if(isEnabledWiFi == false){
			wifiManager.setWifiEnabled(true);
			
			// setWifiEnabled is asynchronous, so the longer wait stands in for waiting on the
			// enabled state.
			initFuncTime = 12000; //Longer delay while wifi is turning on
			
			if(locCode == 0){
				authSerachText.setText(mContext.getResources().getString(R.string.TURNING_ON_WIFI_ENG));
			}
			else if (locCode == 1) {
				authSerachText.setText(mContext.getResources().getString(R.string.TURNING_ON_WIFI_CHI));
			}
			else {
				authSerachText.setText(mContext.getResources().getString(R.string.TURNING_ON_WIFI_SIM));
			}
		}
		else{
			if(locCode == 0){
				authSerachText.setText(mContext.getResources().getString(R.string.SEARCHING_WIFI_NETWORK_ENG));
			}
			else if (locCode == 1) {
				authSerachText.setText(mContext.getResources().getString(R.string.SEARCHING_WIFI_NETWORK_CHI));
			}
			else {
				authSerachText.setText(mContext.getResources().getString(R.string.SEARCHING_WIFI_NETWORK_SIM));
			}
		}
		// Any earlier pending ConnectWiFi is cancelled, and opts travels as the message code to
		// choose scan or connect.
		mWifiConnecting.sleep(initFuncTime, opts);
	}
	/*
	 * Description:
	 * Wifi Scaning Thread
	 */
	
	private static void startWiFiScanning(){	
		int locCode = mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE).getInt("locale",0);
		
		TextView authSerachText 		= 	(TextView) act.findViewById(R.id.authSerachText); 
		
		
		if(locCode == 0){
			authSerachText.setText(mContext.getResources().getString(R.string.SEARCHING_WIFI_NETWORK_ENG));
		}
		else if (locCode == 1) {
			authSerachText.setText(mContext.getResources().getString(R.string.SEARCHING_WIFI_NETWORK_CHI));
		}
		else {
			authSerachText.setText(mContext.getResources().getString(R.string.SEARCHING_WIFI_NETWORK_SIM));
		}	
						
		// WifiScaningTask runs 1.5 s later; every rescan triggered by a retry passes through here
		// again and resets the status text.
		mWifiScaningTask.sleep(1500);
		
	 }
	
	/**
	 * Asks the supplicant to reassociate, then after 3 s WifiConnection checks the profile and
	 * enables it; WifiConnection retries also come back through here.
	 */
	private static void startWifiConnection(){
		WifiManager wifiManager =  (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		wifiManager.reassociate();
		mWifiConnection.sleep(3000);
	}
	
	/*Get Configuration*/
	private static void StartGetConfiguation(){
		// GetConfiguration retries come through here at 1.5 s intervals, so ten retries add about
		// 15 s.
		mGetConfiguration.sleep(1500);
	}
	
	
 /*
  * Brief: Polling server for WiFi Registration request from Portal
 */
	public static void WifiPolling() {
		// Schedules one WifiPolling pass after 1.5 s and replaces any pending pass; the handler
		// calls this again itself while it is retrying.
		mWifiPolling.sleep(1500);
	} 
	
	/*
	 * Description: RequestLoginAccountFunc_CN
	 */
	
	public static void RequestLoginAccountFunc_CN(){
		// Builds the account request for China-banner CN-roaming users, identified by the Wi-Fi
		// MAC address. The reply comes back as task 7 through downloadXMLStream_CN.
		StringBuilder 		urlString   		= new StringBuilder();
		TelephonyManager tm   					= (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		urlString.append("https://api.roaming-one.example/WiFiPass/requestLoginAcct.jsp?");
	    WifiManager wifiManager 				= (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo 						= wifiManager.getConnectionInfo();
		
		// getLine1Number may be null or blank; the mobileNo parameter is added only when it has
		// content, and Uri.encode percent-encodes it, turning a leading "+" into "%2B".
		String mobileNumber 					= tm.getLine1Number();
		if ((mobileNumber != null) && !(mobileNumber.trim().equals("")) && (mobileNumber.trim().length() != 0)) {
			urlString.append("mobileNo=");
			urlString.append(Uri.encode(mobileNumber));
		}
		
		urlString.append("&accId=");
		// The MAC address loses its colons and is upper-cased with a fixed locale, so
		// "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". getMacAddress must not return null here.
		urlString.append(wifiInfo.getMacAddress().replace(":", "").toUpperCase(Locale.ENGLISH));
		urlString.append("&accIdType=");
		urlString.append("MAC");
	
		urlString.append("&passTypeID=");
		urlString.append(7);
		urlString.append("&regTypeID=");
		urlString.append(1);
		urlString.append("&version=");
		// Appending the double 1.1 writes the text "1.1".
		urlString.append(1.1);
		urlString.append("&appPassword=");
		urlString.append("YOUR_CN_APP_PASSWORD");
							
		// The replaceAll masks the appPassword value in the logged copy only; the URL actually
		// sent keeps it.
		LogCat.v("wifiConnector", "[RequestLoginAccountFunc].polling:  "+urlString.toString().replace(" ", "%20").replaceAll("appPassword=[^&]*", "appPassword=***"));
		
		// Task 7 sets runTaskVal to 2007, and downloadXMLStream_CN sends it with httpsget.
		downloadXMLStream_CN(urlString.toString().replace(" ", "%20"), 7); /*Step 1*/
	}
	
	
	/*
	 * Description: RequestLoginAccountFunc
	 */
	public static void RequestLoginAccountFunc(){
		// Builds the account request for other inbound roamers, identified by the IMSI instead of
		// the MAC address.
		StringBuilder 		urlString   		= new StringBuilder();
		TelephonyManager tm   					= (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		urlString.append("https://portal.roaming-two.example/API/InboundRoamer/requestLoginAcct.jsp?");
		String mobileNumber 					= tm.getLine1Number();
		if ((mobileNumber != null) && !(mobileNumber.trim().equals("")) && (mobileNumber.trim().length() != 0)) {
			urlString.append("mobileNo=");
			urlString.append(Uri.encode(mobileNumber));
		}
		urlString.append("&IMSI=");
		// Appended without encoding; a null subscriber ID would be written as the text "null", but
		// every caller path checks it first.
		urlString.append(tm.getSubscriberId());
		urlString.append("&passTypeID=");
		urlString.append(4);
		urlString.append("&regTypeID=");
		urlString.append(3);
		urlString.append("&version=");
		urlString.append(1.1);
		urlString.append("&appPassword=");
		urlString.append("YOUR_APP_PASSWORD");
							
		// Both log lines mask appPassword; the request itself carries the real value.
		LogCat.v("ReqLoginAccPath",urlString.toString().replace(" ", "%20").replaceAll("appPassword=[^&]*", "appPassword=***"));
		LogCat.v("wifiConnector", "[RequestLoginAccountFunc].polling"+urlString.toString().replace(" ", "%20").replaceAll("appPassword=[^&]*", "appPassword=***"));
		
		// Task 7 through downloadXMLStream goes out with get, since that method uses httpsget only
		// for task 10.
		downloadXMLStream(urlString.toString().replace(" ", "%20"), 7); /*Step 1*/
	} 

	/*
	 * Description:
	 * Activates the account with the activation code saved in the shared preferences.
	 */
	public static void ActivationFunc_CN(){
		StringBuilder 		urlString   		= new StringBuilder();
		WifiManager wifiManager 		    	= (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo 						= wifiManager.getConnectionInfo();
		SharedPreferences settings		    	= mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
		// Resets the shared retry counter, so later polling or scanning in the same flow starts
		// counting from zero.
		RetryCNT=0;
		
		urlString.append("https://api.roaming-one.example/WiFiPass/activateAcct.jsp?");
		urlString.append("version=");
		urlString.append(1.1);
		urlString.append("&appPassword=");
		urlString.append("YOUR_CN_APP_PASSWORD");		
		urlString.append("&actCode=");
		// ActCode was stored by XMLQueryParser case 0 just before this call; an empty string is
		// sent if it is missing.
		urlString.append(settings.getString("ActCode",""));
		urlString.append("&passTypeID=");
		urlString.append(7);
		urlString.append("&mac=");
		urlString.append(wifiInfo.getMacAddress().replace(":", "").toUpperCase(Locale.ENGLISH));
		
		
		// The regex masks both appPassword and actCode: "$1" keeps the parameter name, so
		// "actCode=X" is logged as "actCode=***".
		LogCat.v("wifiConnector", "[ReqLoginAccPath].polling :  "+urlString.toString().replace(" ", "%20").replaceAll("(appPassword|actCode)=[^&]*", "$1=***"));
		
		// Task 8 sets runTaskVal to 2008, and downloadXMLStream_CN uses httpsget for it.
		downloadXMLStream_CN(urlString.toString().replace(" ", "%20"), 8); /*Step 3*/
	}
	
	/*
	 * Description:
	 * Activates the account with the activation code saved in the shared preferences.
	 */
	public static void ActivationFunc(){
		StringBuilder 		urlString   		= new StringBuilder();
		WifiManager wifiManager 		    	= (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo 						= wifiManager.getConnectionInfo();
		SharedPreferences settings		    	= mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
		// Same reset of the shared retry counter as in ActivationFunc_CN.
		RetryCNT=0;
		
		urlString.append("https://portal.roaming-two.example/API/InboundRoamer/activateAcct.jsp?");
		urlString.append("version=");
		urlString.append(1.1);
		urlString.append("&appPassword=");
		urlString.append("YOUR_APP_PASSWORD");
		urlString.append("&actCode=");
		urlString.append(settings.getString("ActCode",""));
		urlString.append("&mac=");
		urlString.append(wifiInfo.getMacAddress().replace(":", "").toUpperCase(Locale.ENGLISH));
		
		
		LogCat.v("ReqLoginAccPath",urlString.toString().replace(" ", "%20").replaceAll("(appPassword|actCode)=[^&]*", "$1=***"));
		LogCat.v("wifiConnector", "[ReqLoginAccPath].polling"+urlString.toString().replace(" ", "%20").replaceAll("(appPassword|actCode)=[^&]*", "$1=***"));
		
		// Task 8 through downloadXMLStream is sent with get; the reply is handled by
		// XMLQueryParser case 1.
		downloadXMLStream(urlString.toString().replace(" ", "%20"), 8); /*Step 3*/
	}
		
	
	/*
	 * Description:
	 * Requests the ready check page.
	 */
	public static void WisprRequestFunc() {
		StringBuilder 		urlString   		= new StringBuilder();
		urlString.append("http://check.roaming-one.example/Portal/ApnsPHP/checkready.php");
		
		LogCat.v("WisprvalidatePath", urlString.toString().replace(" ", "%20"));
		LogCat.v("wifiConnector", "[WisprvalidatePath].polling"+urlString.toString().replace(" ", "%20"));
		
		// Task 9: the reply body is read as text by XMLQueryParser case 2, which either confirms
		// login or extracts a LoginURL and calls WisprLoginFunc.
		downloadXMLStream(urlString.toString().replace(" ", "%20"), 9);
	} 
	
	/*
	 * Description:
	 * Saves the WISPr login URL and requests it.
	 */
	
	public static void WisprLoginFunc(String urlString){
		SharedPreferences settings		    	= mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// The saved LoginURL later lets MobileWifiSelector choose the WISPr screen, together with
		// LoginSuccess.
		editor.putString("LoginURL", urlString);
		editor.commit();
		
		LogCat.v("WisprLoginFunc",urlString.replace(" ", "%20"));
		LogCat.v("wifiConnector", "[WisprLoginFunc].polling"+urlString.toString().replace(" ", "%20"));
		// Task 10 is the only code downloadXMLStream sends with httpsget; the reply is parsed by
		// XMLQueryParser case 3.
		downloadXMLStream(urlString.replace(" ", "%20"), 10);
	}
	
	/**
	 * Task 18: the reply is parsed by XMLQueryParser case 4, which stores ChinaBanner and
	 * continues the flow.
	 */
	public static void ReadConfiguration(){
		String urlString 	   = new String();
		urlString   		   = "http://check.roaming-one.example/wifiapp/api/configuration.do";
		LogCat.v("readConfigurationPath",urlString);
		downloadXMLStream(urlString.replace(" ", "%20"), 18);
	}
	
	/*
	 * Description:
	 * Generic HTTP request to check the connection.
	 */
	public static void AnyHttpRequest() {
		LogCat.v("click post banner call any http URL","call \"http://www.google.com\"");
		DownloadHandler myHandler = new DownloadHandler();
		// 2099 is set directly rather than through downloadXMLStream. DownloadHandler matches the
		// literal 2099 and shows the success screen when that code comes back.
		runTaskVal 				  = 2099;
		HttpConnection connect 	  = new HttpConnection(myHandler);
		// A plain GET to a fixed public URL used only to see whether any HTTP traffic gets
		// through.
		connect.get("http://www.google.com",99);
	}
	
	
	/*
	 * Description:
	 * Starts the asynchronous download; the result is handled by DownloadHandler.
	 */
	public static void downloadXMLStream(String URLpath, int inVal) {
		DownloadHandler myHandler = new DownloadHandler();
		// Only the latest task code is kept, so if two requests overlap, an error is reported
		// against the one started last.
		runTaskVal =2000 + inVal;
		HttpConnection connect = new HttpConnection(myHandler);
		
		// Only task 10, the WISPr login, uses httpsget; every other code, https URLs included,
		// uses get.
		if (inVal == 10) {
			connect.httpsget(URLpath,inVal);
		} else {
			connect.get(URLpath,inVal);
		}
	}
	
	public static void downloadXMLStream_CN(String URLpath, int inVal){
		DownloadHandler myHandler = new DownloadHandler();
		runTaskVal =2000 + inVal;
		HttpConnection connect = new HttpConnection(myHandler);
		
		// Tasks 7 and 8, the account request and activation, use httpsget; all other codes use
		// get.
		if (inVal == 7 || inVal == 8) {
			connect.httpsget(URLpath,inVal);
		} else {
			connect.get(URLpath,inVal);
		}
	}
	
	
	/**
	 * Returns true while the stored session end time is in the future; otherwise it clears
	 * "Validity" as a side effect. Callers rely on that side effect before they read the key.
	 */
	public static boolean SessionValidity(){
		SharedPreferences settings 		= mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
		// The default "0" is smaller than any current time, so a missing session always counts as
		// expired.
		String SessionStr				= settings.getString("SessionEndTime","0");
		LogCat.v(tag, "Current Saved Session End Time="+SessionStr);
		boolean flag 					= false;
		// Both times are fixed-width yyyyMMddHHmmss digit strings, so comparing them as numbers
		// gives chronological order. A 14-digit value fits exactly in a double. A non-numeric
		// stored string makes Double.valueOf throw NumberFormatException to the caller.
		Double SessionVal 				= Double.valueOf(SessionStr).doubleValue();
		Date now 						= new Date();
		// Uses the device's default time zone, the same as the parser in XMLQueryParser case 0
		// that produced the stored value.
		SimpleDateFormat fmt 			= new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
		String nowTime 					= fmt.format(now);
		LogCat.v(tag, "Current Device Time="+nowTime);
		Double nowVal 					= Double.valueOf(nowTime).doubleValue();
		// Strictly greater: a session ending in the current second already counts as expired.
		if(SessionVal > nowVal) {
			flag = true;
		}else{
			// Only Validity is cleared; ActCode, LoginSuccess and the end times stay stored.
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("Validity", false);
			editor.commit();
		}
		return flag;
	}
	
	/**
	 * Parses the response file for a finished download and continues the flow. ops 0 is
	 * registration, 1 activation, 2 the WISPr check, 3 the WISPr login and 4 configuration;
	 * DownloadHandler maps each success message to one of these.
	 */
	private static void XMLQueryParser(int ops) {
		SharedPreferences settings = mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
		int locCode = settings.getInt("locale",0);
    	boolean b_chinaBanner = settings.getBoolean("ChinaBanner", false);
		// Any value outside 0 to 4 does nothing.
		switch (ops) {
			case 0: /* Registration parser*/			
				
				try {
					// SAX parse of the registration reply; the content handler leaves its result
					// in XMLWiFiRequestLogin.WRqData, which is read after the parse.
					FileInputStream fis = new FileInputStream(new File(path, "requestlogin.xml"));
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// External general and parameter entities are turned off, so the parser does
					// not resolve entities that point outside the document.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					XMLWiFiRequestLogin mXMLWiFiRequestLogin = new XMLWiFiRequestLogin();
					xr.setContentHandler(mXMLWiFiRequestLogin);
					xr.parse(new InputSource(fis));
					fis.close();
					// If the handler left WRqData null, the next line throws and the catch shows
					// the API error screen.
					reqData = XMLWiFiRequestLogin.WRqData;
			 
					// Result code "0" means granted; "2" leads to the max-quota screen; anything
					// else, or any exception, leads to the generic API error screen.
					if(reqData.getResultcode().equalsIgnoreCase("0"))
					{
						/*Activiation Code & Session Refresh*/
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("ActCode", reqData.getActCode());
						
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
						String strSessionEndTime;
						// The server's end time is parsed in the same yyyyMMddHHmmss format that
						// SessionValidity compares against.
						Calendar sessionEndFromAPI = Calendar.getInstance();
						sessionEndFromAPI.setTime(sdf.parse(reqData.getSessionEndTime()));
						
						Calendar sessionEndOverride = Calendar.getInstance();
						sessionEndOverride.add(Calendar.MINUTE, overrideSessionEndValue);
						
						// Keeps the earlier of the two times. If the server grants 24 hours, now
						// plus 720 minutes (12 hours) comes first and is stored; if the server
						// grants 2 hours, the server's time is stored.
						if(sessionEndOverride.before(sessionEndFromAPI)){ //use override time
							strSessionEndTime = sdf.format(sessionEndOverride.getTime());
						}else{ //Server session end time before Override Session
							strSessionEndTime = sdf.format(sessionEndFromAPI.getTime());
						}
						editor.putString("SessionEndTime", strSessionEndTime); //Earlier of API session end time and now + override
						
						editor.putString("ValidityEndTime",reqData.getValidityEndTime());
						// Validity is committed before activation starts, so the selectors see a
						// valid account once activation succeeds.
						editor.putBoolean("Validity", true);
						
						editor.commit();
						
						LogCat.v("Login Parameter start [XMLQueryParser: Registration]","==============================");
						LogCat.v("ActCode","[hidden]");
						LogCat.v("SessionEndTime",reqData.getSessionEndTime());
						LogCat.v("ValidityEndTime",reqData.getValidityEndTime());
						LogCat.v("Validity","true");
						LogCat.v("Login Parameter end [XMLQueryParser: Registration]","==============================");
						
					    // China-banner users roaming on a CN SIM activate through the CN endpoint;
					    // everyone else uses the standard one.
					    if(b_chinaBanner == true && isCNRoamingFunc() == true) {
					    	ActivationFunc_CN();
					    }
					    else {
					    	ActivationFunc();
					    }
						LogCat.v("WifiPolling","Go Activation");
						
					}else if(reqData.getResultcode().equalsIgnoreCase("2")){
						// A result code of "2" gets its own quota screen.
						act.APIErrorScreenMaxQuota();
					} else {
						act.APIErrorScreen();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors, a missing file and a bad session time all end here.
					act.APIErrorScreen();
				}  
				break;
			case 1: /*Avticvation*/ 
				
			    try {
					FileInputStream fis = new FileInputStream(new File(path, "activation.xml"));
					SAXParserFactory spf = SAXParserFactory.newInstance();
					spf.setNamespaceAware(true);
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					XMLWiFiActivation mXMLWiFiActivation = new XMLWiFiActivation();
					xr.setContentHandler(mXMLWiFiActivation);
					xr.parse(new InputSource(fis));
					fis.close();
					// Read from the static field that the content handler filled in.
					actData = XMLWiFiActivation.mWiFiActData;
					
					LogCat.v("Resultcode",actData.getResultcode());
					// A result code of "0" re-runs MobileWifiSelector, which now sees the valid
					// account and picks the WISPr or auto-connect screen.
					if(actData.getResultcode().equalsIgnoreCase("0")){
						MobileWifiSelector();
					}
					else{
						// The stored activation data is cleared after the error screen is shown.
						act.APIErrorScreen();
						actData.clearData();
					}
			    } catch (Exception e) {
					e.printStackTrace();
					LogCat.v("Activation Exception",e.getMessage());
					/*Error handling Strategy*/
					act.APIErrorScreen(); 
					
				}     
				break;
			case 2: /*WISPr Validation*/
				try {
					FileInputStream fis = new FileInputStream(new File(path, "wisprRequest.xml"));
					// The buffer is sized from available() at open time, so it holds the whole
					// local file.
					byte[] buffer = new byte[fis.available()];
					LogCat.v("WISPr HTML Stream","File size:" + String.valueOf(buffer.length) + "bytes");
					Log.v("WISPr HTML Stream","File size:" + String.valueOf(buffer.length) + "bytes");
					if (buffer.length > 0) {   
				    	// Reads until end of stream; each read refills the buffer from the start,
				    	// and the last read returns -1 without changing it.
				    	while (fis.read(buffer) != -1){
				    		/*Wait to download file*/
				    	}
				    } else {
				    	// An empty file is closed here and closed again below, which
				    	// FileInputStream allows; the empty text then leads to the error branch.
				    	fis.close();
				    }
					fis.close();
					// Decoded with the platform default charset.
					String htmltext = new String(buffer);
					LogCat.v("WISPr HTML text:", htmltext);
					// A body of exactly "OK" (any case) means already logged in: LoginSuccess is
					// stored and the web view loads.
					if(htmltext.equalsIgnoreCase("OK")){
						//Send Successful Message and Load Webview 
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("LoginSuccess", true);
						LogCat.v("LoginSuccess", "true");
						editor.commit();						
						act.WebViewloadPage(true);
						
					}else{
						// Otherwise the reply must contain a LoginURL element; the non-greedy
						// group takes the first one and does not cross line breaks.
						Pattern p = Pattern.compile("<LoginURL>(.*?)</LoginURL>");
						Matcher matcher = p.matcher(htmltext);
						if(matcher.find()){
							String urlpath = matcher.group(1);
							
							// Adds the fixed MAC_AUTHEN credentials to the portal's URL and starts
							// the task 10 login; WisprLoginFunc also saves this full URL as
							// LoginURL.
							WisprLoginFunc(urlpath + "&loginid=MAC_AUTHEN&pwd=MAC_AUTHEN");
						}else{
							// Neither "OK" nor a LoginURL, so LoginSuccess is cleared and the API
							// error screen is shown.
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("LoginSuccess", false);
							LogCat.v("LoginSuccess", "false");
							editor.commit();
							act.APIErrorScreen();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure reading the WISPr reply goes to the manual-connect handling,
					// with a localised status message shown under it.
					act.ErrorHandlingFunc(WIFI_VIEW_MANUAL_CONNECT); /*Handling: WIFI_VIEW_MANUAL_CONNECT*/
					
					TextView authSerachText = (TextView) act.findViewById(R.id.authSerachText);
					if(locCode == 0){
						authSerachText.setText(act.getResources().getString(R.string.REG_SYSTEM_API_ENG));
					}
					else if (locCode == 1) {
						authSerachText.setText(act.getResources().getString(R.string.REG_SYSTEM_API_CHI));
					}
					else {
						authSerachText.setText(act.getResources().getString(R.string.REG_SYSTEM_API_SIM));
					}
					authSerachText.setVisibility(View.VISIBLE);
				}     
				break;
			case 3: /*WISPr Login*/
				try {
					FileInputStream fis = new FileInputStream(new File(path, "wispr.xml"));
					byte[] buffer = new byte[fis.available()];
					LogCat.v("WISPr Lgoin Data Stream","File size:" + String.valueOf(buffer.length) + "bytes");
					Log.v("WISPr Login Data Stream","File size:" + String.valueOf(buffer.length) + "bytes");
					if (buffer.length > 0) {   
				    	while (fis.read(buffer) != -1){
				    		/*Wait to download file*/
				    	}
				    } else {
				    	fis.close();
				    }
					fis.close();
					String htmltext = new String(buffer);
					LogCat.v("WISPr HTML text:", htmltext);
					
					// WISPr login reply: the first ResponseCode element decides the outcome; a
					// reply without one clears LoginSuccess and shows the error screen.
					Pattern p = Pattern.compile("<ResponseCode>(.*?)</ResponseCode>");
					Matcher matcher = p.matcher(htmltext);

					if(matcher.find()) {
						String ResponseCode = matcher.group(1);
						// Code "50" counts as success only if a LogoffURL is also present; without
						// one nothing is stored and no screen changes.
						if(ResponseCode.equals("50")){		//Login succeeded
							Pattern pLogoff = Pattern.compile("<LogoffURL>(.*?)</LogoffURL>");
							Matcher mpLogoff = pLogoff.matcher(htmltext);
							// LogoffURL and LoginSuccess are committed together before the web
							// view loads.
							if(mpLogoff.find()){
								SharedPreferences.Editor editor = settings.edit();
								editor.putString("LogoffURL", mpLogoff.group(1));
								
								editor.putBoolean("LoginSuccess", true);
								LogCat.v("LoginSuccess", "true");
								editor.commit();						
								act.WebViewloadPage(true);
							}	
						}
						else if(ResponseCode.equals("100")){ //Login rejected

							// Code "100": the reply message, if any, is only logged.
							Pattern pReplyMsg = Pattern.compile("<ReplyMessage>(.*?)</ReplyMessage>");
							Matcher mpReplyMsg = pReplyMsg.matcher(htmltext);
							if(mpReplyMsg.find()){
								LogCat.v("ReplyMessage", mpReplyMsg.group(1));
							}
								
							// A rejection wipes the whole account: LoginSuccess and Validity
							// become false, ActCode is emptied and both end times become "0". The
							// next SessionValidity call therefore reports expired, and the
							// selectors start registration again.
							SharedPreferences.Editor editor = settings.edit();
							Pattern pLogoff = Pattern.compile("<LogoffURL>(.*?)</LogoffURL>");
							Matcher mpLogoff = pLogoff.matcher(htmltext);
							if(mpLogoff.find()){
								editor.putString("LogoffURL", mpLogoff.group(1));
							}
							
							// "0" matches the SessionValidity default, so the session reads as
							// expired.
							editor.putBoolean("LoginSuccess", false);
							editor.putBoolean("Validity", false);
							editor.putString("ActCode", "");
							editor.putString("SessionEndTime", "0");
							editor.putString("ValidityEndTime", "0");
							editor.commit();
							
							LogCat.v("Login Parameter start [XMLQueryParser: Login Fail] ","==============================");
							LogCat.v("LoginSuccess", "false");
							LogCat.v("Validity", "false");
							LogCat.v("ActCode", "[cleared]");
							LogCat.v("SessionEndTime", "0");
							LogCat.v("ValidityEndTime", "0");
							LogCat.v("Login Parameter end [XMLQueryParser: Login Fail]","==============================");
							
							act.APIErrorScreen();
						}
						else{ /*Unknown response code*/
							// Any other response code clears LogoffURL and LoginSuccess but keeps
							// the account itself.
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("LogoffURL", "");
							editor.putBoolean("LoginSuccess", false);
							editor.commit();			
							
							act.APIErrorScreen();
						}						
					}
					else{
						// No ResponseCode element at all.
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("LoginSuccess", false);
						editor.commit();
						act.APIErrorScreen();
					}
				} catch (Exception e) {
					e.printStackTrace();
					act.APIErrorScreen();
				}     
				break;
				
		case 4: /*Read Configuration*/
			try {
				FileInputStream fis = new FileInputStream(new File(path, "wifiapp-config.xml"));
				// Configuration reply, read as text in the same way as the WISPr replies; values
				// are pulled out with regexes, not with an XML parser.
				byte[] buffer = new byte[fis.available()];
				LogCat.v("WISPr Login Data Stream","File size:" + String.valueOf(buffer.length) + "bytes");
				Log.v("WISPr Login Data Stream","File size:" + String.valueOf(buffer.length) + "bytes");
				if (buffer.length > 0) {   
			    	while (fis.read(buffer) != -1){
			    		/*Wait to download file*/
			    	}
			    } else {
			    	fis.close();
			    }
				fis.close();
				String htmltext = new String(buffer);
				LogCat.v("WISPr HTML text:", htmltext);
				// The first resultCode element decides; a missing element forces ChinaBanner
				// false, shows the error screen and still continues to ConnectionSelector.
				Pattern p = Pattern.compile("<resultCode>(.*?)</resultCode>");
				Matcher matcher = p.matcher(htmltext);

				if(matcher.find()) {
					String ResponseCode = matcher.group(1);
					// Only result code "0" looks at the ChinaBanner element; any other code forces
					// ChinaBanner false and continues to ConnectionSelector.
					if(ResponseCode.equals("0")){
						Pattern pChinaBanner = Pattern.compile("<ChinaBanner>(.*?)</ChinaBanner>");
						Matcher mpChinaBanner = pChinaBanner.matcher(htmltext);
						if(mpChinaBanner.find()){
							SharedPreferences.Editor editor = settings.edit();
							// Boolean.parseBoolean gives true only for "true" in any case; any
							// other text stores false.
							Boolean isChinaBanner = Boolean.parseBoolean(mpChinaBanner.group(1));
							editor.putBoolean("ChinaBanner", isChinaBanner);
							LogCat.v("ChinaBanner", mpChinaBanner.group(1));
							editor.commit();
							// The China-banner flow needs both the server flag and a CN SIM. It
							// stores the banner texts and counter limit, then applies the login
							// cap; otherwise the normal ConnectionSelector runs.
							if(isChinaBanner && isCNRoamingFunc()){
								//Parse wifiapp-config.xml
									parseWifiappConfXML(htmltext, editor);
									CNUser_checkMobileNetwork();
								}else{
									ConnectionSelector();
								}
		        	
							}else{ /*No ChinaBanner in the reply: as ChinaBanner false*/
								// The reply has no ChinaBanner element, so it is treated as false.
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("ChinaBanner", false);
								editor.commit();
								ConnectionSelector();
							}
						}else{ 
							// Any result code other than "0".
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("ChinaBanner", false);
							editor.commit();
							ConnectionSelector();
						}
				}
				else{
					// The resultCode element is missing entirely.
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("ChinaBanner", false);
					editor.commit();
					act.APIErrorScreen();
					ConnectionSelector();
				}
			} catch (Exception e) {
				e.printStackTrace();
				act.APIErrorScreen();
			}     
			break;
							
		}
	}
	
	/**
	 * Copies the banner texts and the login cap from the configuration text into the given editor
	 * and commits. A missing text element stores "", and a missing maxCounter leaves any earlier
	 * value in place.
	 */
	public static void parseWifiappConfXML(String htmltext, SharedPreferences.Editor editor){
		//Promotion Banner texts
		Pattern pPromotion_eng = Pattern.compile("<promotion_eng>(.*?)</promotion_eng>");
		String promotion_eng_str = getXMLValueByPattern(pPromotion_eng,htmltext);
		editor.putString("promotion_eng", promotion_eng_str);
		Pattern pPromotion_chi = Pattern.compile("<promotion_chi>(.*?)</promotion_chi>");
		String promotion_chi_str = getXMLValueByPattern(pPromotion_chi,htmltext);
		editor.putString("promotion_chi", promotion_chi_str);
		Pattern pPromotion_sim = Pattern.compile("<promotion_sim>(.*?)</promotion_sim>");
		String promotion_sim_str = getXMLValueByPattern(pPromotion_sim,htmltext);
		editor.putString("promotion_sim", promotion_sim_str);
		
		//Login Counter
		Pattern pMaxCounter = Pattern.compile("<maxCounter>(.*?)</maxCounter>");
		String maxCounter_str = getXMLValueByPattern(pMaxCounter,htmltext);
		try{
			// An empty string means the element was missing, so the stored maxCounter stays as it
			// was.
			if(!maxCounter_str.equals("")){
				int maxCounter_int = Integer.parseInt(maxCounter_str);
				editor.putInt("maxCounter", maxCounter_int);
			}
		}catch(Exception ex){
			// A non-numeric maxCounter such as "three" falls back to 3, the same default
			// CNUser_checkMobileNetwork uses when reading.
			editor.putInt("maxCounter", 3); //Default: 3
		}
		// The caller has already committed ChinaBanner with this editor; this commit writes the
		// banner texts and the counter.
		editor.commit();
	}
	
	/**
	 * Returns group 1 of the first match, or "" when the pattern does not occur; the pattern must
	 * contain a capturing group.
	 */
	public static String getXMLValueByPattern(Pattern p, String htmltext){
		Matcher matcher = p.matcher(htmltext);
		String returnStr = "";
		if(matcher.find()){
			returnStr = matcher.group(1);
		}
		return returnStr;
	}
	
	/*Work Flow Control And Communication */
	
	static class WifiPolling extends Handler {
		/**
		 * One polling pass after the registration portal. On the target SSID it sends either the
		 * WISPr check or an account request; otherwise it retries every 1.5 s, up to 10 times
		 * through the shared RetryCNT, before choosing an error or result screen from the current
		 * link.
		 */
		public void handleMessage(Message msg) {
			SharedPreferences settings		= mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
			NetworkInfo mWifi 				= ((ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);	    
			TelephonyManager tm 			= (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			
			LogCat.v("wifiConnector", "[WifiPolling]1.Enter polling.");
			WifiManager wifiManager 		= (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo 	wifiInfo 			= wifiManager.getConnectionInfo();
			
			
			/*Dialog Settings*/
			int locCode = settings.getInt("locale",0);
			
			/*Check validity Session End Time*/
			SessionValidity();	
			final boolean b_validity 		= settings.getBoolean("Validity", false); 
			final boolean 	mobileState 	= MobileState();
			final boolean 	simState 		= SimState();
			boolean b_chinaBanner 			= settings.getBoolean("ChinaBanner", false); 
			try {                   
				 
				// Grouped as (region or home operator, with a subscriber ID, mobile service and a
				// ready SIM) || the current screen is not the auto-connect ready screen. Any other
				// screen therefore always enters the polling body; only the auto-connect ready
				// screen also needs the operator test.
				if (
						((b_chinaBanner == true && (b_chinaBanner == true && tm.getSimCountryIso().equalsIgnoreCase("cn"))) || 
						(tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN1) || 
						tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN2) || 
						tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN1) || 
						tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN2) || 
						tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN3) || 
						tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN4) )
						&&  tm.getSubscriberId() != null 
						&& mobileState == true 
						&& simState == true)
						|| PccwWifiPref.runningScreenState != WIFI_READY_VIEW_AUTO_CONNECT) {		/*Sim + Mobile State*/
					// Rechecks the SIM and service directly, because the second alternative above
					// can let a device without them through.
					if (tm.getSubscriberId() != null && MobileState() == true && SimState() == true) {
						if (mWifi.isConnected() == true 
								&& (wifiInfo.getSSID().equals("\"" + PccwWifiPref.cslSSID + "\"") 
										|| wifiInfo.getSSID().equals(PccwWifiPref.cslSSID) 
										)) {		/*Target SSID connected*/
							
							//Prefer the wifi network over mobile data
							ConnectivityManager connManager =  (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
							// Prefers Wi-Fi so the portal requests go over the target network and
							// not mobile data.
							connManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
							Log.d(tag, PccwWifiPref.runningScreenState+" "+isEnabledWiFi);
							
							// A valid account only needs the WISPr check. RetryCNT is set to 10 so
							// that later handlers sharing the counter stop retrying at once.
							if (b_validity == true) {
								LogCat.v("wifiConnector", "[WifiPolling].WisprRequestFunc");
								WisprRequestFunc();
								Log.v("WifiPolling","Go wispr Request");
								RetryCNT = 10;
							} else {
								// Result screens 0 (2010) and 5 (2015) and screen state 3000
								// always request an account; the CN or standard endpoint is chosen
								// by ChinaBanner and the CN SIM check.
								if(PccwWifiPref.runningScreenState == WIFI_REQ_RESULT_VIEW_0 || PccwWifiPref.runningScreenState == WIFI_REQ_RESULT_VIEW_5 || PccwWifiPref.runningScreenState == 3000) {
									LogCat.v("wifiConnector", "[WifiPolling].RequestLoginAccountFunc");
									if(b_chinaBanner == true && isCNRoamingFunc() == true) {
										RequestLoginAccountFunc_CN();
									} else {
										RequestLoginAccountFunc();
									}
								} else if (isEnabledWiFi == true) {  /*From enable state or scann state.*/
									// Wi-Fi was already on when the flow began, so the selector
									// re-evaluates from the start.
									ConnectionSelector();
								} else {
									LogCat.v("wifiConnector", "[WifiPolling].RequestLoginAccountFunc");
									if(b_chinaBanner == true && isCNRoamingFunc() == true) {
										RequestLoginAccountFunc_CN();
									} else {
										RequestLoginAccountFunc();
									}
								}
							}
						}else { 
							// Not yet on the target SSID: retries 0 to 9 reschedule this pass 1.5
							// s later, so about 15 s in total before giving up.
							if(RetryCNT < 10 ){
								LogCat.v("wifiConnector", "[WifiPolling].for"+RetryCNT+"retry");
								RetryCNT++;
								WifiPolling();
							} else {
								// The target SSID is known but not connected: a valid account goes
								// to manual connect, otherwise result screen 3. RetryCNT is reset
								// for the next flow.
								if ((wifiInfo.getSSID().equals("\"" + PccwWifiPref.cslSSID + "\"") || wifiInfo.getSSID().equals(PccwWifiPref.cslSSID)) && mWifi.isConnected() == false) {
										LogCat.v("WifiPolling", "SSID Not Connected: "+wifiInfo.getSSID());
										if (b_validity == true) {
											act.ErrorHandlingFunc(WIFI_VIEW_MANUAL_CONNECT);
										} else {
											act.showPccwConnectView(WIFI_REQ_RESULT_VIEW_3);
										}
										RetryCNT = 0;
								} else if ((wifiInfo.getSSID().equals("\"" + PccwWifiPref.cslSSID + "\"") || wifiInfo.getSSID().equals(PccwWifiPref.cslSSID)) == false && isConnectedSupplicantState() == true) {
										// Joined to another network with supplicant COMPLETED.
										LogCat.v("WifiPolling", "Third Party SSID: "+wifiInfo.getSSID());
										if (b_validity == true) {
											act.ErrorHandlingFunc(WIFI_3RD_PARTY_VIEW);
										} else {
											act.showPccwConnectView(WIFI_REQ_RESULT_VIEW_1); /*3rd part SSID*/
										}
										RetryCNT = 0;
								} else {
									// Any other state, for example no association at all.
									LogCat.v("WifiPolling", "SSID No Connection: "+wifiInfo.getSSID());
									if (b_validity == true) {
										act.ErrorHandlingFunc(WIFI_VIEW_MANUAL_CONNECT);
									} else {
										act.showPccwConnectView(WIFI_REQ_RESULT_VIEW_3);
									}
									RetryCNT = 0;
								}
							}
						}
					} else {	/*Mobile Traffic*/
						// The SIM or service went away during polling, so the background view is
						// shown under the no-SIM alert.
						String msgText =(locCode == 0) ? mContext.getResources().getString(R.string.NO_SIM_ERR_ENG) :
										(locCode == 1) ? mContext.getResources().getString(R.string.NO_SIM_ERR_CHI) : mContext.getResources().getString(R.string.NO_SIM_ERR_SIM);
						act.showBackgroundView(true);
						DialogBox.showAlertDialog(mContext, msgText, act, locCode);
					} 
				} else if (b_validity == false) {
					LogCat.v("wifiConnector", "[WifiPolling]Go ConnectionSelector();.");
					// Outside the region rules with no valid account, so control returns to the
					// selector.
					ConnectionSelector();
				} else {
					// Outside the region rules with a valid account, so the mobile screen is
					// shown.
					act.showPccwConnectView(MOBILE_VIEW);
				}
			} catch (Exception e) {
					LogCat.v("wifiConnector", "[WifiPolling]Exception.for"+RetryCNT+"retry");
					// Exceptions, such as a null SSID or services that are not ready, are retried
					// under the same 10-try limit. After that RetryCNT stays at 10, so any later
					// pass that shares it fails at once.
					if(RetryCNT<10){
						RetryCNT++;
						WifiPolling();
					}else{ 
						if(b_validity == true){
							act.ErrorHandlingFunc(WIFI_VIEW_MANUAL_CONNECT);
							RetryCNT = 10;
						}else{
							act.showPccwConnectView(WIFI_REQ_RESULT_VIEW_3);
							RetryCNT = 10;
						}
					}
				}
		}
		/**
		 * Removes any pending message 0 before queuing a new one, so repeated calls restart the
		 * delay instead of stacking passes.
		 */
		public void sleep(long delayMillis){
			this.removeMessages(0);
			this.sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};
	
	
	/*
	Configuartion Changing
	*/
	static class GetConfiguration extends Handler {
		/**
		 * Waits for the target SSID to be joined with an active network, then calls ReadConf to
		 * fetch the configuration. It retries every 1.5 s up to 10 times through the shared
		 * counter, then shows a screen matching the link state.
		 */
		public void handleMessage(Message msg) {		
			final SharedPreferences settings	= mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
			NetworkInfo mWifi = ((ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);	    		
			LogCat.v("wifiConnector", "[GetConfiguration]1.Enter GetConfiguration.");
			
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo 		= wifiManager.getConnectionInfo();
			
			SessionValidity();
			boolean b_validity 		= settings.getBoolean("Validity", false);	
			
			Log.d(tag, "SSID="+wifiInfo.getSSID()+"/WiFi connected="+mWifi.isConnected()+"/Network Available="+isNetworkAvailable());
			// getSSID may return null; the comparisons below then throw and go to the catch
			// branch's retry logic.
			final String ssid = wifiInfo.getSSID();
			try {
				// isNetworkAvailable only checks that some network is active, which might not be
				// the Wi-Fi one.
				if ((ssid.equals("\"" + PccwWifiPref.cslSSID + "\"") || ssid.equals(PccwWifiPref.cslSSID))&& mWifi.isConnected() == true && isNetworkAvailable() == true) {
					ReadConf();
				} else {
					// WifiConnection reset RetryCNT to 0 before scheduling this, so the full 10
					// retries are available here.
					if(RetryCNT<10){	
						LogCat.v("wifiConnector", "[GetConfiguration].for"+RetryCNT+"retry");
						RetryCNT++;
						StartGetConfiguation();
					} else {
						// The three exhaustion branches match WifiPolling: target known but
						// disconnected, another network fully joined, or nothing.
						if ((ssid.equals("\"" + PccwWifiPref.cslSSID + "\"") || ssid.equals(PccwWifiPref.cslSSID)) == true && mWifi.isConnected() == false) {
								LogCat.v("GetConfiguration", "SSID Not Connected: "+ssid);
								if(b_validity == true){
									act.ErrorHandlingFunc(WIFI_VIEW_MANUAL_CONNECT);
								}else{
									act.showPccwConnectView(WIFI_REQ_RESULT_VIEW_3);
								}
								RetryCNT = 0;
						} else if ((ssid.equals("\"" + PccwWifiPref.cslSSID + "\"") || ssid.equals(PccwWifiPref.cslSSID)) == false && isConnectedSupplicantState() == true) {
								LogCat.v("GetConfiguration", "Third Party SSID: "+ssid);
								if(b_validity == true){
									act.ErrorHandlingFunc(WIFI_3RD_PARTY_VIEW);
								}else{
									act.showPccwConnectView(WIFI_REQ_RESULT_VIEW_1); /*3rd part SSID*/
								}
								RetryCNT = 0;
						} else {
							LogCat.v("GetConfiguration", "SSID No Connection: "+ssid);
							if(b_validity == true){
								act.ErrorHandlingFunc(WIFI_VIEW_MANUAL_CONNECT);
							}else{
								act.showPccwConnectView(WIFI_REQ_RESULT_VIEW_3);
							}
							RetryCNT = 0;
						}
					}
				}
			} catch (Exception e) {
				LogCat.v("wifiConnector", "[GetConfiguration]Exception.for"+RetryCNT+"retry");
				// On repeated exceptions the counter is left at 10 instead of 0 once the screen is
				// shown.
				if (RetryCNT < 10) {
					RetryCNT++;
					StartGetConfiguation();
				} else {
					if (b_validity == true) {
						act.ErrorHandlingFunc(WIFI_VIEW_MANUAL_CONNECT);
						RetryCNT = 10;
					} else{
						act.showPccwConnectView(WIFI_REQ_RESULT_VIEW_3);
						RetryCNT = 10;
					}
				}
			}
		}
		/**
		 * Same single-pending-message rule as WifiPolling.sleep.
		 */
		public void sleep(long delayMillis){
			this.removeMessages(0);
			this.sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};
		
		/**
		 * Receives HttpConnection's status messages for each request. A new instance is created
		 * per request, but all of them share runTaskVal.
		 */
		static class DownloadHandler extends Handler {
			/**
			 * message.what carries HttpConnection's start, error and success codes, plus the
			 * literal 2099 for AnyHttpRequest.
			 */
			public void handleMessage(Message message) {
				SharedPreferences settings		= mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
				switch (message.what) {
		        	case HttpConnection.DID_START: { /*Connection started*/
		        		LogCat.v("http Thread","Starting connection...");
		        		break;
		        	}
		            case HttpConnection.DID_ERROR: { /*Connection error*/
		            	
		                // The error message itself does not say which request failed, so the last
		                // started task code picks the error screen.
		                switch(runTaskVal) {
			                case HttpConnection.DID_SUCCEED_GET_OFFLINE: {
			                	// Offline download failure only closes the progress dialog when it
			                	// is showing.
			                	if(act.myDialog != null && act.myDialog.isShowing())act.myDialog.dismiss();
			                	break;
			                }
			                // Request, activation and WISPr failures all show the generic API
			                // error screen.
			                case HttpConnection.DID_SUCCEED_WiFiRequestLogin:
			                case HttpConnection.DID_SUCCEED_WiFiActivation:
			                case HttpConnection.DID_SUCCEED_WiFiWSIPrRequest:
			                case HttpConnection.DID_SUCCEED_WiFiWSIPrLogin: {
			                	LogCat.v("HTTP Error", "ErrCode:"+String.valueOf(runTaskVal));
			                	act.APIErrorScreen();
			                	break;
			                }
			                // A failed configuration read has its own error screen.
			                case HttpConnection.DID_SUCCEED_READCONFIG: {
			                	LogCat.v("HTTP Error", "ErrCode:"+String.valueOf(runTaskVal));
			                	act.APIErrorScreen_ReadConf();
			                	break;
			                }
			                default: {
			                	break;
			                }
		                }
		                break;
		            }
                	// Offline content downloaded: today's date as a yyyyMMdd number and
                	// decrypted=false are committed before the offline activity starts and this
                	// one finishes.
                	case HttpConnection.DID_SUCCEED_GET_OFFLINE: {
                		Date now = new Date();
                		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
            			SharedPreferences.Editor editor = settings.edit();
            			String CurrentDateStr = format.format(now);
            			// Stored as a long so later code can compare dates as numbers in the same
            			// way SessionValidity compares times.
            			editor.putLong("offlineDLDate", Long.valueOf(CurrentDateStr).longValue()); //yyyyMMdd
            			editor.putBoolean("decrypted", false);
            			editor.commit();
            			act.myDialog.dismiss();
            			Intent intent = new Intent();
            			intent.setClass(act, OfflineModeView.class);
            			act.startActivity(intent);
            			act.finish();
                		break;
                	}
			        // Each success code parses its saved response file in XMLQueryParser, which
			        // then continues the flow.
			        case HttpConnection.DID_SUCCEED_WiFiRequestLogin: {
			        	XMLQueryParser(0);
			        	break;
			        }	        
			        case HttpConnection.DID_SUCCEED_WiFiActivation: {
			        	XMLQueryParser(1);
			        	break;
			        }
			        case HttpConnection.DID_SUCCEED_WiFiWSIPrRequest: {
			 		 	XMLQueryParser(2);
			            break;
			        }
			        case HttpConnection.DID_SUCCEED_WiFiWSIPrLogin: {
			 		 	XMLQueryParser(3);
			            break;
			        } 
					 /*Read Configuration*/
			        case HttpConnection.DID_SUCCEED_READCONFIG: {
			 		 	XMLQueryParser(4);
			            break;
			        } 
			        // The literal 2099 matches the code sent by AnyHttpRequest and shows the
			        // success screen.
			        case 2099: { 	/*For Generic Http Request*/
			        	act.showPccwConnectView(SUCCESS_VIEW);
			            break;
			        } 
			        default: {
			        	break;
			        }
				}
			}
		};
		
		
		/**
		 * Delayed trigger for ConnectWiFi; the message code is the opts value chosen in
		 * StartWifiConnecting.
		 */
		static class WifiConnecting extends Handler {
			public void handleMessage(Message msg) {
				// msg.what is passed through unchanged: 0 scans first, any other value joins
				// directly.
				ConnectWiFi(msg.what);
			}
			/**
			 * The message code varies with opts, so everything pending is cleared instead of a
			 * single code; only the newest request runs.
			 */
			public void sleep(long delayMillis, int opts){
				this.removeCallbacksAndMessages(null);
				sendMessageDelayed(obtainMessage(opts), delayMillis);
			}
		}
		
		
		static class WifiConnection extends Handler {

			public void handleMessage(Message msg) {
				/*Add new profile*/
				WifiManager wifiManager =  (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				WifiConfiguration CSLSSID = null;
				
				// Starts a fresh scan for later passes; this pass relies on isFoundSSID from the
				// last WifiScaningTask run.
				wifiManager.startScan();
				
				LogCat.v("wifiConnector", "[WifiConnection]1.enter WifiConnection");
				try {
					LogCat.v("wifiConnector", "[WifiConnection]2.iterater wifi profile list");
					// Looks for a saved profile for the target SSID in either quoted or bare form;
					// the first match is reused and RetryCNT is reset to 0.
					List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
					for (final WifiConfiguration s : list) {
						Log.d(tag, "SSID ["+s.SSID+"] found: ["+s.status+"]");
						
						// Saved profiles can hold the SSID with or without quotes, so both forms
						// are accepted.
						if ( s.SSID != null && (s.SSID.equals(PccwWifiPref.cslSSID) || s.SSID.equals("\"" + PccwWifiPref.cslSSID + "\"")))
						{
							/*Already have, Enable State*/
							RetryCNT = 0;
							LogCat.v("wifiConnector", "[WifiConnection]2.*** ["+PccwWifiPref.cslSSID+"] is ready ***");
							CSLSSID = s;
							break;
						}	
					}
						
						/*
						 * No saved profile for the SSID, add one
						 */
						if(CSLSSID == null) {
							// No saved profile, so one is built exactly as ConnectWiFi builds it.
							WifiConfiguration conf =  new WifiConfiguration();
							conf.SSID = "\"" + PccwWifiPref.cslSSID + "\"";  
							conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
							conf.status = WifiConfiguration.Status.ENABLED;
							conf.priority = WIFI_PRIORITY;
							Log.d(tag, "Set Priority="+WIFI_PRIORITY+" to SSID="+conf.SSID);
							PccwWifiPref.networkResID = wifiManager.addNetwork(conf);
							// The returned ID is copied into conf so that the updateNetwork and
							// enableNetwork calls below can address it.
							conf.networkId = PccwWifiPref.networkResID;
							CSLSSID=conf;
						}
					wifiManager.saveConfiguration();
					LogCat.v("wifiConnector", "[WifiConnection]3.Start connect.");
					
					// Both flags are set together by WifiScaningTask only when the SSID was seen
					// in a scan. The profile is then updated, enabled with the others disabled
					// (second argument true), saved, and configuration is fetched 3 s later.
					if (isFoundSSID == true && isFoundCSLSSID == true) {
						
							wifiManager.updateNetwork(CSLSSID);
							wifiManager.enableNetwork(CSLSSID.networkId, true);
							wifiManager.saveConfiguration();
							LogCat.v("wifiConnector", "[WifiConnection]finsih.go to Polling");
							RetryCNT = 0;
							// Hands over to GetConfiguration with RetryCNT reset, giving it the
							// full 10 retries.
							mGetConfiguration.sleep(3000);
							Log.v("Wifi connection", CSLSSID.SSID);
					}else{ 
						// SSID not seen: reassociate and try again every 3 s while RetryCNT stays
						// below 15. The scan flags are not refreshed here, so the outcome holds
						// until a new WifiScaningTask pass runs.
						if (RetryCNT < 15 && isFoundSSID == false) {
							LogCat.v("wifiConnector", "[WifiConnection]End.for "+RetryCNT+"retry");
							RetryCNT++;
							startWifiConnection();
						} else {
								Log.v("Wifi connection", "Exception");
								// Retries are exhausted, so result screen 3 is shown and the
								// counter is reset.
								act.showPccwConnectView(WIFI_REQ_RESULT_VIEW_3);
								RetryCNT = 0;
						}
					}
				} catch (Exception e) {
					LogCat.v("wifiConnector", "[WifiConnection]Exception.for "+RetryCNT+"retry");
					if (RetryCNT < 15) {
						RetryCNT++;
						startWifiConnection();
					} else {
						Log.v("Wifi connection", "Exception");
						act.showPccwConnectView(WIFI_REQ_RESULT_VIEW_3);
						RetryCNT = 0;
					}
				}
			}
			public void sleep(long delayMillis){
				this.removeMessages(0);
				sendMessageDelayed(obtainMessage(0), delayMillis);
			}
		}
		
		/**
		 * Checks the scan results for the target SSID. It connects when the SSID is found, rescans
		 * every 1.5 s up to 5 times when it is not, and then shows a manual-connect or result
		 * screen.
		 */
		static class WifiScaningTask extends Handler {
			
			public void handleMessage(Message msg) {

				WifiManager wifiManager =  (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo       = wifiManager.getConnectionInfo();
				
				LogCat.v("wifiConnector", "[WifiScaningTask]1.enter WifiScaningTask");
				
				NetworkInfo mWifi = ((ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// startScan is asynchronous; getScanResults below returns the latest completed
				// scan, so a fresh scan is only seen by a later retry.
				wifiManager.startScan();
				SessionValidity();
				final SharedPreferences settings = mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
				final boolean 	b_validity 		= 		settings.getBoolean("Validity",false); 
				

				// Reset on every pass so that WifiConnection never acts on a stale result.
				isFoundSSID   = false;
				isFoundCSLSSID = false;
				
				try{
					LogCat.v("wifiConnector", "[WifiScaningTask]2.iterater scan results.");
					// ScanResult SSIDs are compared without quotes, unlike WifiInfo.getSSID below.
					List<ScanResult> list = wifiManager.getScanResults();
					for (final ScanResult s : list) {
						// Each match resets RetryCNT to 0, so the connection stage starts counting
						// from zero.
						if (s.SSID != null &&  s.SSID.equals(PccwWifiPref.cslSSID)){
							RetryCNT = 0;
							LogCat.v("Wifi Scanning Mode [Scanned SSID]", s.SSID);
							Log.v("Wifi Scanning Mode [Scanned SSID]", s.SSID);
							isFoundSSID = true;
							isFoundCSLSSID = true;
							LogCat.v("wifiConnector", "[WifiScaningTask]2.*** ["+PccwWifiPref.cslSSID+"] is Found ***");
						}
					}
					LogCat.v("Wifi Scanning Mode [Current SSID]", wifiInfo.getSSID());
					LogCat.v("wifiConnector", "[WifiScaningTask]3.[Current SSID] is [" + wifiInfo.getSSID() + "] ");
					// Found and not joined to anything: null, "" or "0x" are treated as no current
					// SSID. Both the valid and invalid account paths go on to startWifiConnection.
					if(isFoundSSID == true 
							&& (wifiInfo.getSSID() == null || wifiInfo.getSSID().equals("") || wifiInfo.getSSID().equals("0x"))) {	
						RetryCNT = 0;
						LogCat.v("wifiConnector", "[WifiScaningTask]4. found ssid success and no connect any wifi");
						if (b_validity == true) {
							LogCat.v("wifiConnector", "[WifiScaningTask]5. Validity is true");
							if (isFoundSSID == true) {
								LogCat.v("wifiConnector", "[WifiScaningTask]Finish. Start connect wifi.");
								startWifiConnection();
							}
						}else{
							LogCat.v("wifiConnector", "[WifiScaningTask]5. Validity is false");
							LogCat.v("wifiConnector", "[WifiScaningTask]Finish. Enter provide connect button page.");
							startWifiConnection();
						}
					} else if (isFoundSSID == true 
							&& ((wifiInfo.getSSID().equals("\"" + PccwWifiPref.cslSSID + "\"") 
							|| wifiInfo.getSSID().equals(PccwWifiPref.cslSSID)) 
							|| isConnectedSupplicantState() == true) ) {
						// Found while already on the target SSID, or while fully joined to any
						// network.
						LogCat.v("wifiConnector", "[WifiScaningTask]4. found ssid success and  connect own wifi");
						if (isFoundSSID == true) {
							LogCat.v("wifiConnector", "[WifiScaningTask]Finish. Start connect wifi.");
							startWifiConnection();
						}
						RetryCNT = 0;
					} else if (isFoundSSID == true && wifiInfo.getSSID() != null && wifiInfo.getLinkSpeed() > 0 && isConnectedSupplicantState()) {
						LogCat.v("wifiConnector", "[WifiScaningTask]4. found ssid success and connect any wifi of link speed >0 ");
						RetryCNT = 0;
						if (b_validity == true) {
							LogCat.v("wifiConnector", "[WifiScaningTask]5. Validity is true");
							if (isFoundSSID == true) {
								LogCat.v("wifiConnector", "[WifiScaningTask]Finish. Start connect wifi.");
								startWifiConnection();
							}
						} else {
							LogCat.v("wifiConnector", "[WifiScaningTask]5. Validity is false");
							if (isEnabledWiFi == true) {
								LogCat.v("wifiConnector", "[WifiScaningTask]6. Wifi is enable");
								startWifiConnection();
								LogCat.v("wifiConnector", "[WifiScaningTask]Finish. Enter provide connect button page.");
							} else {
								LogCat.v("wifiConnector", "[WifiScaningTask]6. Wifi is disable");
								if (isFoundSSID == true) {
									LogCat.v("wifiConnector", "[WifiScaningTask]Finish. Start connect wifi.");
									startWifiConnection();
								}
							}
						}
					} else if(RetryCNT<5 && isFoundSSID==false) { 
							// Not found: up to five rescans, about 7.5 s at 1.5 s each.
							LogCat.v("wifiConnector", "[WifiScaningTask]no found ssid,for "+RetryCNT+"retry,go to start scaning");
							RetryCNT++;
							startWiFiScanning();
					} else if (isFoundSSID == false && wifiInfo.getSSID() != null && wifiInfo.getLinkSpeed() > 0 && mWifi.isConnected() == true  && isConnectedSupplicantState() == true) {
						RetryCNT = 0;
						if(b_validity == true){
							act.showPccwConnectView(WIFI_VIEW_MANUAL_CONNECT);
						} else {
							act.showPccwConnectView(WIFI_REQ_RESULT_VIEW_1);
						}
					} else {
						// Still not found and no usable network: a valid account goes to manual
						// connect, otherwise result screen 2.
						RetryCNT = 0;
						if (b_validity == true) {
							act.showPccwConnectView(WIFI_VIEW_MANUAL_CONNECT);
						} else {
							act.showPccwConnectView(WIFI_REQ_RESULT_VIEW_2);
						}
					}
				} catch (Exception e){
						LogCat.v("wifiConnector", "[WifiScaningTask]Exception,for "+RetryCNT+"retry,go to start scaning");
						// Exceptions, such as a null scan list or SSID, share the five-rescan
						// limit; afterwards the counter is left unchanged.
						if(RetryCNT<5){
							RetryCNT++;
							startWiFiScanning();
						} else {
							if(b_validity == true){
								act.showPccwConnectView(WIFI_VIEW_MANUAL_CONNECT);
							} else {
								act.showPccwConnectView(WIFI_REQ_RESULT_VIEW_2);
							}
							
						}
				}
				
			}
			public void sleep(long delayMillis){
				this.removeMessages(0);
				sendMessageDelayed(obtainMessage(0), delayMillis);
			}
		};
		
		/**
		 * Returns true only when the supplicant state is COMPLETED; ASSOCIATED and every other
		 * state give false.
		 */
		public static Boolean isConnectedSupplicantState() {
			Boolean retVal = false;
			WifiManager wifiManager =  (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo       = wifiManager.getConnectionInfo();
			SupplicantState supplicantState = wifiInfo.getSupplicantState();
			if (SupplicantState.ASSOCIATED.equals(supplicantState)) {
			  retVal = false;
			} else if (SupplicantState.COMPLETED.equals(supplicantState)) {
					retVal = true;
			}
			return retVal;		
		}
		
		
		/**
		 * True when a SIM is present, its country ISO is not "hk" and the network country is "hk",
		 * that is an inbound roamer. Exceptions such as a null ISO give false.
		 */
		public static Boolean isRoamingFunc(){
	    	TelephonyManager tm   	=  (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	    	Boolean retVal = false;
	    	//Not empty state
			if(tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT)
			{
				try {
					// Diagnostic print of the SIM and network country codes.
					System.out.println(tm.getSimCountryIso()+"/"+tm.getNetworkCountryIso());
					if (!tm.getSimCountryIso().equals("hk") 
							&& tm.getNetworkCountryIso().equals("hk"))
					{
						retVal = true;
					}
				} catch (Exception e) {
					retVal = false;
				}
			}
		    return retVal;
	    }
		
		/**
		 * True when a SIM is present and either its country ISO is "cn" or its operator code
		 * equals PccwWifiPref.CHINA_MOBILE_CDMA_PLMN; the network country is not checked.
		 */
		public static Boolean isCNRoamingFunc(){
	    	TelephonyManager tm   	=  (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	    	Boolean retVal = false;
	    	//Not empty state
			if(tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT)
			{
				try {
					// Exceptions such as a null ISO are treated as not a CN SIM.
					if (tm.getSimCountryIso().equals("cn") || tm.getSimOperator().equals(PccwWifiPref.CHINA_MOBILE_CDMA_PLMN))
					{
						retVal = true;
					}
				} catch (Exception e) {
					retVal = false;
				}
			}
		    return retVal;
	    }
		
	    /**
	     * True when any network is active, whatever its type and whether or not it is fully
	     * connected.
	     */
	    public static boolean isNetworkAvailable() {
	        ConnectivityManager connectivityManager 
	              = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	        return activeNetworkInfo != null;
	    }
	    
	    
		/**
		 * Returns false only for STATE_EMERGENCY_ONLY and STATE_POWER_OFF. A null service state
		 * maps to STATE_OUT_OF_SERVICE, which has no case of its own, so it returns true.
		 */
		public static boolean MobileState(){
			ServiceState sState =  ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getServiceState();
			int serviceStatus = (sState == null) ? ServiceState.STATE_OUT_OF_SERVICE : sState.getState(); 
			// Every state not listed keeps this default of true.
			boolean b_Retval = true;
			switch(serviceStatus)
			{
			case ServiceState.STATE_IN_SERVICE:
				b_Retval = true;
				break;
			case ServiceState.STATE_EMERGENCY_ONLY:
				b_Retval = false;
				break;
			case ServiceState.STATE_POWER_OFF:
				b_Retval = false;
				break;
			}
			
			return b_Retval;
		} 
		
		/**
		 * Returns false for an absent, network-locked, PIN-locked, PUK-locked or unknown SIM and
		 * true for READY; any other state code also returns true.
		 */
		public static boolean SimState(){
			TelephonyManager telMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			int simState = telMgr.getSimState();
			boolean b_Retval = true;
			switch(simState)
			{
			case TelephonyManager.SIM_STATE_ABSENT:
				b_Retval = false;
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				b_Retval = false;
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				b_Retval = false;
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				b_Retval = false;
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				b_Retval = false;
				break;
			case TelephonyManager.SIM_STATE_READY:
				b_Retval = true;
				break;
			}
			
			return b_Retval;
		}
		
		/*
		Removes pending messages from all handlers.
		*/
		public static void Destructor (){
			// Clears only the queued handler messages, so no further step starts; a download
			// already running still reports to its DownloadHandler. WifiConnecting needs
			// removeCallbacksAndMessages because its message code varies.
			mGetConfiguration.removeMessages(0);
			mWifiPolling.removeMessages(0);
			mWifiConnection.removeMessages(0);
			mWifiConnecting.removeCallbacksAndMessages(null);
			mWifiScaningTask.removeMessages(0);
		}
		
		/**
		 * Increments "login-counter" and records the current time when the count starts from 0.
		 * That first time starts the 72-hour window checked by loginTimeCheck.
		 */
		private static void LoginCounter(){
			SharedPreferences settings		= mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
			int count = settings.getInt("login-counter",0); 
			SharedPreferences.Editor editor =  settings.edit();
			// Only the first login of a window sets the time, so later logins do not extend the
			// window.
			if(count == 0){
				Date now 						= new Date();
				SimpleDateFormat fmt 			= new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
				String nowTime 					= fmt.format(now);
				editor.putString("latest-login-time", nowTime);
			}
			count++;
			editor.putInt("login-counter" ,count);
			editor.commit();
		}
		
		/**
		 * Resets the counter and clears the window start once 72 hours have passed since it
		 * started; an empty window start leaves everything as it is.
		 */
		private static void loginTimeCheck() throws ParseException{
			SharedPreferences settings		= mContext.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
			String timeStr 					= settings.getString("latest-login-time","");
			// An empty string means no window is open yet; a malformed time throws ParseException
			// to the caller.
			if(!timeStr.equals("")){
				SimpleDateFormat fmt 			= new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
				Date date = fmt.parse(timeStr);
				// 72 hours × 3,600,000 ms per hour = 259,200,000 ms after the first login of the
				// window.
				Date over_date = new Date(date.getTime() + 259200000L); //Time Check 72 hours
				if(over_date.before(new Date())){
					SharedPreferences.Editor editor = settings.edit();
					editor.putInt("login-counter", 0);
					editor.putString("latest-login-time", "");
					editor.commit();			
				}
			}
		}
}
