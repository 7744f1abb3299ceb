/*
 * Drives the app end to end under Robolectric to check offline mode: the download of the encrypted
 * hotspot list from MainView, its decryption and parse when OfflineModeView starts, and the
 * searches, filters and details served from the parsed data without any lookup request. Each test
 * builds the next activity from the intent the previous screen started, so the started helper both
 * checks the target class and hands the intent on. Background work is awaited through
 * AppHost.waitFor and AppHost.idle. Requests are checked in StubServer.requests, which the @Before
 * method empties along with the two static sites lists, so no test sees another's log or parsed
 * hotspots.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * The offline finder (OfflineModeView) and the offline download from MainView. Conscrypt is off:
 * with it installed as the first security provider, the stand-in server's JDK TLS cannot answer a
 * handshake (its SignatureScheme set-up fails on Conscrypt's EC parameters), so https requests hang.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OfflineFinderTest {
	/**
	 * Name of the SharedPreferences file that holds offlineDLDate, decrypted and locale; prefs()
	 * opens it with mode 0, which is Context.MODE_PRIVATE.
	 */
	private static final String PREFS = "pccwWiFiFinderPrefs";

	/**
	 * The sites lists are static fields, so they outlive any one activity; nulling them before
	 * each test keeps one test's parsed hotspots out of the next.
	 */
	@Before
	public void reset() {
		OfflineModeView.sitesList = null;
		com.obmemex.dataset.MyXMLHandler.sitesList = null;
		// Cleared so that every contains and toString check below sees only this test's requests.
		StubServer.requests.clear();
	}

	/**
	 * Closes the start-up prompt with its neutral button, so the download is started only from the
	 * settings dialog's offlineDLBtn. Once it ends, the file is on disk still encrypted, and both
	 * the open dialog and a freshly opened one show the updated title with the button hidden.
	 */
	@Test
	public void settingsDownloadFetchesTheEncryptedDataWithCredentials() throws Exception {
		MainView main = mainView();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		main.findViewById(R.id.infoBtn).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.offlineDLBtn).getVisibility());
		settings.findViewById(R.id.offlineDLBtn).performClick();
		SharedPreferences prefs = prefs(main);
		// offlineDLDate holds the day of the last download as a yyyyMMdd number; its becoming
		// today() is the sign that the background download has finished.
		assertTrue(AppHost.waitFor(() -> prefs.getLong("offlineDLDate", 0) == today()));

		assertTrue(StubServer.requests.contains("hotspot.harbourline.example/API_authen/hotspotFinder/Harbourline_Hotspot.xml"));
		// the server's reply, not its refusal ("Unauthorized") to a request without credentials
		byte[] saved = Files.readAllBytes(new File(PccwWifiPref.getSystemPath(main), "encrypted.xml").toPath());
		// The file must be over 1000 bytes and a multiple of 16 bytes long; the twelve-byte text
		// "Unauthorized" fails both checks.
		assertTrue(saved.length > 1000 && saved.length % 16 == 0);
		// The default is true, so this passes only if the download stored false itself, which
		// leaves the decryption to OfflineModeView.
		assertFalse(prefs.getBoolean("decrypted", true));
		String updated = main.getString(R.string.OFFLINE_UPDATED_ENG);
		// the promotion poll that MainView starts may toast its message after this one
		assertTrue(ShadowToast.showedToast(updated));
		assertEquals(updated, text(settings, R.id.offlineTitle));
		assertEquals(View.GONE, settings.findViewById(R.id.offlineDLBtn).getVisibility());

		// Confirming closes the dialog; the one opened next still shows the updated title and
		// hides the button, so the state outlives the dialog that set it.
		settings.findViewById(R.id.confirmButton).performClick();
		main.findViewById(R.id.infoBtn).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals(updated, text(again, R.id.offlineTitle));
		assertEquals(View.GONE, again.findViewById(R.id.offlineDLBtn).getVisibility());
	}

	/**
	 * Here the start-up prompt's positive button starts the download, which fetches a different
	 * host and file than the settings download does. Entering offline mode from settings finishes
	 * MainView, and OfflineModeView first shows a decrypting dialog and then the processing dialog
	 * around the parse.
	 */
	@Test
	public void promptDownloadThenEnterFromSettingsDecryptsAndParsesIt() throws Exception {
		MainView main = mainView();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.AUTO_UPDATE_ENG), shadowOf(prompt).getMessage());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SharedPreferences prefs = prefs(main);
		assertTrue(AppHost.waitFor(() -> prefs.getLong("offlineDLDate", 0) == today()));
		assertTrue(StubServer.requests.contains("hotspots.example/API_authen/hotspotFinder/Hotspot_List.xml"));
		assertFalse(prefs.getBoolean("decrypted", true));

		main.findViewById(R.id.infoBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.enterOfflineBtn).performClick();
		assertTrue(main.isFinishing());
		// The offline activity is built from the intent MainView started; the first progress
		// dialog it shows carries the data-update message, not the processing message.
		OfflineModeView off = Robolectric.buildActivity(OfflineModeView.class, started(main, OfflineModeView.class)).setup().get();
		ProgressDialog decrypting = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(decrypting.isShowing());
		assertEquals(off.getString(R.string.OFFLINE_DATA_UPDATE_ENG), shadowOf(decrypting).getMessage());
		awaitParsed(off);

		assertFalse(decrypting.isShowing());
		// The flag flips to true only after the decryption has run, so the next start does not
		// decrypt again.
		assertTrue(prefs.getBoolean("decrypted", false));
		// The decrypted file written under the system path must match the bundled asset byte for
		// byte.
		try (InputStream bundled = off.getAssets().open("decrypted.xml")) {
			assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(new File(PccwWifiPref.getSystemPath(off), "decrypted.xml").toPath()));
		}
		// Region 0, district 0 and category 0 give the two Hong Kong Island rows of the decrypted
		// data.
		advancedSearch(off, 0, 0, 0);
		assertEquals(Arrays.asList("IFC Mall", "The University of Hong Kong"), rows(off));
	}

	/**
	 * The download succeeds first, then the network is removed and query.xml is blocked, so the
	 * lookup request is still logged but its reply cannot be written. MainView then shows 0
	 * hotspots and offers offline mode. The offer's positive button finishes MainView and opens
	 * OfflineModeView, which parses the downloaded data.
	 */
	@Test
	public void aSearchFailingWithoutNetworkOffersOfflineModeOnTheDownloadedData() throws Exception {
		MainView main = mainView();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> prefs(main).getLong("offlineDLDate", 0) == today()));
		// the network goes, and the search's reply cannot be saved: a directory has taken its file's name
		noNetwork();
		// mkdir returns true only when it created the directory, so this also proves that
		// query.xml did not exist yet.
		assertTrue(new File(PccwWifiPref.getSystemPath(main), "query.xml").mkdir());
		EditText search = (EditText) main.findViewById(R.id.SearchText01);
		search.setText("IFC");
		// The Enter key starts the free-text search; the logged URL below carries the keyword as
		// any= and the row limit as max_num=200.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		String offer = main.getString(R.string.OFFLINE_MSG1_ENG);
		// The offer appears only after the request has failed, so its message is waited for rather
		// than read at once.
		assertTrue(AppHost.waitFor(() -> offer.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(StubServer.requests.contains("hotspot-lookup.example/Wifi_Content_FreeText_xml/Wifi_Content_FreeText_xml?any=IFC&max_num=200"));
		assertEquals("0 " + main.getString(R.string.HOTSPOTS_FOUND_ENG), text(main, R.id.hotspotNumTv));

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(main::isFinishing));
		awaitParsed(Robolectric.buildActivity(OfflineModeView.class, started(main, OfflineModeView.class)).setup().get());
	}

	/**
	 * With no network, the home screen's online button goes straight to offline mode on the
	 * bundled data. The steps walk the region, district and category spinners and check the rows,
	 * the header and the visibility of the list and the filter button. At the end the test checks
	 * that no hotspot-lookup request was ever logged.
	 */
	@Test
	public void homeScreenWithoutNetworkOpensTheBundledDataAndAdvancedSearchFindsIt() throws Exception {
		OfflineModeView off = offlineFromHome();
		// Before any search, the header shows the mode text rather than a count.
		assertEquals(off.getString(R.string.HOTSPOT_MODE_ENG), text(off, R.id.offlineNumTv));

		// New Territories, Sha Tin, all categories: a university among them
		advancedSearch(off, 2, 6, 0);
		assertEquals(Arrays.asList("The Chinese University of Hong Kong", "New Town Plaza"), rows(off));
		// A note is appended to the count when a university is among the results, and the trailing
		// space is part of that text; the hotel result below has no note.
		assertEquals("2 hotspots found (no free Wi-Fi at universities) ", text(off, R.id.offlineNumTv));
		assertEquals(View.VISIBLE, off.findViewById(R.id.FilterButton).getVisibility());

		// Kowloon, Yau Tsim Mong, hotels
		advancedSearch(off, 1, 0, 3);
		assertEquals(Arrays.asList("Langham Place Hotel"), rows(off));
		assertEquals("1 hotspots found", text(off, R.id.offlineNumTv));

		// New Territories, Sai Kung: nothing there
		advancedSearch(off, 2, 7, 0);
		assertEquals("0 hotspots found", text(off, R.id.offlineNumTv));
		// An empty result removes the list from the layout (GONE) but keeps the filter button's
		// space (INVISIBLE), and rows() would fail on the hidden list.
		assertEquals(View.GONE, off.findViewById(R.id.ListView01).getVisibility());
		assertEquals(View.INVISIBLE, off.findViewById(R.id.FilterButton).getVisibility());

		// then Outlying Islands, whose district list is shorter than the district last chosen
		advancedSearch(off, 3, 0, 0);
		// advancedSearch changes the region while the district spinner still holds index 7 from
		// the Sai Kung search; the Islands rows still appear, so that change leaves a usable
		// district.
		assertEquals(Arrays.asList("Hong Kong International Airport Terminal 1", "Mui Wo Ferry Pier"), rows(off));

		// New Territories, Tai Po: a name and a category with "&" arrive whole, empty service hours stay empty
		advancedSearch(off, 2, 5, 0);
		assertEquals(Arrays.asList("Tai Po Market Tea & Noodle House"), rows(off));
		ListView list = (ListView) off.findViewById(R.id.ListView01);
		// performItemClick on a freshly built row view opens the detail dialog for position 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("Caf\u00e9s & Restaurants", text(detail, R.id.Shopdetails));
		assertEquals("", text(detail, R.id.ServicehrTv));
		// The whole log is searched as one string; no lookup-host entry means every result above
		// came from the parsed file.
		assertFalse(StubServer.requests.toString().contains("hotspot-lookup"));
	}

	/**
	 * The filter dialog narrows the last results to one category without a request. The detail
	 * dialog then fills every field from the parsed record, hides the direction button and shows
	 * the bookmark button.
	 */
	@Test
	public void filterListAndDetailComeFromTheParsedData() throws Exception {
		OfflineModeView off = offlineFromHome();
		advancedSearch(off, 0, 0, 0);
		assertEquals(Arrays.asList("IFC Mall", "The University of Hong Kong"), rows(off));
		// The idle lets layout run, so the filter button has been measured and has a width before
		// it is clicked.
		AppHost.idle(100);
		assertTrue(off.findViewById(R.id.FilterButton).getWidth() > 0);

		off.findViewById(R.id.FilterButton).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		((Spinner) filter.findViewById(R.id.spinner_Filter_Categories)).setSelection(14);
		// Position 14 of the filter categories is Universities, as the one remaining row shows;
		// the idle lets the selection settle before OK is pressed.
		AppHost.idle(300);
		filter.findViewById(R.id.OKButton_Filter).performClick();
		assertEquals(Arrays.asList("The University of Hong Kong"), rows(off));
		// The count is recomputed from the filtered rows, and the university note is added again.
		assertEquals("1 hotspots found (no free Wi-Fi at universities) ", text(off, R.id.offlineNumTv));

		ListView list = (ListView) off.findViewById(R.id.ListView01);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(detail.isShowing());
		assertEquals("The University of Hong Kong", text(detail, R.id.LocationTv));
		assertEquals("Pokfulam Road, Pok Fu Lam", text(detail, R.id.AddressTv));
		assertEquals("Central and Western", text(detail, R.id.DistrictTv));
		assertEquals("Hong Kong Island", text(detail, R.id.RegionTv));
		assertEquals("08:00 - 23:00", text(detail, R.id.ServicehrTv));
		assertEquals("Universities", text(detail, R.id.Shopdetails));
		assertEquals(View.GONE, detail.findViewById(R.id.getDirectionBTN).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.saveBookMarkBTN).getVisibility());
		assertFalse(StubServer.requests.toString().contains("hotspot-lookup"));
	}

	/**
	 * The offline settings dialog shows the package's version name with a "v" prefix and never
	 * offers a download. Choosing Chinese stores locale 1 and reruns the current query, so the
	 * rows, the header and the button labels switch language at once.
	 */
	@Test
	public void settingsShowTheVersionAndALanguageChangeRerunsTheQuery() throws Exception {
		OfflineModeView off = offlineFromHome();
		advancedSearch(off, 0, 0, 2);
		assertEquals(Arrays.asList("IFC Mall"), rows(off));

		off.findViewById(R.id.offlineInfoBtn).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		assertEquals("v" + off.getPackageManager().getPackageInfo(off.getPackageName(), 0).versionName, text(settings, R.id.versionText));
		assertEquals(off.getString(R.string.about_txt_ENG), text(settings, R.id.aboutText));
		assertEquals(View.GONE, settings.findViewById(R.id.offlineDLBtn).getVisibility());
		((RadioButton) settings.findViewById(R.id.radio_chi)).setChecked(true);
		settings.findViewById(R.id.confirmButton).performClick();

		// The default is 0, so only the confirmed choice can make this 1.
		assertEquals(1, prefs(off).getInt("locale", 0));
		assertEquals(Arrays.asList("國際金融中心商場"), rows(off));
		// In Chinese the count sits between two strings, unlike the English form "1 hotspots
		// found".
		assertEquals(off.getString(R.string.DISCOVERY_CHI) + "1" + off.getString(R.string.HOTSPOTS_FOUND_CHI), text(off, R.id.offlineNumTv));
		assertEquals(off.getString(R.string.ADVSEARCH_CHI), text(off, R.id.AdvSearchButton));
	}

	/**
	 * Back only finishes OfflineModeView and starts nothing, so the home screen left open
	 * underneath is what remains; the logo instead finishes it and starts SplashScreenActivity.
	 */
	@Test
	public void backLeavesOfflineModeAndTheLogoOpensTheHomeScreen() throws Exception {
		AppHost.install();
		noNetwork();
		SplashScreenActivity home = AppHost.launch().get();
		OfflineModeView off = enterOffline(home);
		off.onBackPressed();
		assertTrue(off.isFinishing());
		assertEquals(null, shadowOf(off).getNextStartedActivity());
		assertFalse(home.isFinishing());

		// A second offline screen is opened from the same home screen, whose online button still
		// works after the first one has closed.
		off = enterOffline(home);
		off.findViewById(R.id.offlinepccwLogo).performClick();
		assertTrue(off.isFinishing());
		// The returned intent is not needed; the call only asserts that the logo started
		// SplashScreenActivity.
		started(off, SplashScreenActivity.class);
	}

	@Test
	public void aRejectedDownloadLeavesTheDataUndecryptedWithoutACrash() throws Exception {
		// what a download refused by the server leaves: its answer saved as the data, marked undecrypted
		Context app = AppHost.install();
		noNetwork();
		SplashScreenActivity home = AppHost.launch().get();
		// The twelve US-ASCII bytes of "Unauthorized" take the place of the data, as a refused
		// download would leave them.
		Files.write(new File(PccwWifiPref.getSystemPath(app), "encrypted.xml").toPath(), "Unauthorized".getBytes("US-ASCII"));
		// commit writes at once, so today's date and the undecrypted flag are already in place
		// when OfflineModeView reads them.
		prefs(app).edit().putLong("offlineDLDate", today()).putBoolean("decrypted", false).commit();

		home.findViewById(R.id.onlinesbutton).performClick();
		Robolectric.buildActivity(OfflineModeView.class, started(home, OfflineModeView.class)).setup();
		ProgressDialog decrypting = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(decrypting.isShowing());
		// the task ends normally (it dismisses its dialog) and no parse follows
		assertTrue(AppHost.waitFor(() -> !decrypting.isShowing()));
		// After a further idle, the latest dialog is still the decrypting one: no processing
		// dialog appeared, so no parse started.
		AppHost.idle(500);
		assertEquals(decrypting, ShadowDialog.getLatestDialog());
		// decrypted stays false, so the next start tries the decryption again.
		assertFalse(prefs(app).getBoolean("decrypted", true));
	}

	/**
	 * The prefs mark a download as undecrypted while encrypted.xml is missing; the decrypting
	 * dialog must still close, and decrypted stays false.
	 */
	@Test
	public void aFailedDecryptionClosesItsDialogAndIsTriedAgainAtTheNextStart() throws Exception {
		AppHost.install();
		noNetwork();
		SplashScreenActivity home = AppHost.launch().get();
		// a download was recorded, but its encrypted file is not there
		prefs(home).edit().putBoolean("decrypted", false).commit();
		// The result of delete is ignored, since the file may be absent anyway.
		new File(PccwWifiPref.getSystemPath(home), "encrypted.xml").delete();
		home.findViewById(R.id.onlinesbutton).performClick();
		OfflineModeView off = Robolectric.buildActivity(OfflineModeView.class, started(home, OfflineModeView.class)).setup().get();
		ProgressDialog decrypting = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(off.getString(R.string.OFFLINE_DATA_UPDATE_ENG), shadowOf(decrypting).getMessage());
		assertTrue(AppHost.waitFor(() -> !decrypting.isShowing()));
		assertFalse(prefs(off).getBoolean("decrypted", true));
	}

	/** The home screen, then its online button with the default connected network, then MainView. */
	private static MainView mainView() throws Exception {
		SplashScreenActivity home = AppHost.launch().get();
		home.findViewById(R.id.onlinesbutton).performClick();
		MainView main = Robolectric.buildActivity(MainView.class, started(home, MainView.class)).setup().get();
		// The idle lets MainView's start-up work run, so the auto-update prompt exists when the
		// caller reads the latest alert dialog.
		AppHost.idle(500);
		return main;
	}

	/** A device without a network: no active network, Wi-Fi and mobile disconnected. */
	private static void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the active network and the per-type infos are set, so the device looks offline
		// whichever of them the app reads.
		shadowOf(cm).setActiveNetworkInfo(null);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI })
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	/** Without a network, the home screen's online button opens the offline finder on the bundled data. */
	private static OfflineModeView offlineFromHome() throws Exception {
		AppHost.install();
		noNetwork();
		// noNetwork runs after install and before launch, so the home screen already sees no
		// network when its button is clicked.
		return enterOffline(AppHost.launch().get());
	}

	/**
	 * Clicks the online button, builds OfflineModeView from the intent it started and waits for
	 * the parse, so callers get a finder with its data loaded.
	 */
	private static OfflineModeView enterOffline(SplashScreenActivity home) throws Exception {
		home.findViewById(R.id.onlinesbutton).performClick();
		OfflineModeView off = Robolectric.buildActivity(OfflineModeView.class, started(home, OfflineModeView.class)).setup().get();
		awaitParsed(off);
		return off;
	}

	/** Waits until the processing dialog shown around the parse has come and gone. */
	private static void awaitParsed(OfflineModeView off) throws Exception {
		String processing = off.getString(R.string.PROCESSING_ENG);
		// Passes only for a ProgressDialog that carries the processing message and has already
		// closed; a decrypting dialog or one still showing does not count.
		assertTrue(AppHost.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof ProgressDialog && processing.equals(shadowOf((ProgressDialog) d).getMessage()) && !d.isShowing();
		}));
	}

	/**
	 * Positions are spinner indices, not ids. The region is set first and followed by an idle, so
	 * the district spinner is refilled for that region before its index is chosen; the category
	 * follows, then a last idle before OK.
	 */
	private static void advancedSearch(OfflineModeView off, int region, int district, int category) throws Exception {
		off.findViewById(R.id.AdvSearchButton).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		AppHost.idle(300);
		((Spinner) d.findViewById(R.id.spinner_Region)).setSelection(region);
		AppHost.idle(300);
		((Spinner) d.findViewById(R.id.spinner_District)).setSelection(district);
		((Spinner) d.findViewById(R.id.spinner_Categories)).setSelection(category);
		AppHost.idle(200);
		d.findViewById(R.id.OKButton).performClick();
	}

	/** The titles the result list shows. */
	private static List<String> rows(OfflineModeView off) {
		ListView list = (ListView) off.findViewById(R.id.ListView01);
		// rows fails when the list is hidden, so it is never called on an empty result.
		assertEquals(View.VISIBLE, list.getVisibility());
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		// Each row is inflated fresh with a null convertView, so the titles come from the
		// adapter's data and not from views already on screen.
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.SearchResTitle)).getText().toString());
		return titles;
	}

	/**
	 * getNextStartedActivity takes the intent out of the activity's queue, so a second call on the
	 * same activity reads the next intent, not this one. The target class is asserted before the
	 * intent is returned.
	 */
	private static Intent started(android.app.Activity from, Class<?> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String text(Object in, int id) {
		// Takes a Dialog or an Activity; anything else fails the cast.
		View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences(PREFS, 0);
	}

	private static long today() {
		// Today as a yyyyMMdd number, the same form as the long stored under offlineDLDate.
		return Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}
}
