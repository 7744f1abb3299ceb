/*
 * Drives the free Wi-Fi flow behind the home screen's trial button against StubServer, with
 * telephony and Wi-Fi state set through Robolectric shadows. A test builds the device with roamer,
 * joinWifi and inRange, launches through AppHost, presses buttons and waits with AppHost.waitFor
 * on the panel dialogFrame_p and its texts authSerachText, authLogText and authlogbtn, since
 * replies are handled off the main thread. Outcomes are also read from the request log and from
 * preferences such as Validity, ActCode and SessionEndTime. System properties named stubs.* steer
 * the stub's replies; tearDown settles outstanding traffic first and only then clears them and
 * restores the locale.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import com.obmemex.dataset.XMLWiFiRequestLogin;
import com.obmemex.dataset.XMLWiFiWispr;

import stubs.server.StubServer;

/**
 * Free Wi-Fi connection from the trial button: gate, configuration, choice, registration, connection, their error screens,
 * details, China path, back.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiConnectionTest {
	/**
	 * Compared with contains, so the request must match this string exactly, with no query.
	 */
	private static final String CONFIG = "check.roaming-one.example/wifiapp/api/configuration.do";
	/**
	 * Account requests append the service page and query to this prefix.
	 */
	static final String ACCOUNTS = "portal.roaming-two.example/API/InboundRoamer/";
	private static final String CHECK_READY = "check.roaming-one.example/Portal/ApnsPHP/checkready.php";
	/**
	 * The login request carries fixed parameters, so it is matched whole.
	 */
	private static final String LOGIN = "wispr.hotspot-gateway.example/wispr/login?gw=hk&loginid=MAC_AUTHEN&pwd=MAC_AUTHEN";
	/**
	 * Activation sends it upper-cased without colons, A0B1C2D3E4F5.
	 */
	private static final String MAC = "a0:b1:c2:d3:e4:f5";
	/**
	 * Static, so the counter keeps rising across tests in one run and every roamer call gets a new
	 * subscriber id.
	 */
	private static int sims;

	private Locale deviceLocale;
	private SplashScreenActivity home;

	@Before
	public void setUp() {
		// The caller's default locale is restored in tearDown; every test runs with US English
		// screens.
		deviceLocale = Locale.getDefault();
		Locale.setDefault(Locale.US);
		// SIM states and country codes live in static shadow state, so a previous test's SIM would
		// otherwise carry over.
		ShadowTelephonyManager.resetAllSimStates();
		ShadowTelephonyManager.resetAllSimCountryIsos();
		StubServer.requests.clear();
	}

	@After
	public void tearDown() throws Exception {
		// Waits until the app stops sending requests, so a late reply cannot reach the next test.
		settle();
		Locale.setDefault(deviceLocale);
		System.clearProperty("stubs.chinaBanner");
		System.clearProperty("stubs.quota");
		System.clearProperty("stubs.replyMessage");
	}

	@Test
	public void gateLetsOnlyTravellersWithASimOnTheNetworkIn() throws Exception {
		home = AppHost.launch().get();
		View trial = home.findViewById(R.id.trialbutton);
		// A SIM that still needs its PIN is not ready, so the gate shows the travellers-only
		// message.
		shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
		trial.performClick();
		Dialog notReady = closeDialog(R.string.onlyTravel_ENG);
		// A Hong Kong SIM on a Hong Kong network gets the same message in a new dialog, which
		// assertNotSame confirms.
		roamer("hk", "45400", "45400");
		trial.performClick();
		assertNotSame(notReady, closeDialog(R.string.onlyTravel_ENG));
		roamer("jp", "44010", "45400");
		// the phone's radio is off
		ServiceState off = new ServiceState();
		// With the radio powered off the gate reports the no-SIM error instead.
		off.setState(ServiceState.STATE_POWER_OFF);
		shadowOf(telephony()).setServiceState(off);
		trial.performClick();
		closeDialog(R.string.NO_SIM_ERR_ENG);
		// null restores the default service state before the airplane-mode case.
		shadowOf(telephony()).setServiceState(null);
		// a device keeps the setting in Settings.Global and forwards the System key there; Robolectric does not forward
		Settings.Global.putInt(home.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		Settings.System.putInt(home.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		trial.performClick();
		closeDialog(R.string.NO_SIM_ERR_ENG);
		// The gate stops every case before the configuration request.
		assertFalse(StubServer.requests.contains(CONFIG));
	}

	@Test
	public void configurationIsReadOnTheHotspotAndLeadsToTheChoice() throws Exception {
		// Makes the stub's configuration reply turn on the China banner.
		System.setProperty("stubs.chinaBanner", "true");
		roamer("jp", "44010", "45400");
		joinWifi("CSL");
		home = AppHost.launch().get();
		home.findViewById(R.id.trialbutton).performClick();
		// While the configuration loads the panel shows the loading text with the spinner, and
		// back is hidden.
		assertEquals(home.getString(R.string.LOADING_ENG), text(R.id.authSerachText));
		assertEquals(View.VISIBLE, home.findViewById(R.id.WiFiProgressBar2).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.authback).getVisibility());
		waitForRegistration();
		assertTrue(StubServer.requests.contains(CONFIG));
		// The configuration reply is saved under xmlQuery.
		assertTrue(new File(home.getDir("xmlQuery", Context.MODE_PRIVATE), "wifiapp-config.xml").exists());
		// The ChinaBanner preference mirrors the configuration reply.
		assertTrue(prefs().getBoolean("ChinaBanner", false));
		// not a Chinese SIM: the ordinary choice, without banners
		assertEquals(View.GONE, home.findViewById(R.id.adbanner).getVisibility());
		// A Japanese SIM never asks for banner images.
		for (String r : StubServer.requests)
			assertFalse(r, r.contains("newGetImage.do"));
	}

	@Test
	public void configurationWithoutChinaBannerGoesOnToTheChoice() throws Exception {
		System.setProperty("stubs.chinaBanner", "none");
		roamer("jp", "44010", "45400");
		joinWifi("CSL");
		home = AppHost.launch().get();
		// Setting the preference first shows that a reply without the banner clears it rather than
		// leaving an old value.
		prefs().edit().putBoolean("ChinaBanner", true).commit();
		home.findViewById(R.id.trialbutton).performClick();
		waitForRegistration();
		assertTrue(StubServer.requests.contains(CONFIG));
		assertFalse(prefs().getBoolean("ChinaBanner", true));
	}

	@Test
	public void repliesReadAnEmptyElementAsEmpty() throws Exception {
		// The handlers keep their results in static fields, read right after parsing; an empty
		// element yields "" rather than null.
		parse(new XMLWiFiRequestLogin(), "<Request><Resultcode>1</Resultcode><ErrorMessage></ErrorMessage></Request>");
		assertEquals("1", XMLWiFiRequestLogin.WRqData.getResultcode());
		assertEquals("", XMLWiFiRequestLogin.WRqData.getErrorMessage());
		// A self-closing element reads as "" as well.
		parse(new XMLWiFiWispr(), "<AuthenticationReply><ResponseCode>100</ResponseCode><ReplyMessage/></AuthenticationReply>");
		assertEquals("", XMLWiFiWispr.WisprData.getReplyMessage());
	}

	@Test
	public void operatorAndSsidChooseTheScreenAfterTheNetworkSettings() throws Exception {
		roamer("jp", "44010", "45412"); // roaming on a network that is not one of the six
		joinWifi("CSL");
		home = AppHost.launch().get();
		home.findViewById(R.id.trialbutton).performClick();
		// Off the six networks, the panel invites the user to the mobile network settings.
		assertTrue(AppHost.waitFor(() -> shows(R.string.NOT_CONNECT_MOBILE_ENG)));
		assertEquals(home.getString(R.string.MOBILE_CONNECT_ENG), text(R.id.authSerachText));
		assertEquals(home.getString(R.string.AUTH_LOGIN_PCCW_MOBILE_ENG), text(R.id.authlogbtn));
		Intent settings = networkSettings();
		// Returning with RESULT_CANCELED and the network unchanged shows the mobile connection
		// error text.
		shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertTrue(shows(R.string.NOT_CONNECT_MOBILE_ENG));
		assertEquals(home.getString(R.string.MOBILE_CONNECT_ERR_ENG), text(R.id.authSerachText));
		// the user picks one of the six networks while the phone has moved to another Wi-Fi
		settings = networkSettings();
		shadowOf(telephony()).setNetworkOperator("45400");
		joinWifi("Cafe");
		// A result on one of the six while joined to another SSID leads to the screen offering to
		// connect to the hotspot's Wi-Fi.
		shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
		assertTrue(shows(R.string.WIFI_CONNECTED_ENG));
		assertEquals(home.getString(R.string.AUTH_CONNECT_PCCW_WIFI_ENG), text(R.id.authlogbtn));
		// back on the hotspot
		joinWifi("CSL");
		// Back closes the panel; pressing trial again reaches the registration screen on the
		// hotspot.
		home.findViewById(R.id.authback).performClick();
		home.findViewById(R.id.trialbutton).performClick();
		waitForRegistration();
		// registered while the phone roams off the six networks: the network settings again
		shadowOf(telephony()).setNetworkOperator("45412");
		// Registration completes (Validity true) before the operator check sends the user to the
		// network settings.
		home.findViewById(R.id.authlogbtn).performClick();
		assertTrue(AppHost.waitFor(() -> shows(R.string.NOT_CONNECT_MOBILE_ENG)));
		assertTrue(prefs().getBoolean("Validity", false));
		// with the pass, on one of the six while the phone is still joining the hotspot: it connects to it
		settings = networkSettings();
		shadowOf(telephony()).setNetworkOperator("45400");
		// ASSOCIATING means the phone is still joining, so no hotspot profile exists yet.
		shadowOf(wifiManager().getConnectionInfo()).setSupplicantState(SupplicantState.ASSOCIATING);
		assertFalse(hotspotProfile());
		shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
		// Once connecting, back is hidden and the app adds the profile for the hotspot SSID.
		assertTrue(shows(R.string.CONNECTING_PCCW_WIFI_ENG));
		assertEquals(View.GONE, home.findViewById(R.id.authback).getVisibility());
		assertTrue(AppHost.waitFor(() -> hotspotProfile()));
	}

	@Test
	public void registrationRequestsAndActivatesAnAccountThenPolls() throws Exception {
		roamer("jp", "44010", "45400");
		joinWifi("CSL");
		home = AppHost.launch().get();
		home.findViewById(R.id.trialbutton).performClick();
		waitForRegistration();
		StubServer.requests.clear();
		home.findViewById(R.id.authlogbtn).performClick();
		// The registering text appears during the click, before any reply arrives, and back is
		// hidden.
		assertEquals(home.getString(R.string.WIFI_REGISTERING_NOW_ENG), text(R.id.authLogText));
		assertEquals(View.GONE, home.findViewById(R.id.authback).getVisibility());
		assertTrue(AppHost.waitFor(() -> shows(R.string.CONNECTING_PCCW_WIFI_ENG)));
		String actCode = prefs().getString("ActCode", "");
		// The activation code from the account request is stored and sent on activation.
		assertTrue(actCode.startsWith("AC"));
		assertTrue(prefs().getBoolean("Validity", false));
		// The IMSI comes from the subscriber id set in roamer, and passTypeID is 4.
		assertTrue(StubServer.requests.get(0).startsWith(ACCOUNTS + "requestLoginAcct.jsp?&IMSI=" + telephony().getSubscriberId() + "&passTypeID=4&"));
		assertTrue(StubServer.requests.get(1).startsWith(ACCOUNTS + "activateAcct.jsp?"));
		// The colon-separated lower-case MAC becomes A0B1C2D3E4F5.
		assertTrue(StubServer.requests.get(1).endsWith("&actCode=" + actCode + "&mac=A0B1C2D3E4F5"));
		// the session ends with the server's hour, the pass with its day
		assertEquals(60, minutesFromNow(prefs().getString("SessionEndTime", "")));
		assertEquals(24 * 60, minutesFromNow(prefs().getString("ValidityEndTime", "")));
		// polling: the readiness check on the hotspot
		assertTrue(AppHost.waitFor(() -> StubServer.requests.contains(CHECK_READY)));
	}

	@Test
	public void connectionJoinsTheHotspotRegistersAndLogsIn() throws Exception {
		roamer("jp", "44010", "45400");
		joinWifi("Cafe");
		// Joined to another network, with the hotspot SSID visible in the scan results.
		inRange("Cafe", "CSL");
		home = AppHost.launch().get();
		// Makes the gateway forget earlier logins, so this test has to log in.
		gatewayLogoff();
		WebView page = (WebView) home.findViewById(R.id.hiddenWebView);
		// Reports the hidden WebView's page as loaded, firing the client callbacks the app
		// registered.
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		home.findViewById(R.id.trialbutton).performClick();
		assertTrue(AppHost.waitFor(() -> home.getString(R.string.SEARCHING_WIFI_NETWORK_ENG).equals(text(R.id.authSerachText))));
		// Away from the hotspot no configuration is requested; the app searches and enables the
		// hotspot network first.
		assertFalse(StubServer.requests.contains(CONFIG));
		assertTrue(AppHost.waitFor(() -> wifi().getLastEnabledNetwork() != null));
		WifiConfiguration profile = wifi().getWifiConfiguration(wifi().getLastEnabledNetwork().first);
		// The profile is open, with no key management, and its SSID is stored in quotes.
		assertEquals("\"CSL\"", profile.SSID);
		assertTrue(profile.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		joinWifi("CSL"); // the phone joins the enabled network
		waitForRegistration();
		// The configuration is requested only once the phone is on the hotspot.
		assertTrue(StubServer.requests.contains(CONFIG));

		home.findViewById(R.id.authlogbtn).performClick();
		assertTrue(AppHost.waitFor(() -> shows(R.string.CONNECTING_PCCW_WIFI_ENG)));
		assertEquals(View.GONE, home.findViewById(R.id.authback).getVisibility());
		assertTrue(AppHost.waitFor(() -> shows(R.string.CONNECTED_PCCW_WIFI_ENG)));
		List<String> r = StubServer.requests;
		// The readiness check must come before the login request in the log.
		assertTrue(r.indexOf(CHECK_READY) >= 0 && r.indexOf(CHECK_READY) < r.indexOf(LOGIN));
		// The logoff URL is taken from the gateway's login reply.
		assertEquals("https://wispr.hotspot-gateway.example/wispr/logoff", prefs().getString("LogoffURL", ""));
		assertTrue(prefs().getBoolean("LoginSuccess", false));
		// After the login the hidden WebView loads this page.
		assertEquals("http://www.google.com/", shadowOf(page).getLastLoadedUrl());
		home.findViewById(R.id.authlogbtn).performClick(); // back to the home page
		assertEquals(View.VISIBLE, home.findViewById(R.id.pccwControlLayout).getVisibility());
		// The trial button now shows its connected image.
		assertEquals(R.drawable.button_connected_eng, shadowOf(home.findViewById(R.id.trialbutton).getBackground()).getCreatedFromResId());
	}

	@Test
	public void refusedRequestActivationAndLoginShowTheirScreens() throws Exception {
		// The stub issues one account per SIM, used up at the end of this test.
		System.setProperty("stubs.quota", "1");
		System.setProperty("stubs.replyMessage", "false"); // the gateway's refusal gives no message
		roamer("jp", "44010", "45400");
		joinWifi("CSL", "02:00:00:00:00:00"); // the phone hides its MAC from apps, as Android 6 and later do
		home = AppHost.launch().get();
		gatewayLogoff();
		home.findViewById(R.id.trialbutton).performClick();
		waitForRegistration();
		// the SIM's IMSI cannot be read when the button is pressed
		String imsi = telephony().getSubscriberId();
		// With a null IMSI the account request carries the text "null" and the panel shows the
		// system error.
		shadowOf(telephony()).setSubscriberId(null);
		home.findViewById(R.id.authlogbtn).performClick();
		assertTrue(AppHost.waitFor(() -> shows(R.string.WIFI_REG_ROAMER_NON_HK_POPUP_ENG, R.string.REG_SYSTEM_API_ENG)));
		assertTrue(requested(ACCOUNTS + "requestLoginAcct.jsp?&IMSI=null&"));
		// an account is issued, but not activated for a MAC that is not the phone's
		shadowOf(telephony()).setSubscriberId(imsi);
		// The account is issued but its activation fails for the MAC in use, and Validity is still
		// true.
		home.findViewById(R.id.authlogbtn).performClick();
		assertTrue(AppHost.waitFor(() -> shows(R.string.WIFI_NOT_CONNECTED_ENG, R.string.REG_SYSTEM_API_ENG)));
		assertTrue(requested(ACCOUNTS + "activateAcct.jsp?"));
		assertTrue(prefs().getBoolean("Validity", false));
		// the next try logs in with that account: the gateway refuses it, the account is cleared, registration shows again
		home.findViewById(R.id.authlogbtn).performClick(); // back to the home page
		home.findViewById(R.id.trialbutton).performClick();
		// The refused login clears the account: Validity false, ActCode empty, SessionEndTime "0".
		assertTrue(AppHost.waitFor(() -> requested(LOGIN) && shows(R.string.WIFI_REG_ROAMER_NON_HK_POPUP_ENG, R.string.REG_SYSTEM_API_ENG)));
		assertFalse(prefs().getBoolean("Validity", true));
		assertEquals("", prefs().getString("ActCode", null));
		assertEquals("0", prefs().getString("SessionEndTime", null));
		// the SIM has had its one account
		home.findViewById(R.id.authlogbtn).performClick();
		// The SIM already had its one account, so the quota error shows.
		assertTrue(AppHost.waitFor(() -> shows(R.string.WIFI_REG_ROAMER_NON_HK_POPUP_ENG, R.string.Err_Max_Quato_reach_ENG)));
	}

	@Test
	public void configurationErrorOffersARetry() throws Exception {
		roamer("jp", "44010", "45400");
		joinWifi("CSL");
		home = AppHost.launch().get();
		// the reply cannot be saved: a directory has taken its file's name
		File config = new File(home.getDir("xmlQuery", Context.MODE_PRIVATE), "wifiapp-config.xml");
		// A directory at the file's path makes writing the reply fail.
		assertTrue(config.mkdir());
		home.findViewById(R.id.trialbutton).performClick();
		// The failed save shows the system error text with the registration button as a retry.
		assertTrue(AppHost.waitFor(() -> home.getString(R.string.REG_SYSTEM_API_ENG).equals(text(R.id.authSerachText))));
		assertTrue(StubServer.requests.contains(CONFIG));
		assertEquals(View.VISIBLE, home.findViewById(R.id.authSerachText).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.authLogText).getVisibility());
		assertEquals(home.getString(R.string.GOTO_REGISTRATION_ENG), text(R.id.authlogbtn));
		assertEquals(View.VISIBLE, home.findViewById(R.id.authlogbtn).getVisibility());
		// After the directory is removed, the retry fetches the configuration again and saves it
		// as a file.
		assertTrue(config.delete());
		home.findViewById(R.id.authlogbtn).performClick();
		waitForRegistration();
		assertTrue(new File(home.getDir("xmlQuery", Context.MODE_PRIVATE), "wifiapp-config.xml").isFile());
	}

	@Test
	public void detailsOpenTheBundledImageForTheScreen() throws Exception {
		roamer("jp", "44010", "45400");
		joinWifi("CSL");
		home = AppHost.launch().get();
		home.findViewById(R.id.trialbutton).performClick();
		waitForRegistration();
		// Outside the China path the details link opens PccwDetailPage with a bundled image.
		home.findViewById(R.id.authDetailsText).performClick();
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(PccwDetailPage.class.getName(), details.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(PccwDetailPage.class, details).setup().get();
		ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) page.findViewById(R.id.WebView01)).getLastLoadDataWithBaseURL();
		assertEquals("file:///android_asset/", load.baseUrl);
		// Takes the src attribute of the first img tag in the HTML.
		String image = load.data.replaceAll(".*<img src=\"([^\"]+)\".*", "$1");
		// One English image exists per density bucket; the one chosen depends on the screen
		// density.
		assertTrue(image, image.matches("detail_eng_(m|h|xh|xxh)dpi\\.png"));
		// The named asset must exist and be non-empty.
		try (InputStream in = page.getAssets().open(image)) {
			assertTrue(in.read() >= 0);
		}
	}

	@Test
	public void chinaPathShowsTheBannersAndTheDetailsFromTheServer() throws Exception {
		System.setProperty("stubs.chinaBanner", "true");
		// A Chinese SIM turns on the banners, the promotion text and the server-loaded details.
		roamer("cn", "46000", "45400");
		joinWifi("CSL");
		home = AppHost.launch().get();
		home.findViewById(R.id.trialbutton).performClick();
		waitForRegistration();
		assertTrue(AppHost.waitFor(() -> home.findViewById(R.id.adbanner).getVisibility() == View.VISIBLE));
		assertTrue(((ImageView) home.findViewById(R.id.adbanner)).getDrawable() instanceof BitmapDrawable);
		// Each banner request carries a size parameter that depends on the screen.
		assertTrue(requested("app-server.example/wifiapp/api/newGetImage.do?item=preLoginBanner&os=android&size="));
		assertTrue(requested("app-server.example/wifiapp/api/newGetImage.do?item=postLoginBanner&os=android&size="));
		assertEquals("Free Wi-Fi for visitors to Hong Kong", text(R.id.promotion_message));
		assertEquals(View.VISIBLE, home.findViewById(R.id.promotion_message).getVisibility());

		home.findViewById(R.id.authDetailsText).performClick();
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(PccwDetailPage_InBoundCN.class.getName(), details.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(PccwDetailPage_InBoundCN.class, details).setup().get();
		WebView view = (WebView) page.findViewById(R.id.WebView01);
		// The details HTML is loaded only after its image download, so it is polled for.
		assertTrue(AppHost.waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null));
		// locale=EN follows from the US default locale set in setUp.
		assertTrue(requested("images.hotspot-service.example/wifiapp/api/newGetImage.do?item=preLoginDetails&os=android&locale=EN"));
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(view).getLastLoadDataWithBaseURL();
		File dir = page.getDir("xmlQuery", Context.MODE_PRIVATE);
		// The base URL is xmlQuery, so the image's relative src resolves to the downloaded file.
		assertEquals("file://" + dir.getAbsolutePath() + "/", load.baseUrl);
		assertTrue(load.data.contains("<img src=\"pre-login-details-EN.png\""));
		assertTrue(new File(dir, "pre-login-details-EN.png").length() > 0);

		// the account is asked of the China service for the phone's MAC; the post-login banner shows while connecting
		home.findViewById(R.id.authlogbtn).performClick();
		assertTrue(AppHost.waitFor(() -> shows(R.string.CONNECTING_PCCW_WIFI_ENG)));
		// On the China path the account is requested by the phone's MAC instead of the IMSI.
		assertTrue(requested("api.roaming-one.example/WiFiPass/requestLoginAcct.jsp?&accId=A0B1C2D3E4F5&accIdType=MAC&"));
		assertTrue(requested("api.roaming-one.example/WiFiPass/activateAcct.jsp?"));
		// The post-login banner appears while connecting.
		assertEquals(View.VISIBLE, home.findViewById(R.id.adbanner2).getVisibility());
		assertTrue(((ImageView) home.findViewById(R.id.adbanner2)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void backLeavesAWaitingScreenButNotOneInProgress() throws Exception {
		roamer("jp", "44010", "45400");
		joinWifi("CSL");
		home = AppHost.launch().get();
		View trial = home.findViewById(R.id.trialbutton);
		View dialog = home.findViewById(R.id.dialogFrame_p);
		trial.performClick();
		waitForRegistration();
		assertEquals(View.VISIBLE, home.findViewById(R.id.authback).getVisibility());
		// While waiting for the user, back closes the panel and returns to the controls without
		// finishing the activity.
		home.onBackPressed();
		assertEquals(View.GONE, dialog.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.pccwControlLayout).getVisibility());
		assertFalse(home.isFinishing());
		// the trial button starts again with the configuration
		StubServer.requests.clear();
		trial.performClick();
		waitForRegistration();
		// Nothing is reused: the configuration is requested again.
		assertTrue(StubServer.requests.contains(CONFIG));
		home.findViewById(R.id.authlogbtn).performClick();
		assertEquals(View.GONE, home.findViewById(R.id.authback).getVisibility());
		// During registration back is hidden and pressing back leaves the panel and its
		// registering text in place.
		home.onBackPressed();
		assertEquals(View.VISIBLE, dialog.getVisibility());
		assertEquals(home.getString(R.string.WIFI_REGISTERING_NOW_ENG), text(R.id.authLogText));
	}

	private static void parse(DefaultHandler handler, String xml) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handlers receive their events from a namespace-aware reader, with the whole string
		// as a single input.
		spf.setNamespaceAware(true);
		XMLReader xr = spf.newSAXParser().getXMLReader();
		xr.setContentHandler(handler);
		xr.parse(new InputSource(new StringReader(xml)));
	}

	/** The device: a SIM (a new one each time) of the given country and operator, ready, roaming in Hong Kong on the given network. */
	static void roamer(String simCountry, String simOperator, String networkOperator) {
		TelephonyManager tm = telephony();
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimCountryIso(simCountry);
		shadowOf(tm).setSimOperator(simOperator);
		// For example, the first call in a run with operator "44010" gives "44010" + 1234567891 =
		// "440101234567891"; the next gives "440101234567892".
		shadowOf(tm).setSubscriberId(simOperator + (1234567890 + ++sims));
		// The network country is always Hong Kong; only the network operator varies.
		shadowOf(tm).setNetworkCountryIso("hk");
		shadowOf(tm).setNetworkOperator(networkOperator);
	}

	/** The device: connected to the given Wi-Fi network, which carries the traffic. */
	static void joinWifi(String ssid) {
		// Every join uses the same MAC unless a test passes another.
		joinWifi(ssid, MAC);
	}

	private static void joinWifi(String ssid, String mac) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setMacAddress(mac);
		// COMPLETED means fully joined; tests change this to model a phone still joining.
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setLinkSpeed(54);
		wifi().setConnectionInfo(info);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the Wi-Fi entry and the active network are set, so either query finds the Wi-Fi
		// connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
		shadowOf(cm).setActiveNetworkInfo(network);
	}

	private static void inRange(String... ssids) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : ssids)
			results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:0" + results.size(), "[ESS]", -50, 2412));
		wifi().setScanResults(results);
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static org.robolectric.shadows.ShadowWifiManager wifi() {
		return shadowOf(wifiManager());
	}

	private static WifiManager wifiManager() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	/** Whether the phone has a Wi-Fi profile for the hotspot's SSID. */
	private static boolean hotspotProfile() {
		for (WifiConfiguration c : wifiManager().getConfiguredNetworks())
			if ("\"CSL\"".equals(c.SSID))
				return true;
		return false;
	}

	/** The gateway forgets the device's login, so the next check asks for a fresh one. */
	static void gatewayLogoff() throws Exception {
		try (InputStream in = new URL("https://wispr.hotspot-gateway.example/wispr/logoff").openStream()) {
			// Reads the reply to its end, so the logoff has finished before the test goes on.
			in.readAllBytes();
		}
	}

	/** Runs the main looper until no more requests come in, so no reply lands in the next test. */
	static void settle() throws Exception {
		int n;
		do {
			n = StubServer.requests.size();
			// For example, 5 requests, then 7 after the idle: another round; 7 again: stop. Each
			// round waits at least 600 ms.
			AppHost.idle(600);
		} while (n != StubServer.requests.size());
	}

	private Intent networkSettings() {
		home.findViewById(R.id.authlogbtn).performClick();
		// The button starts the settings for a result; the caller returns one with receiveResult.
		Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("com.android.phone/.NetworkSetting", intent.getComponent().flattenToShortString());
		return intent;
	}

	private Dialog closeDialog(int message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's header carries the message, and the mask behind it shows only while it is
		// open.
		assertEquals(home.getString(message), ((TextView) dialog.findViewById(R.id.DialogHeader)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.dialogMask).getVisibility());
		// Actbutton closes the dialog and hides the mask again.
		dialog.findViewById(R.id.Actbutton).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(View.GONE, home.findViewById(R.id.dialogMask).getVisibility());
		// Returned so a test can tell a new dialog from a reused one.
		return dialog;
	}

	private void waitForRegistration() throws InterruptedException {
		// The registration screen is reached when the panel's text, the registration button's text
		// and its visibility all match at once.
		assertTrue(AppHost.waitFor(() -> shows(R.string.WIFI_REG_ROAMER_NON_HK_POPUP_ENG)
				&& home.getString(R.string.GOTO_REGISTRATION_ENG).equals(text(R.id.authlogbtn))
				&& home.findViewById(R.id.authlogbtn).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, home.findViewById(R.id.dialogFrame_p).getVisibility());
	}

	/**
	 * True only while the panel and the log text are both visible and the text matches.
	 */
	private boolean shows(int logText) {
		return home.findViewById(R.id.dialogFrame_p).getVisibility() == View.VISIBLE
				&& home.findViewById(R.id.authLogText).getVisibility() == View.VISIBLE
				&& home.getString(logText).equals(text(R.id.authLogText));
	}

	private boolean shows(int logText, int searchText) {
		// The search text must be visible and match as well.
		return shows(logText) && home.findViewById(R.id.authSerachText).getVisibility() == View.VISIBLE
				&& home.getString(searchText).equals(text(R.id.authSerachText));
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/**
	 * Locked because server threads may append while the log is read; a prefix match ignores the
	 * rest of the query.
	 */
	private static boolean requested(String start) {
		synchronized (StubServer.requests) {
			for (String r : StubServer.requests)
				if (r.startsWith(start))
					return true;
		}
		return false;
	}

	private static long minutesFromNow(String time) throws Exception {
		// The stored time is yyyyMMddHHmmss in the default locale, measured from now.
		long ms = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(time).getTime() - new Date().getTime();
		// For example, 3,599,000 ms is 59.98 minutes and rounds to 60.
		return Math.round(ms / 60000.0);
	}

	private static SharedPreferences prefs() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(SplashScreenActivity.PREFS_NAME, 0);
	}
}
