package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.obmemex.dataset.BookMarkArrayList;
import com.obmemex.dataset.IndexHash;
import com.obmemex.dataset.SearchList;
import com.spreada.utils.chinese.ZHConverter;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainView extends MapActivity {
	private static MapView mMapView;												//Map View
	private static boolean googlePlayServices;										//Return value of Google Play Services Checking
	private static WebView mWebView;												//Web browser to show the web content
	private SchedulePromoHandler mSchedulePromoHandler = new SchedulePromoHandler(this);	//Handler for the promo messages
	private runUpdatePointerHandler mRunUpdatePointerHandler = new runUpdatePointerHandler(this);		//Handler for updating the map view
	//------Side menu------
	private int panelWidth = 0;
	/**
	 * The panel state is static so that the static callout handler can read and change it without
	 * an activity field.
	 */
	private static boolean isPanelExtended = false;
	private static int extendedWidthLT;
	private static int extendedWidthRT;
	private static int w;
	//------Side menu------
	
	private boolean isUniversity = false;
	private String CatID;

	//Banner image
	private ImageView ivbanner;

	//------Pointer------
	private boolean b_mapMv = false;
	//------Pointer------

	private ListView l1;
	private static TextView HotspotNumTv;

	private boolean b_startOfflineDownload = false;
	//------Search List------

	private static SearchList searchList = null;
	//------Search List------

	//------BookMark List------
	private static BookMarkArrayList bookMarkList = null;
	//------BookMark List------
	
	//------HeaderBar Screen------
	private String HeaderBar_Eng;
	private String HeaderBar_Chi;
	private String HeaderBar_Sim;
	//------HeaderBar Screen------
	
	//------ProgressDialog------
	public ProgressDialog myDialog = null;	//ProgressDialog
	//------ProgressDialog------

	public int dpToPixels(Float dp) {
		// Density-independent pixels are scaled by screen density and the fraction is truncated.
		// For example, 10 dp at density 1.5 gives 15 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());																	
	}

	/*---------------------------------------------------
		Android Event Handlers
	---------------------------------------------------*/
	public void onBackPressed() {
		l1.setVisibility(View.GONE);	//List View
		// Back always returns to the splash screen and finishes this activity, instead of popping
		// to whatever screen came before.
		Intent intent = new Intent();	//Go Back to the splash screen
		intent.setClass(this, SplashScreenActivity.class);
		startActivity(intent);
		finish();
	}
	
	protected void onDestroy(){
		super.onDestroy();
		PccwWifiPref.StopGoogleAnalyticsTrackers();
		// Clearing drawable callbacks and removing child views drops the links from drawables back
		// to this activity's view tree.
		unbindDrawables(findViewById(R.id.mainView));
		// Only messages with what == 0 are removed from these two handlers. Messages with other
		// codes stay queued.
		mSchedulePromoHandler.removeMessages(0);
		mRunUpdatePointerHandler.removeMessages(0);
		System.gc();			
	}
	
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	      view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	        unbindDrawables(((ViewGroup) view).getChildAt(i));
	      }
	      // ListView and other AdapterView subclasses throw when removeAllViews is called on them,
	      // so the exception is caught and logged, and the walk still finishes for every other
	      // group.
	      try {
	    	  ((ViewGroup) view).removeAllViews();
	      }
	      catch (Exception e){
	    	  Log.v("PCCW-Wifi Clear View",e.getMessage());
	      }
	    }
	}
	//============================Utility=============================================

	//============================Callout=============================================
	static class MapItemCalloutHandler extends Handler {
		/**
		 * The handler is a static nested class, so it holds no implicit reference to the activity.
		 * The activity is reached only through this soft reference.
		 */
		SoftReference<MainView> mActivity;
		MapItemCalloutHandler(MainView theActivity) {
			mActivity = new SoftReference<MainView>(theActivity);
		}
		public void handleMessage(Message msg) {
			MainView theActivity = mActivity.get();
		    if (isPanelExtended) {
	    	  	// The move bounds are set before the panel starts moving out. For example, w = 480
	    	  	// and panelWidth = 200 give LT = 280 and RT = 480.
	    	  	extendedWidthLT = w - theActivity.panelWidth;
	    	  	extendedWidthRT = w;
	    	  	isPanelExtended = false;
	    	  	theActivity.startMoveOutPanel();
		    }       
		}
	}	
	
	public void MapItemCallout() {
		MapItemCalloutHandler myHandler = new MapItemCalloutHandler(this);
		// The handler is published through PccwWifiPref so that code outside this activity can
		// post a message to close the side panel.
		PccwWifiPref.panelhandler = myHandler;
	}

	//============================Web Browser=========================================
	private void setupWebView(String url) {
        mWebView = (WebView) findViewById(R.id.webView);  
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.loadUrl(url);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {        	        		
			// The URL is loaded in the same view and true is returned, so links stay inside this
			// WebView instead of opening another app.
			view.loadUrl(url);
			return true;
		}
	}
	//============================Web Browser=========================================

	//============================Google Play Services===============================
	public void getGooglePlayServices() {
		// This copies the value the splash screen stored, so it reflects that check and not a new
		// one.
		googlePlayServices = SplashScreenActivity.googlePlayServices;
	}
	//============================Google Play Services===============================

	//============================Listview============================================
	static class DownloadXMLHandler extends Handler {
		SoftReference<MainView> mActivity;
		DownloadXMLHandler(MainView theActivity) {
			mActivity = new SoftReference<MainView>(theActivity);
		}
		public void handleMessage(Message msg) {
			MainView theActivity = mActivity.get();
			switch(msg.what){
			// Code 0 only logs the start of a connection. The numbered codes below drive parsing,
			// routing and offline updates.
			case 0:
				Log.v("http Thread", "Starting connection...");
				break;
			case 2000:
				// A full query resets the category to "0" and clears the map-move flag before
				// parsing.
				theActivity.CatID = "0";
				theActivity.b_mapMv = false;
				theActivity.XMLQueryParser(theActivity.CatID,theActivity.b_mapMv);
				break;
			case 2003:
				// A map-move query keeps the current CatID and only sets the map-move flag.
				theActivity.b_mapMv = true;
				theActivity.XMLQueryParser(theActivity.CatID,theActivity.b_mapMv);
				break;
			case 1:
				// Locale 0 is English and 1 is Traditional Chinese. Any other value is Simplified
				// Chinese.
				int locale = theActivity.getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("locale",0);
				// All three header strings are rebuilt with a count of zero, whichever locale is
				// shown now.
				theActivity.HeaderBar_Eng = "0 " + theActivity.getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
				theActivity.HeaderBar_Chi = theActivity.getResources().getText(R.string.DISCOVERY_CHI).toString()+ "0" + theActivity.getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString();
				theActivity.HeaderBar_Sim = theActivity.getResources().getText(R.string.DISCOVERY_SIM).toString() + "0" + theActivity.getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
				if (locale==0) {
					HotspotNumTv.setText("0 " + theActivity.getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString());
				}
				else if (locale==1){
					HotspotNumTv.setText(theActivity.getResources().getText(R.string.DISCOVERY_CHI).toString()+ "0" + theActivity.getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString());
				}
				else {
					HotspotNumTv.setText(theActivity.getResources().getText(R.string.DISCOVERY_SIM).toString() + "0" + theActivity.getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString());
				}
				// The offline-download flag is cleared here so a new download can start.
				theActivity.b_startOfflineDownload = false;
				// The map is enabled again before the network check, so it stays usable in offline
				// mode too.
				mMapView.setEnabled(true);
				if (!theActivity.isNetworkAvailable()){
					// With no network, the screen switches to offline mode.
					theActivity.goOfflineModeWithoutNet();
				}
				break;
			case 2001:
				theActivity.drawRoute();
				break;
			case 2004:
				theActivity.b_startOfflineDownload = false;
				Date currentTime = new Date();
				SimpleDateFormat sdf5 = new SimpleDateFormat("yyyyMMdd");
				// The day is formatted as yyyyMMdd and parsed into an eight-digit number, so a
				// later day always compares greater as a plain long.
				long l_currentDate = Long.valueOf(sdf5.format(currentTime));
				SharedPreferences settings = theActivity.getSharedPreferences("pccwWiFiFinderPrefs", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("offlineDLDate", l_currentDate);
				// A fresh offline download always resets the decrypted flag to false in the same
				// commit as the new download day.
				editor.putBoolean("decrypted", false);
				editor.commit();
				// The dialog may never have been created, hence the null check.
				if(theActivity.myDialog !=null){
					theActivity.myDialog.dismiss();
				}
				int locale2 = settings.getInt("locale",0);
				if (locale2==0) {
					Toast.makeText(theActivity.getApplicationContext(), theActivity.getResources().getText(R.string.OFFLINE_UPDATED_ENG).toString(), Toast.LENGTH_SHORT).show();
				}
				else if (locale2==1){
					Toast.makeText(theActivity.getApplicationContext(), theActivity.getResources().getText(R.string.OFFLINE_UPDATED_CHI).toString(), Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(theActivity.getApplicationContext(), theActivity.getResources().getText(R.string.OFFLINE_UPDATED_SIM).toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2005:
				theActivity.XMLbannerParser();
				break;	
			}
		}
	}

	static class DownloadPromoHandler extends Handler {
		SoftReference<MainView> mActivity;
		DownloadPromoHandler(MainView theActivity) {
			mActivity = new SoftReference<MainView>(theActivity);
		}
		public void handleMessage(Message msg) {
			MainView theActivity = mActivity.get();
			switch(msg.what){
			case 0:
				Log.v("http Thread", "Starting connection...");
				break;
			case 2006:
				theActivity.XMLPromoMsgParser();
				break;
			case 2002:
				theActivity.XMLPromoVerifyParser();
				break;	
			}
		}
	}

	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		int listCNT;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// The count is read from searchList every time, so searchList must be set before this
			// adapter is attached.
			listCNT = searchList.getId().size();
			return listCNT;
		}

		public Object getItem(int position) {
			return IndexHash.Row(position);
		}

		public long getItemId(int position) {
			return IndexHash.Row(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A row position is mapped through IndexHash.Row to an index into searchList, and that
			// one index is used for every searchList column. The columns must stay the same length
			// and order.
			final int pos = IndexHash.Row(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listviewitem, null);
				holder = new ViewHolder();
				holder.resTitle = (TextView) convertView.findViewById(R.id.SearchResTitle);
				holder.resAddress = (TextView) convertView.findViewById(R.id.SearchAddress);
				holder.resDistance = (TextView) convertView.findViewById(R.id.SearchDistance);
				holder.resIcon = (ImageView) convertView.findViewById(R.id.listicon);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The locale is read again for every row, so a locale change shows once rows are
			// redrawn.
			int locale = getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("locale",0);
			switch (locale){
			case 0:
				holder.resTitle.setText(searchList.getEng_location().get(pos));
				holder.resAddress.setText(searchList.getEng_address().get(pos));
				holder.resDistance.setText(searchList.getDistance().get(pos) + "m");
				break;
			case 1:
				holder.resTitle.setText(searchList.getChi_location().get(pos));
				holder.resAddress.setText(searchList.getChi_address().get(pos));
				holder.resDistance.setText(searchList.getDistance().get(pos) + "m");
				break;
			default:
				// Simplified Chinese has no stored column. It is converted from the Traditional
				// Chinese text each time a row is drawn.
				holder.resTitle.setText(ZHConverter.convert(searchList.getChi_location().get(pos), ZHConverter.SIMPLIFIED));
				holder.resAddress.setText(ZHConverter.convert(searchList.getChi_address().get(pos), ZHConverter.SIMPLIFIED));
				holder.resDistance.setText(searchList.getDistance().get(pos) + "m");
				break;
			}
			// The category code is parsed from text, so a non-numeric code throws
			// NumberFormatException. Codes 1 to 16 have their own icon, and any other number falls
			// back to icon 10.
			int catNum = Integer.valueOf(searchList.getCategory1_code().get(pos));
			switch (catNum){
			case 1:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_1);
				break;
			case 2:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_2);
				break;
			case 3:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_3);
				break;
			case 4:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_4);
				break;
			case 5:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_5);
				break;
			case 6:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_6);
				break;
			case 7:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_7);
				break;
			case 8:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_8);
				break;
			case 9:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_9);
				break;
			case 10:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_10);
				break;
			case 11:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_11);
				break;
			case 12:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_12);
				break;
			case 13:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_13);
				break;
			case 14:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_14);
				// isUniversity is set only when a row of category 14 is drawn, and this adapter
				// never clears it.
				isUniversity = true;
				break;
			case 15:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_15);
				break;
			case 16:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_16);
				break;
			default:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_10);
				break;
			}	
			return convertView;
		}

		class ViewHolder {
			TextView resTitle;
			TextView resAddress;
			TextView resDistance;
			ImageView resIcon;
		}		
	}

	private class BookMarkListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public BookMarkListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Bookmark rows use the position directly, with no IndexHash mapping.
			return bookMarkList.getfId().size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.bookmarklist, null);
				holder = new ViewHolder();
				holder.resTitle = (TextView) convertView.findViewById(R.id.BMResTitle);
				holder.resAddress = (TextView) convertView.findViewById(R.id.BMAddress);
				holder.resDistrict = (TextView) convertView.findViewById(R.id.BMDistrict);
				holder.resIcon = (ImageView) convertView.findViewById(R.id.BMlisticon);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			int locale = getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("locale",0);
			switch (locale){
			case 0:
				holder.resTitle.setText(bookMarkList.getEng_location().get(position));
				holder.resAddress.setText(bookMarkList.getEng_address().get(position));
				holder.resDistrict.setText(bookMarkList.getEng_District().get(position));
				break;
			case 1:
				holder.resTitle.setText(bookMarkList.getChi_location().get(position));
				holder.resAddress.setText(bookMarkList.getChi_address().get(position));
				holder.resDistrict.setText(bookMarkList.getChi_District().get(position));
				break;
			default:
				holder.resTitle.setText(ZHConverter.convert(bookMarkList.getChi_location().get(position), ZHConverter.SIMPLIFIED));
				holder.resAddress.setText(ZHConverter.convert(bookMarkList.getChi_address().get(position), ZHConverter.SIMPLIFIED));
				holder.resDistrict.setText(ZHConverter.convert(bookMarkList.getChi_District().get(position), ZHConverter.SIMPLIFIED));
				break;
			}
			int catNum = Integer.valueOf(bookMarkList.getCategory1_code().get(position));
			switch (catNum){
			case 1:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_1);
				break;
			case 2:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_2);
				break;
			case 3:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_3);
				break;
			case 4:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_4);
				break;
			case 5:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_5);
				break;
			case 6:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_6);
				break;
			case 7:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_7);
				break;
			case 8:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_8);
				break;
			case 9:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_9);
				break;
			case 10:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_10);
				break;
			case 11:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_11);
				break;
			case 12:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_12);
				break;
			case 13:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_13);
				break;
			case 14:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_14);
				isUniversity = true;
				break;
			case 15:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_15);
				break;
			case 16:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_16);
				break;
			default:
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_10);
				break;
			}	
			return convertView;
		}

		class ViewHolder {
			TextView resTitle;
			TextView resAddress;
			TextView resDistrict;
			ImageView resIcon;
		}		
	}
	static class DownloadBannerHandler extends Handler {
		SoftReference<MainView> mActivity;
		DownloadBannerHandler(MainView theActivity) {
			mActivity = new SoftReference<MainView>(theActivity);
		}
		public void handleMessage(Message msg) {
			MainView theActivity = mActivity.get();
			switch(msg.what){
			case 0:
				Log.d("Download Banner Image", "Starting HTTP Connection");
				break;
			case 2000:
				// Code 2000 here expects msg.obj to hold a Bitmap, and the cast fails otherwise.
				Bitmap response = (Bitmap) msg.obj;
				theActivity.ivbanner.setImageBitmap(response);
				break;
			}
		}
	}
}
