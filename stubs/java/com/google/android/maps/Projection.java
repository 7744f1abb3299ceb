// Stand-in for the Google Maps v1 add-on library: plain Web-Mercator maths with 256-px tiles,
// the map centre at the middle of the view.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double worldSize() {
		return 256.0 * (1 << mapView.getZoomLevel());
	}

	private static double worldX(int lonE6, double size) {
		return (lonE6 / 1e6 + 180.0) / 360.0 * size;
	}

	private static double worldY(int latE6, double size) {
		double lat = Math.toRadians(latE6 / 1e6);
		return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * size;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		double size = worldSize();
		GeoPoint c = mapView.getMapCenter();
		out.x = (int) Math.round(worldX(in.getLongitudeE6(), size) - worldX(c.getLongitudeE6(), size) + mapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in.getLatitudeE6(), size) - worldY(c.getLatitudeE6(), size) + mapView.getHeight() / 2.0);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double size = worldSize();
		GeoPoint c = mapView.getMapCenter();
		double wx = worldX(c.getLongitudeE6(), size) + x - mapView.getWidth() / 2.0;
		double wy = worldY(c.getLatitudeE6(), size) + y - mapView.getHeight() / 2.0;
		double lon = wx / size * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * wy / size))));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
	}
}
