/*
 * Shows a full-width detail image from the app's assets in a zoomable WebView, locked to portrait,
 * and both the close button and the back key finish the page. onCreate configures the WebView,
 * then setSizeAndLanguage builds a one-image HTML page whose file name combines the stored locale
 * with a density bucket chosen from the screen height. onConfigurationChanged re-measures the
 * screen and reloads the page. onDestroy walks the view tree through unbindDrawables to detach
 * drawables before the activity is torn down.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.dorbevel.widget.ADisplay;

public class PccwDetailPage extends ParentActivity {			
	public static final String PREFS_NAME = "pccwWiFiFinderPrefs";
	
	/**
	 * Screen height and width in pixels, refreshed on create and on every configuration change.
	 */
	int h;
	int w;

	private Display display;
	
		private Button CloseButton;
		
		private WebView WebView01;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion);
		
		display = getWindowManager().getDefaultDisplay();
		h = display.getHeight();
		w = display.getWidth();
		
		getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Close Button Listener
		CloseButton = (Button) findViewById(R.id.ClosePromoButton);
		CloseButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	finish();
	        }  
	    }); 
		
		WebView01 = (WebView) findViewById(R.id.WebView01);
		WebSettings webSettings = WebView01.getSettings();
		
		//For zoom support
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true); 

        webSettings.setAllowFileAccess(true);
        
		webSettings.setLoadWithOverviewMode(true);
		
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		// Scroll bars overlay the content and stay visible
		WebView01.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); 
		WebView01.setScrollbarFadingEnabled(false); 
		WebView01.setPadding( 0, 0, 0, 0 );
		
		setSizeAndLanguage();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);
	     
	     display = getWindowManager().getDefaultDisplay();
	     h = display.getHeight();
	     w = display.getWidth();
	     
	     setSizeAndLanguage();
	}
		
	/**
	 * Screen width as a percentage of 768 pixels, rounded up: a 480-pixel-wide screen gives 480 /
	 * 768 = 0.625, times 100 is 62.5, and ceil makes it 63.
	 */
	private int getScale(){
	    Double val    = 768d;
	    Display display    = ((WindowManager) getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
	    int width    = display.getWidth();
	    Double    printf_param = (double) width;
	    val    = printf_param/val;
	    val    = val * 100d;
	    return Double.valueOf(Math.ceil(val)).intValue();
	}
	
	private void setSizeAndLanguage() {
		String picPath = "";
		
		// pick the image density bucket from the screen height
		int screenHeight = ADisplay.getHeight(PccwDetailPage.this);
		
		// Thresholds are checked from largest down, so the first one the height exceeds wins; a
		// height of 800 fails 1024 and 854 but passes 432, giving hdpi.
		if (screenHeight > 1024) {
			picPath += "xxhdpi";
		} else if (screenHeight > 854) {
			picPath += "xhdpi";
		} else if (screenHeight > 432) {
			picPath += "hdpi";
		} else {
			picPath += "mdpi";
		}
		
		SharedPreferences settings    = getSharedPreferences(PREFS_NAME,MODE_PRIVATE); 
		int localeCode = settings.getInt("locale", 0);
		
		String version;
		
		// Only locale 0 gets the English image and every other code uses the Chinese one, so
		// height 800 with locale 2 gives detail_chi_hdpi.png.
		if(localeCode == 0)
			version = "detail_eng_" + picPath + ".png";
		else
			version = "detail_chi_" + picPath + ".png";
		
		String line    = "<body topmargin='0' bottommargin='0' leftmargin='0' rightmargin='0' style='background-color:#5E5D5D'>" +
				"<img src=\"" + version + "\" width=\"100%\"/>" +
				"</body>";
		
		// A page that is 50 percent loaded sets the window progress to 5000.
		this.WebView01.setWebChromeClient(new WebChromeClient() {
			   public void onProgressChanged(WebView view, int progress) {
			     // Activities and WebViews measure progress with different scales.
			     PccwDetailPage.this.setProgress(progress * 100);
			   }
			  });
		
		// With the asset base URL, the bare file name in the img tag resolves to a file in the
		// app's assets folder.
		WebView01.loadDataWithBaseURL("file:///android_asset/", line, "text/html", "utf-8", null);
	}
	
	@Override
	protected void onDestroy() {		
		unbindDrawables(findViewById(R.id.promotionPage));
		System.gc();
       	super.onDestroy();
	}
	
	@Override
	public void onBackPressed() 
   	{
				PccwDetailPage.this.finish();
    }

	/**
	 * Recurses depth-first. It clears each background drawable's callback so the drawable no
	 * longer refers back to its view, then empties every ViewGroup. removeAllViews throws on some
	 * groups such as AdapterView, so the exception is caught and logged and the walk continues.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) 
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) 
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			try{
					((ViewGroup) view).removeAllViews();
	        }catch(Exception e){
	        	Log.v("Hotspot-Wifi Clear View Error", e.getMessage());
	        }
    	}
	}
}
