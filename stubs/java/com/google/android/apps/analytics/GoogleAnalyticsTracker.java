// Stand-in for the old Google Analytics tracker library: keeps whether a session is open and
// records nothing sent anywhere.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
	private boolean started;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
		started = true;
	}

	/**
	 * Empty here; the real tracker queues the event for a later dispatch.
	 */
	public void trackEvent(String category, String action, String label, int value) {
	}

	public void trackPageView(String pageUrl) {
	}

	/** Nothing is queued, so there is nothing to send. */
	public boolean dispatch() {
		return started;
	}

	public void stopSession() {
		started = false;
	}
}
