/*
 * Builds its only view in code, a WebView, and loads one of two fixed pages chosen by the stored
 * locale setting.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Online finder used when the Maps library is missing: the hotspot location web page in a WebView,
 * in English for locale 0 and in Chinese otherwise.
 */
public class MapWebActivity extends Activity {

	private static final String CSL_WIFI_URL_CHI = "http://www.cslwifi.com/cn/location.html";

	private static final String CSL_WIFI_URL_ENG = "http://www.cslwifi.com/location.html";

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this WebView rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		// Set as the whole content, so the page fills the screen.
		setContentView(webView);

		// Read from the app's shared preferences; with no stored value, the default 0 picks the
		// English page.
		int localeCode = getSharedPreferences(PccwWifiPref.PREFS_NAME, MODE_PRIVATE).getInt("locale", 0);
		webView.loadUrl(localeCode == 0 ? CSL_WIFI_URL_ENG : CSL_WIFI_URL_CHI);
	}
}
