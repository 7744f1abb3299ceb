/*
 * Turns a saved directions reply into map points. parse() gets the whole file as UTF-8 text from
 * readFile(), picks the encoded line out of the JSON and has decodePolyline() append each decoded
 * point to the Route it returns.
 */
package com.dorbevel.googleWidget;

import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the directions reply saved as GoogleDirection.xml in a folder (Google Directions JSON,
 * whatever the name) and builds a Route from the encoded overview polyline of its first route.
 * A reply that cannot be read gives an empty Route.
 */
public class GoogleParser implements Parser {

	private File file;

	public GoogleParser(File dir) {
		file = new File(dir, "GoogleDirection.xml");
	}

	public Route parse() {
		Route route = new Route();
		try {
			JSONObject json = new JSONObject(readFile());
			// Only the first route's overview line is used; an empty routes array throws
			// JSONException here, so the Route comes back with no points.
			String encoded = json.getJSONArray("routes").getJSONObject(0)
					.getJSONObject("overview_polyline").getString("points");
			decodePolyline(encoded, route);
		} catch (IOException e) {
			Log.e("GoogleParser", e.toString());
		} catch (JSONException e) {
			Log.e("GoogleParser", e.toString());
		}
		return route;
	}

	private String readFile() throws IOException {
		StringBuilder sb = new StringBuilder();
		Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			char[] buffer = new char[1024];
			int len;
			while ((len = reader.read(buffer)) > 0) {
				sb.append(buffer, 0, len);
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}

	/**
	 * Decodes an encoded polyline (each value a zig-zag signed delta in 1e-5 degrees, written
	 * in 5-bit chunks offset by 63) into the route's points.
	 */
	private static void decodePolyline(String encoded, Route route) {
		// lat and lng are running totals in 1e-5 degrees, since each encoded value is the change
		// from the previous point.
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int b, shift = 0, result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// Example: the characters _p~iF give result 7700000, which is even, so the delta is
			// 3850000, that is 38.5 degrees; an odd result gives the negative value ~(result >>
			// 1).
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			// GeoPoint takes microdegrees, so 3850000 becomes 38500000.
			route.addPoint(new GeoPoint(lat * 10, lng * 10));
		}
	}
}
