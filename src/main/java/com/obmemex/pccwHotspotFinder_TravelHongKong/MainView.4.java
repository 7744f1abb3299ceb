package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.dorbevel.sqlitedb.DBhelper;
import com.obmemex.dataset.SearchList;
import com.obmemex.dataset.SitesList;
import com.obmemex.mapOverlayView.MyItemizedOverlay;
import com.spreada.utils.chinese.ZHConverter;
import java.util.List;

public class MainView extends MapActivity {
	private static MapView mMapView;
	
	private List<Overlay> mapOverlays;    // map overlays layer of map view, general overlay control

    private MyItemizedOverlay itemizedoverlay;    // hotspot location pin overlay
    private MyItemizedOverlay LocItemizedOverlay; // own location (GPS) location pin overlay
    private MyItemizedOverlay RouteItemizedoverlay; // Route A to Route B location pin overlay

    private RelativeLayout.LayoutParams params;   // relative Layout parameters.
    
    private boolean b_KMLRoute = false;          // flag indicate adding route kml file to Mapview
    
    private boolean isUniversity = false;        // flag indicate adding university location on Mapview
    private boolean disableBookMarkBtn = false;  // flag to disable bookmark button
    
    private int actionButtonWidth = 25;          // ActionButton Width
	private int panelWidth;                      // Panel width
	private boolean isTappedPccwShopBtn = false; // Pccw Shop Button Tapped Status

    // Routing Parameter
	private int RouteID;                         // Route Item ID
	private GeoPoint rdest;                      // Geopoint destination
	private static Location mLocation = new Location("");    // GPS Location object
	private static int w;                        // Mapview Width

	// Panel Extended Width
	private static int extendedWidthRT;
	private static int extendedWidthLT;
	private static LinearLayout layout2;

	private static boolean isPanelExtended = false; // Flag of Panel extension (open of out)

	// Hotspot site list and search result list
	private static SitesList sitesList = null;
	private static SearchList searchList = null;

    // Region and District Array
	private static String[] RegionArray;
    private static String[] DistrictArray;

    /**
     * Shows a detail dialog for the search result at index i, with buttons for directions,
     * bookmarking and closing. Nothing is shown when the search list is empty. i must be a valid
     * index into every searchList column used here.
     */
    public void DisplayLocationDetail(final int i, final Context context) {

    	if (searchList.getId().size() > 0) {
    		
            final Dialog d = new Dialog(context);
            Window window = d.getWindow();
            // A window feature must be requested before setContentView, or Android throws an
            // exception.
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            d.setContentView(R.layout.detaillocation);
            d.setTitle(context.getString(R.string.app_name));

            final TextView LocationTv = (TextView) d.findViewById(R.id.LocationTv);
            final TextView AddressTv = (TextView) d.findViewById(R.id.AddressTv);
            final TextView DistrictTv = (TextView) d.findViewById(R.id.DistrictTv);
            final TextView RegionTv = (TextView) d.findViewById(R.id.RegionTv);
            final TextView ServicehrTv = (TextView) d.findViewById(R.id.ServicehrTv);
            
            final TextView LocationTitle = (TextView) d.findViewById(R.id.LocationTitle);
            final TextView AddressTitle = (TextView) d.findViewById(R.id.AddressTitle);
            final TextView DistrictTitle = (TextView) d.findViewById(R.id.DistrictTitle);
            final TextView RegionTitle = (TextView) d.findViewById(R.id.RegionTitle);
            final TextView ServicehrTitle = (TextView) d.findViewById(R.id.ServicehrTitle);
            
            final TextView ShopDetails = (TextView) d.findViewById(R.id.Shopdetails);
            
            final Button getDirection = (Button) d.findViewById(R.id.getDirectionBTN);
		    final Button saveBookMark = (Button) d.findViewById(R.id.saveBookMarkBTN);
		    final Button closeLocationBTN = (Button) d.findViewById(R.id.CloseLocationButton);
		    
		    // Hides the bookmark button completely rather than just disabling it.
		    if (disableBookMarkBtn == true) {
		    	saveBookMark.setVisibility(View.GONE);
		    } else {
		    	saveBookMark.setVisibility(View.VISIBLE);
		    }
		    
		    
		    // District and region codes are 1-based and index DistrictArray and RegionArray after
		    // subtracting 1. A code of 0 or one past the array length throws
		    // ArrayIndexOutOfBoundsException, and a non-numeric code throws NumberFormatException
		    // before the dialog is shown.
		    int D_code = Integer.parseInt(searchList.getDistrict_code().get(i));
			int R_code = Integer.parseInt(searchList.getRegion_code().get(i));
			
	    //	Retrieve user lang pref 
			SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);
			// The locale defaults to 0 (English) when the preference has never been stored.
			int localeCode = settings.getInt("locale", 0);

			ImageView DetailIcon = (ImageView) d.findViewById(R.id.Detaillisticon) ;
			
			// Display ShopIcon according to its category
			switch (Integer.valueOf(searchList.getCategory1_code().get(i)))
			{

				case 1:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_1);
					break;
				case 2:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_2);
					break;
				case 3:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_3);
					break;
				case 4:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_4);
					break;	
				case 5:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_5);
					break;
				case 6:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_6);
					break;
				case 7:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_7);
					break;	
				case 8:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_8);
					break;
				case 9:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_9);
					break;
				case 10:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_10);
					break;
				case 11:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_11);
					break;
				case 12:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_12);
					break;
				case 13:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_13);
					break;
				case 14:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_14);
					// This method only sets the flag; it never clears it for any other category.
					isUniversity = true;
					break;
				case 15:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_15);
					break;
				case 16:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_16);
					break;
				
				// Any category code outside 1 to 16 falls back to icon 10. Integer.valueOf throws
				// on a non-numeric code.
				default: 
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_10);
					break;
			}
		
			// A locale of 0 shows the English fields and 1 shows the Chinese fields. Any other
			// value shows the Chinese fields passed through ZHConverter, together with the _SIM
			// strings.
			if (localeCode == 0) {
				LocationTv.setText(searchList.getEng_location().get(i));
				AddressTv.setText(searchList.getEng_address().get(i));
				DistrictTv.setText(DistrictArray[D_code-1]);
				RegionTv.setText(RegionArray[R_code-1]);
				ServicehrTv.setText(searchList.getServicehr().get(i));
				ShopDetails.setText(searchList.getEng_category1().get(i));
				
				LocationTitle.setText(getResources().getText(R.string.LOCATION_ENG).toString());
				AddressTitle.setText(getResources().getText(R.string.ADDRESS_ENG).toString());
				DistrictTitle.setText(getResources().getText(R.string.DISTRICT_ENG).toString());
				RegionTitle.setText(getResources().getText(R.string.REGION_ENG).toString());
				ServicehrTitle.setText(getResources().getText(R.string.SERVICE_HR_ENG).toString());
				
				getDirection.setText(getResources().getText(R.string.GET_DIRECTION_ENG).toString());
				saveBookMark.setText(getResources().getText(R.string.BOOKMARK_ENG).toString());
				
			} else if (localeCode == 1) {
				LocationTv.setText(searchList.getChi_location().get(i));
				AddressTv.setText(searchList.getChi_address().get(i));
				DistrictTv.setText(DistrictArray[D_code-1]);
				RegionTv.setText(RegionArray[R_code-1]);
				ServicehrTv.setText(searchList.getServicehr().get(i));
				ShopDetails.setText(searchList.getChi_category1().get(i));
				
				LocationTitle.setText(getResources().getText(R.string.LOCATION_CHI).toString());
				AddressTitle.setText(getResources().getText(R.string.ADDRESS_CHI).toString());
				DistrictTitle.setText(getResources().getText(R.string.DISTRICT_CHI).toString());
				RegionTitle.setText(getResources().getText(R.string.REGION_CHI).toString());
				ServicehrTitle.setText(getResources().getText(R.string.SERVICE_HR_CHI).toString());
				
				getDirection.setText(getResources().getText(R.string.GET_DIRECTION_CHI).toString());
				saveBookMark.setText(getResources().getText(R.string.BOOKMARK_CHI).toString());
			} else {
				LocationTv.setText(ZHConverter.convert(searchList.getChi_location().get(i), 1));
				AddressTv.setText(ZHConverter.convert(searchList.getChi_address().get(i), 1));
				DistrictTv.setText(ZHConverter.convert(DistrictArray[D_code-1], 1));
				RegionTv.setText(ZHConverter.convert(RegionArray[R_code-1], 1));
				ServicehrTv.setText(ZHConverter.convert(searchList.getServicehr().get(i), 1));
				ShopDetails.setText(ZHConverter.convert(searchList.getChi_category1().get(i), 1));
				
				LocationTitle.setText(getResources().getText(R.string.LOCATION_SIM).toString());
				AddressTitle.setText(getResources().getText(R.string.ADDRESS_SIM).toString());
				DistrictTitle.setText(getResources().getText(R.string.DISTRICT_SIM).toString());
				RegionTitle.setText(getResources().getText(R.string.REGION_SIM).toString());
				ServicehrTitle.setText(getResources().getText(R.string.SERVICE_HR_SIM).toString());
				
				getDirection.setText(getResources().getText(R.string.GET_DIRECTION_SIM).toString());
				saveBookMark.setText(getResources().getText(R.string.BOOKMARK_SIM).toString());
			}

			// ---send a Location view to analytics---
			PccwWifiPref.CaptureGoogleAnalytics("Hotspot list", "Onlinef Mode", searchList.getId().get(i), 0);

			// Handle Get Direction Btn
			getDirection.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					// ---send a Direction btn to analytics---
					PccwWifiPref.CaptureGoogleAnalytics("Get Direction - hotspot pin", "Online Mode", searchList.getId().get(i), 0);
	           	
					// retrieve the point coordinates of hotspot location
	       			double map_x = Double.parseDouble(searchList.getMap_x().get(i));
	       			double map_y = Double.parseDouble(searchList.getMap_y().get(i));

	       			// GeoPoint takes integer microdegrees, so degrees are scaled by 1e6 and
	       			// truncated toward zero. For example, 22.3193 becomes 22319300.
	       			GeoPoint src = new GeoPoint((int) (mLocation.getLatitude() * 1e6), (int) (mLocation.getLongitude() * 1e6));
	       			// map_x is used as latitude and map_y as longitude.
	       			rdest = new GeoPoint((int) (map_x * 1e6), (int) (map_y * 1e6));
	       			
	       			RouteID = i;

	       			// ---hide location pin balloons---
	       			if(LocItemizedOverlay != null) LocItemizedOverlay.hideBalloon();
	       			if(itemizedoverlay != null) itemizedoverlay.hideBalloon();
	       			if(RouteItemizedoverlay != null) RouteItemizedoverlay.hideBalloon();
	       			
	       			// --- Clear overlay ---
					mapOverlays.clear();
					mMapView.getOverlays().clear();
					mMapView.invalidate();
					
					// ---add back overlay---
	        		addOverlayAction(); 
	        		// The route balloon is updated after the overlays are re-added, because
	        		// clearing would otherwise remove it again.
	        		updateRouteBalloonTap(RouteID);
	        		
	        		// ---get routing direction---
					getDirections(src, rdest);
					
					// ---close view detail popup---
					d.dismiss();
					
					// ---draw route on map---
					b_KMLRoute = true;
					
					// ---close side Panel---
					if (isPanelExtended) {

						// The panel starts at its open position, w - panelWidth. startMoveOutPanel
						// reads extendedWidthLT as the starting point, so the field must be set
						// before that call.
						extendedWidthLT= w - panelWidth;
						extendedWidthRT= w;
						isPanelExtended = false;
						
						startMoveOutPanel();
					}
				} 
			});

			// Handle Save Bookmark Btn
		    saveBookMark.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					String[] fields = {"f_sid", "f_equip_id"};
					// The bookmark is built from sitesList, not searchList. RowID maps the search
					// result at index i to its row in sitesList, so every field below must be read
					// with id, never with i.
					int id = Integer.valueOf(searchList.getRowID().get(i));
					String[] values = { sitesList.getEquip_id().get(id).toString().trim() };

					String[] recordValues = {
							sitesList.getId().get(id).toString().trim(), 
							sitesList.getEquip_id().get(id).toString().trim(),
							sitesList.getMap_x().get(id).toString().trim(),
							sitesList.getMap_y().get(id).toString().trim(),
							sitesList.getGroupname().get(id).toString().trim(),
							sitesList.getServicehr().get(id).toString().trim(),
							sitesList.getEng_location().get(id).toString().trim(),
							sitesList.getChi_location().get(id).toString().trim(),
							sitesList.getEng_address().get(id).toString().trim(),
							sitesList.getChi_address().get(id).toString().trim(),
							sitesList.getBsn().get(id).toString().trim(),
							sitesList.getEng_region().get(id).toString().trim(),
							sitesList.getChi_region().get(id).toString().trim(),
							sitesList.getRegion_code().get(id).toString().trim(),
							sitesList.getEng_district().get(id).toString().trim(),
							sitesList.getChi_district().get(id).toString().trim(),
							sitesList.getDistrict_code().get(id).toString().trim(),
							sitesList.getChi_category1().get(id).toString().trim(),
							sitesList.getEng_category1().get(id).toString().trim(),
							sitesList.getCategory1_code().get(id).toString().trim(),
							sitesList.getEng_category2().get(id).toString().trim(),
							sitesList.getChi_category2().get(id).toString().trim(),
							sitesList.getCategory2().get(id).toString().trim(),
							sitesList.getEng_status().get(id).toString().trim(),
							sitesList.getChi_status().get(id).toString().trim(),
							sitesList.getShows().get(id).toString().trim(),
							sitesList.getReady().get(id).toString().trim(),
							sitesList.getDistance().get(id).toString().trim()
					};

					// A false result is treated as the record already existing, and the toast
					// below reports it as such.
					Boolean b = DBhelper.AddBookMarkRecordSet(fields, recordValues, id, values);

					if (b) {
						// ---send a bookmark btn to analytics---
						PccwWifiPref.CaptureGoogleAnalytics("Bookmark", "Online Mode", sitesList.getEquip_id().get(id).toString(), 0);
						
					} else {
						SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);
						int localeCode = settings.getInt("locale", 0);

						if (localeCode == 0) {
							Toast.makeText(getApplicationContext(), getResources().getText(R.string.RECORD_EXIST_ENG).toString(), Toast.LENGTH_SHORT).show();
						} else if (localeCode == 1) {
							Toast.makeText(getApplicationContext(), getResources().getText(R.string.RECORD_EXIST_CHI).toString(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), getResources().getText(R.string.RECORD_EXIST_SIM).toString(), Toast.LENGTH_SHORT).show();
						}
					}

					// The bookmark dialog opens, and the detail dialog closes, only while the
					// database helper is present and open. Otherwise the detail dialog stays on
					// screen.
					if (DBhelper.dbHelper != null && DBhelper.dbHelper.getReadableDatabase().isOpen()) {
						DBhelper.dbHelper.close();
						DisplayBookmarkDialog();
						d.dismiss();
					}
				}
			});

			// Handle Close Button
		    closeLocationBTN.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
				}
			});
		    
		d.show();
		}
    }
    
    // ---right side out move action---
    private void startMoveOutPanel() {
		// The set shares one interpolator across its animations and holds just one translation.
		AnimationSet setAnimation = new AnimationSet( true );
		setAnimation.addAnimation(TransMoveOutAnim(extendedWidthLT, w - actionButtonWidth));
	
		layout2.startAnimation(setAnimation);
	}

	// ---right side out Animation Transition---
	public TranslateAnimation TransMoveOutAnim(int fromXPosition,
			int toXPosition) {
		// Translation is relative to the current position, so only the difference between the two
		// positions matters. With w=480, panelWidth=200 and actionButtonWidth=25, the panel moves
		// from 280 to 455, a shift of 175.
		TranslateAnimation slideOut = new TranslateAnimation(0, toXPosition
				- fromXPosition, 0, 0);

		// Each slide takes 500 ms and runs once.
		slideOut.setDuration(500);
		slideOut.setRepeatCount(0);

		// The translate animation only moves where the panel is drawn, not its layout position.
		// Filling after keeps it drawn at the end point until onAnimationEnd clears the animation
		// and applies the real margins.
		slideOut.setFillEnabled(true);
		slideOut.setFillBefore(true);
		slideOut.setFillAfter(true);

		slideOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation must be cleared before the new margins are applied. Otherwise the
				// leftover translation would be added on top of the new position and the panel
				// would jump.
				layout2.clearAnimation();

				// ---do the changes in the position of the view
				params.leftMargin = w - actionButtonWidth;
				params.topMargin = 0;

				params.rightMargin = (w - actionButtonWidth)
						+ panelWidth;

				layout2.setLayoutParams(params);

				// The shop button tap state is cleared only after the slide-out finishes, not when
				// it starts.
				isTappedPccwShopBtn = false;
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

		});
		return slideOut;
	}

	// ---right side In move action---
	private void startMoveInPanel(final int showDialog) {
		AnimationSet setAnimation = new AnimationSet( true );
		// The panel slides from extendedWidthLT to its open position, w - panelWidth.
		setAnimation.addAnimation(TransMoveInAnim(extendedWidthLT, w - panelWidth, showDialog));
		
		layout2.startAnimation(setAnimation);
	}
	
	// ---right side In Animation Transition---
	public TranslateAnimation TransMoveInAnim(int fromXPosition,
			int toXPosition, final int showDialog) {

		TranslateAnimation slideIn = new TranslateAnimation(0, toXPosition
				- fromXPosition, 0, 0);

		slideIn.setDuration(500);
		slideIn.setRepeatCount(0);

		slideIn.setFillEnabled(true);
		slideIn.setFillBefore(true);
		slideIn.setFillAfter(true);

		slideIn.setZAdjustment(1000);

		slideIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				layout2.clearAnimation();

				// ---do the changes in the position of the view
				params.leftMargin = w - panelWidth;
				params.topMargin = 0;

				params.rightMargin = (w - actionButtonWidth)
						+ panelWidth;
				layout2.setLayoutParams(params);
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

		});
		return slideIn;
	}
    
}
