/*
 * Handles GCM callbacks in a background IntentService. Registration and unregistration are
 * forwarded to the app server with the device ID. Each pushed payload is stored in shared
 * preferences before the user is told. How the user is told depends on which activity is on top:
 * either a notification is posted, or a broadcast goes to the app's own screens.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.obmemex.gcm.CommonUtilities;
import com.obmemex.gcm.ServerUtilities;

/**
 * IntentService handling GCM registration and the messages pushed through GCM.
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		CommonUtilities.displayMessage(context,
				"***Enter onRegistered()***");
		Log.i(TAG, "Device registered: regId = " + registrationId);
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		String imeiCode = (telephonyManager.getDeviceId());
		// Sends the device ID, the new registration ID and a fixed app label to the server through
		// ServerUtilities.
		ServerUtilities.register(context, imeiCode, registrationId,
				"TravelHongKongWi-Fi");

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		CommonUtilities.displayMessage(context,
				"***Enter onUnregistered()***");
		Log.i(TAG, "Device unregistered");
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		String imeiCode = telephonyManager.getDeviceId();
		// The server is told only when GCMRegistrar's flag says this device was registered there;
		// otherwise the callback is just logged.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, imeiCode, registrationId);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}

	}

	private NotificationHelper mNotificationHelper; 
	@Override
	protected void onMessage(Context context, Intent intent) {
		CommonUtilities.displayMessage(context,
				"[[[revice a message from GCM]]]");
		Log.i(TAG, "Received message");
		String newmessage = new String("");
		ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		// Class name of the top activity of the most recent task, used below to choose how to
		// deliver the message.
		String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
		try {
			if (intent.getAction().equals(
					"com.google.android.c2dm.intent.RECEIVE")) {
				// The payload extra is read only for the RECEIVE action. Any other action leaves
				// the message empty, but it is still stored.
				newmessage = intent.getStringExtra("payload");
			}
			System.out.println(newmessage);
			System.out.println(runningActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences settings = this.getSharedPreferences("pccwWiFiFinderPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("pushMessage", newmessage);
		editor.putInt("pushMessageStatus", 1);
		// Committed before branching, so whichever screen reacts finds the message and a status of
		// 1 in the preferences.
		editor.commit();
		
		// Order matters here. Every activity of this app contains the package name, so the
		// MainView test must come before the broader package test.
		if (runningActivity.contains("com.obmemex.pccwHotspotFinder_TravelHongKong.MainView")){	
			editor.putBoolean("returnAction", true);
			editor.commit();
			mNotificationHelper = new NotificationHelper(context);
		    mNotificationHelper.createNotification(newmessage);	    
		}
		else if(runningActivity.contains("com.obmemex.pccwHotspotFinder_TravelHongKong")){
			
			Intent commandIntent = null;
			// Exact match. The splash screen gets the main-alert command on its own action, and
			// any other screen of this app gets alert on the general action.
			if (runningActivity.equals("com.obmemex.pccwHotspotFinder_TravelHongKong.SplashScreenActivity")){
				commandIntent = new Intent("com.obmemex.travelHongKong.COMMAND_RECEIVER_MAIN");
				commandIntent.putExtra("command", "main-alert");
			}
			else{
				commandIntent = new Intent("com.obmemex.travelHongKong.COMMAND_RECEIVER");
				commandIntent.putExtra("command", "alert");
			}
			context.sendBroadcast(commandIntent);
	
		}
		else{
			// Another app is on top, so the message becomes a notification with returnAction set,
			// as in the MainView case.
			editor.putBoolean("returnAction", true);
			editor.commit();
			mNotificationHelper = new NotificationHelper(context);
		    mNotificationHelper.createNotification(newmessage);	    
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) { 
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId); 
		// Defers to the base class, which decides whether the library retries.
		return super.onRecoverableError(context, errorId);
	}

}
