/*
 * Shows a promotional image full-width in a WebView and offers a way back to the splash screen.
 * onCreate resolves the private xmlQuery directory and the screen size, then calls setLanguage.
 * setLanguage picks the image file by SIM country, the saved locale and whether height exceeds
 * width. It may also show a stored post message, then loads an HTML page whose relative image path
 * resolves inside that directory. The close button and back key share one rule: when the saved
 * returnAction flag is true, SplashScreenActivity is started before finishing.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.dorbevel.widget.ADisplay;

import java.io.File;
import java.io.IOException;

public class Promotion extends ParentActivity
{
	public static final String PREFS_NAME = "pccwWiFiFinderPrefs";
	
	private WebView WebView01;
	private Button CloseButton;
	private Boolean returnAction;
	/**
	 * Private xmlQuery directory, used by setLanguage as the WebView base URL; it must be set
	 * before setLanguage runs or the base URL cannot be built.
	 */
	File path = null;

	/**
	 * Screen height and width; h > w is treated as portrait and selects the ugp_ image names,
	 * otherwise the ugl_ ones.
	 */
	int h, w;
	
	public void alertMessage()
	{
		// pushMessageStatus is reset to 0 before the dialog is built, so the flag is cleared even
		// if the user never taps OK; a missing pushMessage yields an empty dialog body.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("pushMessageStatus", 0);
		editor.commit();
		
		String pushMessage = settings.getString("pushMessage", "");
			
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.app_name); 
		builder.setMessage(pushMessage);
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}     	
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    
	    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        
	    setContentView(R.layout.promotion);
	    // Get the System Path
	    path = new ContextWrapper(this).getDir("xmlQuery", Context.MODE_PRIVATE);
		//check path or file exist
		if(!path.exists()){                                    
			try {
				path.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			path.mkdir();
		}
	    /* orientation state variable */
	    h = ADisplay.getHeight(this);
	    w = ADisplay.getWidth(this); 
		
	    // Defaults to true when never saved, so both exit paths return to the splash screen unless
	    // the preference was explicitly set to false.
	    returnAction = settings.getBoolean("returnAction", true);
		
		// Force the screen orientation to portrait mode
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	    // Close button
		CloseButton	= (Button) findViewById(R.id.ClosePromoButton);
	    CloseButton.setOnClickListener(new View.OnClickListener() 
	    {
		     public void onClick(View arg0) 
		     {
		 	    if (returnAction)
		 	    {
					Intent intent = new Intent();
					intent.setClass(Promotion.this, SplashScreenActivity.class);
					startActivity(intent);
		 	    }
			    	
		 	    finish();
		     }
	    });
	    
	    // WebView01 must be assigned before the closing setLanguage call, which installs its
	    // chrome client and loads the page into it.
	    WebView01 = (WebView) findViewById(R.id.WebView01);
	        
		// Open the zoom limitation to fit the screen to display the image size
	    final WebSettings webSettings = WebView01.getSettings();
	    
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(true); 
	    webSettings.setBuiltInZoomControls(true);
	    webSettings.setAllowFileAccess(true);
	    webSettings.setLoadWithOverviewMode(true);
	    webSettings.setUseWideViewPort(true);
	    
	    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    
	    WebView01.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	    WebView01.setScrollbarFadingEnabled(false);
	    WebView01.setPadding(0, 0, 0, 0);
		// =================================
		setLanguage();
	}    

	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Re-reads the dimensions so setLanguage picks the portrait or landscape image for the new
		// shape.
		this.h = ADisplay.getHeight(this);
	    this.w = ADisplay.getWidth(this);
		
		setLanguage();
	}
	
    /**
     * Returns the screen width as a percentage of a reference image width: 768 when h > w, else
     * 960. For example, 480 px wide in portrait gives 480/768 = 0.625, times 100 = 62 after
     * truncation.
     */
    private int getScale()
    {
    	Double IMG_WIDTH = 768.0;
        int width = ADisplay.getWidth(this);
        
        IMG_WIDTH = (h > w) ? 768.0 : 960.0;
        Double val = Double.valueOf(width)/IMG_WIDTH;
        val = val * 100d;
        return val.intValue();
    }
    
    /* Set the webview zoom level by the screen density */
    private void webZoomLevel(WebView webView)
    {
    	// Get the screen density profile of the android device
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // Only low, medium and high densities are distinguished; every other density falls to the
        // default branch and gets MEDIUM zoom.
        switch(metrics.densityDpi)
        {
    		case DisplayMetrics.DENSITY_LOW:
    		{
    			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
    			break;
        	}

    		case DisplayMetrics.DENSITY_MEDIUM:
    		{
    			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    			break;
    		}

    		case DisplayMetrics.DENSITY_HIGH:
    		{
    			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
    			break;
    		}
    		
    		default:
    		{
    			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
    			break;
    		}
        }
    }
    
    private void setLanguage()
    {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
 		
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int localeCode  = settings.getInt("locale", 0);
		
		String imgFile = "";
		
		// getSimCountryIso is compared with equals, so the match is exact and case-sensitive
		// against PccwWifiPref.PCCW_REGION.
		if (tm.getSimCountryIso().equals(PccwWifiPref.PCCW_REGION))
		{
			if (localeCode == 0)
			{	
				 imgFile = (h > w) ? "ugp_hk_eng.jpg" : "ugl_hk_eng.jpg"; // for English
			}
			else
			{
				imgFile = (h > w) ? "ugp_hk_chi.jpg" : "ugl_hk_chi.jpg";  //for Chinese
			}
		}
		else
		{
			if (localeCode == 0)
			{	
				 imgFile = (h > w) ? "ugp_eng.jpg" : "ugl_eng.jpg"; // for English
			}
			else
			{
				imgFile = (h > w) ? "ugp_chi.jpg" : "ugl_chi.jpg";  //for Chinese
			}
		}
		
		// for button text
		String CancelBtn;
		
		// Button text treats 0 as English, 1 as Chinese and any other value as the OK_BTN_SIM
		// string, whereas the image choice above treats every non-zero code as Chinese.
		if (localeCode == 0)
			CancelBtn = getResources().getText(R.string.OK_BTN_ENG).toString();
		else if (localeCode == 1)
			CancelBtn = getResources().getText(R.string.OK_BTN_CHI).toString();
		else
			CancelBtn = getResources().getText(R.string.OK_BTN_SIM).toString();
		
		//Read the posting message
		String saveMsg = settings.getString("PostMsg", "");
		//Check default alert
		boolean showPostMsg = settings.getBoolean("ShowPostMsg", true);
		// The dialog appears only when a message is saved and ShowPostMsg is false; tapping the
		// button stores true, so later calls skip it while the flag stays true.
		if (!saveMsg.equals("") && !showPostMsg)
		{
			//display alert dialogue with post message
			AlertDialog.Builder ad = new AlertDialog.Builder(this);

			ad.setTitle(getResources().getText(R.string.app_name).toString());
			ad.setMessage(saveMsg);
			
			ad.setNeutralButton(CancelBtn, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("ShowPostMsg", true);
					editor.commit();
					
				}
			});
			ad.show();
		}
		
		final Activity promotion = this;
		WebView01.setWebChromeClient(new WebChromeClient() {
	        // WebView progress runs 0–100 and Activity.setProgress expects 0–10000, hence the
	        // factor of 100.
	        public void onProgressChanged(WebView view, int progress) {
	            // Update the progress bar
	        	promotion.setProgress(progress * 100);
	        }
	    });
		
		// The trailing slash makes the bare file name in the img src resolve to a file directly
		// inside the xmlQuery directory.
		String baseURL = "file://"+path.getAbsolutePath()+"/";
		// Zero body margins and width 100% stretch the image across the view on a grey background.
		WebView01.loadDataWithBaseURL(baseURL, "<body topmargin='0' bottommargin='0' leftmargin='0' rightmargin='0' style='background-color:#5d5c5c'><img src=\""+imgFile+"\" width=\"100%\"/></body>", "text/html", "utf-8", null);
    }
    
    @Override
    protected void onDestroy() {
    	// Detaches drawable callbacks in the whole page tree before destruction so backgrounds no
    	// longer reference their views.
    	unbindDrawables(findViewById(R.id.promotionPage));
    	System.gc();
    	super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
    	// Same exit rule as the close button, so the back key and the button behave alike.
    	if (this.returnAction)
 	    {
			Intent intent = new Intent();
			intent.setClass(this, SplashScreenActivity.class);
			startActivity(intent);
 	    }
	    	
 	    finish();
    }
    
    /**
     * Recurses into children before removing them; removeAllViews is wrapped because some
     * ViewGroup subclasses, such as AdapterView, throw on it, and that error is only logged.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            try {
            	((ViewGroup) view).removeAllViews();
            }
            catch (Exception e) {
        		Log.v("PCCW-Wifi Clear View Error", e.getMessage());
        	}
        }
    }
    
    
}
