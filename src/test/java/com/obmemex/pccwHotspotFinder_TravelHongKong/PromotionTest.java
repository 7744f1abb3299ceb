/*
 * Drives the promotion feature through Robolectric against StubServer, which logs every URL the
 * app requests. The home screen's promotion button downloads four images into the private xmlQuery
 * directory and then starts Promotion, which shows an HTML page whose relative image sources
 * resolve there. MainView registers and then polls the message service on a timer. The stored
 * message, its ShowPostMsg flag and the updatePromo date in the shared preferences link the poll,
 * the button and the page. The request log is cleared in setUp and again after each launch, so the
 * assertions see only what the action under test requested.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** The promotion jobs: the promotion button's downloads, the Promotion page, MainView's polling. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
	/**
	 * The query appended to this prefix carries only lang, roamer and orientation, so the four
	 * downloads differ in those three values alone.
	 */
	private static final String PROMO = "promo-server.example/Promotion/travelWifiPromotion.php?";

	@Before
	public void setUp() {
		// The flag is static on SplashScreenActivity, so it is set before every test rather than
		// left to whatever an earlier test chose.
		SplashScreenActivity.googlePlayServices = true;
		StubServer.requests.clear();
	}

	@Test
	public void promotionButtonFetchesTheFourImagesThenOpensThePage() throws Exception {
		// A "us" SIM makes every download carry roamer=y, and the Locale.US set in launch makes
		// English the shown language.
		SplashScreenActivity home = launch("us");
		home.findViewById(R.id.promosbutton).performClick();
		// The progress dialog is already showing right after the click, before any wait.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		// The downloads finish off the main thread, so the started activity is polled for rather
		// than read at once.
		Intent page = waitForStart(home);
		assertEquals(Promotion.class.getName(), page.getComponent().getClassName());
		// The order is fixed: English portrait, English landscape, Chinese portrait, Chinese
		// landscape, so both languages are fetched whatever language is shown.
		assertEquals(Arrays.asList(PROMO + "lang=eng&roamer=y&orientation=portrait", PROMO + "lang=eng&roamer=y&orientation=landscape",
				PROMO + "lang=chi&roamer=y&orientation=portrait", PROMO + "lang=chi&roamer=y&orientation=landscape"), promoRequests());
		for (String f : new String[] { "ugp_eng.jpg", "ugl_eng.jpg", "ugp_chi.jpg", "ugl_chi.jpg" })
			assertTrue(f, new File(xmlQuery(), f).length() > 0);
		assertFalse(progress.isShowing());
		// The date of a finished download is what the third test plants to make the button skip
		// downloading.
		assertEquals(today(), prefs().getString("updatePromo", null));

		// Robolectric only records the intent, so the Promotion activity is built from it by hand.
		Promotion promotion = Robolectric.buildActivity(Promotion.class, page).setup().get();
		// The trailing slash makes src="ugp_eng.jpg" resolve to the file just downloaded into
		// xmlQuery.
		assertEquals("file://" + xmlQuery().getAbsolutePath() + "/", shownPage(promotion).baseUrl);
		// Default qualifiers are portrait and English, so the portrait English image is the one
		// embedded.
		assertTrue(shownPage(promotion).data.contains("src=\"ugp_eng.jpg\""));
		promotion.findViewById(R.id.ClosePromoButton).performClick();
		assertTrue(promotion.isFinishing());
	}

	@Test
	public void hongKongSimGetsItsOwnImagesShownForTheOrientation() throws Exception {
		// An "hk" SIM gives roamer=n and the _hk_ file names.
		SplashScreenActivity home = launch("hk");
		// Switching the language changes only which image is shown; the fourth request below is
		// still the Chinese landscape one, as in the first test.
		home.findViewById(R.id.lang_1).performClick();
		home.findViewById(R.id.promosbutton).performClick();
		Intent page = waitForStart(home);
		assertEquals(PROMO + "lang=chi&roamer=n&orientation=landscape", promoRequests().get(3));
		for (String f : new String[] { "ugp_hk_eng.jpg", "ugl_hk_eng.jpg", "ugp_hk_chi.jpg", "ugl_hk_chi.jpg" })
			assertTrue(f, new File(xmlQuery(), f).length() > 0);
		// Qualifiers are read when the activity is built, so landscape is set first, and the page
		// then embeds the landscape Chinese image.
		RuntimeEnvironment.setQualifiers("land");
		Promotion promotion = Robolectric.buildActivity(Promotion.class, page).setup().get();
		assertTrue(shownPage(promotion).data.contains("src=\"ugl_hk_chi.jpg\""));
	}

	@Test
	public void sameDayOrOfflineOpensThePageAtOnceWithTheStoredMessageShownOnce() throws Exception {
		SplashScreenActivity home = launch("us");
		// Today's date in updatePromo skips the download, and ShowPostMsg false marks the stored
		// message as not yet seen.
		prefs().edit().putString("updatePromo", today()).putString("PostMsg", "Stored offer").putBoolean("ShowPostMsg", false).commit();
		home.findViewById(R.id.promosbutton).performClick();
		// No wait is needed here: with nothing to download, the page starts during the click
		// itself.
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(Promotion.class.getName(), page.getComponent().getClassName());
		ActivityController<Promotion> first = Robolectric.buildActivity(Promotion.class, page).setup();
		AlertDialog msg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Stored offer", shadowOf(msg).getMessage().toString());
		// The neutral button marks the message as seen; idle runs the work it posts before the
		// flag is read.
		msg.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getBoolean("ShowPostMsg", false));
		first.get().onBackPressed();
		assertTrue(first.get().isFinishing());

		// "0" is not today's date, so only the missing active network set next keeps the button
		// from downloading.
		prefs().edit().putString("updatePromo", "0").commit();
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.promosbutton).performClick();
		page = shadowOf(home).getNextStartedActivity();
		assertEquals(Promotion.class.getName(), page.getComponent().getClassName());
		Robolectric.buildActivity(Promotion.class, page).setup();
		// ShowPostMsg is now true, so no new message dialog appears; the latest dialog is the one
		// dismissed earlier.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Half a second gives any background download time to reach the stub before the log is
		// checked as empty.
		AppHost.idle(500);
		assertEquals(new ArrayList<String>(), promoRequests());
	}

	@Test
	public void mainViewPollsForMessagesEveryHundredSecondsWhileItRuns() throws Exception {
		SplashScreenActivity home = launch("us");
		// The poll and register requests carry this id as their IMEI parameter.
		shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		home.findViewById(R.id.onlinesbutton).performClick();
		// Both logs are cleared after the click, so only MainView's requests are counted.
		StubServer.requests.clear();
		StubServer.secureRequests.clear();
		ActivityController<MainView> main = Robolectric.buildActivity(MainView.class, shadowOf(home).getNextStartedActivity()).setup();
		// PostMsg appears only once the first poll's reply is handled, which happens off the main
		// thread.
		assertTrue(AppHost.waitFor(() -> prefs().getString("PostMsg", null) != null));
		String message = "New offer: a free Wi-Fi day pass for visitors to Hong Kong.";
		// Registration always precedes the first poll.
		assertEquals(Arrays.asList("promo-server.example/finder/UserRegister.php IMEI=356938035643809",
				"promo-server.example/finder/AndroidPollPromotionMsg.php IMEI=356938035643809"), pollRequests());
		assertTrue(StubServer.secureRequests.containsAll(pollRequests())); // the IMEI goes over https
		assertEquals(message, prefs().getString("PostMsg", null));
		// A newly polled message is stored as unseen, which is what makes the Promotion page show
		// it once, as in the third test.
		assertFalse(prefs().getBoolean("ShowPostMsg", true));
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		Notification note = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// Tapping the notification opens the home screen.
		assertEquals(SplashScreenActivity.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
		// dismissable and not repeating its alert; vibration and light are defaults, not flags
		assertEquals(Notification.FLAG_AUTO_CANCEL, note.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_INSISTENT));
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, note.defaults);

		StubServer.requests.clear();
		// Advancing the looper by one period triggers one more round, which again sends two
		// requests under the poll prefix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
		assertTrue(AppHost.waitFor(() -> pollRequests().size() == 2));
		// Destroying MainView stops the timer: two further periods pass with no request.
		main.pause().stop().destroy();
		StubServer.requests.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
		AppHost.idle(500);
		assertEquals(new ArrayList<String>(), pollRequests());
	}

	private static SplashScreenActivity launch(String simCountry) throws Exception {
		// The SIM country is set before the launch because it is part of the device state the app
		// starts with.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(simCountry);
		Locale.setDefault(Locale.US);
		SplashScreenActivity home = AppHost.launch().get();
		// The launch's own requests are dropped so each test counts only what its clicks cause.
		StubServer.requests.clear();
		return home;
	}

	private static Intent waitForStart(SplashScreenActivity home) throws InterruptedException {
		// Waits for the start and then consumes it, so the next call sees only a later start.
		assertTrue(AppHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
		return shadowOf(home).getNextStartedActivity();
	}

	private static List<String> promoRequests() {
		return requests(PROMO);
	}

	private static List<String> pollRequests() {
		return requests("promo-server.example/finder/");
	}

	private static List<String> requests(String prefix) {
		List<String> found = new ArrayList<String>();
		// Server threads append to the list while the test reads it; locking it keeps the
		// iteration from seeing a half-made change, and the result keeps request order.
		synchronized (StubServer.requests) {
			for (String r : StubServer.requests)
				if (r.startsWith(prefix))
					found.add(r);
		}
		return found;
	}

	private static org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL shownPage(Promotion promotion) {
		// Returns the last loadDataWithBaseURL call on the page's WebView, carrying the HTML and
		// the base URL used.
		return shadowOf((WebView) promotion.findViewById(R.id.WebView01)).getLastLoadDataWithBaseURL();
	}

	private static File xmlQuery() {
		// The same directory name the app uses, so this is where the downloaded images land.
		return RuntimeEnvironment.getApplication().getDir("xmlQuery", Context.MODE_PRIVATE);
	}

	private static String today() {
		// Eight digits, year then month then day, matching the value the app stores in
		// updatePromo.
		return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(SplashScreenActivity.PREFS_NAME, 0);
	}
}
