package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.obmemex.mapOverlayView.MyItemizedOverlay;
import java.lang.ref.SoftReference;
import java.util.List;

public class MainView extends MapActivity {

	private static MapView mMapView; 
	private MapController mMapController; 
	private LocationManager mLocManager;
	private static Location mLocation = new Location("");
	private List<Overlay> mapOverlays;
	private MyItemizedOverlay itemizedoverlay;
	private static TextView HotspotNumTv;
	private String HeaderBar_Eng;
	private String HeaderBar_Chi;
	private String HeaderBar_Sim;
	private boolean startLoadingSelfLoc = true;
	private Location moveLoc = new Location("");
	private Location startMoveLoc = new Location("");
	private GeoPoint enp = null;
	private static boolean hasShownDirection = false;
	private runUpdatePointerHandler mRunUpdatePointerHandler = new runUpdatePointerHandler(this);

	class MapOverlay extends Overlay{
		        
		  @Override
		  public boolean onTouchEvent(MotionEvent event, MapView mapView) {  

			  // Dragging updates the points only while hasShownDirection is false. The flag is
			  // static, so it is shared by every instance.
			  if (!hasShownDirection) {
				  if (event.getAction() == MotionEvent.ACTION_DOWN) {
					  	// The map centre is sampled at touch-down and again at touch-up, so the
					  	// two locations bracket one drag.
					  	GeoPoint sp = mapView.getProjection().fromPixels(mapView.getWidth()/2,mapView.getHeight()/2);
						// Converts microdegrees to degrees, for example 22300000 / 1E6 = 22.3.
						startMoveLoc.setLatitude(sp.getLatitudeE6()/ 1E6);
						startMoveLoc.setLongitude(sp.getLongitudeE6()/ 1E6);
						
				  }
				  if (event.getAction() == MotionEvent.ACTION_UP) {
					    	enp = mapView.getProjection().fromPixels(mapView.getWidth()/2,mapView.getHeight()/2);
							moveLoc.setLatitude(enp.getLatitudeE6()/ 1E6);
							moveLoc.setLongitude(enp.getLongitudeE6()/ 1E6);
							// Posting through sleep() drops any pending message first, so
							// ACTION_UP events less than 25 ms apart produce only one pointer
							// update.
							mRunUpdatePointerHandler.sleep(25);
				  }
			  }
			  // Returning false leaves the event unconsumed, so the map still pans and zooms under
			  // this overlay.
			  return false;
		  } 
	}


	public class MyLocationListener implements LocationListener  
	{  

		public void onLocationChanged(Location loc)  
		{  
		   mLocation = loc;
		   
		   MapOverlay mapOverlay = new MapOverlay();
		   List<Overlay> listOfOverlays = mMapView.getOverlays();
		   // This removes every overlay on the map, including earlier markers, before the touch
		   // overlay goes back in.
		   listOfOverlays.clear();
		   listOfOverlays.add(mapOverlay);    
		   
		   
			/*
			 *  Draw an marker on current position 
			 */
		    GeoPoint point = new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
		    mMapController.animateTo(point);

   		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
   		int localeCode = settings.getInt("locale", 0);


   		
		        HeaderBar_Eng = getResources().getText(R.string.UPDATETV_ENG).toString();
		        HeaderBar_Chi = getResources().getText(R.string.UPDATETV_CHI).toString();
		        HeaderBar_Sim = getResources().getText(R.string.UPDATETV_SIM).toString();
		        
				// Locale code 0 selects English and 1 selects the CHI strings. Any other value,
				// including unexpected ones, falls back to the SIM strings.
				if ( localeCode == 0 ) {
				    OverlayItem overlayitem = new OverlayItem(point, getResources().getText(R.string.APP_TITLE_ENG).toString(), getResources().getText(R.string.SELF_LOC_ENG).toString());
				    itemizedoverlay.addOverlay(overlayitem);
				    HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_ENG).toString());
				} else if ( localeCode == 1 ) {
					OverlayItem overlayitem = new OverlayItem(point, getResources().getText(R.string.APP_TITLE_CHI).toString(), getResources().getText(R.string.SELF_LOC_CHI).toString());
				    itemizedoverlay.addOverlay(overlayitem);
				    HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_CHI).toString());
				} else {
					OverlayItem overlayitem = new OverlayItem(point, getResources().getText(R.string.APP_TITLE_SIM).toString(), getResources().getText(R.string.SELF_LOC_SIM).toString());
				    itemizedoverlay.addOverlay(overlayitem);
				    HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_SIM).toString());
				}
				
			// Cleared once the first location fix has been handled.
			startLoadingSelfLoc = false;
		    
	  		/*Add the Marker on the map */
	  		mapOverlays.add(itemizedoverlay);
	  		// Updates stop after the first fix, so the self-location marker and the point refresh
	  		// run only once per registration.
	  		mLocManager.removeUpdates(this);
			mMapView.invalidate();
			
			
	  		/*Refresh POIs */
			int saVal = settings.getInt("saVal", 10);
			getPoint(mLocation,saVal);
		}  
		
		public void onStatusChanged(String provider, int status, Bundle extras)  
		{  
		}  
		
		public void onProviderEnabled(String provider)  
		{  
		   Toast.makeText( getApplicationContext(), "Gps Enabled", Toast.LENGTH_SHORT).show();

		} 

		public void onProviderDisabled(String provider)  
		{  
		   Toast.makeText( getApplicationContext(), "Gps Disabled", Toast.LENGTH_SHORT).show();
		  

		}
	} 
	
	
	private class MyWebViewClient extends WebViewClient {
		
	    /**
	     * Returning true after loadUrl keeps followed links inside this WebView.
	     */
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        view.loadUrl(url);
	        return true;
	    }
	}
	
	    
	/*
	 * Schedule the Promo
	 */
	static class SchedulePromoHandler extends Handler {
	      /**
	       * The activity is held through a soft reference, so this static handler keeps no strong
	       * reference to it.
	       */
	      SoftReference<MainView> mActivity;

	      SchedulePromoHandler(MainView activity) { 
	    	  mActivity = new SoftReference<MainView>(activity); 
	      }
	      @Override
	      public void handleMessage(Message msg) {
	    	  MainView theActivity = mActivity.get();
	    	  theActivity.promoScheduler();
	      }
	      public void sleep(long delayMillis) {
	    	  // Only one message with code 0 is ever pending, so each call restarts the delay.
	    	  this.removeMessages(0);
	    	  sendMessageDelayed(obtainMessage(0), delayMillis);
	      }
    
	};

	static class runUpdatePointerHandler extends Handler {
	      SoftReference<MainView> mActivity;

	      runUpdatePointerHandler(MainView activity) { 
	    	  mActivity = new SoftReference<MainView>(activity); 
	      }
	      @Override
	      public void handleMessage(Message msg) {
	    	  MainView theActivity = mActivity.get();
	  		// Points refresh only at zoom level 15 or closer. At lower zoom levels the header and
	  		// a toast show the zoom message instead.
	  		if (mMapView.getZoomLevel()>14 ) {		    	  
	  			theActivity.runUpdatePointer();
	  		} else {
		    	  int localeCode = theActivity.getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE).getInt("locale", 0);

		    	  if ( localeCode == 0 ) {
		    		  HotspotNumTv.setText(theActivity.getResources().getText(R.string.ZOOMLEVEL_MSG_ENG).toString());
		    		  Toast.makeText(theActivity.getApplicationContext(), theActivity.getResources().getText(R.string.ZOOMLEVEL_MSG_ENG).toString(), Toast.LENGTH_SHORT).show();
		    	  } else if ( localeCode == 1 ) {
					  HotspotNumTv.setText(theActivity.getResources().getText(R.string.ZOOMLEVEL_MSG_CHI).toString());
					  Toast.makeText(theActivity.getApplicationContext(), theActivity.getResources().getText(R.string.ZOOMLEVEL_MSG_CHI).toString(), Toast.LENGTH_SHORT).show();
		    	  } else {
					  HotspotNumTv.setText(theActivity.getResources().getText(R.string.ZOOMLEVEL_MSG_SIM).toString());
					  Toast.makeText(theActivity.getApplicationContext(), theActivity.getResources().getText(R.string.ZOOMLEVEL_MSG_SIM).toString(), Toast.LENGTH_SHORT).show();
		    	  }
	  		}
	      }
	      public void sleep(long delayMillis) {
	    	  this.removeMessages(0);
	    	  sendMessageDelayed(obtainMessage(0), delayMillis);
	      }
    
	};

}
