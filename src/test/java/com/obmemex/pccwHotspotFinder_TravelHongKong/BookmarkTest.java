/*
 * Drives the two hotspot finders through their screens under Robolectric and checks the bookmark
 * dialog: saving from a hotspot's detail, refusing a second save, listing in the chosen language,
 * using a bookmark as the only result, deleting, and sharing rows between finders. Each test
 * starts from the home screen; openFinder() and openOfflineFinder() reach a finder with results,
 * and the small helpers open rows, tap bookmark rows and read the texts of a bookmark row.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.obmemex.mapOverlayView.MyItemizedOverlay;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bookmark jobs, in the online and the offline finder, on one table. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
	/**
	 * The home screen of the running test; it is null at each test's start since JUnit makes a new
	 * instance per test, and openFinder() launches the app only when it is null.
	 */
	private SplashScreenActivity home;

	@Test
	public void savingStoresAHotspotOnceAndOpensTheList() throws Exception {
		// The keyword search yields the two hotspots the search helper waits for; row 0 is the one
		// saved here.
		MainView finder = openFinder();
		search(finder, "causeway");
		Dialog detail = openRow(finder, 0);
		assertEquals("Times Square", text(detail, R.id.LocationTv));
		// Saving closes the detail dialog and opens the bookmark list as the newest dialog.
		detail.findViewById(R.id.saveBookMarkBTN).performClick();
		assertFalse(detail.isShowing());
		Dialog list = ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		assertEquals(1, rows(list));
		// A bookmark row reads title, address and district, in that order.
		assertArrayEquals(new String[] { "Times Square", "1 Matheson Street, Causeway Bay", "Wan Chai" }, row(list, 0));

		// Saving the same hotspot again adds no row: a toast says it already exists and the list
		// still has one row.
		openRow(finder, 0).findViewById(R.id.saveBookMarkBTN).performClick();
		assertEquals(finder.getString(R.string.RECORD_EXIST_ENG), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void theBookmarkButtonListsTheStoredHotspotsInTheLocale() throws Exception {
		MainView finder = openFinder();
		search(finder, "causeway");
		openRow(finder, 0).findViewById(R.id.saveBookMarkBTN).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.CloseBookMarkButton).performClick();
		finder.findViewById(R.id.infoBtn).performClick();
		Dialog settings = ShadowDialog.getLatestDialog();
		// Choosing the Chinese radio and confirming switches the locale used by later dialogs.
		settings.findViewById(R.id.radio_chi).performClick();
		settings.findViewById(R.id.confirmButton).performClick();

		finder.findViewById(R.id.BookmarkBtn).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		assertEquals(finder.getString(R.string.BOOKMARK_CHI), text(list, R.id.bookmarkHeader));
		// The same hotspot is expected with its Chinese-locale strings, so the list reads the
		// stored row in the current locale rather than the text shown at saving.
		assertArrayEquals(new String[] { "\u6642\u4ee3\u5ee3\u5834", "\u9285\u947c\u7063\u52ff\u5730\u81e3\u88571\u865f",
				"\u7063\u4ed4\u5340" }, row(list, 0));
	}

	@Test
	public void openingABookmarkShowsItAloneWithItsDetail() throws Exception {
		MainView finder = openFinder();
		search(finder, "causeway");
		openRow(finder, 0).findViewById(R.id.saveBookMarkBTN).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		// Tapping a bookmark row opens a two-item menu: use it, then delete it.
		AlertDialog menu = clickRow(list, 0);
		assertArrayEquals(new CharSequence[] { finder.getString(R.string.USE_IT_ENG), finder.getString(R.string.DEL_IT_ENG) },
				shadowOf(menu).getItems());
		// Item 0 uses the bookmark: the list closes and the finder shows only that hotspot.
		shadowOf(menu).clickOnItem(0);
		assertFalse(list.isShowing());
		assertEquals(finder.getString(R.string.BOOKMARK_MODE_ENG), ((TextView) finder.findViewById(R.id.hotspotNumTv)).getText().toString());
		assertEquals(1, results(finder).getAdapter().getCount());
		List<Overlay> layers = ((MapView) finder.findViewById(R.id.mapview)).getOverlays();
		// The last overlay added holds the markers of the current results.
		MyItemizedOverlay marker = (MyItemizedOverlay) layers.get(layers.size() - 1);
		assertEquals(1, marker.size());
		// GeoPoint is in microdegrees: 22278100 and 114182200 are 22.2781 and 114.1822 degrees.
		assertEquals(new GeoPoint(22278100, 114182200), marker.getItem(0).getPoint());

		Dialog detail = openRow(finder, 0);
		assertEquals("Times Square", text(detail, R.id.LocationTv));
		assertEquals("Shopping Malls", text(detail, R.id.Shopdetails));
		// A hotspot opened from bookmark mode hides the save button.
		assertEquals(View.GONE, detail.findViewById(R.id.saveBookMarkBTN).getVisibility());
		detail.findViewById(R.id.CloseLocationButton).performClick();

		// The next search's hotspots can be bookmarked again.
		search(finder, "causeway");
		assertEquals(View.VISIBLE, openRow(finder, 1).findViewById(R.id.saveBookMarkBTN).getVisibility());
	}

	@Test
	public void deletingABookmarkRefreshesTheList() throws Exception {
		MainView finder = openFinder();
		search(finder, "causeway");
		openRow(finder, 0).findViewById(R.id.saveBookMarkBTN).performClick();
		// After the second save, the newest dialog is the list holding both rows.
		openRow(finder, 1).findViewById(R.id.saveBookMarkBTN).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		assertEquals(2, rows(list));
		// Item 1 deletes; the same dialog drops the row without being reopened.
		shadowOf(clickRow(list, 0)).clickOnItem(1);
		assertEquals(1, rows(list));
		// The remaining row is the second hotspot saved, so rows stay in saving order.
		assertEquals("Harbourline Shop (Causeway Bay)", row(list, 0)[0]);
	}

	@Test
	public void theOfflineFinderSavesAHotspotOnceAndOpensTheList() throws Exception {
		OfflineModeView offline = openOfflineFinder();
		// The offline finder's row 0 comes from the advanced search done in openOfflineFinder().
		Dialog detail = openRow(offline, 0);
		assertEquals("IFC Mall", text(detail, R.id.LocationTv));
		detail.findViewById(R.id.saveBookMarkBTN).performClick();
		assertFalse(detail.isShowing());
		Dialog list = ShadowDialog.getLatestDialog();
		assertTrue(list.isShowing());
		assertArrayEquals(new String[] { "IFC Mall", "8 Finance Street, Central", "Central and Western" }, row(list, 0));

		// As in the online finder, a second save only shows the exists toast.
		openRow(offline, 0).findViewById(R.id.saveBookMarkBTN).performClick();
		assertEquals(offline.getString(R.string.RECORD_EXIST_ENG), ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void theOfflineFinderOpensABookmarkWithItsDetailAndDeletesIt() throws Exception {
		OfflineModeView offline = openOfflineFinder();
		// Row 1 is saved alone, so it becomes row 0 of the bookmark list.
		openRow(offline, 1).findViewById(R.id.saveBookMarkBTN).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		shadowOf(clickRow(list, 0)).clickOnItem(0);
		assertFalse(list.isShowing());
		assertEquals(offline.getString(R.string.BOOKMARK_MODE_ENG), ((TextView) offline.findViewById(R.id.offlineNumTv)).getText().toString());
		assertEquals(1, results(offline).getAdapter().getCount());
		// Unlike the online finder, using a bookmark here opens its detail dialog at once.
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(detail.isShowing());
		assertEquals("The University of Hong Kong", text(detail, R.id.LocationTv));
		assertEquals("Universities", text(detail, R.id.Shopdetails));
		assertEquals(View.GONE, detail.findViewById(R.id.saveBookMarkBTN).getVisibility());
		detail.findViewById(R.id.CloseLocationButton).performClick();

		offline.findViewById(R.id.offlineBookmarkBtn).performClick();
		list = ShadowDialog.getLatestDialog();
		// Deleting the only bookmark leaves an empty list.
		shadowOf(clickRow(list, 0)).clickOnItem(1);
		assertEquals(0, rows(list));
	}

	@Test
	public void aBookmarkSavedInOneFinderShowsInTheOthersList() throws Exception {
		MainView finder = openFinder();
		search(finder, "causeway");
		openRow(finder, 0).findViewById(R.id.saveBookMarkBTN).performClick();
		finder.findViewById(R.id.infoBtn).performClick();
		// The settings dialog's offline button leaves the online finder for the offline one.
		ShadowDialog.getLatestDialog().findViewById(R.id.enterOfflineBtn).performClick();
		OfflineModeView offline = (OfflineModeView) start(finder);
		awaitOfflineData();
		offline.findViewById(R.id.offlineBookmarkBtn).performClick();
		// Both finders read one table, so the online save shows first in the offline list.
		assertEquals("Times Square", row(ShadowDialog.getLatestDialog(), 0)[0]);

		offlineSearch(offline);
		openRow(offline, 0).findViewById(R.id.saveBookMarkBTN).performClick();
		// The logo returns to the home screen; it becomes the new home, so openFinder() reuses it
		// instead of launching again.
		offline.findViewById(R.id.offlinepccwLogo).performClick();
		home = (SplashScreenActivity) start(offline);
		finder = openFinder();
		finder.findViewById(R.id.BookmarkBtn).performClick();
		Dialog list = ShadowDialog.getLatestDialog();
		assertEquals(2, rows(list));
		// The offline save comes second, after the earlier online one.
		assertEquals("IFC Mall", row(list, 1)[0]);
	}

	/** The online finder from the home screen (started first if need be), with a fix at IFC Mall. */
	private MainView openFinder() throws Exception {
		if (home == null)
			home = AppHost.launch().get();
		// The online button starts the online finder when a network is present.
		home.findViewById(R.id.onlinesbutton).performClick();
		MainView finder = (MainView) start(home);
		// A short idle lets the finder finish starting before the fix is sent.
		AppHost.idle(300);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(22.28515);
		l.setLongitude(114.1588);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) finder.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		final TextView header = (TextView) finder.findViewById(R.id.hotspotNumTv);
		// The header shows the found text once the nearby search for the fix has returned.
		assertTrue(AppHost.waitFor(() -> header.getText().toString().contains(finder.getString(R.string.HOTSPOTS_FOUND_ENG))));
		return finder;
	}

	/** The offline finder from the home screen's online button without a network, after an advanced search. */
	private OfflineModeView openOfflineFinder() throws Exception {
		// Always a fresh launch, which replaces any earlier home.
		home = AppHost.launch().get();
		// With no active network, the same online button starts the offline finder instead.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.onlinesbutton).performClick();
		OfflineModeView offline = (OfflineModeView) start(home);
		awaitOfflineData();
		offlineSearch(offline);
		return offline;
	}

	/** The default advanced search: Central and Western, all categories (IFC Mall, the University of Hong Kong). */
	private static void offlineSearch(OfflineModeView offline) throws InterruptedException {
		offline.findViewById(R.id.AdvSearchButton).performClick();
		// Lets the advanced search dialog open before its OK button is looked up.
		AppHost.idle(300);
		// OK keeps the dialog's default choices.
		ShadowDialog.getLatestDialog().findViewById(R.id.OKButton).performClick();
		assertEquals(2, results(offline).getAdapter().getCount());
	}

	/**
	 * Waits until the newest dialog is the processing dialog and it has closed; if another dialog
	 * opened later, this waits out the ten seconds and fails.
	 */
	private static void awaitOfflineData() throws InterruptedException {
		// The offline finder's processing dialog closes once its data is read.
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& !ShadowDialog.getLatestDialog().isShowing()));
	}

	private static void search(final MainView finder, String keyword) throws InterruptedException {
		EditText search = (EditText) finder.findViewById(R.id.SearchText01);
		search.setText(keyword);
		// Only an Enter key down is sent, and the search runs on it.
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Waits for the adapter to exist and to hold both rows of the keyword search.
		assertTrue(AppHost.waitFor(() -> results(finder).getAdapter() != null && results(finder).getAdapter().getCount() == 2));
	}

	private static Activity start(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so each call gets the next
		// activity that was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		// setup() runs the new activity to the resumed state.
		return (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent i) {
		try {
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// An unknown class fails the test as an AssertionError, keeping the method free of
			// checked exceptions.
			throw new AssertionError(e);
		}
	}

	private static ListView results(Activity a) {
		// Both finders use the id ListView01 for their results list.
		return (ListView) a.findViewById(R.id.ListView01);
	}

	/** Opens the detail dialog of a row of the results list. */
	private static Dialog openRow(Activity a, int position) {
		ListView l = results(a);
		// The row view is built fresh from the adapter, with no convert view, and passed with the
		// row's position and id.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	/** Taps a bookmark row; returns the menu it opens. */
	private static AlertDialog clickRow(Dialog list, int position) {
		ListView l = (ListView) list.findViewById(R.id.BMListView01);
		// The position doubles as the id here.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
		// The menu is the newest AlertDialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int rows(Dialog list) {
		return ((ListView) list.findViewById(R.id.BMListView01)).getAdapter().getCount();
	}

	private static String[] row(Dialog list, int position) {
		ListView l = (ListView) list.findViewById(R.id.BMListView01);
		View v = l.getAdapter().getView(position, null, l);
		// A freshly built row view gives the title, address and district.
		return new String[] { text(v, R.id.BMResTitle), text(v, R.id.BMAddress), text(v, R.id.BMDistrict) };
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Same lookup on a dialog's content.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
