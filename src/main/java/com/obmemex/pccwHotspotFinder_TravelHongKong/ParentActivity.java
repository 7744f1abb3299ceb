/*
 * Registers its receiver in onCreate and removes it in onDestroy, so a screen gets the broadcast
 * for its whole life, stopped or not; subclasses act on it by overriding alertMessage().
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * Base of the app's screens other than the home screen. While a screen runs, it receives the
 * "alert" command that GCMIntentService broadcasts when a push arrives, and calls alertMessage()
 * while a push is pending, as the home screen does with COMMAND_RECEIVER_MAIN.
 */
public class ParentActivity extends Activity {

	private final BroadcastReceiver mHandleCommandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other command is ignored.
			String command = intent.getStringExtra("command");
			SharedPreferences settings = getSharedPreferences(PccwWifiPref.PREFS_NAME, Context.MODE_PRIVATE);
			// A nonzero pushMessageStatus marks a push as pending; 0, also the default when unset,
			// means none.
			if ("alert".equals(command) && settings.getInt("pushMessageStatus", 0) != 0) {
				alertMessage();
			}
		}
	};

	/**
	 * Shows the stored push message. Screens that show it override this; here it does nothing, so
	 * the message stays pending.
	 */
	public void alertMessage() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(mHandleCommandReceiver, new IntentFilter("com.obmemex.travelHongKong.COMMAND_RECEIVER"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must pair with the registration in onCreate; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(mHandleCommandReceiver);
	}
}
