/*
 * Covers the push message path: connectivity broadcasts lead to registration with GCM through
 * GCMIntentService and then with the push server, and a received message is shown according to the
 * activity in front. An app activity in front gets an alert with pushMessageStatus 0; MainView or
 * another app gets a notification with status 1, and the home screen built from its tap shows the
 * alert. receive fakes the task list so the app sees the chosen activity on top, broadcasts the
 * GCM intent, and runs the service by hand, because Robolectric only records started services.
 * Each test reads the outcome through shadows, the request log and the shared preferences.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.server.StubServer;

/** The push message jobs: GCM and server registration, and a message shown by what is in front. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
	/**
	 * Names starting with this package count as the app's own activities in receive.
	 */
	private static final String PKG = "com.obmemex.pccwHotspotFinder_TravelHongKong";
	private Application app;

	@Before
	public void setUp() throws Exception {
		SplashScreenActivity.googlePlayServices = true;
		StubServer.requests.clear();
		StubServer.secureRequests.clear();
		app = RuntimeEnvironment.getApplication();
		// The server registration sends this id as deviceId.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
	}

	@Test
	public void connectivityChangeRegistersWithGcmAndThenWithTheServer() throws Exception {
		AppHost.launch();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected mobile info is kept so it can be restored after the negative cases.
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// With the mobile network disconnected the receiver starts no service.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		connectivityChange();
		assertNull(shadowOf(app).getNextStartedService());
		// a device without a mobile radio: a Wi-Fi change, and no mobile network at all
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// The Wi-Fi info in the broadcast while getNetworkInfo returns null for mobile still
		// starts nothing and must not throw.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		// With mobile connected again, the broadcast starts GCMIntentService, which obtains an id
		// and then registers it with the push server.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		connectivityChange();
		runStartedService();
		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(regId.startsWith("stand-in-"));
		// Exactly one request, combining the GCM id, the device id and the service's appId.
		assertEquals(Collections.singletonList("push.example/sendpush regId=" + regId + "&deviceId=356938035643809&appId=TravelHongKongWi-Fi"), pushRequests());
		assertTrue(StubServer.secureRequests.containsAll(pushRequests())); // the device id goes over https
		// The flag is set only after the server request, which is what the next broadcasts check.
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		// registered on both: nothing more; registered with GCM only: the home screen registers on the server
		StubServer.requests.clear();
		// Registered on both sides, a broadcast starts no service at all.
		connectivityChange();
		assertNull(shadowOf(app).getNextStartedService());
		GCMRegistrar.setRegisteredOnServer(app, false);
		connectivityChange();
		// This registration runs in the background from the home screen rather than through
		// runStartedService, hence the wait; its request carries a different appId value, pinned
		// exactly below.
		assertTrue(AppHost.waitFor(() -> GCMRegistrar.isRegisteredOnServer(app)));
		assertEquals(Collections.singletonList("push.example/sendpush regId=" + regId + "&deviceId=356938035643809&appId=YOUR_APP_ID"), pushRequests());
	}

	@Test
	public void messageWithTheHomeScreenInFrontShowsTheAlertThatLeadsToThePromotion() throws Exception {
		SplashScreenActivity home = AppHost.launch().get();
		receive("Visit our new hotspots", PKG + ".SplashScreenActivity");
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("Visit our new hotspots", shadowOf(alert).getMessage().toString());
		// Status 0 is stored when the alert is shown at once.
		assertEquals(0, prefs().getInt("pushMessageStatus", -1));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The Promotion start may follow background work after the click, so it is polled for.
		assertTrue(AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
		assertEquals(Promotion.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messageWithMainViewOrAnotherScreenInFront() throws Exception {
		SplashScreenActivity home = AppHost.launch().get();
		receive("Offer one", PKG + ".MainView");
		// With MainView in front the message becomes a notification, status 1, and returnAction is
		// set.
		assertEquals("Offer one", shownNotification().tickerText.toString());
		assertEquals(1, prefs().getInt("pushMessageStatus", -1));
		assertTrue(prefs().getBoolean("returnAction", false));

		// A stored date that lets the button open the Promotion page at once, as the immediate
		// getNextStartedActivity below requires.
		prefs().edit().putString("updatePromo", "99999999").commit();
		home.findViewById(R.id.promosbutton).performClick();
		Robolectric.buildActivity(Promotion.class, shadowOf(home).getNextStartedActivity()).setup();
		// With Promotion in front the message is an alert again and the status returns to 0.
		receive("Offer two", PKG + ".Promotion");
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("Offer two", shadowOf(alert).getMessage().toString());
		assertEquals(0, prefs().getInt("pushMessageStatus", -1));
	}

	@Test
	public void messageWithAnotherAppInFrontIsANotificationWhoseTapShowsTheAlert() throws Exception {
		// The app is installed without starting an activity, so nothing of the app is in front.
		AppHost.install();
		receive("Offer three", "com.android.launcher3.Launcher");
		assertEquals(1, prefs().getInt("pushMessageStatus", -1));
		Notification note = shownNotification();
		assertEquals("Offer three", note.tickerText.toString());
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
		// Building the home screen from the tap intent shows the stored message as an alert and
		// resets the status to 0.
		Robolectric.buildActivity(SplashScreenActivity.class, tap).setup();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals("Offer three", shadowOf(alert).getMessage().toString());
		assertEquals(0, prefs().getInt("pushMessageStatus", -1));
	}

	/** A push as GCM delivers it, with the given activity in front. */
	private void receive(String payload, String front) throws Exception {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The top activity's package follows the name: the app's own for PKG names, the launcher's
		// otherwise.
		task.topActivity = new ComponentName(front.startsWith(PKG) ? PKG : "com.android.launcher3", front);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// The payload extra carries the message text; setPackage keeps the broadcast to this app's
		// receiver.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(PKG).putExtra("payload", payload));
		// Idling delivers the broadcast, so the receiver has started the service before it is run.
		shadowOf(Looper.getMainLooper()).idle();
		runStartedService();
	}

	private void connectivityChange() {
		NetworkInfo info = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Sends whatever mobile info setNetworkInfo last installed, so each call replays the
		// current state.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the service the receiver started, as the system would. */
	private void runStartedService() {
		Intent service = shadowOf(app).getNextStartedService();
		// Fails at once if the receiver started anything other than GCMIntentService.
		assertEquals(GCMIntentService.class.getName(), service.getComponent().getClassName());
		// handleIntent runs onHandleIntent on the test thread, so the service's work is done when
		// this returns.
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent().destroy();
		// Work the service posts to the main thread, such as dialogs and notifications, runs here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification shownNotification() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Exactly one notification, so a duplicate post fails the test.
		assertEquals(1, all.size());
		return all.get(0);
	}

	private static List<String> pushRequests() {
		List<String> found = new ArrayList<String>();
		// Locked because server threads may append while the log is read.
		synchronized (StubServer.requests) {
			for (String r : StubServer.requests)
				if (r.startsWith("push.example/"))
					found.add(r);
		}
		return found;
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences(SplashScreenActivity.PREFS_NAME, 0);
	}
}
