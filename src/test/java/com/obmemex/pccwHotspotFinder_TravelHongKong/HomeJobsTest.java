/*
 * Launches the home activity under Robolectric with chosen default locales and checks what it
 * shows and what it starts. The stored "locale" preference decides which drawables and strings
 * appear, and the language buttons rewrite it; the asserts pair 0 with English images, 1 with
 * traditional Chinese and 2 with simplified Chinese. Stub server replies are steered by system
 * properties and by the static googlePlayServices flag. reset() restores both so that no state
 * leaks between tests. Images are identified by the resource id their drawable shadow records.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDrawable;

import stubs.server.StubServer;

/** The home screen's jobs: start, language, about, version check, online button, back. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	/**
	 * Running both before and after each test means even a failed test leaves the static flag and
	 * the properties cleared.
	 */
	@Before
	@After
	public void reset() {
		// A static field, so it outlives each activity and must be put back by hand.
		SplashScreenActivity.googlePlayServices = true;
		System.clearProperty("stubs.minVersion");
		System.clearProperty("stubs.latestVersion");
	}

	@Test
	public void startShowsTheHomeScreenInTheStoredLocaleAndCopiesTheBundledData() throws Exception {
		Locale.setDefault(Locale.US);
		SplashScreenActivity home = AppHost.launch().get();
		// All six entry buttons are visible at start.
		for (int id : new int[] { R.id.onlinesbutton, R.id.promosbutton, R.id.trialbutton, R.id.aboutUsbutton, R.id.lang_1, R.id.lang_2 })
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		// A US default locale stores 0.
		assertEquals(0, prefs().getInt("locale", -1));
		// The two language buttons show the languages not in use, here traditional and simplified
		// Chinese.
		assertShows(home, R.drawable.logo_eng, R.drawable.powered_eng, R.drawable.button_hotspot_eng, R.drawable.lang_chi, R.drawable.lang_sim);
		assertEquals(R.drawable.button_promotion_eng, resId(home.findViewById(R.id.promosbutton).getBackground()));
		assertEquals(R.drawable.button_aboutus_eng, resId(home.findViewById(R.id.aboutUsbutton).getBackground()));
		assertEquals(R.drawable.button_freewifi_eng, resId(home.findViewById(R.id.trialbutton).getBackground()));
		// Launch copies the bundled data into the private xmlQuery directory as decrypted.xml.
		assertTrue(new File(home.getDir("xmlQuery", Context.MODE_PRIVATE), "decrypted.xml").exists());
	}

	@Test
	public void deviceLocaleSetsTheStoredLocale() throws Exception {
		Locale.setDefault(Locale.TAIWAN);
		assertShows(AppHost.launch().get(), R.drawable.logo_chi, R.drawable.powered_chi, R.drawable.button_hotspot_chi, R.drawable.lang_eng, R.drawable.lang_sim);
		assertEquals(1, prefs().getInt("locale", -1));
		Locale.setDefault(Locale.CHINA);
		assertShows(AppHost.launch().get(), R.drawable.logo_sim, R.drawable.powered_sim, R.drawable.button_hotspot_sim, R.drawable.lang_eng, R.drawable.lang_chi);
		assertEquals(2, prefs().getInt("locale", -1));
		// another language keeps the stored choice
		Locale.setDefault(Locale.FRANCE);
		AppHost.launch();
		assertEquals(2, prefs().getInt("locale", -1));
	}

	@Test
	public void languageButtonsSwitchToTheLanguageTheyShow() throws Exception {
		Locale.setDefault(Locale.US);
		SplashScreenActivity home = AppHost.launch().get();
		// The buttons are relabelled after each switch, so lang_1 means English to traditional
		// (1), then lang_2 means traditional to simplified (2), and lang_1 again means simplified
		// to English (0).
		home.findViewById(R.id.lang_1).performClick();
		assertEquals(1, prefs().getInt("locale", -1));
		assertShows(home, R.drawable.logo_chi, R.drawable.powered_chi, R.drawable.button_hotspot_chi, R.drawable.lang_eng, R.drawable.lang_sim);
		home.findViewById(R.id.lang_2).performClick();
		assertEquals(2, prefs().getInt("locale", -1));
		assertShows(home, R.drawable.logo_sim, R.drawable.powered_sim, R.drawable.button_hotspot_sim, R.drawable.lang_eng, R.drawable.lang_chi);
		home.findViewById(R.id.lang_1).performClick();
		assertEquals(0, prefs().getInt("locale", -1));
		assertShows(home, R.drawable.logo_eng, R.drawable.powered_eng, R.drawable.button_hotspot_eng, R.drawable.lang_chi, R.drawable.lang_sim);
	}

	@Test
	public void aboutFrameClosesWithOkOrBackAndBackThenFinishes() throws Exception {
		Locale.setDefault(Locale.TAIWAN);
		SplashScreenActivity home = AppHost.launch().get();
		// The about box is a frame in the home layout rather than a dialog, so it is checked by
		// visibility.
		View about = home.findViewById(R.id.aboutus_dialogFrame);
		home.findViewById(R.id.aboutUsbutton).performClick();
		assertEquals(View.VISIBLE, about.getVisibility());
		// Its text and OK label follow the stored language, here traditional Chinese from the
		// TAIWAN locale.
		assertEquals(home.getString(R.string.aboutus_txt_CHI), ((TextView) home.findViewById(R.id.aboutus_textview)).getText().toString());
		TextView ok = (TextView) home.findViewById(R.id.aboutus_okbtn);
		assertEquals(home.getString(R.string.OKBtn_CHI), ok.getText().toString());
		ok.performClick();
		assertEquals(View.GONE, about.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.pccwControlLayout).getVisibility());
		home.findViewById(R.id.aboutUsbutton).performClick();
		// The first back press only closes an open about frame; the second finishes the activity.
		home.onBackPressed();
		assertEquals(View.GONE, about.getVisibility());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void versionCheckShowsTheDialogForTheServersLevel() throws Exception {
		Locale.setDefault(Locale.US);
		// The log is cleared so contains() sees only this launch's requests.
		StubServer.requests.clear();
		AppHost.launch();
		// The check carries the app version, OS and app id; with no stub properties set the server
		// reports nothing newer, so no dialog opens.
		assertTrue(StubServer.requests.contains("app-server.example/wifiapp/api/checkVersion.do?appVer=3.0.0.17&os=android&appId=YOUR_APP_ID"));
		assertNull(ShadowDialog.getLatestDialog());

		// A newer latest version brings up the optional update dialog.
		System.setProperty("stubs.latestVersion", "3.0.1");
		SplashScreenActivity home = AppHost.launch().get();
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update.isShowing());
		assertEquals(home.getString(R.string.UPDATE_ENG), ((TextView) update.findViewById(R.id.DialogHeader1)).getText().toString());
		// With store services available, Yes opens the store page for the app's package.
		update.findViewById(R.id.Yesbutton).performClick();
		assertEquals("market://details?id=com.obmemex.pccwHotspotFinder_TravelHongKong", shadowOf(home).getNextStartedActivity().getDataString());
		// without the app store, the package is fetched over https
		SplashScreenActivity.googlePlayServices = false;
		// The same dialog's Yes button reads the static flag at press time, so the second press
		// takes the download path.
		update.findViewById(R.id.Yesbutton).performClick();
		assertEquals("https://downloads.example/PCCW/apps/travelHKWi-Fi/chinaHandset/travelHKWi-Fi.apk", shadowOf(home).getNextStartedActivity().getDataString());
		// No closes the dialog and hides the mask layer shown behind it.
		update.findViewById(R.id.NoButton).performClick();
		assertFalse(update.isShowing());
		assertEquals(View.GONE, home.findViewById(R.id.dialogMask).getVisibility());

		// A minimum version above the app's own brings up a separate critical dialog with a
		// different header.
		System.setProperty("stubs.minVersion", "3.0.1");
		home = AppHost.launch().get();
		Dialog critical = ShadowDialog.getLatestDialog();
		assertTrue(critical != update && critical.isShowing());
		assertEquals(home.getString(R.string.CRITICAL_UPDATE_ENG), ((TextView) critical.findViewById(R.id.DialogHeader1)).getText().toString());
	}

	@Test
	public void onlineButtonOpensTheFinderThatFitsTheDevice() throws Exception {
		Locale.setDefault(Locale.US);
		SplashScreenActivity home = AppHost.launch().get();
		View online = home.findViewById(R.id.onlinesbutton);
		// The finder depends on the device: MainView with store services, the web map without
		// them, and OfflineModeView with no active network.
		online.performClick();
		assertEquals(MainView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		SplashScreenActivity.googlePlayServices = false;
		online.performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(MapWebActivity.class.getName(), web.getComponent().getClassName());
		// The same intent is replayed after a language change; the loaded page follows the locale
		// stored when the web activity is created.
		assertEquals("http://www.cslwifi.com/location.html", loadedUrl(Robolectric.buildActivity(MapWebActivity.class, web).setup().get()));
		home.findViewById(R.id.lang_1).performClick();
		assertEquals("http://www.cslwifi.com/cn/location.html", loadedUrl(Robolectric.buildActivity(MapWebActivity.class, web).setup().get()));

		// Null active network info stands for having no connection.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		online.performClick();
		assertEquals(OfflineModeView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	private static String loadedUrl(Activity web) {
		// The WebView is the first child of the content view.
		return shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(SplashScreenActivity.PREFS_NAME, 0);
	}

	/**
	 * Checks the five images that change with language: logo, powered-by, online button and the
	 * two language buttons.
	 */
	private static void assertShows(SplashScreenActivity home, int logo, int powered, int online, int lang1, int lang2) {
		assertEquals(logo, resId(home.findViewById(R.id.pccwLogoImg).getBackground()));
		assertEquals(powered, resId(home.findViewById(R.id.poweredImg).getBackground()));
		assertEquals(online, resId(home.findViewById(R.id.onlinesbutton).getBackground()));
		assertEquals(lang1, resId(((ImageButton) home.findViewById(R.id.lang_1)).getDrawable()));
		assertEquals(lang2, resId(((ImageButton) home.findViewById(R.id.lang_2)).getDrawable()));
	}

	private static int resId(Drawable d) {
		// The shadow records which resource the drawable was loaded from, so images are compared
		// by id.
		return ((ShadowDrawable) Shadow.extract(d)).getCreatedFromResId();
	}
}
