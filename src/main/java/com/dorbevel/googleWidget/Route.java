/*
 * Holds points in the order added; getPoints returns the list itself, so changes made through it
 * change the route.
 */
package com.dorbevel.googleWidget;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The points of a route, in order from start to end.
 */
public class Route {

	private final List<GeoPoint> points = new ArrayList<GeoPoint>();

	public void addPoint(GeoPoint p) {
		points.add(p);
	}

	public List<GeoPoint> getPoints() {
		return points;
	}
}
