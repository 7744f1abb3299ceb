/*
 * register() and unregister() build an ordered parameter map, send it with post() and, only on
 * HTTP 200, update the GCMRegistrar flag for being registered on the server. Failures are logged,
 * not thrown, so a caller learns the outcome only from that flag.
 */
package com.obmemex.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers and unregisters the device's GCM registration id on the push server
 * (CommonUtilities.SERVER_URL), as a form POST.
 */
public final class ServerUtilities {

	/**
	 * Registers the device on the server; on HTTP 200 it is marked as registered on the server.
	 */
	public static void register(Context context, String deviceId, String regId, String appId) {
		Log.i(CommonUtilities.TAG, "registering device (regId = " + regId + ")");
		// LinkedHashMap keeps the insertion order, so the body reads regId, deviceId, appId.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("regId", regId);
		params.put("deviceId", deviceId);
		params.put("appId", appId);
		try {
			// Any status other than 200 leaves the flag as it was.
			if (post(CommonUtilities.SERVER_URL, params) == 200) {
				GCMRegistrar.setRegisteredOnServer(context, true);
			}
		} catch (IOException e) {
			Log.e(CommonUtilities.TAG, "Failed to register on server: " + e);
		}
	}

	/**
	 * Unregisters the device on the server; on HTTP 200 it is marked as not registered on the server.
	 */
	public static void unregister(Context context, String deviceId, String regId) {
		Log.i(CommonUtilities.TAG, "unregistering device (regId = " + regId + ")");
		// Sends no appId, unlike register().
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("regId", regId);
		params.put("deviceId", deviceId);
		try {
			if (post(CommonUtilities.SERVER_URL, params) == 200) {
				GCMRegistrar.setRegisteredOnServer(context, false);
			}
		} catch (IOException e) {
			Log.e(CommonUtilities.TAG, "Failed to unregister on server: " + e);
		}
	}

	/**
	 * POSTs the parameters as a form and returns the HTTP status.
	 */
	private static int post(String endpoint, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			// Keys are sent as written and values are URL-encoded. Example: regId "a b" and
			// deviceId "x" give regId=a+b&deviceId=x.
			body.append(param.getKey()).append('=').append(encode(param.getValue()));
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The fixed length must equal the bytes written below, which is why the body is turned
			// into bytes first.
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			// getResponseCode waits for the reply; the disconnect in finally releases the
			// connection even when writing or reading throws.
			return conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(String value) throws UnsupportedEncodingException {
		// A null value is sent as an empty value, e.g. appId=.
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
