package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.dorbevel.sqlitedb.DBhelper;
import com.obmemex.dataset.BookMarkArrayList;
import com.obmemex.dataset.PromoMsg;
import com.obmemex.dataset.RegisterInfo;
import com.obmemex.dataset.SearchList;
import com.obmemex.dataset.SitesList;
import com.obmemex.dataset.bannerList;
import com.obmemex.mapOverlayView.MyItemizedOverlay;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;

public class MainView extends MapActivity {
	public NotificationHelper mNotificationHelper;

	public Button OfflineDLBtn, enterOffline;

	public TextView OfflineText, enterOfflineTitle;

	private static MapView mMapView;

	private MapController mMapController;

	/**
	 * Holds the activity only through a SoftReference, so a queued promo message does not keep it
	 * strongly reachable.
	 */
	static class SchedulePromoHandler extends Handler {

		SoftReference<MainView> mActivity;

		SchedulePromoHandler(MainView activity) {
			mActivity = new SoftReference<MainView>(activity);
		}

		/**
		 * Runs when the delayed message from sleep arrives and hands control back to the
		 * activity's promoScheduler.
		 */
		public void handleMessage(Message msg) {
			MainView theActivity = mActivity.get();
			theActivity.promoScheduler();
		}

		/**
		 * Drops any pending message 0 before posting a new one, so at most one promoScheduler call
		 * is queued and each call restarts the delay.
		 */
		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	private SchedulePromoHandler mSchedulePromoHandler = new SchedulePromoHandler(
			this);

	public static final String PREFS_NAME = "pccwWiFiFinderPrefs";

	// Location API
	private LocationManager mLocManager;

	private static Location mLocation = new Location("");

	// Default zoom level.
	private int mZoomLevel = 22;

	private static int h;
	private static int w;
	private RelativeLayout.LayoutParams params;
	private static boolean isIntialize = false;

	private static boolean isPanelExtended = false;
	private static int extendedWidthLT;

	private static int extendedWidthRT;

	private EditText stext;

	private ListView l1;

	private List<Overlay> mapOverlays;

	private MyItemizedOverlay itemizedoverlay;

	private MyItemizedOverlay RouteItemizedoverlay;

	private MyItemizedOverlay LocItemizedOverlay;

	private static boolean googlePlayServices;

	private Button PccwShopBtn;

	private LinearLayout searchLayout;

	private runUpdatePointerHandler mRunUpdatePointerHandler = new runUpdatePointerHandler(
			this);

	private ListView bml1;

	private static TextView HotspotNumTv;
	private Button AdvSearchButton;
	private Button FilterButton;
	private Button BookMarkBtn;
	private Button InfoButton;

	public ProgressBar offPbar;

	private LinearLayout ListPanel;

	private int panelWidth = 0;

	private boolean network_enabled = false;

	private boolean b_KMLRoute = false;

	private boolean isUniversity = false;

	private boolean hasAnnotation = false;

	private boolean b_mapMv = false;

	private String fCatID;

	private boolean startLoadingSelfLoc = true;

	private boolean b_startOfflineDownload = false;

	private boolean gps_enabled = false;

	private static LinearLayout layout2;

	/**
	 * A value of -1 means no bookmark is selected; the bookmark menu acts only when this is zero
	 * or more.
	 */
	private int intItemSelected = -1;

	private String imeiCode;

	private String bannerURL = null;

	private String bannerImg;

	private static String[] RegionArray;

	private static String[] DistrictArray;

	private int DistrictID;

	private ImageView ivbanner;

	private int RegionVal = 0;

	private int RouteID;

	private static SitesList sitesList = null;

	private static SearchList searchList = null;

	private static bannerList bList = null;

	private static RegisterInfo RInfo = null;

	private static PromoMsg PMsg = null;

	private Location moveLoc = new Location("");

	private Location startMoveLoc = new Location("");

	private GeoPoint enp = null;

	private boolean isTablet = false;

	private boolean disableBookMarkBtn = false;

	public ProgressDialog myDialog = null;

	private int actionButtonWidth = 25;

	private boolean isTappedPccwShopBtn = false;

	final int RQS_GooglePlayServices = 1;

	private String CatID;

	private String HeaderBar_Sim;

	private String HeaderBar_Chi;

	private String HeaderBar_Eng;

	private Button HSSBtn;

	private LinearLayout headerBtnLayout;

	private RelativeLayout mapViewLayout;

	private RelativeLayout hotspotNumLayout;

	private static WebView mWebView;

	private RelativeLayout webViewLayout;

	private Button pccwLogoBtn;

	private Button ActionBtn;

	private Button DirectionLock;

	private static boolean hasShownDirection = false;

	private GeoPoint rdest;

	private static File path;

	private Dialog bmd;

	private Button goSButton;

	private static final String CSL_WIFI_URL_CHI = "http://www.cslwifi.com/cn/location.html";
	
	private static final String CSL_WIFI_URL_ENG = "http://www.cslwifi.com/location.html";
	
	// Bookmark item menu: 0 opens the selected bookmark, 1 deletes it.
	private DialogInterface.OnClickListener mbListener1 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case 0:

				// With no selection the dialog is still dismissed but nothing is opened.
				if (intItemSelected >= 0) {
					// The flag is set before OpenBookMarkItem runs, so it is already on during the
					// open.
					disableBookMarkBtn = true;
					OpenBookMarkItem();
				}

				dialog.dismiss();
				break;
			case 1:

				if (intItemSelected >= 0) {
					String strs[] = new String[1];

					// Binding the id through the ? placeholder keeps the value out of the SQL
					// text, so quotes in an id cannot change the statement.
					String where = "f_equip_id=?";
					// Assumes intItemSelected still indexes bookMarkList's id list; a stale index
					// past its end would throw here.
					strs[0] = (String) bookMarkList.getfId().get(
							intItemSelected);

					int intCol = DBhelper.dbHelper.delete(DBhelper.tables[0],
							where, strs);
					// The list view is refreshed only when at least one row was actually deleted.
					if (intCol > 0) {
						updateBookMarkListView();
					}
				}
				break;

			}
		}
	};

	private static BookMarkArrayList bookMarkList = null;
}
