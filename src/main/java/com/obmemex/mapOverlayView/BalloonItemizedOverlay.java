/*
 * Subclasses supply the items and may override onBalloonTap(). onTap builds a fresh balloon view
 * for the tapped item and adds it as a child of the MapView, and hideBalloon() removes it, so only
 * one balloon is shown at a time.
 */
package com.obmemex.mapOverlayView;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * An {@link ItemizedOverlay} that shows a balloon with the item's title and snippet above a
 * tapped marker. Tapping the balloon calls {@link #onBalloonTap(int)} with the item's index.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapView mapView;
	/**
	 * The balloon now on the map, or null when none is shown.
	 */
	private LinearLayout balloonView;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	/**
	 * Called when the balloon of the item at index is tapped; subclasses act on it.
	 */
	protected boolean onBalloonTap(int index) {
		// The click listener ignores the result, so returning true or false changes nothing here.
		return false;
	}

	@Override
	protected boolean onTap(final int index) {
		// Removes any earlier balloon first, so a tap on another marker replaces it.
		hideBalloon();
		Item item = getItem(index);

		balloonView = new LinearLayout(mapView.getContext());
		balloonView.setOrientation(LinearLayout.VERTICAL);
		balloonView.setBackgroundColor(Color.WHITE);
		balloonView.setPadding(10, 10, 10, 10);

		TextView title = new TextView(mapView.getContext());
		title.setText(item.getTitle());
		title.setTextColor(Color.BLACK);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		balloonView.addView(title);

		TextView snippet = new TextView(mapView.getContext());
		snippet.setText(item.getSnippet());
		snippet.setTextColor(Color.DKGRAY);
		balloonView.addView(snippet);

		balloonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBalloonTap(index);
			}
		});

		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		mapView.addView(balloonView, params);
		// Returning true marks the tap as handled.
		return true;
	}

	/**
	 * Removes the balloon from the map; does nothing when none is shown.
	 */
	public void hideBalloon() {
		if (balloonView != null) {
			mapView.removeView(balloonView);
			balloonView = null;
		}
	}
}
