/*
 * Checks the background network service and the start-up SSID update against the stub server.
 * loggedIn() takes a roaming phone on the hotspot Wi-Fi through trial registration to the
 * connected screen, and that makes the home screen start the service. deviceRuns() then has the
 * activity manager shadow report that service and task as running; from then on, resuming the home
 * screen broadcasts a status intent rather than starting the service again. Service tests advance
 * the main looper by SERVICE_TIMER, wait for the matching request to reach the stub server, and
 * read the preferences the service writes.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubs.server.StubServer;

/** The background service: started by the connected home screen, session re-check, and the SSID update at start. */
@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
	private static final String GATEWAY_CHECK = "hotspot-gateway.example/PCCW/ApnsPHP/checkready.php";
	private static final String LOGIN = "wispr.hotspot-gateway.example/wispr/login?gw=hk&loginid=MAC_AUTHEN&pwd=MAC_AUTHEN";
	private static final String SSID_UPDATE = "autoconnect.telecom-group.example/Operator/ApnsPHP/promotion.php?parm=y";

	/**
	 * Saved so tearDown can restore the JVM default that setUp replaces with US.
	 */
	private Locale deviceLocale;
	private Application app;

	@Before
	public void setUp() {
		deviceLocale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		// The SIM state and country shadows are static, so they are reset before roamer sets them.
		ShadowTelephonyManager.resetAllSimStates();
		ShadowTelephonyManager.resetAllSimCountryIsos();
		// The shared request log is cleared so later contains() checks see only this test's
		// traffic.
		StubServer.requests.clear();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		WiFiConnectionTest.settle();
		Locale.setDefault(deviceLocale);
		System.clearProperty("stubs.replyMessage");
	}

	@Test
	public void connectedHomeScreenStartsTheServiceOnceAndCallsItOnResume() throws Exception {
		// loggedIn leaves the started service queued on the application shadow, so it is read here
		// before clearStartedServices.
		ActivityController<SplashScreenActivity> home = loggedIn();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PccwNetworkService.class.getName(), started.getComponent().getClassName());
		assertEquals(R.drawable.button_connected_eng, trialImage(home.get()));
		shadowOf(app).clearStartedServices();
		// Once the service is reported as running, resume starts nothing and only broadcasts the
		// status action.
		deviceRuns(home.get());
		shadowOf(app).clearBroadcastIntents();
		home.pause().resume();
		assertNull(shadowOf(app).getNextStartedService());
		boolean called = false;
		// Any broadcast with the status action counts.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			called |= PccwWifiPref.CUSTOM_INTENT_FOR_STATUS.equals(i.getAction());
		assertTrue(called);
	}

	@Test
	public void serviceRechecksTheSessionAndResetsItWhenTheSessionEnds() throws Exception {
		ActivityController<SplashScreenActivity> home = loggedIn();
		Intent started = shadowOf(app).getNextStartedService();
		deviceRuns(home.get());
		StubServer.requests.clear();
		// The service is built from the intent the home screen started, created and given one
		// start command, which begins with a gateway check.
		PccwNetworkService service = Robolectric.buildService(PccwNetworkService.class, started).create().startCommand(0, 1).get();
		// Waiting and idling lets the check's reply be handled before the test asserts that no
		// login followed.
		served(GATEWAY_CHECK);
		assertFalse(StubServer.requests.contains(LOGIN)); // still logged in at the gateway

		// the gateway drops the login: the next check, one timer later, logs in again
		WiFiConnectionTest.gatewayLogoff();
		StubServer.requests.clear();
		// Moving the main looper forward by exactly one timer period runs the next scheduled
		// check; it starts with the gateway check and then logs in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PccwWifiPref.SERVICE_TIMER));
		served(LOGIN);
		assertEquals(GATEWAY_CHECK, StubServer.requests.get(0));
		// After the login reply, the https login URL is stored and both flags are set.
		assertEquals("https://" + LOGIN, prefs().getString("LoginURL", ""));
		assertTrue(prefs().getBoolean("LoginSuccess", false));
		assertTrue(prefs().getBoolean("Validity", false));

		// the home screen asks on resume
		StubServer.requests.clear();
		home.pause().resume();
		// The resumed home screen's call leads the service to check the gateway again.
		served(GATEWAY_CHECK);

		// the session's hour has passed (the JVM's clock cannot be moved, so the stored end time is)
		String past = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 60000L));
		// The end time uses the yyyyMMddHHmmss pattern, one minute in the past; commit writes it
		// synchronously so the next timer tick reads it.
		prefs().edit().putString("SessionEndTime", past).commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PccwWifiPref.SERVICE_TIMER));
		// At the next tick the ended session clears Validity and the service stops itself, and the
		// trial button goes back to the free Wi-Fi image.
		assertFalse(prefs().getBoolean("Validity", true));
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(R.drawable.button_freewifi_eng, trialImage(home.get()));
	}

	@Test
	public void serviceResetsWhenTheGatewayRefusesTheLoginWithoutAMessage() throws Exception {
		// This property makes the stub gateway's login reply come without a message.
		System.setProperty("stubs.replyMessage", "false");
		ActivityController<SplashScreenActivity> home = loggedIn();
		Intent started = shadowOf(app).getNextStartedService();
		deviceRuns(home.get());
		PccwNetworkService service = Robolectric.buildService(PccwNetworkService.class, started).create().startCommand(0, 1).get();
		served(GATEWAY_CHECK);
		// the server has replaced the account with one not yet activated, and the gateway drops the login
		try (InputStream in = new URL("https://" + WiFiConnectionTest.ACCOUNTS + "requestLoginAcct.jsp?IMSI=another").openStream()) {
			// Reading the whole reply makes sure the stub has swapped the account before the
			// gateway drops the login.
			in.readAllBytes();
		}
		WiFiConnectionTest.gatewayLogoff();
		StubServer.requests.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PccwWifiPref.SERVICE_TIMER));
		// The repeated login fails, so both flags end false and the service stops itself.
		served(LOGIN);
		assertFalse(prefs().getBoolean("Validity", true));
		assertFalse(prefs().getBoolean("LoginSuccess", true));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void ssidUpdateIsStoredAndTakesEffectAtTheNextStart() throws Exception {
		// an older update, stored at an earlier start
		prefs().edit().putString("pccwSSID", "CSL Old").putString("acSSID", "PCCW1x Old").putLong("timeout", 600000L)
				.putInt("updateTime", 20130301).commit();
		// Launch loads the stored SSIDs and timeout into PccwWifiPref's static fields, so the old
		// values are in force during this start.
		AppHost.launch();
		assertEquals("CSL Old", PccwWifiPref.cslSSID);
		assertEquals(600000L, PccwWifiPref.SERVICE_TIMER);
		assertTrue(StubServer.requests.contains(SSID_UPDATE));
		// The server's update is written to preferences in the background; waitFor polls until its
		// updateTime is stored.
		assertTrue(AppHost.waitFor(() -> prefs().getInt("updateTime", 0) == 20130601));
		assertEquals("CSL", prefs().getString("pccwSSID", ""));
		assertEquals("PCCW1x", prefs().getString("acSSID", ""));
		assertEquals(300000L, prefs().getLong("timeout", 0));
		// Only a later launch copies the new values into the static fields.
		AppHost.launch();
		assertEquals("CSL", PccwWifiPref.cslSSID);
		assertEquals("PCCW1x", PccwWifiPref.pccw1xSSID);
		assertEquals(300000L, PccwWifiPref.SERVICE_TIMER);

		// a stored update newer than the server's is kept
		prefs().edit().putString("pccwSSID", "CSL 2014").putInt("updateTime", 20140101).commit();
		StubServer.requests.clear();
		AppHost.launch();
		// The test waits for the request, then idles so any reply would be applied; a stored
		// updateTime above the reply's leaves every key and field unchanged.
		assertTrue(AppHost.waitFor(() -> StubServer.requests.contains(SSID_UPDATE)));
		AppHost.idle(500);
		assertEquals("CSL 2014", prefs().getString("pccwSSID", ""));
		assertEquals(20140101, prefs().getInt("updateTime", 0));
		assertEquals("CSL 2014", PccwWifiPref.cslSSID);
	}

	/** A traveller's phone on the hotspot, through the trial button to the success screen. */
	private ActivityController<SplashScreenActivity> loggedIn() throws Exception {
		// A roaming SIM joined to the hotspot SSID, both set up by the WiFiConnectionTest helpers.
		WiFiConnectionTest.roamer("jp", "44010", "45400");
		WiFiConnectionTest.joinWifi("CSL");
		ActivityController<SplashScreenActivity> controller = AppHost.launch();
		SplashScreenActivity home = controller.get();
		// Completes the hidden WebView's page-load callbacks as a real load would.
		shadowOf((android.webkit.WebView) home.findViewById(R.id.hiddenWebView)).performSuccessfulPageLoadClientCallbacks();
		// The gateway is logged off, so the trial button has to go through registration and login.
		WiFiConnectionTest.gatewayLogoff();
		home.findViewById(R.id.trialbutton).performClick();
		String register = home.getString(R.string.GOTO_REGISTRATION_ENG);
		// The first authlogbtn press leads to the connected text, and the second returns to the
		// home page.
		assertTrue(AppHost.waitFor(() -> register.equals(((TextView) home.findViewById(R.id.authlogbtn)).getText().toString())));
		home.findViewById(R.id.authlogbtn).performClick();
		String connected = home.getString(R.string.CONNECTED_PCCW_WIFI_ENG);
		assertTrue(AppHost.waitFor(() -> connected.equals(((TextView) home.findViewById(R.id.authLogText)).getText().toString())));
		home.findViewById(R.id.authlogbtn).performClick(); // back to the home page
		return controller;
	}

	/** Waits for the request and lets its reply be handled. */
	private static void served(String request) throws InterruptedException {
		// Polls the log for the request, then idles for 1000 ms so its reply is handled.
		assertTrue(AppHost.waitFor(() -> StubServer.requests.contains(request)));
		AppHost.idle(1000);
	}

	/** The device lists the started service as running and the home screen as its task. */
	private void deviceRuns(SplashScreenActivity home) {
		// Only the service component and the task's activities are filled in; those are the fields
		// these shadows return.
		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = new ComponentName(app, PccwNetworkService.class);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = task.topActivity = home.getComponentName();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Collections.singletonList(service));
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	private static int trialImage(SplashScreenActivity home) {
		// Compared by the resource id the background drawable was loaded from.
		return shadowOf(home.findViewById(R.id.trialbutton).getBackground()).getCreatedFromResId();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(SplashScreenActivity.PREFS_NAME, 0);
	}
}
