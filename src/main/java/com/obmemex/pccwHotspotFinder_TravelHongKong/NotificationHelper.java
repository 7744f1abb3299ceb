/*
 * Builds and posts a single status-bar notification that shows a given message as both ticker and
 * body, with a title picked from the stored locale, and that opens SplashScreenActivity when
 * tapped. createNotification creates the manager and the notification and keeps both in fields.
 * progressUpdate re-posts that stored notification and completed cancels it. All three use the
 * same id, so each post replaces the previous one, and createNotification must run before the
 * other two.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

    public class NotificationHelper { 	
    	
    	public static final String PREFS_NAME = "pccwWiFiFinderPrefs";
    	private Context 			mContext;
    	private NotificationManager mNotificationManager;
    	private CharSequence 		mContentTitle;
    	private Notification 		mNotification;
    	private PendingIntent 		mContentIntent;
    	
    	private  int NOTIFICATION_ID = 1; 
    
     	public NotificationHelper(Context context) {
    		mContext = context;
    	}
     	
     	public void createNotification(String Message) {
    		// Get a reference to the NotificationManager:
    		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE); //shared preferences for settings etc.
    		String ns = Context.NOTIFICATION_SERVICE;
    		mNotificationManager = (NotificationManager) mContext.getSystemService(ns);
    		int icon = R.drawable.icon;
    		CharSequence tickerText = Message;
    		long when = System.currentTimeMillis();
    		
    		mNotification = new Notification(icon, tickerText, when);
    		
    		// Locale code from preferences: 0 (also the default when unset) picks app_name, 1
    		// picks APP_TITLE_CHI, and any other value picks APP_TITLE_SIM.
    		int localeCode = settings.getInt("locale", 0);
      		if (localeCode == 0) 
             	mContentTitle = mContext.getString(R.string.app_name);
           	else if (localeCode == 1) 
	            mContentTitle = mContext.getString(R.string.APP_TITLE_CHI);
	    	else 	
	            mContentTitle = mContext.getString(R.string.APP_TITLE_SIM);
      		
			CharSequence contentText =  Message;
    		Intent notificationIntent = new Intent(mContext, SplashScreenActivity.class);
    		mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
    		
    		mNotification.setLatestEventInfo(mContext, mContentTitle, contentText, mContentIntent);

    		// This is an assignment, not an OR, so FLAG_AUTO_CANCEL is the only flag set and the
    		// notification is removed when the user taps it.
    		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
    		mNotification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
    		// Pass the Notification to the NotificationManager:
    		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
     	}
    	
    	/**
    	 * Does not use Message; it re-posts the notification last built by createNotification, and
    	 * fails if createNotification has not run because both fields are still null.
    	 */
    	public void progressUpdate(String Message) {
    		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    	}
    	
    	public void completed() {
    		mNotificationManager.cancel(NOTIFICATION_ID);
    	}
 
    }
