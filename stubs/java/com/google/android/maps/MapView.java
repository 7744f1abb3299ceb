// Stand-in for the Google Maps v1 add-on library: a plain view, no tiles. It fills itself with a
// light colour, draws its overlays in order, pans on drag, passes touches and taps to the
// overlays, and places children with MapView.LayoutParams at their points.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private GeoPoint centre = new GeoPoint(0, 0);
	private int zoom = 1;
	private boolean builtInZoomControls;

	private float downX, downY;
	private GeoPoint downCentre;
	private boolean dragging;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return centre;
	}

	public void setBuiltInZoomControls(boolean on) {
		// Only stored; no zoom controls appear, unlike the library, which shows them.
		builtInZoomControls = on;
	}

	void setCentre(GeoPoint point) {
		centre = point;
		requestLayout();
		invalidate();
	}

	int setZoom(int level) {
		zoom = Math.max(1, Math.min(21, level));
		requestLayout();
		invalidate();
		return zoom;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(0xFFEDEAE2);
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.draw(canvas, this, true);
			o.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		for (Overlay o : new ArrayList<Overlay>(overlays))
			if (o.onTouchEvent(event, this))
				return true;
		float x = event.getX(), y = event.getY();
		// Only a one-finger drag or tap is handled; there is no pinch zoom as in the library.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			downCentre = centre;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downCentre == null)
				break;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(x - downX) > slop || Math.abs(y - downY) > slop)
				dragging = true;
			if (dragging) {
				centre = downCentre;
				setCentre(projection.fromPixels(Math.round(getWidth() / 2f - (x - downX)),
						Math.round(getHeight() / 2f - (y - downY))));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (downCentre != null && !dragging) {
				GeoPoint p = projection.fromPixels((int) x, (int) y);
				for (Overlay o : new ArrayList<Overlay>(overlays))
					if (o.onTap(p, this))
						break;
			}
			downCentre = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			downCentre = null;
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = 0, y = 0;
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp instanceof LayoutParams && ((LayoutParams) lp).point != null) {
				LayoutParams mlp = (LayoutParams) lp;
				projection.toPixels(mlp.point, p);
				int hg = mlp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
				int vg = mlp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				x = hg == Gravity.CENTER_HORIZONTAL ? p.x - w / 2 : hg == Gravity.RIGHT ? p.x - w : p.x;
				y = vg == Gravity.CENTER_VERTICAL ? p.y - h / 2 : vg == Gravity.BOTTOM ? p.y - h : p.y;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	/** Layout parameters placing a child of the map at a point, aligned to it. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
