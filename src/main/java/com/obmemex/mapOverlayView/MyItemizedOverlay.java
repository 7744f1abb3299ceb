/*
 * Keeps map markers in its own list and exposes them to the balloon overlay through size and
 * createItem. It calls populate after each addition so the base class re-reads the items. A
 * balloon tap on an ordinary marker asks the MainView to show the detail for that index.
 * Own-location and end-point markers are recognised by their text and get no detail view.
 */
package com.obmemex.mapOverlayView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.obmemex.pccwHotspotFinder_TravelHongKong.MainView;
import com.obmemex.pccwHotspotFinder_TravelHongKong.R;

import java.util.ArrayList;

/**
 * A subclass of the {@link BalloonItemizedOverlay} class that shows a balloon
 * view when a tap event occurs on its item, and opens the location detail of
 * the tapped item through the {@link MainView}.
 */
public class MyItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	/**
	 * Backing store for the overlay. An item's index here is the index passed to createItem and
	 * onBalloonTap, and from there to DisplayLocationDetail.
	 */
	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();
	private Context c;

	MainView mV;

	/**
	 * Constructor method for creating a new {@link MyItemizedOverlay} object.
	 * This method will take a {@link Drawable} object with the default marker
	 * icon to display, it will take the {@link MapView} object that will host
	 * this overlay, and it will take the {@link MainView} object that will
	 * contain information about the items within the this overlay.
	 * 
	 * @param defaultMarker
	 *            - default {@link Drawable} object for the overlay.
	 * @param mapView
	 *            - {@link MapView} object which will host this overlay.
	 * @param mview
	 *            - {@link MainView} object with information about the item
	 *            within this overlay.
	 */
	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView,
			MainView mview) {
		// boundCenter anchors the marker image at its centre over the point.
		super(boundCenter(defaultMarker), mapView);
		c = mapView.getContext();
		mV = mview;
	}

	/**
	 * Draws the markers without their shadows.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow) {
			super.draw(canvas, mapView, false);
		}
	}

	public void addOverlay(OverlayItem overlay) {
		m_overlays.add(overlay);
		this.populate();
		// populate now so we don't have to populate in draw()
	}

	@Override
	protected OverlayItem createItem(int i) {
		return m_overlays.get(i);
	}

	/**
	 * Obtain the size of this overlay.
	 */
	@Override
	public int size() {
		return m_overlays.size();
	}

	/**
	 * Always reports the tap as handled. Markers are matched by text: a snippet equal to the
	 * self-location string from any of the three language resources, or a title containing one of
	 * the end-point labels. For example, a title of "End Point: X" returns without opening a
	 * detail.
	 */
	@Override
	protected boolean onBalloonTap(int index) {
		// The own location and end point markers have no detail view
		if (m_overlays.get(index).getSnippet()
				.equals(c.getText(R.string.SELF_LOC_ENG).toString())
				|| m_overlays.get(index).getTitle().contains("End Point:")
				|| m_overlays.get(index).getSnippet()
						.equals(c.getText(R.string.SELF_LOC_CHI).toString())
				|| m_overlays.get(index).getTitle().contains("終點:")
				|| m_overlays.get(index).getSnippet()
						.equals(c.getText(R.string.SELF_LOC_SIM).toString())
				|| m_overlays.get(index).getTitle().contains("终点:"))
			return true;
		else
			mV.DisplayLocationDetail(index, c);

		return true;
	}

	/**
	 * Clears all the items in the array list of this overlay.
	 */
	public void ClearArrayListItem() {
		// Only the list is cleared; populate runs again on the next addOverlay.
		m_overlays.clear();

	}

}
