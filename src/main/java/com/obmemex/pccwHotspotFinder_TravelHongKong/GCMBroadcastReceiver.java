/*
 * Reuses the GCM library receiver, overriding only the lookup of which intent service class
 * handles incoming GCM intents.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.content.Context;

/**
 * GCM broadcast receiver that names the service which handles the received
 * GCM messages.
 */
public class GCMBroadcastReceiver extends
		com.google.android.gcm.GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.obmemex.pccwHotspotFinder_TravelHongKong.GCMIntentService";
	}
}
