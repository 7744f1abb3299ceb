/*
 * Downloads a locale-specific detail image over HTTP and shows it full width in a zoomable
 * WebView, with a progress dialog while the request runs. onCreate prepares a private directory
 * and the WebView. setLanguage then stores the locale in the static locCode, shows the dialog and
 * calls DownloadpreLoginDetailsImage, which builds the request URL and passes it to an
 * HttpConnection through downloadImage. Results come back as messages to DownloadHandler, which
 * either shows an error toast and closes the page or loads the returned file name into the WebView
 * relative to the private directory.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.dorbevel.widget.ADisplay;
import com.obmemex.httpdownload.HttpConnection;
import com.obmemex.logger.LogCat;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class PccwDetailPage_InBoundCN extends ParentActivity {			
	public static final String PREFS_NAME = "pccwWiFiFinderPrefs";
	/**
	 * Static so that the static DownloadHandler can pick the language of its error text;
	 * setLanguage sets it, and every instance of this activity shares it.
	 */
	private static int locCode;
	
	int h;
	int w;
	
	/**
	 * Private directory set in onCreate; DownloadHandler uses it as the base URL for the
	 * downloaded image.
	 */
	File path    = null;
	
		private Button CloseButton;
		
		private WebView WebView01;
	
	private Boolean returnAction;
	/**
	 * Public so DownloadHandler can dismiss it; it stays null until setLanguage first shows it.
	 */
	public ProgressDialog myDialog = null;
	
	/**
	 * Resets the pushMessageStatus flag to 0 and commits it before showing the saved pushMessage
	 * in a dialog with a single dismissing OK button.
	 */
	@Override
	public void alertMessage() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,MODE_PRIVATE); //shared preferences for settings etc.
		SharedPreferences.Editor editor    = settings.edit();
		
		editor.putInt("pushMessageStatus", 0);
		editor.commit();
		
		String pushMessage    = settings.getString("pushMessage", "");
		AlertDialog.Builder builder    = new AlertDialog.Builder(this);
		
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.app_name);
		builder.setMessage(pushMessage);
		
		builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) { 
                dialog.dismiss();
            } 
        });
		AlertDialog alert    = builder.create();
		alert.show();
	}
	
	/**
	 * Holds the activity through a SoftReference, so a pending message does not by itself keep a
	 * destroyed activity reachable; once the reference is cleared, every message is dropped.
	 */
	static class DownloadHandler extends Handler{
		SoftReference<PccwDetailPage_InBoundCN> mActivity;
		DownloadHandler(PccwDetailPage_InBoundCN theActivity){
			mActivity = new SoftReference<PccwDetailPage_InBoundCN>(theActivity);
		}
		
		@Override
		public void handleMessage(Message message){
			PccwDetailPage_InBoundCN theActivity = mActivity.get();
			if (theActivity == null) return;
			switch (message.what){
			case HttpConnection.DID_START:
				LogCat.v("http Thread","Starting connection...");
				break;
			case HttpConnection.DID_ERROR:
				// download failed: tell the user and close the page
				String msg    = "";
				// Uses the same mapping as setLanguage: 0 selects the ENG text, 1 the CHI text and
				// any other code the SIM text.
				if(locCode == 0)
					msg = theActivity.getResources().getText(R.string.REG_SYSTEM_API_ENG).toString();
				else if(locCode == 1)
					msg = theActivity.getResources().getText(R.string.REG_SYSTEM_API_CHI).toString();
				else
					msg = theActivity.getResources().getText(R.string.REG_SYSTEM_API_SIM).toString();
			
				Toast.makeText(theActivity, msg, Toast.LENGTH_LONG).show();
				if(theActivity.myDialog != null && theActivity.myDialog.isShowing()){
                	theActivity.myDialog.dismiss();
                }
				theActivity.finish();
				break;
			case HttpConnection.DID_SUCCESSD_INBOUNDDETAILS_IMG1:
				if(theActivity.myDialog != null && theActivity.myDialog.isShowing()){
                	theActivity.myDialog.dismiss();
                }
				// display web view
				final Activity activity    = theActivity;
				theActivity.WebView01.setWebChromeClient(new WebChromeClient() {
				   public void onProgressChanged(WebView view, int progress) {
				     // Activities and WebViews measure progress with different scales.
				     activity.setProgress(progress * 100);
				   }
				  });
				
				// The connection passes the image file name as the message object, and it is
				// placed in the img tag as a relative source.
				String imgFile    = (String) message.obj;
				
				// The trailing slash makes the directory itself the base, so a bare file name
				// resolves to a file inside it.
				String pathname = "file://" + theActivity.path.getAbsolutePath() + "/";
				
				String line    = "<body topmargin='0' bottommargin='0' leftmargin='0' rightmargin='0' style='background-color:#5E5D5D'>" +
				"<img src=\"" + imgFile + "\" width=\"100%\"/>" +
				"</body>";
				
				// load local image
				theActivity.WebView01.loadDataWithBaseURL(pathname, line, "text/html", "utf-8", null);
				break;
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion);
		
		path = new ContextWrapper(this).getDir("xmlQuery", MODE_PRIVATE); 
		//create folder if not yet create
		boolean exists = (new File(path.getAbsolutePath())).exists();  
		if (!exists) {  
			try {
			  path.createNewFile();
			} catch (IOException e) {
			  e.printStackTrace();
			}
		    path.mkdir(); //directory is created;  
		}  
		
		h    = ADisplay.getHeight(this);
		w    = ADisplay.getWidth(this);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Close Button Listener
		CloseButton    = (Button) findViewById(R.id.ClosePromoButton);
		CloseButton.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	finish();
	        }  
	    }); 
		
		WebView01    = (WebView) findViewById(R.id.WebView01);
		WebSettings webSettings    = WebView01.getSettings();
		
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
		
		setLanguage();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);
	     
	     h    = ADisplay.getHeight(this);
	     w    = ADisplay.getWidth(this);
	     
	     // Runs the whole load again on each configuration change, so a new progress dialog
	     // appears and the image is requested again.
	     setLanguage();
	     
	}
		
	/**
	 * Screen width as a percentage of 768 pixels, rounded up; a 1080-pixel-wide screen gives
	 * 140.625, which becomes 141.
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
	
	private void setLanguage(){
		SharedPreferences settings    = getSharedPreferences(PREFS_NAME,MODE_PRIVATE); //shared preferences for settings etc.
		int localeCode    = settings.getInt("locale", 0);
		locCode    = localeCode;
		
		// Display language 
		String Loadmsg    = "", Loadtitle    = "";
		// The loading title is app_name for every locale; only the message text changes with
		// locCode.
		if(locCode == 0){//english
			Loadmsg    = getResources().getText(R.string.LOADING_ENG).toString();
			Loadtitle    = getResources().getText(R.string.app_name).toString();
		}else if(locCode == 1){//Chinese
			Loadmsg    = getResources().getText(R.string.LOADING_CHI).toString();
			Loadtitle    = getResources().getText(R.string.app_name).toString();
		}else{//simplified
			Loadmsg    = getResources().getText(R.string.LOADING_SIM).toString();
			Loadtitle    = getResources().getText(R.string.app_name).toString();
		}
		
		//Start Connecting
		myDialog    = ProgressDialog.show(PccwDetailPage_InBoundCN.this, Loadtitle, Loadmsg);
		// Pressing back while the dialog is up cancels the page: a toast, then dismiss, then
		// finish. Returning false leaves the key to its default handling.
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {   
		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		        	String msg    = "";
					if(locCode == 0)
						msg = getResources().getText(R.string.CANCEL_BTN_ENG).toString();
					else if(locCode == 1)
						msg = getResources().getText(R.string.CANCEL_BTN_CHI).toString();
					else
						msg = getResources().getText(R.string.CANCEL_BTN_SIM).toString();
					Toast.makeText(PccwDetailPage_InBoundCN.this,    msg, Toast.LENGTH_LONG).show();
					myDialog.dismiss();
					PccwDetailPage_InBoundCN.this.finish();
		        }
		        return false;
		    }
		});

		DownloadpreLoginDetailsImage(localeCode);
		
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
				PccwDetailPage_InBoundCN.this.finish();
    }

	/**
	 * Depth-first: clears each background drawable's callback, recurses into the children and then
	 * empties the group. If removeAllViews fails, as it does on AdapterView, the failure is logged
	 * and the walk goes on.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) 
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) 
		{
			for (int i    = 0; i < ((ViewGroup) view).getChildCount(); i++) 
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			try{
					((ViewGroup) view).removeAllViews();
	        }catch(Exception e){
	        	Log.v("Hotspot-Wifi Clear View Error", e.getMessage());
	        }
    	}
	}
	
	/**
	 * Maps locale 0 to EN, 1 to CH and any other code to SC, so locale 1 gives the query
	 * item=preLoginDetails&os=android&locale=CH on newGetImage.do. Any spaces become %20 before
	 * the URL is logged and requested.
	 */
	private void DownloadpreLoginDetailsImage(int locCode){
		String loc    = "";
		if(locCode == 0)
			loc    = "EN";
		else if(locCode == 1)
			loc    = "CH";
		else
			loc    = "SC";
		StringBuilder tmpURL    = new StringBuilder();
		//create API URL
		tmpURL.append("http://images.hotspot-service.example/wifiapp/api/newGetImage.do?");
		tmpURL.append("item=").append("preLoginDetails");
		tmpURL.append("&os=").append("android");
		tmpURL.append("&locale=").append(loc);
		
		LogCat.v("DownloadPromotionImage", tmpURL.toString().replace(" ", "%20"));
		downloadImage(tmpURL.toString().replace(" ", "%20"), 30);
	}
	
	/**
	 * Each call builds a new DownloadHandler bound to the calling thread's looper and a new
	 * HttpConnection that reports to it, so this request's results arrive in handleMessage; inVal
	 * is passed through unchanged.
	 */
	public void downloadImage(String URLpath, int inVal){
		DownloadHandler myHandler    = new DownloadHandler(this);
		HttpConnection myConnection    = new HttpConnection(myHandler);
		myConnection.getInboundImage(URLpath, inVal);
	}
}
