// Stand-in for the Google Maps v1 add-on library: an overlay of OverlayItems drawn as markers
// at their points, with taps hit-tested against the markers' bounds.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private ArrayList<Item> items = new ArrayList<Item>();
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		ArrayList<Item> list = new ArrayList<Item>();
		for (int i = 0; i < size(); i++)
			list.add(createItem(i));
		items = list;
		lastFocusedIndex = -1;
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	private Drawable markerOf(Item item) {
		Drawable m = item.getMarker(0);
		return m != null ? m : defaultMarker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = new Point();
		// Items are drawn in list order; the library draws them sorted by latitude, so southern
		// markers cover northern ones.
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			drawAt(canvas, markerOf(item), p.x, p.y, shadow);
		}
	}

	@Override
	public boolean onTap(GeoPoint tap, MapView mapView) {
		Point t = mapView.getProjection().toPixels(tap, null);
		Point p = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			Drawable m = markerOf(items.get(i));
			if (m == null)
				continue;
			mapView.getProjection().toPixels(items.get(i).getPoint(), p);
			Rect b = m.getBounds();
			if (b.contains(t.x - p.x, t.y - p.y)) {
				lastFocusedIndex = i;
				return onTap(i);
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}

	protected int getLastFocusedIndex() {
		return lastFocusedIndex;
	}

	protected void setLastFocusedIndex(int i) {
		lastFocusedIndex = i;
	}
}
