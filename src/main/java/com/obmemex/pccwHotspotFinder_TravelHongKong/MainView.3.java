package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.dorbevel.widget.ADisplay;
import com.obmemex.mapOverlayView.MyItemizedOverlay;
import java.util.List;

/**
 * Map screen that lists hotspots and switches between the online map, route display and offline
 * mode.
 */
public class MainView extends MapActivity {

	private List<Overlay> mapOverlays;
	private static MapView mMapView ;

	private MyItemizedOverlay itemizedoverlay;
	private MyItemizedOverlay LocItemizedOverlay;

	private MyItemizedOverlay RouteItemizedoverlay;

	/**
	 * Static, so the last known position is shared by every instance; HotspotSearch writes a fixed
	 * default into it when no location provider is enabled.
	 */
	private static Location mLocation = new Location("");

	private String imeiCode;

	private static TextView HotspotNumTv;

	private int panelWidth = 0;

	private MapController mMapController;

	private LocationManager mLocManager;

	private boolean gps_enabled = false;
	private boolean network_enabled = false;

	private boolean startLoadingSelfLoc = true;

	private String HeaderBar_Eng;
	private String HeaderBar_Chi;
	private String HeaderBar_Sim;

	private boolean b_KMLRoute = false;

	private boolean b_startOfflineDownload = false;

	private Button DirectionLock;

	private static LinearLayout layout2;
	private LinearLayout ListPanel;
	private static int h;
	private static int w;
	private static boolean isPanelExtended = false;

	private RelativeLayout.LayoutParams params;
	private static boolean hasShownDirection = false;

	private int actionButtonWidth = 25;

	/**
	 * Rebuilds the side panel layout for the new screen size. It needs params, ListPanel and
	 * layout2 to be set already, or it throws on a null reference.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Height 0 with weight 1 makes the list take whatever height is left in its parent.
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
		lparams.weight = 1;
		h = ADisplay.getHeight(this);
		w = ADisplay.getWidth(this);
		// Collapsed leaves only an actionButtonWidth strip on screen; extended shows the whole
		// panel. With w=480, panelWidth=200: collapsed leftMargin=455, extended leftMargin=280,
		// rightMargin=655 in both.
		if ( isPanelExtended == false ) {
			params.height = h;
			params.leftMargin = w - actionButtonWidth;
			params.topMargin = 0;
			params.rightMargin = (w - actionButtonWidth) + panelWidth;
		} else {
			params.height = h;
			params.leftMargin = w - panelWidth;
			params.topMargin = 0;
			params.rightMargin = (w - actionButtonWidth) + panelWidth;
		}

		ListPanel.setLayoutParams(lparams);
		layout2.setLayoutParams(params);
	}


	@Override
	public boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Asks before downloading the hotspot list. Locale 0 is English, 1 is Chinese, and any other
	 * value falls back to the SIM strings.
	 */
	private void goInfoPagePrompt(){

		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);
		int localeCode = settings.getInt("locale", 0);

		String message;
		String offlineDL;
		String CancelBtn;

		if(localeCode == 0)
		{
			message = getResources().getText(
					R.string.AUTO_UPDATE_ENG).toString();
			offlineDL = getResources().getText(
					R.string.OK_BTN_ENG).toString();

			CancelBtn  = getResources().getText(
					R.string.CANCEL_BTN_ENG).toString();
		}
		else if (localeCode == 1)
		{
			message = getResources().getText(
					R.string.AUTO_UPDATE_CHI).toString();
			offlineDL = getResources().getText(
					R.string.OK_BTN_CHI).toString();

			CancelBtn  = getResources().getText(
					R.string.CANCEL_BTN_CHI).toString();
		}
		else {
			message = getResources().getText(
					R.string.AUTO_UPDATE_SIM).toString();
			offlineDL = getResources().getText(
					R.string.OK_BTN_SIM).toString();

			CancelBtn  = getResources().getText(
					R.string.CANCEL_BTN_SIM).toString();
		}


		AlertDialog.Builder ad=new AlertDialog.Builder(this);


		ad.setMessage(message);

		ad.setPositiveButton(offlineDL, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				// Set before the download starts, so later code can tell this fetch was asked for
				// from this prompt.
				b_startOfflineDownload = true;

				PccwWifiPref.CaptureGoogleAnalytics("Download offline DB","Setting",imeiCode,0);

				String dlmsg;

				if(localeCode == 0)
				{
					dlmsg = getResources().getText(
							R.string.DL_PROMPT_ENG).toString();

				}
				else if (localeCode == 1)
				{
					dlmsg = getResources().getText(
							R.string.DL_PROMPT_CHI).toString();

				}
				else {
					dlmsg = getResources().getText(
							R.string.DL_PROMPT_SIM).toString();

				}

				Toast.makeText(getApplicationContext(), dlmsg,Toast.LENGTH_LONG).show();

				httpsXMLStream("https://hotspots.example/API_authen/hotspotFinder/Hotspot_List.xml",
						4);


			}
		});

		// No action; the button only closes the dialog.
		ad.setNeutralButton(CancelBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
			}
		});

		ad.show();
	}

	/**
	 * A stored download date above 0 means offline data exists, so the offline screen opens at
	 * once. Otherwise a message is shown and nothing else happens.
	 */
	private void goOfflineMode(){
		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);

		// set the default local is English
		int localeCode = settings.getInt("locale",  0);
		Long offlinRecDate = settings.getLong("offlineDLDate", 0);

		if ( offlinRecDate > 0 ) {
			Intent intent = new Intent();
			intent.setClass(MainView.this, OfflineModeView.class);
			startActivity(intent);
			// Finishing means Back from the offline screen does not return here.
			finish();
		} else {
			String title;
			String message;
			String CancelBtn;
			if(localeCode == 0)
			{
				title = getResources().getText(
						R.string.app_name).toString();

				message = getResources().getText(
						R.string.OFFLINE_MSG3_ENG).toString();
				CancelBtn  = getResources().getText(
						R.string.OK_BTN_ENG).toString();
			}
			else if (localeCode == 1)
			{
				title = getResources().getText(
						R.string.APP_TITLE_CHI).toString();


				message = getResources().getText(
						R.string.OFFLINE_MSG3_CHI).toString();
				CancelBtn  = getResources().getText(
						R.string.OK_BTN_CHI).toString();
			}
			else {
				title = getResources().getText(
						R.string.APP_TITLE_SIM).toString();

				message = getResources().getText(
						R.string.OFFLINE_MSG3_SIM).toString();
				CancelBtn  = getResources().getText(
						R.string.OK_BTN_SIM).toString();
			}

			AlertDialog.Builder ad=new AlertDialog.Builder(
					MainView.this);

			ad.setTitle(title);

			ad.setMessage(message);

			ad.setNeutralButton(CancelBtn,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int arg1) {

				}
			});

			ad.show();
		} // for else

	}

	/**
	 * Offers offline mode when there is no network. The message and the button outcome both depend
	 * on whether offline data was ever downloaded.
	 */
	private void goOfflineModeWithoutNet(){
		String ErrorMsg;
		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);

		// set the default local is English
		int localeCode = settings.getInt("locale",  0);
		Long offlinRecDate = settings.getLong("offlineDLDate", 0);

		String title;
		String message;
		String offlineDL;

		if(localeCode == 0)
		{
			ErrorMsg  = getResources().getText(
					R.string.ENTER_OFFINE_ERROR_ENG).toString();

			title = getResources().getText(
					R.string.app_name).toString();

			if ( offlinRecDate > 0 ) {

				message = getResources().getText(
						R.string.OFFLINE_MSG1_ENG).toString();

				offlineDL  = getResources().getText(
						R.string.OK_BTN_ENG).toString();
			} else {
				message = getResources().getText(
						R.string.OFFLINE_MSG2_ENG).toString();
				offlineDL  = getResources().getText(
						R.string.OK_BTN_ENG).toString();
			}
		}
		else if (localeCode == 1)
		{
			ErrorMsg  = getResources().getText(
					R.string.ENTER_OFFINE_ERROR_CHI).toString();

			title = getResources().getText(
					R.string.APP_TITLE_CHI).toString();

			if ( offlinRecDate > 0 ) {
				message = getResources().getText(
						R.string.OFFLINE_MSG1_CHI).toString();
				offlineDL  = getResources().getText(
						R.string.OFFLINE_RUN_CHI).toString();
			} else {
				message = getResources().getText(
						R.string.OFFLINE_MSG2_CHI).toString();
				offlineDL  = getResources().getText(
						R.string.OFFLINE_RUN_CHI).toString();
			}
		}
		else {
			ErrorMsg  = getResources().getText(
					R.string.ENTER_OFFINE_ERROR_SIM).toString();

			title = getResources().getText(
					R.string.APP_TITLE_SIM).toString();

			if ( offlinRecDate > 0 ) {
				message = getResources().getText(
						R.string.OFFLINE_MSG1_SIM).toString();
				offlineDL  = getResources().getText(
						R.string.OFFLINE_RUN_SIM).toString();
			} else {
				message = getResources().getText(
						R.string.OFFLINE_MSG2_SIM).toString();
				offlineDL  = getResources().getText(
						R.string.OFFLINE_RUN_SIM).toString();
			}
		}

		AlertDialog.Builder ad=new AlertDialog.Builder(
				MainView.this);

		ad.setTitle(title);

		ad.setMessage(message);

		ad.setPositiveButton(offlineDL,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int arg1) {
				// Same check as when the message was picked: open offline mode with data, or show
				// the error toast without it.
				if ( offlinRecDate > 0 ) {
					Intent intent = new Intent();
					intent.setClass(MainView.this, OfflineModeView.class);
					startActivity(intent);
					finish();

				}else {
					Toast.makeText(getApplicationContext(), ErrorMsg,Toast.LENGTH_LONG).show();
				}
			}
		}
				);

		ad.show();
	}



	/**
	 * Resets the map to a fresh hotspot search. Old items, balloons, direction state and overlays
	 * are cleared before anything new is added.
	 */
	private void HotspotSearch(){

		startLoadingSelfLoc = true;
		Drawable drawable =getResources().getDrawable(com.obmemex.pccwHotspotFinder_TravelHongKong.R.drawable.google_pin);
		// The old overlay's items are cleared before the field is replaced by a new, empty
		// overlay.
		if (itemizedoverlay != null) itemizedoverlay.ClearArrayListItem();
		itemizedoverlay = new MyItemizedOverlay(drawable,mMapView,this);

		if (LocItemizedOverlay != null) LocItemizedOverlay.hideBalloon();
		if (itemizedoverlay != null) itemizedoverlay.hideBalloon();
		if (RouteItemizedoverlay != null) RouteItemizedoverlay.hideBalloon();
		hasShownDirection = false;

		DirectionLock.setVisibility(View.GONE);

		mMapView.setEnabled(true);
		// Empties the map so results from an earlier search or route do not stay on screen.
		mapOverlays.clear();

		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);

		// set the default local is English
		int localeCode = settings.getInt("locale",  0);

		// All three header texts are kept so later code can choose by locale. The no-provider
		// branch below replaces them with the update texts.
		HeaderBar_Eng = getResources().getText(
				R.string.HOTSPOT_MODE_ENG).toString();
		HeaderBar_Chi = getResources().getText(
				R.string.HOTSPOT_MODE_CHI).toString();
		HeaderBar_Sim = getResources().getText(
				R.string.HOTSPOT_MODE_SIM).toString();

		if(localeCode == 0)
		{
			HotspotNumTv.setText(getResources().getText(
					R.string.HOTSPOT_MODE_ENG).toString());
		}
		else if (localeCode == 1)
		{
			HotspotNumTv.setText(getResources().getText(
					R.string.HOTSPOT_MODE_CHI).toString());
		}
		else {
			HotspotNumTv.setText(getResources().getText(
					R.string.HOTSPOT_MODE_SIM).toString());
		}

		// Leaves route mode, so this screen shows hotspots again.
		b_KMLRoute = false;

		mMapView.invalidate();

		// If the check throws, the flag keeps its earlier value, which starts as false.
		try {
			network_enabled = mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			gps_enabled = mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}

		// if gps/network is disabled
		if (!gps_enabled && !network_enabled) {
			mLocation.setLatitude(22.2819444);
			mLocation.setLongitude(114.1580556);

			MapOverlay mapOverlay = new MapOverlay();
			List<Overlay> listOfOverlays = mMapView.getOverlays();
			listOfOverlays.clear();
			listOfOverlays.add(mapOverlay);



			// GeoPoint takes microdegrees; 22.2819444 * 1E6 is cut to 22281944.
			GeoPoint point = new GeoPoint((int) (mLocation.getLatitude() * 1E6),
					(int) (mLocation.getLongitude() * 1E6));
			mMapController.animateTo(point);
			HeaderBar_Eng = getResources().getText(
					R.string.UPDATETV_ENG).toString();
			HeaderBar_Chi = getResources().getText(
					R.string.UPDATETV_CHI).toString();
			HeaderBar_Sim = getResources().getText(
					R.string.UPDATETV_SIM).toString();
			if(localeCode == 0)
			{
				OverlayItem overlayitem = new OverlayItem(point, getResources().getText(
						R.string.APP_TITLE_ENG).toString(), getResources().getText(
								R.string.SELF_LOC_ENG).toString());
				itemizedoverlay.addOverlay(overlayitem);

				HotspotNumTv.setText(getResources().getText(
						R.string.UPDATETV_ENG).toString());

			}
			else if (localeCode == 1)
			{
				OverlayItem overlayitem = new OverlayItem(point, getResources().getText(
						R.string.APP_TITLE_CHI).toString(), getResources().getText(
								R.string.SELF_LOC_CHI).toString());
				itemizedoverlay.addOverlay(overlayitem);

				HotspotNumTv.setText(getResources().getText(
						R.string.UPDATETV_CHI).toString());
			}
			else {
				OverlayItem overlayitem = new OverlayItem(point, getResources().getText(
						R.string.APP_TITLE_SIM).toString(), getResources().getText(
								R.string.SELF_LOC_SIM).toString());
				itemizedoverlay.addOverlay(overlayitem);

				HotspotNumTv.setText(getResources().getText(
						R.string.UPDATETV_SIM).toString());

			}
			// The own-location marker is already placed, so no more loading of it is expected.
			startLoadingSelfLoc = false;
			mapOverlays.add(itemizedoverlay);
			mMapView.invalidate();

			// Defaults to 10 when no "saVal" is stored.
			int saVal = settings.getInt("saVal", 10);
			getPoint(mLocation, saVal);
		}

		// Minimum time 0 and distance 0 ask for every update the provider sends. With both
		// providers off no listener is registered, and the map stays at the default position.
		LocationListener mlocListener = new MyLocationListener();
		if (gps_enabled)
			mLocManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, mlocListener);


		if (network_enabled)
			mLocManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);

	}

}
