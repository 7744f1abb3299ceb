/*
 * Drives MainView, the online finder, under Robolectric: simulated GPS fixes, map drags, key
 * presses and dialog clicks start hotspot lookups. The tests then read back the logged request
 * URLs, the result header, the list rows and the map's overlays. Each test opens the finder from
 * the home screen and keeps its ActivityController so lifecycle steps can be driven. A lookup is
 * awaited by comparing the number of hotspot-lookup requests before and after the action. Helpers
 * read text from views, dialogs and list rows built fresh from the adapter.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.obmemex.mapOverlayView.MyItemizedOverlay;

import java.net.URLEncoder;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** The online finder's jobs, from the home screen's online button. */
@RunWith(RobolectricTestRunner.class)
public class OnlineFinderTest {
	// Hotspots of the stand-in's data (src/main/assets/decrypted.xml).
	private static final double[] IFC = { 22.2851, 114.1588 };
	/**
	 * Fixes are moved 0.00005 degrees off these points, so the rows show a distance other than
	 * zero, such as 6m for SHOP.
	 */
	private static final double[] SHOP = { 22.2797, 114.1830 };

	/**
	 * Kept so that a test can pause, stop and destroy the finder through its lifecycle.
	 */
	private ActivityController<MainView> controller;
	private MainView finder;

	/**
	 * A fix near the shop makes the first lookup around that fix. The request sends it as map_x
	 * and map_y: 22.2797 + 0.00005 gives 22.27975, and 114.1830 is printed as 114.183.
	 */
	@Test
	public void aFixSearchesItsAreaAndADragSearchesAgainNearestFirst() throws Exception {
		openFinder();
		int before = lookups();
		fix(SHOP[0] + 0.00005, SHOP[1]);
		awaitResults(before);
		assertTrue(lastLookup().contains("Wifi_Content_xml?map_x=22.27975&map_y=114.183&"));
		assertEquals("1 " + text(R.string.HOTSPOTS_FOUND_ENG), header());
		assertEquals(1, hotspots().size());
		// GeoPoint holds microdegrees: 22.2797 and 114.1830 times 1,000,000 give 22279700 and
		// 114183000.
		assertEquals(new GeoPoint(22279700, 114183000), hotspots().getItem(0).getPoint());
		assertEquals("Harbourline Shop (Causeway Bay)", row(0)[0]);

		// Zoomed out to 14 (the user's pinch on the map), a drag asks to zoom in and searches nothing.
		map().getController().setZoom(14);
		before = lookups();
		drag(0, 25);
		assertEquals(text(R.string.ZOOMLEVEL_MSG_ENG), header());
		// The lookup count is unchanged, so the drag at zoom 14 only replaced the header with the
		// zoom message.
		assertEquals(before, lookups());

		// At 15, a drag south brings Times Square in: the stand-in sends it first (nearest the map
		// centre), the list puts the shop first (nearest the fix).
		map().getController().setZoom(15);
		drag(0, -100);
		awaitResults(before);
		assertEquals("2 " + text(R.string.HOTSPOTS_FOUND_ENG), header());
		assertEquals(2, hotspots().size());
		assertEquals("Harbourline Shop (Causeway Bay)", row(0)[0]);
		// The fix lies 0.00005 degrees of latitude north of the shop, about 5.5 m, which the row
		// rounds to 6m.
		assertEquals("6m", row(0)[2]);
		assertEquals("Times Square", row(1)[0]);
		assertEquals("1 Matheson Street, Causeway Bay", row(1)[1]);
		// Computed with Location.distanceBetween from the fix to Times Square's coordinates and
		// rounded to whole metres.
		assertEquals(Math.round(distance(SHOP[0] + 0.00005, SHOP[1], 22.2781, 114.1822)) + "m", row(1)[2]);

		// The hotspot-search button searches around the next fix again.
		finder.findViewById(R.id.HSSBtn).performClick();
		before = lookups();
		fix(IFC[0] + 0.00005, IFC[1]);
		awaitResults(before);
		assertEquals("IFC Mall", row(0)[0]);
	}

	/**
	 * With both providers off, the finder shows the enable-location prompt, centres the map on its
	 * default point and searches there anyway.
	 */
	@Test
	public void withoutAFixTheDefaultPointIsSearchedAndLocationIsAskedFor() throws Exception {
		LocationManager lm = (LocationManager) AppHost.install().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		int before = lookups();
		openFinder();
		assertEquals(text(R.string.ENABLE_LBS_ENG), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The centre is in microdegrees and the query in degrees: 22.2819444 and 114.1580556 times
		// 1,000,000 give 22281944 and 114158055 once the fraction is dropped.
		assertEquals(new GeoPoint(22281944, 114158055), map().getMapCenter());
		awaitResults(before);
		assertTrue(lastLookup().contains("map_x=22.2819444&map_y=114.1580556&"));
	}

	@Test
	public void aListRowOrAMarkerBalloonOpensTheDetail() throws Exception {
		openFinder();
		int before = lookups();
		fix(IFC[0] + 0.00005, IFC[1]);
		awaitResults(before);
		clickRow(0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("IFC Mall", text(d, R.id.LocationTv));
		assertEquals("8 Finance Street, Central", text(d, R.id.AddressTv));
		assertEquals("Central and Western", text(d, R.id.DistrictTv));
		assertEquals("Hong Kong Island", text(d, R.id.RegionTv));
		assertEquals("10:00 - 22:00", text(d, R.id.ServicehrTv));
		assertEquals("Shopping Malls", text(d, R.id.Shopdetails));
		// The icon is checked through the resource id its drawable was created from.
		assertEquals(R.drawable.ipad_pccw_icon_2,
				shadowOf(((ImageView) d.findViewById(R.id.Detaillisticon)).getDrawable()).getCreatedFromResId());
		d.findViewById(R.id.CloseLocationButton).performClick();
		assertFalse(d.isShowing());

		// Tapping the hotspot's marker shows its balloon; tapping the balloon opens the detail.
		android.graphics.Point p = map().getProjection().toPixels(hotspots().getItem(0).getPoint(), null);
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
		// The balloon is the map's first child view, and its first child holds the title.
		ViewGroup balloon = (ViewGroup) map().getChildAt(0);
		assertEquals("IFC Mall", ((TextView) balloon.getChildAt(0)).getText().toString());
		balloon.performClick();
		d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("IFC Mall", text(d, R.id.LocationTv));
	}

	/**
	 * A Simplified Chinese keyword typed into the search box must reach the server converted to
	 * Traditional Chinese, with the results coming from that lookup.
	 */
	@Test
	public void aChineseKeywordReachesTheServerInTraditionalChinese() throws Exception {
		openFinder();
		int before = lookups();
		fix(SHOP[0], SHOP[1] + 0.00005);
		awaitResults(before);
		EditText search = (EditText) finder.findViewById(R.id.SearchText01);
		search.setText("\u94dc\u9523\u6e7e"); // Causeway Bay, in Simplified Chinese
		before = lookups();
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		awaitResults(before);
		// URLEncoder writes a space as "+"; replacing it with %20 gives the form that the finder's
		// URLs use.
		assertTrue(lastLookup(), lastLookup().contains("Wifi_Content_FreeText_xml?any="
				+ URLEncoder.encode("\u9285\u947c\u7063", "UTF-8").replace("+", "%20") + "&max_num=200"));
		assertEquals("2 " + text(R.string.HOTSPOTS_FOUND_ENG), header());
		assertEquals("Harbourline Shop (Causeway Bay)", row(0)[0]);
		assertEquals("Times Square", row(1)[0]);

		// A Chinese input method's full-width space, which a raw URL may not hold, is sent too.
		search.setText("\u94dc\u9523\u6e7e\u3000");
		final int sent = lookups();
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Only the new request is awaited; the header is not checked for this search.
		assertTrue(AppHost.waitFor(() -> lookups() > sent));
		// The full-width space U+3000 arrives as its UTF-8 bytes %E3%80%80 instead of being
		// trimmed or left raw.
		assertTrue(lastLookup(), lastLookup().contains("any=%E9%8A%85%E9%91%BC%E7%81%A3%E3%80%80&"));
	}

	/**
	 * The shop button runs a free-text lookup and slides the side panel in from the right edge,
	 * where it sits collapsed beforehand.
	 */
	@Test
	public void theShopButtonOpensThePanelAndSearchesTheShops() throws Exception {
		openFinder();
		int before = lookups();
		fix(IFC[0] + 0.00005, IFC[1]);
		awaitResults(before);
		ViewGroup.MarginLayoutParams panel = panel();
		int w = finder.getWindow().getDecorView().getWidth();
		assertTrue(panel.leftMargin > w - panel.width); // collapsed at the right edge
		before = lookups();
		finder.findViewById(R.id.PccwShopBtn).performClick();
		awaitResults(before);
		// The keyword's space is sent as %20.
		assertTrue(lastLookup().contains("any=pccw-hkt%20shop&"));
		assertEquals("1 " + text(R.string.HOTSPOTS_FOUND_ENG), header());
		assertEquals("Harbourline Shop (Causeway Bay)", row(0)[0]);
		AppHost.idle(1000); // the panel's slide-in
		// Once slid in, the panel's right edge meets the window's: its left margin equals the
		// window width minus the panel width.
		assertEquals(w - panel().width, panel().leftMargin);
	}

	/**
	 * Advanced search sends a district id rather than the spinner position, and a region change
	 * must pick a valid district even when the stored index is out of range.
	 */
	@Test
	public void advancedSearchShowsADistrictsHotspotsOfACategory() throws Exception {
		openFinder();
		int before = lookups();
		fix(IFC[0] + 0.00005, IFC[1]);
		awaitResults(before);
		Dialog d = openDialog(R.id.AdvSearchButton);
		select(d, R.id.spinner_Region, 2); // New Territories
		select(d, R.id.spinner_District, 6); // Sha Tin
		select(d, R.id.spinner_Categories, 14); // Universities
		before = lookups();
		d.findViewById(R.id.OKButton).performClick();
		awaitResults(before);
		// For Sha Tin the lookup carries dist_id=57, while its spinner position is 6.
		assertTrue(lastLookup().contains("dist_id=57&"));
		assertEquals("1 " + text(R.string.HOTSPOTS_FOUND_ENG) + " (" + text(R.string.NO_FREE_WIFI_ENG) + ") ", header());
		assertEquals("The Chinese University of Hong Kong", row(0)[0]);

		// The stored district (Sai Kung, the eighth) is past the end of the Islands' one district.
		d = openDialog(R.id.AdvSearchButton);
		select(d, R.id.spinner_District, 7);
		select(d, R.id.spinner_Categories, 0);
		// The region is set last here, so the districts are refilled while index 7 is still
		// selected.
		select(d, R.id.spinner_Region, 3);
		before = lookups();
		d.findViewById(R.id.OKButton).performClick();
		awaitResults(before);
		assertTrue(lastLookup().contains("dist_id=61&"));
		assertEquals("2 " + text(R.string.HOTSPOTS_FOUND_ENG), header());
		assertEquals("Mui Wo Ferry Pier", row(0)[0]);
	}

	/**
	 * The filter narrows the two free-text results to one category locally; the size of the whole
	 * request log is compared, not only the lookups.
	 */
	@Test
	public void theFilterShowsOneCategoryOfTheLastResultsWithoutARequest() throws Exception {
		openFinder();
		int before = lookups();
		fix(SHOP[0], SHOP[1] + 0.00005);
		awaitResults(before);
		EditText search = (EditText) finder.findViewById(R.id.SearchText01);
		search.setText("causeway");
		before = lookups();
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		awaitResults(before);
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("Harbourline Shop (Causeway Bay)", row(0)[0]);

		Dialog d = openDialog(R.id.FilterButton);
		select(d, R.id.spinner_Filter_Categories, 2); // Shopping Malls
		before = StubServer.requests.size();
		d.findViewById(R.id.OKButton_Filter).performClick();
		// The idle gives the dialog time to close and the list time to refresh before the checks.
		AppHost.idle(300);
		assertEquals(before, StubServer.requests.size());
		assertFalse(d.isShowing());
		assertEquals("1 " + text(R.string.HOTSPOTS_FOUND_ENG), header());
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("Times Square", row(0)[0]);
	}

	/**
	 * The banner image loads in the background, so its drawable is awaited before its width is
	 * read; a tap opens the promotion link with ACTION_VIEW.
	 */
	@Test
	public void theBannerShowsItsImageAndATapOpensItsLink() throws Exception {
		openFinder();
		final ImageView banner = (ImageView) finder.findViewById(R.id.bannerPicture);
		assertTrue(AppHost.waitFor(() -> banner.getDrawable() != null));
		assertEquals(480, banner.getDrawable().getIntrinsicWidth());
		banner.performClick();
		Intent link = shadowOf(finder).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.hotspot-web.example/promotion.html", link.getDataString());
	}

	/**
	 * Choosing Chinese and the second search-area button stores locale 1 and saVal 15, relabels
	 * the buttons and reruns the last lookup, so the rows and the details come back in Chinese.
	 * The settings dialog's offline button then starts OfflineModeView and finishes the finder.
	 */
	@Test
	public void settingsChangeTheLanguageAndSearchAreaAndEnterOfflineMode() throws Exception {
		openFinder();
		int before = lookups();
		fix(IFC[0] + 0.00005, IFC[1]);
		awaitResults(before);
		finder.findViewById(R.id.infoBtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		String version = finder.getPackageManager().getPackageInfo(finder.getPackageName(), 0).versionName;
		assertTrue(text(d, R.id.versionText).endsWith(version));
		d.findViewById(R.id.radio_chi).performClick();
		d.findViewById(R.id.SARButton02).performClick();
		d.findViewById(R.id.confirmButton).performClick();
		assertFalse(d.isShowing());
		assertEquals(1, finder.getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("locale", -1));
		assertEquals(15, finder.getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("saVal", -1));
		assertEquals(text(R.string.ADVSEARCH_CHI), ((TextView) finder.findViewById(R.id.AdvSearchButton)).getText().toString());
		assertEquals(text(R.string.FILTER_BTN_CHI), ((TextView) finder.findViewById(R.id.FilterButton)).getText().toString());
		// In Chinese the count sits between two strings, unlike the English "1 hotspots found".
		assertEquals(text(R.string.DISCOVERY_CHI) + "1" + text(R.string.HOTSPOTS_FOUND_CHI), header());
		assertEquals("\u570b\u969b\u91d1\u878d\u4e2d\u5fc3\u5546\u5834", row(0)[0]);
		clickRow(0);
		d = ShadowDialog.getLatestDialog();
		assertEquals("\u570b\u969b\u91d1\u878d\u4e2d\u5fc3\u5546\u5834", text(d, R.id.LocationTv));
		assertEquals("\u4e2d\u897f\u5340", text(d, R.id.DistrictTv));
		assertEquals("\u5546\u5834", text(d, R.id.Shopdetails));
		d.findViewById(R.id.CloseLocationButton).performClick();

		finder.findViewById(R.id.infoBtn).performClick();
		d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.enterOfflineBtn).performClick();
		assertEquals(OfflineModeView.class.getName(), shadowOf(finder).getNextStartedActivity().getComponent().getClassName());
		assertTrue(finder.isFinishing());
	}

	/**
	 * Back from the online finder explicitly starts the home screen and finishes the finder.
	 */
	@Test
	public void backReturnsToTheHomeScreen() throws Exception {
		openFinder();
		finder.onBackPressed();
		assertEquals(SplashScreenActivity.class.getName(), shadowOf(finder).getNextStartedActivity().getComponent().getClassName());
		assertTrue(finder.isFinishing());
	}

	/**
	 * Two clicks of the hotspot-search button must leave a single registered listener, and
	 * destroying the finder through the controller must remove it.
	 */
	@Test
	public void searchesAskForFixesWithOneListenerThatTheScreenReleases() throws Exception {
		openFinder();
		LocationManager lm = (LocationManager) finder.getSystemService(Context.LOCATION_SERVICE);
		finder.findViewById(R.id.HSSBtn).performClick();
		finder.findViewById(R.id.HSSBtn).performClick();
		// The HashSet folds repeated registrations of the same object into one, so this checks
		// that a single listener object is used, however often it is registered.
		assertEquals(1, new HashSet<LocationListener>(shadowOf(lm).getLocationUpdateListeners()).size());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	/**
	 * Opens the finder from the home screen's online button, with Robolectric's default network,
	 * and keeps the controller; the idle lets its start-up work run.
	 */
	private void openFinder() throws Exception {
		SplashScreenActivity home = AppHost.launch().get();
		home.findViewById(R.id.onlinesbutton).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(MainView.class.getName(), next.getComponent().getClassName());
		controller = Robolectric.buildActivity(MainView.class, next).setup();
		finder = controller.get();
		AppHost.idle(300);
	}

	/**
	 * Builds a GPS location stamped with the current time; simulateLocation delivers it to the
	 * listeners registered with the LocationManager.
	 */
	private void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) finder.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	/**
	 * Clicks the button, idles so the dialog can appear, and returns the latest dialog.
	 */
	private Dialog openDialog(int button) throws InterruptedException {
		finder.findViewById(button).performClick();
		AppHost.idle(300);
		return ShadowDialog.getLatestDialog();
	}

	private static void select(Dialog d, int spinner, int position) throws InterruptedException {
		((Spinner) d.findViewById(spinner)).setSelection(position);
		// The idle lets the selection reach the dialog before the next spinner is set; the region
		// in particular refills the districts.
		AppHost.idle(300);
	}

	/**
	 * Drags from the map's centre by (dx, dy) in two move steps, so dy = -100 moves the finger up
	 * and brings ground to the south into view.
	 */
	private void drag(int dx, int dy) throws InterruptedException {
		int x = map().getWidth() / 2, y = map().getHeight() / 2;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
		touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/**
	 * Each event uses the current uptime as both its down time and its event time and is recycled
	 * after dispatch; the idle lets the map react.
	 */
	private void touch(int action, int x, int y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		map().dispatchTouchEvent(e);
		e.recycle();
		AppHost.idle(100);
	}

	/**
	 * The lookup count rules out the previous search's request, and the header check waits until a
	 * count is shown, in English or in Chinese.
	 */
	private void awaitResults(final int before) throws InterruptedException {
		assertTrue(AppHost.waitFor(() -> lookups() > before
				&& (header().contains(text(R.string.HOTSPOTS_FOUND_ENG)) || header().contains(text(R.string.HOTSPOTS_FOUND_CHI)))));
	}

	private void clickRow(int position) {
		ListView l = list();
		// The adapter's own item id is passed, as a real tap would pass it.
		l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
	}

	private String[] row(int position) {
		View v = list().getAdapter().getView(position, null, list());
		// Returns the row's title, address and distance, in that order.
		return new String[] { text(v, R.id.SearchResTitle), text(v, R.id.SearchAddress), text(v, R.id.SearchDistance) };
	}

	/**
	 * Fails unless the map has exactly three layers, and returns the third one as the hotspot
	 * markers.
	 */
	private MyItemizedOverlay hotspots() {
		// The map's layers: the touch layer, the own location, then the hotspots.
		List<Overlay> layers = map().getOverlays();
		assertEquals(3, layers.size());
		return (MyItemizedOverlay) layers.get(2);
	}

	/** The side panel's place in the map's layout. */
	private ViewGroup.MarginLayoutParams panel() {
		return (ViewGroup.MarginLayoutParams) ((View) finder.findViewById(R.id.searchPanel).getParent()).getLayoutParams();
	}

	private ListView list() {
		return (ListView) finder.findViewById(R.id.ListView01);
	}

	private MapView map() {
		return (MapView) finder.findViewById(R.id.mapview);
	}

	private String header() {
		// The header is read inside hotspotNumLayout.
		return text(finder.findViewById(R.id.hotspotNumLayout), R.id.hotspotNumTv);
	}

	private String text(int res) {
		return finder.getString(res);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Counts only requests to the lookup host, iterating while holding the log's own lock so that
	 * an entry added meanwhile cannot disturb the loop.
	 */
	private static int lookups() {
		int n = 0;
		synchronized (StubServer.requests) {
			for (String r : StubServer.requests)
				if (r.startsWith("hotspot-lookup.example/"))
					n++;
		}
		return n;
	}

	/**
	 * Returns the most recent lookup URL, or null when none has been logged.
	 */
	private static String lastLookup() {
		String last = null;
		synchronized (StubServer.requests) {
			for (String r : StubServer.requests)
				if (r.startsWith("hotspot-lookup.example/"))
					last = r;
		}
		return last;
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		float[] d = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, d);
		// distanceBetween writes the distance in metres into the first entry of the array.
		return d[0];
	}
}
