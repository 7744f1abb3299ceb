package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.dorbevel.sqlitedb.DBhelper;
import com.obmemex.dataset.BookMarkArrayList;
import com.obmemex.dataset.IndexHash;
import com.obmemex.dataset.SearchList;
import com.obmemex.httpdownload.HttpConnection;
import com.obmemex.mapOverlayView.MyItemizedOverlay;
import com.spreada.utils.chinese.ZHConverter;
import java.lang.ref.SoftReference;
import java.util.List;

public class MainView extends MapActivity  {
	   
	private ListView l1;
	private ListView bml1;


	private static TextView HotspotNumTv;

	private static MapView mMapView;
	private List<Overlay> mapOverlays;
	private MapController mMapController;
	private Dialog bmd;
	
	private static Location mLocation = new Location("");

	private static SearchList searchList = null;
	private static BookMarkArrayList bookMarkList = null;
	
	private String HeaderBar_Eng;
	private String HeaderBar_Chi;
	private String HeaderBar_Sim;
	private int mZoomLevel = 22;


	private boolean b_KMLRoute = false;


	private boolean hasAnnotation = false;


	
	private String imeiCode;

	private GeoPoint rdest;

	private static boolean hasShownDirection = false;

	
	private int intItemSelected = -1;

	private MyItemizedOverlay LocItemizedOverlay;
	private MyItemizedOverlay itemizedoverlay;
	private MyItemizedOverlay RouteItemizedoverlay;
	private Button DirectionLock;


	
	/**
	 * Holds the activity through a SoftReference so that a pending banner message does not keep
	 * the activity strongly reachable. Message code 0 only logs; code 2000 carries the downloaded
	 * Bitmap in message.obj.
	 */
	static class DownloadBannerHandler extends Handler{
		SoftReference<MainView> mActivity;
		DownloadBannerHandler(MainView theActivity) {
			mActivity = new SoftReference<MainView>(theActivity);
		}

		@Override
		public void handleMessage(Message message) {
			MainView theActivity = mActivity.get();				
			switch(message.what){
				case 0:{
					Log.d("Download Banner Image","Starting HTTP Connection");
					break;
				}
				case 2000: {
					Bitmap response = (Bitmap) message.obj;
					theActivity.ivbanner.setImageBitmap(response);
					break;
				}
			}				
		}			
	}	

	/**
	 * Replaces the route balloon with one end-point item at rdest. i indexes the parallel lists in
	 * searchList, so it must be below their size. Locale code 0 is English, 1 is Chinese, and any
	 * other value falls through to Simplified Chinese.
	 */
	private void updateRouteBalloonTap(int i) {
		OverlayItem overlayitem;
		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);
		int localeCode = settings.getInt("locale", 0);
		if (localeCode == 0){
			// English Mode
			
			Toast.makeText( getApplicationContext(), getResources().getText(R.string.GET_DIR_NOW_ENG).toString(), Toast.LENGTH_SHORT).show();
			overlayitem = new OverlayItem(rdest, "End Point: " + searchList.getEng_location().get(i) ,(String) searchList.getEng_address().get(i));
		}else if (localeCode == 1){
			// Chinese Mode
			
			Toast.makeText( getApplicationContext(), getResources().getText(R.string.GET_DIR_NOW_CHI).toString(), Toast.LENGTH_SHORT).show();
			overlayitem = new OverlayItem(rdest, "\u7D42\u9EDE: "+ searchList.getChi_location().get(i),(String) searchList.getChi_address().get(i));
		}else {
			// Simplified Chinese Mode
			
			Toast.makeText( getApplicationContext(), getResources().getText(R.string.GET_DIR_NOW_SIM).toString(), Toast.LENGTH_SHORT).show();
			// Simplified mode has no stored text of its own, so the Chinese location and address
			// are converted with ZHConverter mode 1.
			overlayitem = new OverlayItem(rdest, "\u7EC8\u70B9: "+ ZHConverter.convert((String) searchList.getChi_location().get(i),1),ZHConverter.convert((String) searchList.getChi_address().get(i),1));
		}

		// Cleared first so the route overlay holds exactly one end point.
		RouteItemizedoverlay.ClearArrayListItem();
		RouteItemizedoverlay.addOverlay(overlayitem);
		mapOverlays.add(RouteItemizedoverlay);		
	}
	
	private void DisplayBookmarkDialog(){
		
		PccwWifiPref.CaptureGoogleAnalytics("Bookmark button", "Online mode",imeiCode,0);
		bmd = new Dialog(this);
		Window window = bmd.getWindow();
    	// The no-title feature is requested before setContentView, because Android rejects window
    	// features requested after content is set.
    	bmd.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                , WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		bmd.setContentView(R.layout.bookmark);
		
		Button BMClose = (Button) bmd.findViewById(R.id.CloseBookMarkButton);
		TextView BMHeader = (TextView) bmd.findViewById(R.id.bookmarkHeader);
		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);
		int localeCode = settings.getInt("locale", 0);
		if (localeCode == 0){
			BMHeader.setText(getResources().getText(R.string.BOOKMARK_ENG).toString());
		}else if (localeCode == 1){
			BMHeader.setText(getResources().getText(R.string.BOOKMARK_CHI).toString());
		}else{
			BMHeader.setText(getResources().getText(R.string.BOOKMARK_SIM).toString());
		}
		
		// Assigned before updateBookMarkListView, which sets the adapter on bml1.
		bml1 =(ListView)bmd.findViewById(R.id.BMListView01);
		
		updateBookMarkListView();

		BMClose.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			bmd.dismiss();
		}        		
		});
		
		bml1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				// Stored so that mbListener1, which only receives the menu index, knows which
				// bookmark row was tapped.
				intItemSelected = position;

				int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("locale", 0);
				if (localeCode == 0){
					// English Mode
					String[] dlgMenu = { 
							getResources().getText(R.string.USE_IT_ENG).toString(),
							getResources().getText(R.string.DEL_IT_ENG).toString()
							};
					new AlertDialog.Builder(MainView.this)
						.setTitle(R.string.BOOKMARK_ENG)				
						.setItems(dlgMenu, mbListener1)
						.setPositiveButton(R.string.CANCEL_BTN_ENG, new DialogInterface.OnClickListener(){
							// Left empty because the builder's buttons dismiss the dialog on their
							// own.
							public void onClick(DialogInterface dialog, int which){
							// close this confirmation dialog
							}
						})
						.show();
				}else if (localeCode == 1){
					// Chinese Mode
					String[] dlgMenu = { 
							getResources().getText(R.string.USE_IT_CHI).toString(),
							getResources().getText(R.string.DEL_IT_CHI).toString()
							};
					new AlertDialog.Builder(MainView.this)
						.setTitle(R.string.BOOKMARK_CHI)				
						.setItems(dlgMenu, mbListener1)
						.setPositiveButton(R.string.CANCEL_BTN_CHI, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
							// close this confirmation dialog
							}
						})
						.show();
				}else {
					// Simplified Chinese Mode
					String[] dlgMenu = { 
							getResources().getText(R.string.USE_IT_SIM).toString(),
							getResources().getText(R.string.DEL_IT_SIM).toString()
							};
					new AlertDialog.Builder(MainView.this)
						.setTitle(R.string.BOOKMARK_SIM)				
						.setItems(dlgMenu, mbListener1)
						.setPositiveButton(R.string.CANCEL_BTN_SIM, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
							// close this confirmation dialog
							}
						})
						.show();
				}
				

			}
        	
        });    

		bmd.show();
		

	}	
	
	/**
	 * Reloads every bookmark row into a fresh BookMarkArrayList and rebinds the dialog list. An
	 * empty selection string applies no filter.
	 */
	private void updateBookMarkListView() {
		// The order of these columns fixes the getString indices below, so a change here must be
		// matched there.
		String[] f = {"f_equip_id","f_map_x","f_map_y","f_eng_location","f_chi_location","f_eng_address","f_chi_address","f_eng_district","f_chi_district"
				,"f_category1_code","f_district_code","f_region_code","f_servicehr","f_chi_category1","f_eng_category1"};

		Cursor c = DBhelper.dbHelper.select(DBhelper.tables[0], f, "", null, null, null, null);
		

		// The old list is emptied before it is replaced.
		if (bookMarkList != null){
			bookMarkList.clearArrayList();
		}
		bookMarkList = new BookMarkArrayList();

		while (c.moveToNext()) {			
			bookMarkList.setfId(c.getString(0));			
			bookMarkList.setMap_x(c.getString(1));
			bookMarkList.setMap_y(c.getString(2));			
			bookMarkList.setEng_location(c.getString(3));
			bookMarkList.setChi_location(c.getString(4));			
			bookMarkList.setEng_address(c.getString(5));
			bookMarkList.setChi_address(c.getString(6));
			bookMarkList.setEng_District(c.getString(7));
			bookMarkList.setChi_District(c.getString(8));
			bookMarkList.setCategory1_code(c.getString(9));
			bookMarkList.setDistrict_code(c.getString(10));
			bookMarkList.setRegion_code(c.getString(11));
			bookMarkList.setServicehr(c.getString(12));
			bookMarkList.setEng_category1(c.getString(13));
			bookMarkList.setChi_category1(c.getString(14));

		}
		
		if (bookMarkList.getfId().size() > 0){
			bml1.setItemsCanFocus(true);
			bml1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			bml1.setAdapter(new BookMarkListAdapter(this));			
		}else{
			// With no bookmarks, no row can stay selected, so the selection is reset to -1.
			intItemSelected = -1;
	    	bml1.setItemsCanFocus(true);
	    	bml1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			bml1.setAdapter(new BookMarkListAdapter(this));
		}
		
	}
	
	private DialogInterface.OnClickListener mbListener1;
	
	/**
	 * Shows one bookmark as the only search result. Requires intItemSelected to be a valid index
	 * into bookMarkList, so it cannot be -1.
	 */
	private void OpenBookMarkItem() {
		hasShownDirection = false;
		DirectionLock.setVisibility(View.GONE);

		l1.setVisibility(View.GONE);

		// Open balloons are hidden before the overlays they belong to are dropped.
		if (LocItemizedOverlay != null) LocItemizedOverlay.hideBalloon();
		if (itemizedoverlay != null) itemizedoverlay.hideBalloon();
		if (RouteItemizedoverlay != null) RouteItemizedoverlay.hideBalloon();
		

		int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("locale", 0);
		HeaderBar_Eng = getResources().getText(R.string.BOOKMARK_MODE_ENG).toString();
		HeaderBar_Chi = getResources().getText(R.string.BOOKMARK_MODE_CHI).toString();
		HeaderBar_Sim = getResources().getText(R.string.BOOKMARK_MODE_SIM).toString();

	    String BMObj;
	    String BMObjAddress;
	    if (localeCode == 0){
	    	// English Mode
	    	BMObj = (String) bookMarkList.getEng_location().get(intItemSelected);
	    	BMObjAddress = (String) bookMarkList.getEng_address().get(intItemSelected);
			HotspotNumTv.setText(getResources().getText(R.string.BOOKMARK_MODE_ENG).toString());
	    }else if (localeCode == 1){
	    	// Chinese Mode
	    	BMObj = (String) bookMarkList.getChi_location().get(intItemSelected);
	    	BMObjAddress = (String) bookMarkList.getChi_address().get(intItemSelected);
			HotspotNumTv.setText(getResources().getText(R.string.BOOKMARK_MODE_CHI).toString());
	    }else {
	    	// Simplified Chinese Mode
	    	BMObj = ZHConverter.convert((String) bookMarkList.getChi_location().get(intItemSelected),1);
	    	BMObjAddress = ZHConverter.convert((String) bookMarkList.getChi_address().get(intItemSelected),1);
			HotspotNumTv.setText(getResources().getText(R.string.BOOKMARK_MODE_SIM).toString());
	    }	    
		
		mMapView.postInvalidate();
		// The overlays are cleared and then rebuilt. addOverlayAction restores the tap overlay and
		// the self-location overlay before the bookmark pin is added.
		mapOverlays.clear();
		
		addOverlayAction();	
		
		b_KMLRoute = false;
		mMapView.invalidate();
		
		Drawable drawable_pin = this.getResources().getDrawable(R.drawable.marker2);
		if (LocItemizedOverlay != null) LocItemizedOverlay.ClearArrayListItem();
		
		LocItemizedOverlay = new MyItemizedOverlay(drawable_pin,mMapView,this);
		
		// Discards the previous results and their index hash, so searchList ends up holding only
		// this bookmark.
		if (searchList != null){	
			searchList.clearArrayList();
			IndexHash.ClearHash();
		}
		searchList = new SearchList();

		double map_x = Double.parseDouble((String) bookMarkList.getMap_x().get(intItemSelected));
		double map_y = Double.parseDouble((String) bookMarkList.getMap_y().get(intItemSelected));
	
		Location desclocation = new Location("");
		
		// map_x is stored as latitude and map_y as longitude.
		desclocation.setLatitude(map_x);
		desclocation.setLongitude(map_y);
		// GeoPoint takes microdegrees truncated to int. For example, latitude 22.28 becomes
		// 22280000.
		GeoPoint point = new GeoPoint( (int) (map_x * 1E6), (int) (map_y* 1E6));
		// Straight-line distance in metres from the last known location, rounded. Before any fix,
		// mLocation is the empty Location it was created as.
		int dis_str = (int) Math.round(mLocation.distanceTo(desclocation));
		
		OverlayItem overlayHSitem = new OverlayItem(point, BMObj,BMObjAddress);
		LocItemizedOverlay.addOverlay(overlayHSitem);		

		searchList.setChi_address(((String) bookMarkList.getChi_address().get(intItemSelected)));
		searchList.setChi_location((String) bookMarkList.getChi_location().get(intItemSelected));
		searchList.setDistance(dis_str);
		searchList.setEng_address((String) bookMarkList.getEng_address().get(intItemSelected));
		searchList.setEng_location((String) bookMarkList.getEng_location().get(intItemSelected));
		searchList.setId(((String) bookMarkList.getfId().get(intItemSelected)));
		searchList.setMap_x((String) bookMarkList.getMap_x().get(intItemSelected));
		searchList.setMap_y((String) bookMarkList.getMap_y().get(intItemSelected));
		// The row ID records the bookmark's position in the list, not a database key.
		searchList.setRowID(Integer.toString(intItemSelected));
		searchList.setCategory1_code((String) bookMarkList.getCategory1_code().get(intItemSelected));
		searchList.setDistrict_code((String) bookMarkList.getDistrict_code().get(intItemSelected));
		searchList.setRegion_code((String) bookMarkList.getRegion_code().get(intItemSelected));
		searchList.setServicehr((String) bookMarkList.getServicehr().get(intItemSelected));
		searchList.setChi_category1((String) bookMarkList.getChi_category1().get(intItemSelected));
		searchList.setEng_category1((String) bookMarkList.getEng_category1().get(intItemSelected));

		
		mMapController.animateTo(point);
		mMapController.setZoom(mZoomLevel);
	
		mapOverlays.add(LocItemizedOverlay);
		mMapView.invalidate();
		
		l1.setVisibility(View.VISIBLE);	
		l1.setAdapter(new EfficientAdapter(this));

		hasAnnotation = true;
		// The bookmark dialog is dismissed only after the map and list have been rebuilt. bmd must
		// therefore already exist from DisplayBookmarkDialog.
		bmd.dismiss();
		// The single result is indexed at 0 with its distance so that the sorted index matches the
		// one-row list.
		IndexHash.add(0, dis_str);
		IndexHash.SortValue();	
		
	}




	/**
	 * Replaces everything on the map view with a new MapOverlay, then adds the self-location
	 * overlay to mapOverlays.
	 */
	private void addOverlayAction(){
		MapOverlay mapOverlay = new MapOverlay();
		List<Overlay> listOfOverlays = mMapView.getOverlays();
		listOfOverlays.clear();
		listOfOverlays.add(mapOverlay);
		mapOverlays.add(itemizedoverlay);
	}

	/**
	 * Rebuilds the self-location balloon at mLocation in the current locale. The overlay is
	 * cleared first so that it holds exactly one item.
	 */
	private void selfLocBallonLanguage() {
		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);
		// Degrees are converted to truncated microdegrees, as GeoPoint requires.
		GeoPoint point = new GeoPoint( (int) (mLocation.getLatitude() * 1E6), (int) (mLocation.getLongitude() * 1E6));
		int localeCode = settings.getInt("locale", 0);
		itemizedoverlay.ClearArrayListItem();
		if (localeCode == 0) {
			// English Mode
			OverlayItem overlayitem = new OverlayItem(point, getResources().getText(R.string.APP_TITLE_ENG).toString(), getResources().getText(R.string.SELF_LOC_ENG).toString());
			itemizedoverlay.addOverlay(overlayitem);			
		}else if (localeCode == 1) {
			// Chinese Mode
			OverlayItem overlayitem = new OverlayItem(point, getResources().getText(R.string.APP_TITLE_CHI).toString(), getResources().getText(R.string.SELF_LOC_CHI).toString());
			itemizedoverlay.addOverlay(overlayitem);			
		}else { 
			// Simplified Chinese Mode
			OverlayItem overlayitem = new OverlayItem(point, getResources().getText(R.string.APP_TITLE_SIM).toString(), getResources().getText(R.string.SELF_LOC_SIM).toString());				
			itemizedoverlay.addOverlay(overlayitem);				
		}
	}

	/**
	 * Each call creates its own handler and connection. inVal is passed to HttpConnection.get
	 * unchanged.
	 */
	public void downloadXMLStream(String URLpath, int inVal) {	
		DownloadXMLHandler myHandler = new DownloadXMLHandler(this);
		HttpConnection myHttpConnection = new HttpConnection(myHandler); 
		myHttpConnection.get(URLpath, inVal);
		
	}	
	/**
	 * Results reach DownloadBannerHandler, which shows the bitmap in the banner when it receives
	 * message code 2000.
	 */
	public void downloadBannerImage(String src) {		
		DownloadBannerHandler myHandler = new DownloadBannerHandler(this);
		HttpConnection myHttpConnection = new HttpConnection(myHandler);
		myHttpConnection.bitmap(src);
	}						
}
