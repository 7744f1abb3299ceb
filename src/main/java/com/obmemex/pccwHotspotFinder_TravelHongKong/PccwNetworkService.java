/*
 * Runs in the background to watch whether a roaming device is on the Wi-Fi network named by
 * PccwWifiPref.cslSSID, and keeps its gateway login alive. Each check runs in mobileWifiChecker,
 * which is started from onStart, from a methodCall broadcast, or by the CheckNetworkPolling
 * handler after a delay. When every condition holds, it fetches a ready-check page over HTTP; if
 * that reply is not plain OK, it pulls a LoginURL out of it, stores it and fetches that over
 * HTTPS. HttpConnection reports back through DownloadHandler, which hands the saved reply file to
 * XMLQueryParser; that then either re-arms the poll or calls ResumeDefaultSetting.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obmemex.httpdownload.HttpConnection;
import com.obmemex.logger.LogCat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PccwNetworkService extends Service {

	private static String tag = "PCCWNetworkService";
	/**
	 * Private xmlQuery directory; XMLQueryParser reads the reply files wisprRequest.xml and
	 * wispr.xml from it.
	 */
	private File path;
	/**
	 * Created and registered on every onStart and unregistered in onDestroy.
	 */
	public MethodCallReceiver receiver;
	/**
	 * One poll timer shared by every path; CheckNetworkPolling.sleep cancels any pending tick
	 * before it schedules a new one, so at most one what==0 message waits at a time.
	 */
	private CheckNetworkPolling mCheckNetworkPolling = new CheckNetworkPolling(this);
	/**
	 * Picks the next step while Wi-Fi is connected: 0 runs the ready-check request and 1 runs the
	 * login with the stored LoginURL. It is set to 1 once a LoginURL is found, and back to 0 on
	 * success, on failure and in ResumeDefaultSetting.
	 */
	private int runAction 				=	0;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; other components reach the service through the methodCall
		// broadcast instead.
		return null;
	}
	
	@Override
	public void onCreate() {
		path = new ContextWrapper(this).getDir("xmlQuery", Context.MODE_PRIVATE);
		if (!path.exists()) {
			try {
					path.createNewFile();
			} catch (IOException e1) {
					e1.printStackTrace();
			}
			path.mkdir();
		}
		// ops 0 only sets Wi-Fi as the preferred network and leaves the Validity flag as it is.
		SetWifiPreference(0);
	}
	
	@Override
	public void onDestroy() {
		stopSelf();
		LogCat.v("PccwNetworkService [Service]", "onDestory");
		// Drops the queued poll tick so the handler does not call back into a service that is
		// shutting down.
		mCheckNetworkPolling.removeMessages(0);
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onStart(Intent intent, int startid) {
		// Any component can force an immediate check by broadcasting this action;
		// MethodCallReceiver then runs mobileWifiChecker.
		IntentFilter mfilter = new IntentFilter("com.obmemex.intent.action.PccwWifiService.methodCall");	
		receiver = new MethodCallReceiver();
		registerReceiver(receiver, mfilter);
		
		// The first check runs at once; later ones come from the poll handler or the download
		// results.
		mobileWifiChecker();
	}

	/**
	 * Gathers SIM, service, session and Wi-Fi state and logs it, then either starts a network
	 * request, re-arms the poll or ends the session. Every branch that starts no request and does
	 * not end the session reschedules after PccwWifiPref.SERVICE_TIMER milliseconds.
	 */
	public void mobileWifiChecker() {
		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs",MODE_PRIVATE);
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager cm  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean simState = SimState();
		boolean mobileState = MobileState();
		// SessionValidity has a side effect: when the session has expired it also clears Validity
		// and resets SessionEndTime in the preferences.
		boolean session = SessionValidity();
		// Keys that are missing read as false here, and the end times and ActCode are logged as
		// "0".
		boolean b_validity = settings.getBoolean("Validity", false);
		boolean loginSuccess = settings.getBoolean("LoginSuccess", false);
		
		LogCat.v("Login Parameter start [service]", "==============================");
		LogCat.v("Validity",String.valueOf(b_validity));
		LogCat.v("Session",String.valueOf(session));
		LogCat.v("LoginSuccess",String.valueOf(loginSuccess));
		LogCat.v("Wifi SSID",wifiInfo.getSSID());
		LogCat.v("Carriers PLMN", tm.getNetworkOperator());
		LogCat.v("IsRoaming", String.valueOf(isRoamingFunc()));
		LogCat.v("Is Wifi Connected",String.valueOf(mWifi.isConnected()));
		LogCat.v("Sim State", String.valueOf(simState));
		LogCat.v("Mobile State", String.valueOf(mobileState));
		LogCat.v("ActCode", settings.getString("ActCode", "0"));
		LogCat.v("SessionEndTime",settings.getString("SessionEndTime","0"));
		LogCat.v("ValidityEndTime", settings.getString("ValidityEndTime","0"));
		LogCat.v("Login Parameter end [service]", "==============================");
			
		/*
		 * Only act for a non-HK SIM roaming in HK on one of the listed network operators,
		 * connected to the CSL SSID with a ready SIM and a valid session.
		 */
		Boolean bRoaming = isRoamingFunc();
		try
		{
			// The SSID is accepted both with and without surrounding double quotes, because
			// WifiInfo.getSSID returns the name quoted when it can be read as UTF-8. Any exception
			// from the telephony or Wi-Fi calls, such as a null SSID, goes to the catch, which
			// only re-arms the poll.
			if ( !tm.getSimCountryIso().equalsIgnoreCase("hk")
					&& bRoaming 
					&& ( (tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN1)) 
							|| (tm.getNetworkOperator().equals(PccwWifiPref.PCCW_PLMN2)) 
							|| (tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN1)) 
							|| (tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN2)) 
							|| (tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN3)) 
							|| (tm.getNetworkOperator().equals(PccwWifiPref.CSL_PLMN4)) )
					&& ( (wifiInfo.getSSID().equals("\""+PccwWifiPref.cslSSID+"\"")) 
							|| wifiInfo.getSSID().equals(PccwWifiPref.cslSSID) )
					&& simState
					&& mobileState 
					&& session
				)
			{
				if(mWifi.isConnected())	// Connect to CSL WiFi
				{
					// Reasserts the Wi-Fi preference before each network step without touching
					// Validity.
					SetWifiPreference(0);
					// runAction 0 means no LoginURL is waiting, so the gateway is probed first.
					if (runAction == 0)
					{
						WisprRequestFunc();
					}
					else
					{
						WisprLoginFunc();
					}
				}
				else
				{
					if(session)
					{
						// Wi-Fi is down but the session is still valid, so polling continues until
						// Wi-Fi returns.
						mCheckNetworkPolling.sleep(PccwWifiPref.SERVICE_TIMER);
					}
					else
					{
						ResumeDefaultSetting();
					}
				}
			}
			else
			{
				mCheckNetworkPolling.sleep(PccwWifiPref.SERVICE_TIMER);
			}
		}
		catch(Exception ex)
		{
			mCheckNetworkPolling.sleep(PccwWifiPref.SERVICE_TIMER);
		}
	}
	
	/**
	 * ops 1 also marks the session valid in the preferences after a successful login; any other
	 * value only sets the network preference.
	 */
	private void SetWifiPreference(int ops)
	{

		ConnectivityManager cm  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
		
		if(ops == 1)
		{
			SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs",MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("Validity", true);
			editor.commit();
		}
	}	
	
	/**
	 * Ends the run: clears Validity, resets runAction, cancels the pending poll tick and stops the
	 * service. It leaves SessionEndTime and LoginSuccess untouched, so a caller that needs them
	 * cleared must do it first, as the failure branch of XMLQueryParser does.
	 */
	private void ResumeDefaultSetting()
	{
		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs",MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		ConnectivityManager cm  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		cm.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
		editor.putBoolean("Validity", false);
		editor.commit();
		// stopSelf only asks the system to stop the service; the lines below still run.
		stopSelf();
		runAction = 0;
		
		LogCat.v("PccwNetworkService [Service]", "Stop running service");
		mCheckNetworkPolling.removeMessages(0);

        // The notice goes out only while PccwWifiPref.isRunningActivity reports
        // SplashScreenActivity as running.
        if(PccwWifiPref.isRunningActivity(this, "com.obmemex.pccwHotspotFinder_TravelHongKong.SplashScreenActivity"))
        {
            Intent i = new Intent();
            i.setAction("com.obmemex.intent.action.PccwWifiService");
            sendBroadcast(i);
        }
	}
	
	private void WisprRequestFunc()
	{
		StringBuilder urlString = new StringBuilder();
		
		urlString.append("http://");
		urlString.append("hotspot-gateway.example/PCCW/ApnsPHP/");
		urlString.append("checkready.php");
		
		LogCat.v("WisprvalidatePath [Service]", urlString.toString().replace(" ", "%20"));
		// Result code 9 makes downloadXMLStream use a plain HTTP get, and DownloadHandler maps its
		// success to parser op 2.
		downloadXMLStream(urlString.toString().replace(" ", "%20"), 9);
	}
	
	private void WisprLoginFunc()
	{
		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs",MODE_PRIVATE);
		// The stored URL already carries the loginid and pwd parameters that XMLQueryParser
		// appended.
		String urlString = settings.getString("LoginURL","");
			
		// With no stored URL there is nothing to log into, so the session is ended instead of
		// retried.
		if ( !urlString.equals("") )
		{
				LogCat.v("WisprLoginFunc [Service]", urlString.replace(" ", "%20"));
				// Result code 10 selects the httpsget path, and its success maps to parser op 3.
				downloadXMLStream(urlString.replace(" ", "%20"),10);
		}
		else
		{
			ResumeDefaultSetting();
		}
	}
	
	/**
	 * Only inVal 9 uses a plain get; any other value, including 10, uses httpsget. A new
	 * DownloadHandler is made for each request, and because it is created here its messages come
	 * back on this thread's looper.
	 */
	public void downloadXMLStream(String URLpath, int inVal)
	{
		DownloadHandler myHandler = new DownloadHandler(this);
		
		if(inVal == 9)
		{
			HttpConnection mHttpConnect = new HttpConnection(myHandler);
			mHttpConnect.get(URLpath, inVal);
		}
		else
		{
			HttpConnection mHttpConnect = new HttpConnection(myHandler);
			mHttpConnect.httpsget(URLpath,inVal);
		}
	}
	
	 /**
	  * Routes HttpConnection results back to the service. The soft reference does not keep the
	  * service alive, and if it has been cleared the message is dropped. Errors only re-arm the
	  * poll.
	  */
	 static class DownloadHandler extends Handler 
	 {
		SoftReference<PccwNetworkService> mActivity;  

		DownloadHandler(final PccwNetworkService theActivity) 
		{  
			mActivity = new SoftReference<PccwNetworkService>(theActivity);  
		}  

		@Override
		public void handleMessage(Message message) 
		{
			PccwNetworkService theActivity = mActivity.get();  
			if (theActivity == null) return;
			switch (message.what) 
			{
				case HttpConnection.DID_START: 
					Log.v("http Thread", "Starting connection...");
					break;
				case HttpConnection.DID_ERROR:
					theActivity.mCheckNetworkPolling.sleep(PccwWifiPref.SERVICE_TIMER);
					break;
				case HttpConnection.DID_SUCCEED_WiFiWSIPrRequest:
					theActivity.XMLQueryParser(2);
					break;
				case HttpConnection.DID_SUCCEED_WiFiWSIPrLogin:
					theActivity.XMLQueryParser(3);
					break;
			}
		}
	}
	
	/**
	 * Non-static so it can call mobileWifiChecker on the service that encloses it; the action
	 * check repeats the filter used at registration.
	 */
	public class MethodCallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.obmemex.intent.action.PccwWifiService.methodCall")) {
				mobileWifiChecker();
			}
		}
	}
	
	/**
	 * Reads the reply file written for a request and acts on it: ops 2 handles the ready-check
	 * reply in wisprRequest.xml and ops 3 the login reply in wispr.xml; any other value does
	 * nothing. Any exception, including a missing file, is logged and the poll is re-armed.
	 */
	private void XMLQueryParser(int ops)
	{
		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs",MODE_PRIVATE);
		switch(ops)
		{
			case 2:
			{
				try
				{
					FileInputStream fis = new FileInputStream(new File(path,"wisprRequest.xml"));
					// The buffer is sized from available() when the file is opened; an empty file
					// gives a zero-length buffer and an empty string.
					byte[] buffer = new byte[fis.available()];
					LogCat.v("WISPr HTML Stream", "File size:" + String.valueOf(buffer.length) + "bytes");
					Log.v("WISPr HTML Stream", "File size:" + String.valueOf(buffer.length) + "bytes");
					
					if ( buffer.length > 0 )
					{
						while (fis.read(buffer) != -1) 
						{
						};
					}
					else
					{
						fis.close();
					}
				
					fis.close();
					
					String htmltext = new String(buffer);
					LogCat.v("WISPr HTML text [Service]",htmltext);
					// A reply that is exactly OK, in any case, means the device is already through
					// the gateway: login is recorded, Validity is set and the next check is
					// scheduled.
					if(htmltext.equalsIgnoreCase("OK"))
					{
						SharedPreferences.Editor editor = settings.edit();	
						editor.putBoolean("LoginSuccess",true);
						editor.commit();
						
						SetWifiPreference(1);
						
						runAction = 0;
						mCheckNetworkPolling.sleep(PccwWifiPref.SERVICE_TIMER);
						LogCat.v("PccwNetworkService [Service]","Connection Alive");
					}
					else
					{

						Pattern p = Pattern.compile("<LoginURL>(.*?)</LoginURL>");
						Matcher matcher = p.matcher(htmltext);
						if (matcher.find())
						{
							String urlpath = matcher.group(1);
							// With runAction at 1, if this login fails back to polling, the next
							// connected check goes straight to the login.
							runAction = 1;							
							urlpath = urlpath+"&loginid=MAC_AUTHEN&pwd=MAC_AUTHEN";
								
							SharedPreferences.Editor editor = settings.edit();	
							editor.putString("LoginURL",urlpath);
							editor.commit();

							// The login runs at once instead of waiting for the next poll.
							WisprLoginFunc();
						}
						else 
						{
							// Neither OK nor a LoginURL: wait, then probe again.
							mCheckNetworkPolling.sleep(PccwWifiPref.SERVICE_TIMER);
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					mCheckNetworkPolling.sleep(PccwWifiPref.SERVICE_TIMER);
				}
			}
				break;
			case 3:
			{
				try
				{
					FileInputStream fis = new FileInputStream(new File(path,"wispr.xml"));
					byte[] buffer = new byte[fis.available()];
					LogCat.v("WISPr Lgoin Data Stream [Service]", "File size:" + String.valueOf(buffer.length) + "bytes");
					Log.v("WISPr Login Data Stream [Service]", "File size:" + String.valueOf(buffer.length) + "bytes");
					if ( buffer.length > 0 )
					{
						while ( fis.read(buffer) != -1)
						{
						}
					}
					else
					{
						fis.close();
					}
					
				
					fis.close();
					String htmltext = new String(buffer);
					LogCat.v("WISPr HTML text [Service]",htmltext);
					
					// The login reply is judged by its first ResponseCode element; if there is
					// none, the poll is simply re-armed.
					Pattern p = Pattern.compile("<ResponseCode>(.*?)</ResponseCode>");
					Matcher matcher = p.matcher(htmltext);
					if (matcher.find())
					{
						String ResponseCode = matcher.group(1);
						
						// On code 50, LoginSuccess and the runAction reset are stored only when a
						// LogoffURL is also present; Validity is set and the poll re-armed either
						// way.
						if(ResponseCode.equals("50")) // Success
						{
							Pattern pLogoff = Pattern.compile("<LogoffURL>(.*?)</LogoffURL>");
							Matcher mpLogoff = pLogoff.matcher(htmltext);
							if (mpLogoff.find())
							{
								SharedPreferences.Editor editor = settings.edit();										
								editor.putString("LogoffURL",mpLogoff.group(1));															
								editor.putBoolean("LoginSuccess",true);
								editor.commit();
								runAction = 0;
							}
							
							SetWifiPreference(1);
							
							mCheckNetworkPolling.sleep(PccwWifiPref.SERVICE_TIMER);
							
							LogCat.v("PccwNetworkService [Service]","update Successfully");
						}
						else if(ResponseCode.equals("100")) // Fail
						{

							// On code 100, any ReplyMessage is logged and a LogoffURL is kept if
							// given. The stored session (LoginSuccess, Validity, ActCode and both
							// end times) is wiped before ResumeDefaultSetting ends the service.
							Pattern pReplyMsg = Pattern.compile("<ReplyMessage>(.*?)</ReplyMessage>");
							Matcher mReplyMsg = pReplyMsg.matcher(htmltext);
							if(mReplyMsg.find())
							{
								LogCat.v("ReplyMessage:",mReplyMsg.group(1));
							}
								
							SharedPreferences.Editor editor = settings.edit();
							
							Pattern pLogoff = Pattern.compile("<LogoffURL>(.*?)</LogoffURL>");
							Matcher mpLogoff = pLogoff.matcher(htmltext);
							if (mpLogoff.find())
							{
								editor.putString("LogoffURL",mpLogoff.group(1));															
							}
							//Remove the service action code
							editor.putBoolean("LoginSuccess",false);
							editor.putBoolean("Validity",false);
							editor.putString("ActCode","");
							editor.putString("SessionEndTime","0");
							editor.putString("ValidityEndTime","0");
							editor.commit();
						
							runAction = 0;							
							LogCat.v("PccwNetworkService [Service]","WISPr Fail");
							ResumeDefaultSetting();
						}
						else if(htmltext.equals(""))
						{
							runAction = 1;
							mCheckNetworkPolling.sleep(PccwWifiPref.SERVICE_TIMER);
							Log.v("PccwNetworkService [Service]"," retry the update process");
						}
						else
						{
							// Any other code leaves the stored state and runAction as they were
							// and retries after the timer.
							mCheckNetworkPolling.sleep(PccwWifiPref.SERVICE_TIMER);
						}
					}
					else
					{
						mCheckNetworkPolling.sleep(PccwWifiPref.SERVICE_TIMER);
					}
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					mCheckNetworkPolling.sleep(PccwWifiPref.SERVICE_TIMER);
				}
			}
			break;
		} // End (switch)
	}
	
	/**
	 * SessionEndTime is a yyyyMMddHHmmss string compared numerically with the current local time,
	 * so digit order follows time order, and 14-digit values stay exact in a double. An end time
	 * one hour ahead is a larger number, so the session counts as valid. The default "0" is always
	 * expired, and a non-numeric value makes Double.valueOf throw NumberFormatException to the
	 * caller.
	 */
	private boolean SessionValidity()
	{
		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs",0);
		String SessionStr = settings.getString("SessionEndTime","0");
		boolean flag = false;
		
		Double SessionVal = Double.valueOf(SessionStr).doubleValue();
					
		Date now = new Date();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

		
		String nowTime = fmt.format(now);
		LogCat.v(tag,"Current Device Time="+nowTime);
		
		Double nowVal = Double.valueOf(nowTime).doubleValue();

		if(SessionVal > nowVal)
		{
			flag = true;
		}
		else
		{
			SharedPreferences.Editor editor = settings.edit();	
			editor.putBoolean("Validity", false);
			editor.putString("SessionEndTime","0");
			editor.commit();
		}
		
		return flag;
	}
	
	/**
	 * Only emergency-only and powered-off count as no service; out-of-service, including a null
	 * ServiceState, falls through the switch and stays true.
	 */
	private boolean MobileState()
	{
		ServiceState sState = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getServiceState();
		boolean b_Retval = true;
		int serviceStatus;
		
		serviceStatus = (sState == null) ? ServiceState.STATE_OUT_OF_SERVICE : sState.getState();
		switch (serviceStatus)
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
	
	/* 
	 * 	TelephonyManager.SIM_STATE_UNKNOWN
	 * 	TelephonyManager.SIM_STATE_ABSENT
	 * 	TelephonyManager.SIM_STATE_PIN_REQUIRED
	 * 	TelephonyManager.SIM_STATE_PUK_REQUIRED
	 * 	TelephonyManager.SIM_STATE_NETWORK_LOCKED 
	 * 	TelephonyManager.SIM_STATE_READY
	 */	
	private boolean SimState()
	{
		// Of the listed states, only SIM_STATE_READY gives true; a state value not handled in the
		// switch keeps the default of true.
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		boolean b_Retval = true;
		
		switch(simState)
		{
			case TelephonyManager.SIM_STATE_ABSENT:
				b_Retval = false;
				break;
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				b_Retval = false;
				break;
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				b_Retval = false;
				break;
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				b_Retval = false;
				break;
			case TelephonyManager.SIM_STATE_READY:
				b_Retval = true;
				break;
			case TelephonyManager.SIM_STATE_UNKNOWN:
				b_Retval = false;
				break;
		}
		
		return b_Retval;
	}
	
	/**
	 * Roaming here means a SIM country other than hk on a network whose country is hk, compared
	 * with case-sensitive equals; any exception counts as not roaming. The system's own roaming
	 * flag is not consulted.
	 */
	private Boolean isRoamingFunc()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Boolean retVal;
		try
		{
			if ( (!tm.getSimCountryIso().equals("hk")) && (tm.getNetworkCountryIso().equals("hk")))
			{
				retVal = true;
			}
			else
			{
				retVal = false;
			}
		}
		catch (Exception ex)
		{
			retVal = false;
		}
		return retVal;
	}
	
	/*******************************/
	/* CheckNetworkPolling handler */	
	/*******************************/	
	static class CheckNetworkPolling extends Handler 
	{
		/**
		 * Soft reference to the service, as in DownloadHandler, so a queued tick does not keep it
		 * alive.
		 */
		SoftReference<PccwNetworkService> mActivity;  

		CheckNetworkPolling(final PccwNetworkService activity) 
		{  
			mActivity = new SoftReference<PccwNetworkService>(activity);  
		} 

		@Override
		public void handleMessage(Message msg) 
		{
			PccwNetworkService theActivity = mActivity.get();
			if (theActivity == null) return;
			// Each tick checks the session first; an expired session ends the service instead of
			// running another check.
			if ( theActivity.SessionValidity() )
			{
				theActivity.mobileWifiChecker();
			}
			else
			{
				theActivity.ResumeDefaultSetting();
			}
		}	
		
	    /**
	     * Restarts the timer: any earlier pending tick is dropped, so calls made within the delay
	     * push the next check back instead of stacking.
	     */
	    public void sleep(long delayMillis) 
	    {
	    	this.removeMessages(0);
	        sendMessageDelayed(obtainMessage(0), delayMillis);
	    }
	};	
	/*******************************/
}
