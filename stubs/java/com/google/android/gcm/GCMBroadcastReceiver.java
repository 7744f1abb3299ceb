// Stand-in for the GCM client library: a receiver that hands each GCM intent to the app's
// intent service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		// No wake lock is held here, unlike the library.
		Intent service = new Intent(intent);
		service.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(service);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
