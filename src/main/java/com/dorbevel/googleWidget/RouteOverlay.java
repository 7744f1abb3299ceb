/*
 * Rebuilds a path from the route's points on every draw, converting each one to screen pixels with
 * the map's current projection, so the line follows panning and zooming.
 */
package com.dorbevel.googleWidget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Draws a route on the map as a line through its points in one colour.
 */
public class RouteOverlay extends Overlay {

	private Route route;
	private Paint paint;

	public RouteOverlay(Route route, int color) {
		this.route = route;
		paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass is skipped so the line is drawn once per frame, and a line needs at
		// least two points.
		if (shadow || route.getPoints().size() < 2)
			return;
		Path path = new Path();
		Point p = new Point();
		boolean first = true;
		for (GeoPoint gp : route.getPoints()) {
			// toPixels refills the one Point, which is read at once into the path.
			mapView.getProjection().toPixels(gp, p);
			if (first) {
				path.moveTo(p.x, p.y);
				first = false;
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
