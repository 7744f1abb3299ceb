// Stand-in for the Google Maps v1 add-on library: moves the centre and zoom of a MapView at once.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		// Jumps at once, where the library animates.
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.setCentre(point);
	}

	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}
}
