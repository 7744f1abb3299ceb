/*
 * Drives the online finder activity under Robolectric to check the directions flow. A simulated
 * GPS location fills the hotspot list, and a row's detail dialog then requests a route. The test
 * follows the map's enabled state, the header text, the overlays and the directions requests
 * recorded by the stub server. openFinderAt must run first because it sets the finder field that
 * every helper reads. Request counts are taken before an action and compared after it, since the
 * stub server's log is shared and keeps earlier traffic.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbevel.googleWidget.RouteOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.obmemex.mapOverlayView.MyItemizedOverlay;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

import stubs.server.StubServer;

/** The directions job: from the online finder's detail dialog, with a fix. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DirectionsTest {
	/**
	 * Set by openFinderAt and null until then, so every view helper below needs that call first.
	 */
	private MainView finder;

	@Test
	public void aWalkingRouteIsDrawnInMagentaAndUnlockShowsTheHotspotsAgain() throws Exception {
		openFinderAt(22.28515, 114.1588); // 6 m from the IFC Mall hotspot
		assertEquals("IFC Mall", rowTitle(0));
		// Counting first lets the test see exactly one new directions request, even though the
		// shared server log may already hold older ones.
		int before = directions();
		getDirection(0);
		// While the route loads, the map is disabled, yet the header and the end-point marker
		// already change before any reply.
		assertFalse(map().isEnabled());
		assertEquals(text(R.string.GETTING_ROUTE_ENG), header());
		// Overlay index 2 holds the end-point marker, so this line depends on the finder's overlay
		// order.
		OverlayItem end = ((MyItemizedOverlay) map().getOverlays().get(2)).getItem(0);
		assertEquals("End Point: IFC Mall", end.getTitle());

		// The header switching to direction mode marks the route reply as handled, so waitFor
		// polls for it.
		assertTrue(AppHost.waitFor(() -> header().equals(text(R.string.DIRECTION_MODE_ENG))));
		assertEquals(before + 1, directions());
		// Origin is the simulated location and destination is the hotspot; at this short distance
		// the mode is walking, unlike the long search route in the next test.
		assertTrue(lastDirections(), lastDirections().startsWith("maps.google.com/maps/api/directions/json?"
				+ "origin=22.28515,114.1588&destination=22.2851,114.1588&sensor=true&mode=walking"));
		List<Overlay> layers = map().getOverlays();
		// The route overlay is appended last, above the hotspot markers.
		assertTrue(layers.get(layers.size() - 1) instanceof RouteOverlay);
		assertTrue(map().isEnabled());
		assertEquals(View.VISIBLE, finder.findViewById(R.id.DirectionLock).getVisibility());
		// A bitmap the map's size gives a canvas whose legacy shadow records every path drawn on
		// it.
		Canvas canvas = new Canvas(Bitmap.createBitmap(map().getWidth(), map().getHeight(), Bitmap.Config.ARGB_8888));
		map().draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		// Exactly one path is drawn, the route, and its paint is magenta.
		assertEquals(1, drawn.getPathPaintHistoryCount());
		assertEquals(Color.MAGENTA, drawn.getDrawnPathPaint(0).getColor());

		// Pressing the lock leaves direction mode: the lock hides, the header returns to the
		// hotspot count and the hotspot markers replace the route as the top overlay.
		finder.findViewById(R.id.DirectionLock).performClick();
		assertEquals(View.GONE, finder.findViewById(R.id.DirectionLock).getVisibility());
		assertEquals("1 " + text(R.string.HOTSPOTS_FOUND_ENG), header());
		layers = map().getOverlays();
		assertFalse(layers.get(layers.size() - 1) instanceof RouteOverlay);
		assertEquals("IFC Mall", ((MyItemizedOverlay) layers.get(layers.size() - 1)).getItem(0).getTitle());
	}

	@Test
	public void aRouteBeyond1000mIsForDrivingAndAFailedRequestReenablesTheMap() throws Exception {
		openFinderAt(22.28515, 114.1588);
		EditText search = (EditText) finder.findViewById(R.id.SearchText01);
		search.setText("Times Square");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Searching a distant place replaces the list, so waitFor polls until that place is row 0.
		assertTrue(AppHost.waitFor(() -> "Times Square".equals(rowTitle(0))));
		// The reply cannot be saved: a directory has taken its file's name.
		assertTrue(new File(PccwWifiPref.getSystemPath(finder), "GoogleDirection.xml").mkdir());
		final int before = directions();
		getDirection(0);
		assertFalse(map().isEnabled());
		// The request is still sent, but the failed save ends it: the map is enabled again without
		// entering direction mode.
		assertTrue(AppHost.waitFor(() -> directions() > before && map().isEnabled()));
		assertTrue(lastDirections(), lastDirections().endsWith("&sensor=true&mode=driving"));
		// After the failure the header shows zero hotspots, the lock stays hidden and no route
		// overlay remains.
		assertEquals("0 " + text(R.string.HOTSPOTS_FOUND_ENG), header());
		assertEquals(View.GONE, finder.findViewById(R.id.DirectionLock).getVisibility());
		for (Overlay o : map().getOverlays())
			assertFalse(o instanceof RouteOverlay);
	}

	private void openFinderAt(double lat, double lng) throws Exception {
		// Follows the home screen's online button into MainView with the same intent, idles
		// briefly, then feeds a GPS location through the LocationManager shadow and waits for the
		// hotspot count header.
		SplashScreenActivity home = AppHost.launch().get();
		home.findViewById(R.id.onlinesbutton).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		finder = Robolectric.buildActivity(MainView.class, next).setup().get();
		AppHost.idle(300);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) finder.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		assertTrue(AppHost.waitFor(() -> header().contains(text(R.string.HOTSPOTS_FOUND_ENG))));
	}

	/** Opens a list row's detail and presses its direction button. */
	private void getDirection(int position) {
		// getView with a null convertView builds the clicked row; the latest dialog is the detail
		// that click opened, and pressing its direction button must close it.
		ListView l = list();
		l.performItemClick(l.getAdapter().getView(position, null, l), position, l.getAdapter().getItemId(position));
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.getDirectionBTN).performClick();
		assertFalse(d.isShowing());
	}

	private String rowTitle(int position) {
		// Returns null while there is no adapter or too few rows, so waitFor conditions can poll
		// before results arrive.
		if (list().getAdapter() == null || list().getAdapter().getCount() <= position)
			return null;
		// A fresh row view is built instead of reading a shown child, so the title can be read
		// even before the list lays out.
		View v = list().getAdapter().getView(position, null, list());
		return ((TextView) v.findViewById(R.id.SearchResTitle)).getText().toString();
	}

	private ListView list() {
		return (ListView) finder.findViewById(R.id.ListView01);
	}

	private MapView map() {
		return (MapView) finder.findViewById(R.id.mapview);
	}

	private String header() {
		return ((TextView) finder.findViewById(R.id.hotspotNumTv)).getText().toString();
	}

	private String text(int res) {
		return finder.getString(res);
	}

	private static int directions() {
		// Counts only the recorded requests to the maps host.
		return requests().size();
	}

	private static String lastDirections() {
		List<String> r = requests();
		return r.isEmpty() ? null : r.get(r.size() - 1);
	}

	private static List<String> requests() {
		// Copies matching entries while holding the log's lock, so StubServer cannot add to it
		// mid-copy; the maps host prefix separates directions requests from other traffic.
		List<String> found = new java.util.ArrayList<String>();
		synchronized (StubServer.requests) {
			for (String r : StubServer.requests)
				if (r.startsWith("maps.google.com/"))
					found.add(r);
		}
		return found;
	}
}
