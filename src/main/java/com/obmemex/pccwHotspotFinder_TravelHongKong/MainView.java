/*
 * Runs the online hotspot map. It locates the device, asks a hotspot service for sites inside the
 * visible map area, and turns the saved reply into pins, a side list and a status line. It can
 * also fetch and draw a route to a chosen site. Network replies come back on main-thread handlers
 * keyed by HttpConnection result codes, and each code picks the parser to run, which then reads a
 * file from path. State is shared through static fields, through the mapOverlays list, whose size
 * tells the search paths which layers are showing, and through the pccwWiFiFinderPrefs store. In
 * that store, locale 0, 1 or any other value picks English, Chinese or simplified texts. The
 * filter, settings, advanced search and bookmark dialogs, a timed promotion poll and a slide-in
 * panel all feed into the same query and redraw path.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbevel.googleWidget.GoogleParser;
import com.dorbevel.googleWidget.Parser;
import com.dorbevel.googleWidget.Route;
import com.dorbevel.googleWidget.RouteOverlay;
import com.dorbevel.sqlitedb.DBhelper;
import com.dorbevel.widget.ADisplay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.obmemex.dataset.BookMarkArrayList;
import com.obmemex.dataset.IndexHash;
import com.obmemex.dataset.MyXMLHandler;
import com.obmemex.dataset.PromoMsg;
import com.obmemex.dataset.RegisterInfo;
import com.obmemex.dataset.SearchList;
import com.obmemex.dataset.SitesList;
import com.obmemex.dataset.XMLBannerLink;
import com.obmemex.dataset.XMLPromoMsg;
import com.obmemex.dataset.XMLPromoRegister;
import com.obmemex.dataset.bannerList;
import com.obmemex.httpdownload.HttpConnection;
import com.obmemex.logger.CustomExceptionHandler;
import com.obmemex.mapOverlayView.MyItemizedOverlay;
import com.spreada.utils.chinese.ZHConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Online-mode map screen. It shows hotspot annotations, a slide-in search panel, and filter,
 * settings and bookmark dialogs, with texts chosen by the stored locale code.
 *
 * Map screen that lists hotspots and switches between the online map, route display and offline
 * mode.
 *
 * This is the map screen that shows hotspots, the panel and the advanced search dialog. The static
 * fields are shared by every instance of this activity and keep their values across recreation
 * while the process lives.
 */
public class MainView extends MapActivity {
	/**
	 * Posts a system notification carrying the text of a new promotion. It is created in onCreate;
	 * promo replies arrive later on the main thread, after onCreate has returned, so it exists
	 * before XMLPromoMsgParser can use it.
	 */
	public NotificationHelper mNotificationHelper;

	/**
	 * Views of the settings dialog, looked up again each time the dialog opens. The offline
	 * download success branch in httpsXMLStream checks them for null first, because the dialog may
	 * never have been opened in this activity.
	 */
	public Button OfflineDLBtn, enterOffline;

	public TextView OfflineText, enterOfflineTitle;

	/**
	 * Static so that the static handler classes can read the zoom level and re-enable the map
	 * without holding an activity reference. It is reassigned from the layout on every onCreate.
	 */
	private static MapView mMapView;

	/**
	 * Taken from mMapView in onCreate. It sets the zoom and animates to the located point, the
	 * default point, a bookmark, a search centre or a dragged-to centre.
	 */
	private MapController mMapController;

	/**
	 * Drives the repeating promotion poll. Each message calls promoScheduler, which sends the
	 * request and queues the next message, so the loop keeps itself going. The activity is held
	 * through a SoftReference, so a message that arrives after the activity has been collected
	 * does nothing.
	 */
	static class SchedulePromoHandler extends Handler {

		SoftReference<MainView> mActivity;

		SchedulePromoHandler(MainView activity) {
			mActivity = new SoftReference<MainView>(activity);
		}

		public void handleMessage(Message msg) {
			MainView theActivity = mActivity.get();
			if (theActivity == null) return;
			theActivity.promoScheduler();
		}

		/**
		 * Drops any pending poll message before queueing one due after delayMillis, so overlapping
		 * calls leave at most one poll pending.
		 */
		public void sleep(long delayMillis) {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	/**
	 * Created with the instance. onDestroy removes its pending message, and that is the only step
	 * in this class that ends the 100-second poll loop.
	 */
	private SchedulePromoHandler mSchedulePromoHandler = new SchedulePromoHandler(
			this);

	/**
	 * Same name as the literal passed to every getSharedPreferences call in this class. Changing
	 * one without the others would split the settings across two stores.
	 */
	public static final String PREFS_NAME = "pccwWiFiFinderPrefs";

	// Location API
	private LocationManager mLocManager;

	// One listener for every request, so a new request replaces the last; released at destroy.
	private LocationListener mlocListener = new MyLocationListener();

	/**
	 * Last known device position, read for every distance, route origin and default search. It is
	 * static, so a fix survives activity recreation. It is replaced by each fix from
	 * MyLocationListener, or set to fixed default coordinates when no provider is enabled; until
	 * then its latitude and longitude read as 0.
	 */
	private static Location mLocation = new Location("");

	// Default zoom level.
	private int mZoomLevel = 22;

	/**
	 * Screen height and width from ADisplay, set in onCreate and again in onConfigurationChanged.
	 * Every panel margin and slide distance is computed from w.
	 */
	private static int h;
	private static int w;
	private RelativeLayout.LayoutParams params;
	/**
	 * Set once per process, so extendedWidthLT and extendedWidthRT get their first values only on
	 * the first onCreate. Later recreations keep the values left by the last panel toggle.
	 */
	private static boolean isIntialize = false;

	/**
	 * Static panel state, true while the side panel is slid in. onCreate and
	 * onConfigurationChanged read it to place the panel. Every open or close path flips it before
	 * starting the animation, so the flag leads the visible state by up to 500 ms.
	 */
	private static boolean isPanelExtended = false;
	/**
	 * Start x of the next slide. Each toggle sets it to where the panel is now before
	 * startMoveInPanel or startMoveOutPanel computes the distance: w - actionButtonWidth when
	 * hidden, w - panelWidth when shown.
	 */
	private static int extendedWidthLT;

	private static int extendedWidthRT;

	/**
	 * Keyword box in the header. Pressing Enter in it runs a keyword search through the key
	 * listener set in onCreate.
	 */
	private EditText stext;

	/**
	 * Result list inside the side panel. Its rows come from searchList through IndexHash, and it
	 * is hidden whenever a new query starts or a query finds nothing.
	 */
	private ListView hotspotListView;

	/**
	 * The overlay list of the map view. Its size encodes what is shown. After addOverlayAction it
	 * holds the touch overlay and itemizedoverlay; a hotspot result adds LocItemizedOverlay as a
	 * third entry, and a route adds more. That is why the search paths test for exactly 3 and
	 * above 3.
	 */
	private List<Overlay> mapOverlays;

	/**
	 * Carries the self-location pin. It is recreated in onCreate and HotspotSearch, filled by the
	 * location listener or the default branch, and relabelled by selfLocBallonLanguage.
	 */
	private MyItemizedOverlay itemizedoverlay;

	/**
	 * Holds the single end-point balloon of a route. It is emptied and refilled by
	 * updateRouteBalloonTap each time a route is requested or relabelled.
	 */
	private MyItemizedOverlay RouteItemizedoverlay;

	/**
	 * Holds the hotspot pins of the current result and is recreated by every XMLQueryParser run
	 * and by OpenBookMarkItem. It stays null until the first result, and runUpdatePointer does
	 * nothing while it is null.
	 */
	private MyItemizedOverlay LocItemizedOverlay;

	/**
	 * Copied from SplashScreenActivity by getGooglePlayServices during onCreate.
	 */
	private static boolean googlePlayServices;

	private Button PccwShopBtn;

	private LinearLayout searchLayout;

	/**
	 * Delays the drag-end refresh by 25 ms and replaces any earlier pending one; see
	 * runUpdatePointerHandler for the zoom gate it applies.
	 */
	private runUpdatePointerHandler mRunUpdatePointerHandler = new runUpdatePointerHandler(
			this);

	/**
	 * List inside the bookmark dialog. It is reassigned each time DisplayBookmarkDialog builds a
	 * new dialog, and updateBookMarkListView sets its adapter.
	 */
	private ListView bookmarkListView;

	/**
	 * Header status line. It is static so that the static DownloadXMLHandler and
	 * runUpdatePointerHandler can write to it. Each status change also stores all three language
	 * versions in the HeaderBar fields, so setLanguage can redisplay the status in another
	 * language.
	 */
	private static TextView HotspotNumTv;
	private Button AdvSearchButton;
	private Button FilterButton;
	private Button BookMarkBtn;
	private Button InfoButton;

	/**
	 * Progress bar of the settings dialog, visible while an offline download runs. It is looked up
	 * again each time the dialog opens.
	 */
	public ProgressBar offPbar;

	/**
	 * Weighted list area of the panel. Its layout params are applied in onCreate and reapplied on
	 * configuration change.
	 */
	private LinearLayout ListPanel;

	/**
	 * Panel width in pixels. onCreate takes three quarters of the shorter screen side, rounds it
	 * down to a multiple of 5, then adds 5 if it ends in 0, so the width always ends in 5.
	 */
	private int panelWidth = 0;

	/**
	 * Provider flags, read in onCreate and again in HotspotSearch. A failing isProviderEnabled
	 * call leaves the earlier value in place; at start that value is false.
	 */
	private boolean network_enabled = false;

	/**
	 * True from the moment a route is requested until a search path resets the overlays. While it
	 * is true, the search paths rebuild the whole overlay list instead of dropping only the last
	 * layer.
	 */
	private boolean b_KMLRoute = false;

	/**
	 * Set when the current result, a shown detail or a drawn list row has category code 14.
	 * XMLQueryParser then appends a note to the hotspot count.
	 */
	private boolean isUniversity = false;

	/**
	 * True while hotspot pins are on the map. When it is false and no extra layer is present, each
	 * search path runs a fresh query.
	 */
	private boolean hasAnnotation = false;

	/**
	 * Passed to XMLQueryParser. True makes it centre the map between the first and last result;
	 * false leaves the map where it is.
	 */
	private boolean b_mapMv = false;

	/**
	 * Category chosen in the filter dialog, as the string of the spinner position. The value "0"
	 * matches every category in XMLQueryParser.
	 */
	private String fCatID;

	/**
	 * True until a self-location pin has been placed. setLanguage relabels that pin only once this
	 * is false, and HotspotSearch sets it back to true while the pin is rebuilt.
	 */
	private boolean startLoadingSelfLoc = true;

	/**
	 * True while an offline download is running, so the settings dialog shows progress instead of
	 * the download button. Each completion and error handler sets it back to false.
	 */
	private boolean b_startOfflineDownload = false;

	private boolean gps_enabled = false;

	private static LinearLayout sidePanelLayout;

	/**
	 * Bookmark row last tapped, read by bookmarkMenuListener and OpenBookMarkItem. A value of -1
	 * means no valid row, and then both menu actions do nothing.
	 */
	private int intItemSelected = -1;

	/**
	 * Device identifier sent with promo requests and analytics events. onCreate falls back to the
	 * model name and the Android ID when the telephony ID is null.
	 */
	private String imeiCode;

	/**
	 * Link for the banner image. It is set only when the banner reply has exactly one entry, and
	 * lbrowser does nothing while it is null.
	 */
	private String bannerURL = null;

	private String bannerImg;

	/**
	 * Region and district names for the current locale, reset by onCreate and setLanguage. They
	 * are indexed by code minus one, so a district code of 3 reads DistrictArray[2].
	 */
	private static String[] RegionArray;

	private static String[] DistrictArray;

	/**
	 * District spinner position plus one, so the first district is 1. It is added to RegionVal to
	 * form the dist_id of an advanced search.
	 */
	private int DistrictID;

	private ImageView ivbanner;

	/**
	 * Offset of the chosen region: 0, 20, 50 or 60 for region positions 0 to 3. For example,
	 * region position 1 with district position 2 gives 20 + 3, which is dist_id 23.
	 */
	private int RegionVal = 0;

	/**
	 * searchList index of the route destination. It is kept so that setLanguage can rebuild the
	 * end-point balloon in another language.
	 */
	private int RouteID;

	/**
	 * Every site from the last parsed query.xml. The bookmark save reads a complete record from
	 * it, using a result's row id as the index.
	 */
	private static SitesList sitesList = null;

	/**
	 * Filtered results shown as pins and list rows. Each entry's row id is its index in sitesList,
	 * except in the one-row list built from a bookmark, where it is the bookmark index.
	 */
	private static SearchList searchList = null;

	private static bannerList bList = null;

	private static RegisterInfo RInfo = null;

	private static PromoMsg PMsg = null;

	/**
	 * Map centre at the end of the last drag. runUpdatePointer compares it with startMoveLoc to
	 * decide whether to refresh.
	 */
	private Location moveLoc = new Location("");

	/**
	 * Map centre at the start of the last drag, set on touch down by MapOverlay.
	 */
	private Location startMoveLoc = new Location("");

	/**
	 * Map centre point at the end of the last drag; runUpdatePointer animates the map to it before
	 * querying.
	 */
	private GeoPoint moveEndPoint = null;

	/**
	 * True unless both sides fit under 600 by 1024 pixels in either orientation. It only decides
	 * which banner resolution setLanguage requests.
	 */
	private boolean isTablet = false;

	/**
	 * Hides the bookmark save button in the detail dialog. It is set when a bookmark is opened and
	 * cleared by each new query or drag refresh.
	 */
	private boolean disableBookMarkBtn = false;

	/**
	 * If set, it is dismissed when an offline download finishes, by either download handler.
	 */
	public ProgressDialog myDialog = null;

	/**
	 * Width of the panel edge left on screen while the panel is hidden. onCreate replaces the
	 * default 25 with 5 before any layout uses it.
	 */
	private int actionButtonWidth = 25;

	/**
	 * Set by the shop button. The next ActionBtn tap then runs HotspotSearch instead of toggling
	 * the panel, and the end of every slide-out clears it.
	 */
	private boolean isTappedPccwShopBtn = false;

	final int RQS_GooglePlayServices = 1;

	/**
	 * Category used by the re-queries from settings, the direction unlock and advanced search
	 * results. The advanced search spinner sets it, and each plain fetch handled by
	 * DownloadXMLHandler resets it to "0".
	 */
	private String CatID;

	/**
	 * Current status text in all three languages. setLanguage shows the one for the new locale, so
	 * a language change redisplays the same status without rerunning the step that produced it.
	 */
	private String HeaderBar_Sim;

	private String HeaderBar_Chi;

	private String HeaderBar_Eng;

	private Button HSSBtn;

	private LinearLayout headerBtnLayout;

	/**
	 * Holds the map and receives the side panel as an added child in onCreate.
	 */
	private RelativeLayout mapViewLayout;

	private RelativeLayout hotspotNumLayout;

	/**
	 * Static; pointed at the layout's web view again each time setupWebView runs.
	 */
	private static WebView mWebView;

	private RelativeLayout webViewLayout;

	private Button pccwLogoBtn;

	private Button ActionBtn;

	private Button DirectionLock;

	/**
	 * Static and true while a drawn route is shown. MapOverlay then ignores drags, setLanguage
	 * rebuilds the route balloon, and the settings confirm skips its re-query. Only drawRoute sets
	 * it to true.
	 */
	private static boolean hasShownDirection = false;

	/**
	 * Route end point, set in the detail dialog before getDirections runs. updateRouteBalloonTap
	 * places the end balloon here.
	 */
	private GeoPoint rdest;

	/**
	 * Directory from PccwWifiPref.getSystemPath. The parsers read query.xml, banner.xml,
	 * Register.xml and promo.xml from it, and GoogleParser reads the route reply from it.
	 */
	private static File path;

	/**
	 * Kept so that OpenBookMarkItem can dismiss the dialog. It must already exist from
	 * DisplayBookmarkDialog before a bookmark is opened.
	 */
	private Dialog bookmarkDialog;

	private Button goSButton;

	private static final String CSL_WIFI_URL_CHI = "http://www.cslwifi.com/cn/location.html";
	
	private static final String CSL_WIFI_URL_ENG = "http://www.cslwifi.com/location.html";
	
	// Bookmark item menu: 0 opens the selected bookmark, 1 deletes it.
	private DialogInterface.OnClickListener bookmarkMenuListener = new DialogInterface.OnClickListener() {
		// which is the index in the two-item menu built in DisplayBookmarkDialog: 0 for the open
		// text, 1 for the delete text.
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case 0:

				// A row of -1, set when the list is empty, skips opening; the dialog closes either
				// way.
				if (intItemSelected >= 0) {
					// Hides the save button in the opened bookmark's detail, because its one-row
					// list carries a bookmark index as row id, not a sitesList index.
					disableBookMarkBtn = true;
					OpenBookMarkItem();
				}

				dialog.dismiss();
				break;
			case 1:

				if (intItemSelected >= 0) {
					String whereArgs[] = new String[1];

					// Bookmarks are matched on f_equip_id. getfId holds that column, since it is
					// the first column read in updateBookMarkListView.
					String where = "f_equip_id=?";
					whereArgs[0] = bookMarkList.getfId().get(
							intItemSelected);

					// tables[0] is the table that updateBookMarkListView reads. The list reloads
					// only when at least one row was actually removed; the menu dialog closes on
					// its own after an item is picked.
					int deletedRows = DBhelper.dbHelper.delete(DBhelper.tables[0],
							where, whereArgs);
					if (deletedRows > 0) {
						updateBookMarkListView();
					}
				}
				break;

			}
		}
	};

	/**
	 * Rows of the bookmark table, rebuilt by each updateBookMarkListView. The adapter and both
	 * menu actions index it by list position.
	 */
	private static BookMarkArrayList bookMarkList = null;


    /**
     * Builds the whole screen in a fixed order: preferences and the promo poll, database, screen
     * sizes, overlays and views, locale texts, location start-up, side panel, click handlers, and
     * finally setLanguage. setLanguage must come last because it needs the buttons, HotspotNumTv
     * and the list already found.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // From here on, uncaught exceptions in every thread go to CustomExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
         // getDeviceId can return null, for example on devices without telephony. The fallback
         // then joins the model name and the Android ID with an underscore.
         imeiCode = telephonyManager.getDeviceId();
        if (imeiCode == null){
            imeiCode =  new StringBuilder(String.valueOf(Build.MODEL)).append("_").append(Settings.System.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID)).toString();
        }
        // Setup Google Analytics
        PccwWifiPref.InitGoogleAnalyticsTracker(MainView.this);
        PccwWifiPref.CapturGoogleAnalyticsPageView("/Online Mode");

        // All screens here share this preferences file for locale, saVal, sCat,
        // Init and offlineDLDate.
        SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Init is false only on the first run. It is stored as true at once, so the download
        // prompt of goInfoPagePrompt is shown a single time per install.
        boolean isInitApp = settings.getBoolean("Init", false);
        // Setup the Information page
        if(isInitApp == false) {
            editor.putBoolean("Init", true);
            goInfoPagePrompt();
        }
        // Publishes the panel-closing handler before any map item can be tapped.
        MapItemCallout();

        editor.putBoolean("returnAction", false);
        // commit writes Init and returnAction synchronously, before the rest of start-up reads the
        // store.
        editor.commit();
        int localeCode = settings.getInt("locale", 0);
        // Sends the first promo request now and queues the next one 100 seconds later. imeiCode is
        // already set at this point, so the request carries the identifier.
        promoScheduler();
        // setup the notification handler
        mNotificationHelper = new NotificationHelper(this);
        // Opens the bookmark database before any bookmark dialog or save can use it.
        DBhelper.InitDB(this);
        // Setup the display dimension
        h = ADisplay.getHeight(this);
        w = ADisplay.getWidth(this);
        // The panel is sized from the shorter side, so its width stays the same in either
        // orientation.
        int shDWidth= w;
        if (w > h)
        	shDWidth = h;
        // Example: a 480 by 800 screen gives 0.75 * 480 = 360. That is a multiple of 5 ending in
        // 0, so it becomes 365. A 500 wide screen gives 375, which already ends in 5 and stays;
        // 362 would first round down to 360.
        panelWidth = (int) (shDWidth * 0.75);
        panelWidth = panelWidth - (panelWidth % 5);

        // make the width end in 5
        if ((panelWidth % 10) == 0)
            panelWidth += 5;
        // Overrides the field default of 25, leaving a 5 pixel strip of the hidden panel on screen
        // for it to slide from.
        actionButtonWidth = 5;
        // Locks the screen to portrait. The tablet test that follows counts a screen as a phone
        // when both sides fit under 600 by 1024 either way: 480 by 800 is a phone, 800 by 1280 a
        // tablet.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // detect if it's a tablet
        if ((h < 1024 && w < 600) || (h < 600 && w < 1024))
            isTablet = false;
        else
            isTablet = true;

        // Base directory of the downloaded reply files that every parser below reads.
        path = PccwWifiPref.getSystemPath(this);
        HotspotNumTv = (TextView) findViewById(R.id.hotspotNumTv);

        //---------------------------------------------------------------------------//
        // The Google Map Overlay Setup
        //---------------------------------------------------------------------------//
        mMapView = (MapView) findViewById(R.id.mapview); // referring to the main map view
        
        // The overlay list of the map; see mapOverlays for what its size means.
        mapOverlays = mMapView.getOverlays();
        Drawable drawable = this.getResources().getDrawable(R.drawable.google_pin);
        if (itemizedoverlay != null)
            itemizedoverlay.ClearArrayListItem();
        // Pin overlay for the device's own location, using the google_pin drawable.
        itemizedoverlay = new MyItemizedOverlay(drawable, mMapView, this);

        // Route annotation overlay
        Drawable drawable2 = this.getResources().getDrawable(R.drawable.marker3);
        if (RouteItemizedoverlay != null)
            RouteItemizedoverlay.ClearArrayListItem();
        // A separate overlay with its own marker for the route end point, so the route pin and the
        // self pin can be cleared apart.
        RouteItemizedoverlay = new MyItemizedOverlay(drawable2, mMapView, this);

        webViewLayout = (RelativeLayout) findViewById(R.id.webViewLayout);
        mapViewLayout = (RelativeLayout) findViewById(R.id.mapViewLayout);
        headerBtnLayout = (LinearLayout) findViewById(R.id.headerBtnLayout);
        hotspotNumLayout = (RelativeLayout)findViewById(R.id.hotspotNumLayout);
        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        pccwLogoBtn= (Button) findViewById(R.id.pccwLogo);
        InfoButton = (Button) findViewById(R.id.infoBtn);
        ActionBtn = (Button) findViewById(R.id.ActionBtn);
        PccwShopBtn = (Button) findViewById(R.id.PccwShopBtn);
        DirectionLock = (Button) findViewById(R.id.DirectionLock);
    	BookMarkBtn = (Button) findViewById(R.id.BookmarkBtn);
        HSSBtn = (Button) findViewById(R.id.HSSBtn);
        stext = (EditText)findViewById(R.id.SearchText01);
        goSButton = (Button) findViewById(R.id.goSButton);

        // Starting status texts in all three languages; see the HeaderBar fields.
        HeaderBar_Eng = getResources().getText(R.string.HOTSPOT_MODE_ENG).toString();
        HeaderBar_Chi = getResources().getText(R.string.HOTSPOT_MODE_CHI).toString();
        HeaderBar_Sim = getResources().getText(R.string.HOTSPOT_MODE_SIM).toString();

        // Setup the Title and Region Array
        if(localeCode == 0) {
            DistrictArray = getResources().getStringArray(R.array.District_Eng_array);
            RegionArray = getResources().getStringArray(R.array.Region_Eng_array);
            HotspotNumTv.setText(HeaderBar_Eng);
        } else if (localeCode == 1) {
            DistrictArray = getResources().getStringArray(R.array.District_Chi_array);
            RegionArray = getResources().getStringArray(R.array.Region_Chi_array);
            HotspotNumTv.setText(HeaderBar_Chi);
        }else {
            DistrictArray = getResources().getStringArray(R.array.District_Sim_array);
            RegionArray = getResources().getStringArray(R.array.Region_Sim_array);
            HotspotNumTv.setText(HeaderBar_Sim);
        }

        //---------------------------------------------------------------------------//
        // The Setup of Find My Location
        //---------------------------------------------------------------------------//
        if (mLocManager == null)
            mLocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The zoom is set before any fix arrives, so the first animateTo lands at mZoomLevel.
        mMapController = mMapView.getController();
        mMapController.setZoom(mZoomLevel); // Zoom 1 is world view
        mMapView.setBuiltInZoomControls(true);

        // if the phone has no GPS and network provider, set a default center point
        try {
            // isProviderEnabled can throw. A failure leaves the flag false, which counts as the
            // provider being off.
            network_enabled = mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        try {
            gps_enabled = mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {

        }

        // no GPS and network avaliable
        if (!gps_enabled && !network_enabled) {
        	// With neither provider on, the device position is set to fixed default coordinates so
        	// that a first search can still run around them.
        	mLocation.setLatitude(22.2819444);
            mLocation.setLongitude(114.1580556);

            // Installs the drag-tracking overlay first, after clearing whatever the list held.
            MapOverlay mapOverlay = new MapOverlay();
            List<Overlay> listOfOverlays = mMapView.getOverlays();
            listOfOverlays.clear();
            listOfOverlays.add(mapOverlay);

            // GeoPoint takes microdegrees, so the degrees are multiplied by 1E6 and truncated to
            // int.
            GeoPoint point = new GeoPoint((int) (mLocation.getLatitude() * 1E6),(int) (mLocation.getLongitude() * 1E6));
            mMapController.animateTo(point);
            HeaderBar_Eng = getResources().getText(R.string.UPDATETV_ENG).toString();
            HeaderBar_Chi = getResources().getText(R.string.UPDATETV_CHI).toString();
            HeaderBar_Sim = getResources().getText(R.string.UPDATETV_SIM).toString();
            // Setup the self location annotation
            if(localeCode == 0) {
                OverlayItem overlayitem = new OverlayItem(point, getResources().getText(R.string.APP_TITLE_ENG).toString(), getResources().getText(R.string.SELF_LOC_ENG).toString());
                itemizedoverlay.addOverlay(overlayitem);
                HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_ENG).toString());

            } else if (localeCode == 1) {
                OverlayItem overlayitem = new OverlayItem(point, getResources().getText(R.string.APP_TITLE_CHI).toString(), getResources().getText(R.string.SELF_LOC_CHI).toString());
                itemizedoverlay.addOverlay(overlayitem);
                HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_CHI).toString());

            }else {
                OverlayItem overlayitem = new OverlayItem(point, getResources().getText(R.string.APP_TITLE_SIM).toString(), getResources().getText(R.string.SELF_LOC_SIM).toString());
                itemizedoverlay.addOverlay(overlayitem);
                HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_SIM).toString());
            }


            // The self pin now exists, so later locale changes will relabel it.
            startLoadingSelfLoc = false;
            // Adds the self pin overlay as the second layer, after the touch overlay.
            mapOverlays.add(itemizedoverlay);
            mMapView.invalidate();

            // Search distance setting, 10 by default. runUpdatePointer also uses it as the drag
            // threshold in metres.
            int saVal = settings.getInt("saVal", 10);
            // Queries hotspots around the default point and the current map corners.
            getPoint(mLocation, saVal);
            // Display the alert Dialog if no GPS and Network provider isn't available
            String OKBtnText = "", Msg = "";
            if(localeCode == 0){
                OKBtnText = getResources().getText(R.string.OK_BTN_ENG).toString();
                Msg = getResources().getText(R.string.ENABLE_LBS_ENG).toString();
            } else if (localeCode == 1) {
                OKBtnText = getResources().getText(R.string.OK_BTN_CHI).toString();
                Msg = getResources().getText(R.string.ENABLE_LBS_CHI).toString();
            } else {
                OKBtnText = getResources().getText(R.string.OK_BTN_SIM).toString();
                Msg = getResources().getText(R.string.ENABLE_LBS_SIM).toString();
            }
            // Asks the user to turn on location. The button only closes the dialog.
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(getResources().getText(R.string.app_name).toString());
            ad.setMessage(Msg);

            ad.setNeutralButton(OKBtnText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                }
            });
            ad.show();
        }


        // Each enabled provider reports to the same listener with no minimum time or distance. The
        // listener unregisters itself after its first fix, so one fix is used per request.
        if (gps_enabled) // request GPS tracking
            mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);

        if (network_enabled) // request Network tracking (Wifi, Celluar Network)
            mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);

        // The side panel comes from its own layout and is added to mapViewLayout further down, so
        // its views are looked up on sidePanelLayout, not on the activity.
        LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        sidePanelLayout = (LinearLayout) inflate.inflate(R.layout.searchbutton, null);
        hotspotListView =  (ListView)sidePanelLayout.findViewById(R.id.ListView01);
        hotspotListView.setTextFilterEnabled(true);

        // setup on keyboard enter button
        stext.setOnKeyListener(new View.OnKeyListener() {
            // Acts only on the Enter key-down. Returning true consumes Enter so the box gets no
            // newline; all other keys pass through.
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // With empty text, Enter only closes the keyboard.
                    int numText = stext.getText().length();

                    if(numText>0) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(stext.getWindowToken(), 0);
                        hotspotListView.setVisibility(View.GONE);

                        // Any open balloon is closed before the result set changes under it.
                        if (LocItemizedOverlay != null)
                            LocItemizedOverlay.hideBalloon();
                        if (itemizedoverlay != null)
                            itemizedoverlay.hideBalloon();
                        if (RouteItemizedoverlay != null)
                            RouteItemizedoverlay.hideBalloon();

                        // The locale is read fresh because the settings dialog may have changed it
                        // since onCreate.
                        int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE).getInt("locale", 0);

                        HeaderBar_Eng = getResources().getText(R.string.UPDATETV_ENG).toString();
                        HeaderBar_Chi = getResources().getText(R.string.UPDATETV_CHI).toString();
                        HeaderBar_Sim = getResources().getText(R.string.UPDATETV_SIM).toString();

                        if (localeCode == 0)
                            HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_ENG).toString());
                        else if (localeCode == 1)
                            HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_CHI).toString());
                        else
                            HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_SIM).toString());
                        mMapView.postInvalidate();

                        // The keyword is logged in lower case.
                        PccwWifiPref.CaptureGoogleAnalytics("Keyword Search","Online Mode",stext.getText().toString().toLowerCase(),0);

                        // Overlay rebuild rule shared by every search path. With a route drawn or
                        // more than three layers, the list is reset to the touch and self layers
                        // before querying. With exactly three, the last layer, the previous
                        // hotspot pins, is dropped. With fewer, a query runs only when no pins are
                        // showing.
                        if (b_KMLRoute || mapOverlays.size() > 3) { // Setup the all annotation (clear off the current anntoation and display all the point)
                            mapOverlays.clear();
                            addOverlayAction();
                            b_KMLRoute = false;
                            mMapView.invalidate();
                            getKeywordSearch(stext.getText().toString());
                        }else {
                            if (mapOverlays.size() == 3) { // display the max. annotation
                                mapOverlays.remove(mapOverlays.size() - 1);
                                mMapView.invalidate();
                                getKeywordSearch(stext.getText().toString());
                            } else {
                                if (!hasAnnotation)
                                    getKeywordSearch(stext.getText().toString());
                            }
                        }
                    } else {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(stext.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });

        // The panel's buttons and banner are looked up under searchPanel.
        LinearLayout searchPanel = (LinearLayout) sidePanelLayout.findViewById(R.id.searchPanel);
        ListPanel = (LinearLayout) searchPanel.findViewById(R.id.ListPanel);
        AdvSearchButton = (Button) searchPanel.findViewById(R.id.AdvSearchButton);
        FilterButton = (Button) searchPanel.findViewById(R.id.FilterButton);
        ivbanner = (ImageView) searchPanel.findViewById(R.id.bannerPicture);
        // Zero height with weight 1 makes the list take the panel's leftover height.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
        lparams.weight = 1.0f;

        // When the screen is narrower than the panel, the banner is hidden and the panel narrowed
        // by 100 pixels.
        if( w < panelWidth) {
            panelWidth -= 100;
            ivbanner.setVisibility(View.GONE);
        }
        // Button widths follow the panel width. For a 365 pixel panel, advanced search gets 182
        // and the filter 365 * 5 / 18 = 101, both by integer division.
        ViewGroup.LayoutParams AdvParams = AdvSearchButton.getLayoutParams();
        AdvParams.width = (panelWidth/2);

        ViewGroup.LayoutParams FilterParams = FilterButton.getLayoutParams();
        FilterParams.width = ((panelWidth*5)/18);

        // The search box leaves room for 2.5 go-button widths. At 1.5 pixels per dp, 28 dp is 42
        // pixels, so a 365 panel gives 365 - 105 = 260.
        ViewGroup.LayoutParams sTextParams = stext.getLayoutParams();
        sTextParams.width = (int)(panelWidth-(dpToPixels(28f) *2.5));

        ViewGroup.LayoutParams goSButtonParams = goSButton.getLayoutParams();
        goSButtonParams.width = dpToPixels(28f);
        goSButtonParams.height = dpToPixels(28f);

        AdvSearchButton.setLayoutParams(AdvParams);
        FilterButton.setLayoutParams(FilterParams);
        stext.setLayoutParams(sTextParams);
        goSButton.setLayoutParams(goSButtonParams);
        ListPanel.setLayoutParams(lparams);

        // On the first creation in a process, the next slide-in starts from the hidden position.
        if (!isIntialize){
            isIntialize = true;
            extendedWidthLT = w - actionButtonWidth;
            extendedWidthRT = w - actionButtonWidth + panelWidth;
        }

        // The panel is panelWidth wide and full height. With the 5 pixel edge, hidden means a
        // leftMargin of w - 5, for example 475 on a 480 wide screen, and shown means w -
        // panelWidth, 115 for a 365 panel.
        params = new RelativeLayout.LayoutParams(panelWidth, h);
        if (!isPanelExtended) {
            params.leftMargin = w - actionButtonWidth;
            params.topMargin = 0;
            params.rightMargin = w - actionButtonWidth + panelWidth;
        } else {
            params.leftMargin = w - panelWidth;
            params.topMargin = 0;
            params.rightMargin = w - actionButtonWidth + panelWidth;
        }
        // Added after the map view, so it draws above the map.
        mapViewLayout.addView(sidePanelLayout, params);

        // Set up the Google Play Services
        getGooglePlayServices();

        // Tapping the banner opens bannerURL when one has been parsed, and logs the tap.
        ivbanner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lbrowser(v);
                PccwWifiPref.CaptureGoogleAnalytics("Banner","Online Mode",imeiCode,0);

            }
        });
        // Toggles the panel, unless the shop button has armed isTappedPccwShopBtn. In that case
        // this tap returns to the location search.
        ActionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isTappedPccwShopBtn){
                    HotspotSearch();
                    isTappedPccwShopBtn = false;
                } else {
                    if (isPanelExtended) {
                        // The slide-out starts from the shown position, w - panelWidth.
                        extendedWidthLT = w - panelWidth ;
                        extendedWidthRT = w;
                        isPanelExtended = false;
                        startMoveOutPanel();

                    } else {
                        isPanelExtended = true;
                        // The slide-in starts from the hidden position, w - actionButtonWidth, and
                        // passes 1 as showDialog.
                        extendedWidthLT = w - actionButtonWidth;
                        extendedWidthRT = w - actionButtonWidth + panelWidth;
                        startMoveInPanel(1);
                    }
                }
            }
        });

        // the logo button is a shortcut to the splash view
        pccwLogoBtn.setOnClickListener(new View.OnClickListener() {
            // Returns to the splash screen and finishes this activity, so it is not kept behind
            // it.
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainView.this, SplashScreenActivity.class);
                startActivity(intent);
                MainView.this.finish();
            }
        });

        AdvSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                DisplayAdvSearchDialog();
            }
        });



        // The filter dialog drops any route lock and lists the categories for the current locale.
        // It restores the saved category, and on OK re-parses the last query.xml with that
        // category.
        FilterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Clearing the route flag lets drags refresh hotspots again.
                hasShownDirection = false;
                DirectionLock.setVisibility(View.GONE);
                final Dialog d = new Dialog(MainView.this);
                d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                d.setContentView(R.layout.filter);

                final Spinner CategoriesFilter;
                CategoriesFilter = (Spinner) d.findViewById(R.id.spinner_Filter_Categories);
                final Button OKButton = (Button) d.findViewById(R.id.OKButton_Filter);
                final Button CANCELButton = (Button) d.findViewById(R.id.CancelButton_Filter);
                final TextView FilterTitle = (TextView) d.findViewById(R.id.filterTitle);

                ArrayAdapter<?> f_Adapter;
                SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
                int localeCode = settings.getInt("locale", 0);

                if (localeCode == 0) {
                    d.setTitle(getResources().getText(R.string.FILTER_BTN_ENG).toString());
                    f_Adapter = ArrayAdapter.createFromResource( d.getContext(), R.array.Categories_Eng_array, android.R.layout.simple_spinner_item);

                    FilterTitle.setText(getResources().getText(R.string.FILTER_BTN_ENG).toString());
                    OKButton.setText(getResources().getText(R.string.OK_BTN_ENG).toString());
                    CANCELButton.setText(getResources().getText(R.string.CANCEL_BTN_ENG).toString());

                } else if (localeCode == 1) {
                    d.setTitle(getResources().getText(R.string.FILTER_BTN_CHI).toString());
                    f_Adapter = ArrayAdapter.createFromResource( d.getContext(), R.array.Categories_Chi_array, android.R.layout.simple_spinner_item);

                    FilterTitle.setText(getResources().getText(R.string.FILTER_BTN_CHI).toString());
                    OKButton.setText(getResources().getText(R.string.OK_BTN_CHI).toString());
                    CANCELButton.setText(getResources().getText(R.string.CANCEL_BTN_CHI).toString());

                } else {
                    d.setTitle(getResources().getText(R.string.FILTER_BTN_SIM).toString());
                    f_Adapter = ArrayAdapter.createFromResource( d.getContext(), R.array.Categories_Sim_array, android.R.layout.simple_spinner_item);

                    FilterTitle.setText(getResources().getText(R.string.FILTER_BTN_SIM).toString());
                    OKButton.setText(getResources().getText(R.string.OK_BTN_SIM).toString());
                    CANCELButton.setText(getResources().getText(R.string.CANCEL_BTN_SIM).toString());
                }
                f_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                CategoriesFilter.setAdapter(f_Adapter);
                // Restores the last category position. sCat is shared with the advanced search
                // dialog, so a choice in either shows in both.
                CategoriesFilter.setSelection(settings.getInt("sCat", 0));

                // Re-parses the saved query.xml with fCatID and centres on the result. No new
                // network request is sent; the pins come from the last reply.
                OKButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // hide the balloons
                        if (LocItemizedOverlay != null)
                            LocItemizedOverlay.hideBalloon();
                        if (itemizedoverlay != null)
                            itemizedoverlay.hideBalloon();
                        if (RouteItemizedoverlay != null)
                            RouteItemizedoverlay.hideBalloon();

                        int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE).getInt("locale", 0);

                        if (localeCode == 0)
                            HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_ENG).toString());
                        else if ( localeCode == 1 )
                            HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_CHI).toString());
                        else
                            HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_SIM).toString());
                        mMapView.postInvalidate();

                        // * Google Analytics API Setup - Filter/Online mode
                        PccwWifiPref.CaptureGoogleAnalytics("Filter","Online mode","Categories:"+fCatID,0);

                        // Same overlay rebuild rule as the keyword search. b_mapMv set to true
                        // makes XMLQueryParser centre on the filtered result.
                        if (b_KMLRoute || mapOverlays.size()>3) {
                            mapOverlays.clear();
                            addOverlayAction();
                            b_KMLRoute = false;
                            mMapView.invalidate();
                            b_mapMv = true;
                            XMLQueryParser(fCatID,b_mapMv);
                    }else
                            if (mapOverlays.size() == 3) {
                                mapOverlays.remove(mapOverlays.size() - 1);
                                mMapView.invalidate();
                                b_mapMv = true;
                                XMLQueryParser(fCatID,b_mapMv);
                            } else
                              if (hasAnnotation == false) {
                                    b_mapMv = true;
                                    XMLQueryParser(fCatID,b_mapMv);
                              }
                        d.dismiss();
                    }
                });

                CANCELButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        d.dismiss();
                    }
                });

                CategoriesFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    // Stores each pick at once. The spinner reports its initial selection after
                    // layout, which sets fCatID before OK can be tapped.
                    public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                        SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("sCat", pos);
                        editor.commit();
                        fCatID = String.valueOf(settings.getInt("sCat", 0));
                    }

                    // Falls back to the stored category.
                    public void onNothingSelected(AdapterView<?> parent) {
                        SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
                        fCatID = String.valueOf(settings.getInt("sCat", 0));
                    }
                });
                d.show();
            }
        });

        // Locates the device again and requests hotspots for it, then slides the panel out if it
        // is showing.
        HSSBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mLocation != null) {
                    // Google Analytics API Setup - Hotspot Search
                    PccwWifiPref.CaptureGoogleAnalytics("Hotspot Search button","Online mode",imeiCode,0);
                    HotspotSearch();
                    if (isPanelExtended) {
                        extendedWidthLT = w - panelWidth ;
                        extendedWidthRT = w;
                        isPanelExtended = false;
                        startMoveOutPanel();
                    }
                }
            }
        });

        // Builds the settings dialog with language, search distance, version and offline download
        // state, and applies the choices on confirm.
        InfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                final Dialog ind = new Dialog(MainView.this);
                Window window = ind.getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                ind.setContentView(R.layout.settings);

                final RadioButton ChiRadioButton,EngRadioButton, SimRadioButton,SA500m_Button, SA1000m_Button, SA1500m_Button; // radio button
                ChiRadioButton = (RadioButton)ind.findViewById(R.id.radio_chi);
                EngRadioButton = (RadioButton)ind.findViewById(R.id.radio_eng);
                SimRadioButton = (RadioButton)ind.findViewById(R.id.radio_sim);
                SA500m_Button = (RadioButton)ind.findViewById(R.id.SARButton01);
                SA1000m_Button = (RadioButton)ind.findViewById(R.id.SARButton02);
                SA1500m_Button = (RadioButton)ind.findViewById(R.id.SARButton03);
                final LinearLayout downloadlayout = (LinearLayout)ind.findViewById(R.id.downloadLayout);
                final TextView langLabel, SearchTv, abouttext, aboutlabel, versionLabel;
                langLabel = (TextView) ind.findViewById(R.id.LangTitle);
                SearchTv = (TextView) ind.findViewById(R.id.SearchingAreaTV);
                versionLabel = (TextView) ind.findViewById(R.id.versionTitle);
                aboutlabel = (TextView) ind.findViewById(R.id.aboutTitle);
                abouttext = (TextView) ind.findViewById(R.id.aboutText);
                final Button confirmButton = (Button) ind.findViewById(R.id.confirmButton);
                final TextView versionText = (TextView) ind.findViewById(R.id.versionText);
                versionText.setText(PccwWifiPref.getVersionName(MainView.this));

                final SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
                offPbar = (ProgressBar) ind.findViewById(R.id.offlinePBar);
                enterOfflineTitle = (TextView) ind.findViewById(R.id.enterOfflineTitle);
                enterOffline = (Button) ind.findViewById(R.id.enterOfflineBtn);
                OfflineText = (TextView) ind.findViewById(R.id.offlineTitle);
                OfflineDLBtn= (Button) ind.findViewById(R.id.offlineDLBtn);

                final int localeCode = settings.getInt("locale", 0);
                // Stored download day as a yyyyMMdd number, or 0 if none. It is compared as text
                // with today's date in the same form, so the dialog shows the updated state only
                // on the day of the last download.
                final String offlineDLDate = Long.toString(settings.getLong("offlineDLDate", 0));

                Date now = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                final String CurrentDateStr = format.format(now);

                downloadlayout.setVisibility(View.VISIBLE);
                // saVal values 10, 15 and 20 check the three distance buttons in order. Any other
                // stored value leaves all three unchecked.
                int saVal = settings.getInt("saVal", 10);
                if (saVal == 10) {
                    SA500m_Button.setChecked(true);
                    SA1000m_Button.setChecked(false);
                    SA1500m_Button.setChecked(false);
                }else if (saVal == 15) {
                    SA500m_Button.setChecked(false);
                    SA1000m_Button.setChecked(true);
                    SA1500m_Button.setChecked(false);
                }else if (saVal == 20) {
                    SA500m_Button.setChecked(false);
                    SA1000m_Button.setChecked(false);
                    SA1500m_Button.setChecked(true);
                }

                if(localeCode ==0) {
                    EngRadioButton.setChecked(true);
                    ChiRadioButton.setChecked(false);
                    SimRadioButton.setChecked(false);
                    ind.setTitle(getResources().getText(R.string.setting_ENG).toString());
                    confirmButton.setText(getResources().getText(R.string.OKBtn_ENG).toString());

                    langLabel.setText(getResources().getText(R.string.languages_ENG).toString());
                    versionLabel.setText(getResources().getText(R.string.version_ENG).toString());
                    aboutlabel.setText(getResources().getText(R.string.about_ENG).toString());
                    abouttext.setText(getResources().getText(R.string.about_txt_ENG).toString());
                    SearchTv.setText(getResources().getText(R.string.SEARCHING_AREA_ENG).toString());
                    OfflineDLBtn.setText(getResources().getText(R.string.OFFLINE_DL_ENG).toString());
                    enterOfflineTitle.setText(getResources().getText(R.string.ENTER_OFFLINE_MODE_ENG).toString());
                    enterOffline.setText(getResources().getText(R.string.ENTER_ENG).toString());

                    // Three states: downloaded today, a download running, or the download button
                    // on offer.
                    if (offlineDLDate.equals(CurrentDateStr)){
                        OfflineText.setText(getResources().getText(R.string.OFFLINE_UPDATED_ENG).toString());
                        OfflineDLBtn.setVisibility(View.GONE);
                        offPbar.setVisibility(View.GONE);

                    } else {
                        if (b_startOfflineDownload == true){
                            OfflineText.setText(getResources().getText(R.string.OFFLINE_DLing_ENG).toString());
                            OfflineDLBtn.setVisibility(View.GONE);
                            offPbar.setVisibility(View.VISIBLE);
                        } else {
                            OfflineText.setText(getResources().getText(R.string.OFFLINE_HOTSPOT_Info_ENG).toString());
                            OfflineDLBtn.setVisibility(View.VISIBLE);
                            offPbar.setVisibility(View.GONE);
                        }
                    }

                } else if (localeCode == 1){
                    EngRadioButton.setChecked(false);
                    ChiRadioButton.setChecked(true);
                    SimRadioButton.setChecked(false);
                    ind.setTitle(getResources().getText(R.string.setting_CHI).toString());
                    confirmButton.setText(getResources().getText(R.string.OKBtn_CHI).toString());

                    langLabel.setText(getResources().getText(R.string.languages_CHI).toString());
                    versionLabel.setText(getResources().getText(R.string.version_CHI).toString());
                    aboutlabel.setText(getResources().getText(R.string.about_CHI).toString());
                    abouttext.setText(getResources().getText(R.string.about_txt_CHI).toString());
                    SearchTv.setText(getResources().getText(R.string.SEARCHING_AREA_CHI).toString());
                    OfflineText.setText(getResources().getText(R.string.OFFLINE_HOTSPOT_Info_CHI).toString());
                    OfflineDLBtn.setText(getResources().getText(R.string.OFFLINE_DL_CHI).toString());
                    enterOfflineTitle.setText(getResources().getText(R.string.ENTER_OFFLINE_MODE_CHI).toString());
                    enterOffline.setText(getResources().getText(R.string.ENTER_CHI).toString());

                    if (offlineDLDate.equals(CurrentDateStr)) {
                        OfflineText.setText(getResources().getText(R.string.OFFLINE_UPDATED_CHI).toString());
                        OfflineDLBtn.setVisibility(View.GONE);

                    }else {
                        if (b_startOfflineDownload == true){
                            OfflineText.setText(getResources().getText(R.string.OFFLINE_DLing_CHI).toString());
                            OfflineDLBtn.setVisibility(View.GONE);
                            offPbar.setVisibility(View.VISIBLE);
                        } else {
                            OfflineText.setText(getResources().getText(R.string.OFFLINE_HOTSPOT_Info_CHI).toString());
                            OfflineDLBtn.setVisibility(View.VISIBLE);
                            offPbar.setVisibility(View.GONE);
                        }
                    }

                } else {
                    EngRadioButton.setChecked(false);
                    ChiRadioButton.setChecked(false);
                    SimRadioButton.setChecked(true);
                    ind.setTitle(getResources().getText(R.string.setting_SIM).toString());
                    confirmButton.setText(getResources().getText(R.string.OKBtn_SIM).toString());

                    langLabel.setText(getResources().getText(R.string.languages_SIM).toString());
                    versionLabel.setText(getResources().getText(R.string.version_SIM).toString());
                    aboutlabel.setText(getResources().getText(R.string.about_SIM).toString());
                    abouttext.setText(getResources().getText(R.string.about_txt_SIM).toString());
                    SearchTv.setText(getResources().getText(R.string.SEARCHING_AREA_SIM).toString());
                    OfflineText.setText(getResources().getText(R.string.OFFLINE_HOTSPOT_Info_SIM).toString());
                    OfflineDLBtn.setText(getResources().getText(R.string.OFFLINE_DL_SIM).toString());
                    enterOfflineTitle.setText(getResources().getText(R.string.ENTER_OFFLINE_MODE_SIM).toString());
                    enterOffline.setText(getResources().getText(R.string.ENTER_SIM).toString());

                    if (offlineDLDate.equals(CurrentDateStr)) {
                        OfflineText.setText(getResources().getText(R.string.OFFLINE_UPDATED_SIM).toString());
                        OfflineDLBtn.setVisibility(View.GONE);

                    }else {
                        if (b_startOfflineDownload == true){
                            OfflineText.setText(getResources().getText(R.string.OFFLINE_DLing_SIM).toString());
                            OfflineDLBtn.setVisibility(View.GONE);
                            offPbar.setVisibility(View.VISIBLE);
                        } else {
                            OfflineText.setText(getResources().getText(R.string.OFFLINE_HOTSPOT_Info_SIM).toString());
                            OfflineDLBtn.setVisibility(View.VISIBLE);
                            offPbar.setVisibility(View.GONE);
                        }
                    }
                }

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // Locale and distance are written together in one commit.
                        SharedPreferences.Editor editor = settings.edit();

                        if(EngRadioButton.isChecked()) {
                            editor.putInt("locale", 0);
                            // Google Analytics API Setup - Eng Language
                            PccwWifiPref.CaptureGoogleAnalytics("English Language","Setting",imeiCode,0);
                        } else if (ChiRadioButton.isChecked()) {
                            editor.putInt("locale", 1);
                            // Google Analytics API Setup - Chi Language
                            PccwWifiPref.CaptureGoogleAnalytics("Chinese Language","Setting",imeiCode,0);
                        } else {
                            editor.putInt("locale", 2);
                            PccwWifiPref.CaptureGoogleAnalytics("Simplified Chinese Language","Setting",imeiCode,0);
                        }

                        // If no distance button is checked, saVal keeps its stored value.
                        if (SA500m_Button.isChecked())
                            editor.putInt("saVal",10);
                        else if(SA1000m_Button.isChecked())
                            editor.putInt("saVal",15);
                        else if (SA1500m_Button.isChecked())
                            editor.putInt("saVal",20);

                        editor.commit();

                        // Only a real locale change relabels the screen. localeCode is the value
                        // read when the dialog opened; it is compared with the one just saved.
                        if (localeCode != settings.getInt("locale", 0))
                        {
                            setLanguage();

                            // While a route is shown, the labels change but the route and pins are
                            // left as they are.
                            if (!hasShownDirection) {
                                // Re-parses query.xml so the pin titles use the new language.
                                // CatID and b_mapMv keep the last query's category and centring.
                                if (b_KMLRoute || mapOverlays.size()>3) {
                                    mapOverlays.clear();
                                    addOverlayAction();
                                    b_KMLRoute = false;
                                    mMapView.invalidate();
                                    XMLQueryParser(CatID,b_mapMv);
                                } else
                                    if (mapOverlays.size() == 3) {
                                        mapOverlays.remove(mapOverlays.size() - 1);
                                        mMapView.invalidate();
                                        XMLQueryParser(CatID,b_mapMv);
                                    } else
                                        if (hasAnnotation == false)
                                            XMLQueryParser(CatID,b_mapMv);
                            }
                        }
                        ind.dismiss();
                    }
                });

                // Switches to OfflineModeView and finishes this activity.
                enterOffline.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // Google Analytics API Setup - Enter offline mode
                        PccwWifiPref.CaptureGoogleAnalytics("Enter offline mode","Setting ",imeiCode,0);
                        ind.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(MainView.this, OfflineModeView.class);
                        MainView.this.startActivity(intent);
                        MainView.this.finish();
                    }
                });

                // Starts the offline list download with code 4. The handler in httpsXMLStream
                // records the date and updates these dialog views when it completes.
                OfflineDLBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        String dlmsg = "";
                        // Google Analytics API Setup - Download offline DB
                        PccwWifiPref.CaptureGoogleAnalytics("Download offline DB","Setting",imeiCode,0);
                        if (localeCode == 0) {
                            OfflineText.setText(getResources().getText(R.string.OFFLINE_DLing_ENG).toString());
                            OfflineDLBtn.setVisibility(View.GONE);
                            b_startOfflineDownload = true;
                            dlmsg = getResources().getText(R.string.DL_PROMPT_ENG).toString();
                        } else if (localeCode == 1) {
                            OfflineText.setText(getResources().getText(R.string.OFFLINE_DLing_CHI).toString());
                            OfflineDLBtn.setVisibility(View.GONE);
                            b_startOfflineDownload = true;
                            dlmsg = getResources().getText(R.string.DL_PROMPT_CHI).toString();
                        } else {
                            OfflineText.setText(getResources().getText(R.string.OFFLINE_DLing_SIM).toString());
                            OfflineDLBtn.setVisibility(View.GONE);
                            b_startOfflineDownload = true;
                            dlmsg = getResources().getText(R.string.DL_PROMPT_SIM).toString();
                        }
                            offPbar.setVisibility(View.VISIBLE);
                            Toast.makeText( getApplicationContext(), dlmsg, Toast.LENGTH_LONG).show();
                            // The offline entry button stays enabled while the download runs.
                            enterOffline.setEnabled(true);
                            httpsXMLStream("https://hotspot.harbourline.example/API_authen/hotspotFinder/Harbourline_Hotspot.xml",4);
                    }
                });

                ind.show();
            }
        });

        BookMarkBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                DisplayBookmarkDialog();
            }
        });

        // Searches for the fixed keyword PccwWifiPref.searchKey and slides the panel in to show
        // the results. It arms isTappedPccwShopBtn, so the next ActionBtn tap goes back to the
        // location search.
        PccwShopBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                isTappedPccwShopBtn = true;
                hotspotListView.setVisibility(View.GONE);

                if (LocItemizedOverlay != null)
                    LocItemizedOverlay.hideBalloon();
                if (itemizedoverlay != null)
                    itemizedoverlay.hideBalloon();
                if (RouteItemizedoverlay != null)
                    RouteItemizedoverlay.hideBalloon();

                int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE).getInt("locale", 0);

                HeaderBar_Eng = getResources().getText(R.string.UPDATETV_ENG).toString();
                HeaderBar_Chi = getResources().getText(R.string.UPDATETV_CHI).toString();
                HeaderBar_Sim = getResources().getText(R.string.UPDATETV_SIM).toString();

                if(localeCode == 0)
                    HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_ENG).toString());
                else if (localeCode == 1)
                    HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_CHI).toString());
                else
                    HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_SIM).toString());

                mMapView.postInvalidate();

                PccwWifiPref.CaptureGoogleAnalytics("Harbourline shop","Online Mode",PccwWifiPref.searchKey,0);
                // Slides in only if the panel is hidden, passing 0 as showDialog.
                if (!isPanelExtended) {
                    isPanelExtended = true;
                    extendedWidthLT = w - actionButtonWidth;
                    extendedWidthRT = w - actionButtonWidth + panelWidth;
                    startMoveInPanel(0);
                }

                // Same overlay rebuild rule as the other search paths, with the fixed keyword.
                if (b_KMLRoute || mapOverlays.size()>3) {
                    mapOverlays.clear();
                    addOverlayAction();
                    b_KMLRoute = false;
                    mMapView.invalidate();
                    getKeywordSearch(PccwWifiPref.searchKey);
                } else
                    if (mapOverlays.size() == 3) {
                        mapOverlays.remove(mapOverlays.size() - 1);
                        mMapView.invalidate();
                        getKeywordSearch(PccwWifiPref.searchKey);
                    } else
                        if (hasAnnotation == false) {
                            getKeywordSearch(PccwWifiPref.searchKey);
                        }
           }
        });

        // Leaves route view. It clears the route flag so drags refresh again, and re-parses the
        // last query.xml; a drawn route makes the overlay count exceed three, so the route layers
        // are dropped.
        DirectionLock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                hasShownDirection = false;
                DirectionLock.setVisibility(View.GONE);
                int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE).getInt("locale", 0);
                HeaderBar_Eng = getResources().getText(R.string.DIRECTION_MODE_ENG).toString();
                HeaderBar_Chi = getResources().getText(R.string.DIRECTION_MODE_CHI).toString();
                HeaderBar_Sim = getResources().getText(R.string.DIRECTION_MODE_SIM).toString();

                if (localeCode == 0)
                    HotspotNumTv.setText(getResources().getText(R.string.DIRECTION_MODE_ENG).toString());
                else if (localeCode == 1)
                    HotspotNumTv.setText(getResources().getText(R.string.DIRECTION_MODE_CHI).toString());
                else
                    HotspotNumTv.setText(getResources().getText(R.string.DIRECTION_MODE_SIM).toString());

                    if (b_KMLRoute || mapOverlays.size()>3) {
                        mapOverlays.clear();
                        addOverlayAction();
                        b_KMLRoute = false;
                        mMapView.invalidate();
                        XMLQueryParser(CatID,b_mapMv);
                    }else
                        if (mapOverlays.size() == 3) {
                            mapOverlays.remove(mapOverlays.size() - 1);
                            mMapView.invalidate();
                            XMLQueryParser(CatID,b_mapMv);
                        } else
                            if (hasAnnotation == false) {
                                XMLQueryParser(CatID,b_mapMv);
                        }
            }
        });
        
        // IndexHash.Row turns the displayed row into a searchList index, so the detail matches the
        // tapped row even when rows are reordered.
        hotspotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
            	DisplayLocationDetail(IndexHash.Row(position),v.getContext());
      
            }
        });

        // Runs last because it needs the buttons, HotspotNumTv, the list and the overlays found
        // above. It also requests the banner for the current locale.
        setLanguage();
    }

	/**
	 * Rebuilds the side panel layout for the new screen size. It needs params, ListPanel and
	 * sidePanelLayout to be set already, or it throws on a null reference.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
		lparams.weight = 1;
		// The screen size is read again but panelWidth is kept, so only the margins move.
		h = ADisplay.getHeight(this);
		w = ADisplay.getWidth(this);
		// Same placement as onCreate: hidden leaves actionButtonWidth of the panel visible, and
		// shown puts its left edge panelWidth from the right.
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
		sidePanelLayout.setLayoutParams(params);
	}


	/**
	 * Required by MapActivity. It reports false even while a route is drawn.
	 */
	@Override
	public boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * First-run prompt, shown once from onCreate. OK marks a download as running, shows a notice
	 * and starts the offline list download with code 4; Cancel only closes it.
	 */
	private void goInfoPagePrompt(){

		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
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
				b_startOfflineDownload = true;

				PccwWifiPref.CaptureGoogleAnalytics("Download offline DB","Setting",imeiCode,0);

				String dlmsg;

				// localeCode is the value captured when the prompt was built.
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

				// The result arrives in the httpsXMLStream handler, which stores the download
				// date.
				httpsXMLStream("https://hotspots.example/API_authen/hotspotFinder/Hotspot_List.xml",
						4);


			}
		});

		ad.setNeutralButton(CancelBtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
			}
		});

		ad.show();
	}

	/**
	 * Opens offline mode only if an offline list was downloaded before, which a positive
	 * offlineDLDate shows. Otherwise it shows the OFFLINE_MSG3 text with a close button.
	 */
	private void goOfflineMode(){
		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);

		// set the default local is English
		int localeCode = settings.getInt("locale",  0);
		Long offlinRecDate = settings.getLong("offlineDLDate", 0);

		if ( offlinRecDate > 0 ) {
			Intent intent = new Intent();
			intent.setClass(MainView.this, OfflineModeView.class);
			startActivity(intent);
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
	 * Shown when a request fails with no active network. The message depends on whether an offline
	 * list exists; the button opens offline mode if it does, or shows the error text if not.
	 */
	private void goOfflineModeWithoutNet(){
		String ErrorMsg;
		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);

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

			// A positive date means an earlier download has completed.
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
	 * Resets to location mode: a new self overlay, closed balloons, no route lock and an empty
	 * overlay list. It then either places the fixed default point and queries around it, or asks
	 * the enabled providers for a new fix, whose listener places the pin and queries.
	 */
	private void HotspotSearch(){

		// The self pin is being rebuilt, so setLanguage must not relabel it until a fix or the
		// default point sets this back to false.
		startLoadingSelfLoc = true;
		Drawable drawable =getResources().getDrawable(com.obmemex.pccwHotspotFinder_TravelHongKong.R.drawable.google_pin);
		if (itemizedoverlay != null) itemizedoverlay.ClearArrayListItem();
		// Old items are cleared before the overlay is replaced.
		itemizedoverlay = new MyItemizedOverlay(drawable,mMapView,this);

		if (LocItemizedOverlay != null) LocItemizedOverlay.hideBalloon();
		if (itemizedoverlay != null) itemizedoverlay.hideBalloon();
		if (RouteItemizedoverlay != null) RouteItemizedoverlay.hideBalloon();
		hasShownDirection = false;

		DirectionLock.setVisibility(View.GONE);

		mMapView.setEnabled(true);
		// Starts from an empty layer list. The touch overlay comes back from the listener or the
		// default branch.
		mapOverlays.clear();

		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);

		// set the default local is English
		int localeCode = settings.getInt("locale",  0);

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

		b_KMLRoute = false;

		mMapView.invalidate();

		// Provider state is read again, because location may have been switched on since start-up.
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
			startLoadingSelfLoc = false;
			mapOverlays.add(itemizedoverlay);
			mMapView.invalidate();

			int saVal = settings.getInt("saVal", 10);
			getPoint(mLocation, saVal);
		}

		// Registering mlocListener again replaces its earlier request. After the first fix the
		// listener unregisters itself.
		if (gps_enabled)
			mLocManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, mlocListener);


		if (network_enabled)
			mLocManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);

	}

    /**
     * Shows one result's details in a dialog. i is a searchList index, not a list position. From
     * the dialog the user can request a route, which resets the overlays and calls getDirections,
     * or save the site as a bookmark from its sitesList record.
     */
    public void DisplayLocationDetail(final int i, final Context context) {

    	// Nothing opens when the result list is empty.
    	if (searchList.getId().size() > 0) {
    		
            final Dialog d = new Dialog(context);
            Window window = d.getWindow();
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
		    
		    // Hidden for a bookmark opened from the bookmark dialog.
		    if (disableBookMarkBtn == true) {
		    	saveBookMark.setVisibility(View.GONE);
		    } else {
		    	saveBookMark.setVisibility(View.VISIBLE);
		    }
		    
		    
		    // District and region codes start at 1 and index the locale arrays at code minus one.
		    int D_code = Integer.parseInt(searchList.getDistrict_code().get(i));
			int R_code = Integer.parseInt(searchList.getRegion_code().get(i));
			
	    //	Retrieve user lang pref 
			SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
			int localeCode = settings.getInt("locale", 0);

			ImageView DetailIcon = (ImageView) d.findViewById(R.id.Detaillisticon) ;
			
			// Display ShopIcon according to its category
			switch (Integer.valueOf(searchList.getCategory1_code().get(i)))
			{

				// Category codes 1 to 16 pick their own icon, and any other code uses icon 10.
				// Code 14 also sets isUniversity.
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
					isUniversity = true;
					break;
				case 15:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_15);
					break;
				case 16:	
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_16);
					break;
				
				default: 
					DetailIcon.setImageResource(R.drawable.ipad_pccw_icon_10);
					break;
			}
		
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
				// Simplified texts are converted from the traditional fields when they are
				// displayed.
				LocationTv.setText(ZHConverter.convert(searchList.getChi_location().get(i), ZHConverter.SIMPLIFIED));
				AddressTv.setText(ZHConverter.convert(searchList.getChi_address().get(i), ZHConverter.SIMPLIFIED));
				DistrictTv.setText(ZHConverter.convert(DistrictArray[D_code-1], ZHConverter.SIMPLIFIED));
				RegionTv.setText(ZHConverter.convert(RegionArray[R_code-1], ZHConverter.SIMPLIFIED));
				ServicehrTv.setText(ZHConverter.convert(searchList.getServicehr().get(i), ZHConverter.SIMPLIFIED));
				ShopDetails.setText(ZHConverter.convert(searchList.getChi_category1().get(i), ZHConverter.SIMPLIFIED));
				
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
				// The route runs from the last known position to the site. Overlays are reset to
				// the touch, self and end-point layers before the request, so drawRoute adds the
				// route line on top of them.
				public void onClick(View v) {
					
					// ---send a Direction btn to analytics---
					PccwWifiPref.CaptureGoogleAnalytics("Get Direction - hotspot pin", "Online Mode", searchList.getId().get(i), 0);
	           	
					// retrieve the point coordinates of hotspot location
	       			double map_x = Double.parseDouble(searchList.getMap_x().get(i));
	       			double map_y = Double.parseDouble(searchList.getMap_y().get(i));

	       			// Degrees are turned into microdegrees for GeoPoint.
	       			GeoPoint src = new GeoPoint((int) (mLocation.getLatitude() * 1e6), (int) (mLocation.getLongitude() * 1e6));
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
	        		// Builds the end balloon at rdest, which must already be set above.
	        		updateRouteBalloonTap(RouteID);
	        		
	        		// ---get routing direction---
					getDirections(src, rdest);
					
					// ---close view detail popup---
					d.dismiss();
					
					// ---draw route on map---
					b_KMLRoute = true;
					
					// ---close side Panel---
					if (isPanelExtended) {

						// The panel slides out from its shown position.
						extendedWidthLT= w - panelWidth;
						extendedWidthRT= w;
						isPanelExtended = false;
						
						startMoveOutPanel();
					}
				} 
			});

			// Handle Save Bookmark Btn
		    saveBookMark.setOnClickListener(new View.OnClickListener() {
				// The row id links the result back to its full sitesList record, which is copied
				// field by field into the bookmark table. values passes the equipment id
				// separately from the record.
				public void onClick(View v) {

					String[] fields = {"f_sid", "f_equip_id"};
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

					Boolean recordAdded = DBhelper.AddBookMarkRecordSet(fields, recordValues, id, values);

					// Only a new record is logged. A false result shows the record-exists toast.
					if (recordAdded) {
						// ---send a bookmark btn to analytics---
						PccwWifiPref.CaptureGoogleAnalytics("Bookmark", "Online Mode", sitesList.getEquip_id().get(id).toString(), 0);
						
					} else {
						SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
						int localeCode = settings.getInt("locale", 0);

						if (localeCode == 0) {
							Toast.makeText(getApplicationContext(), getResources().getText(R.string.RECORD_EXIST_ENG).toString(), Toast.LENGTH_SHORT).show();
						} else if (localeCode == 1) {
							Toast.makeText(getApplicationContext(), getResources().getText(R.string.RECORD_EXIST_CHI).toString(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), getResources().getText(R.string.RECORD_EXIST_SIM).toString(), Toast.LENGTH_SHORT).show();
						}
					}

					// After saving, the database is closed, the bookmark dialog reopens with the
					// refreshed list, and the detail closes. When the database is not open, both
					// dialogs stay as they are.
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
		// Slides the panel from extendedWidthLT to the hidden position, w - actionButtonWidth;
		// callers set extendedWidthLT and isPanelExtended first. Example: a 480 screen and a 365
		// panel move from 115 to 475, which is 360 pixels right.
		AnimationSet setAnimation = new AnimationSet( true );
		setAnimation.addAnimation(TransMoveOutAnim(extendedWidthLT, w - actionButtonWidth));
	
		sidePanelLayout.startAnimation(setAnimation);
	}

	// ---right side out Animation Transition---
	public TranslateAnimation TransMoveOutAnim(int fromXPosition,
			int toXPosition) {
		// The translation is relative to where the view is drawn now, so only the difference
		// toXPosition - fromXPosition matters.
		TranslateAnimation slideOut = new TranslateAnimation(0, toXPosition
				- fromXPosition, 0, 0);

		slideOut.setDuration(500);
		slideOut.setRepeatCount(0);

		// The fill flags hold the panel at the end position until the listener moves its real
		// layout there.
		slideOut.setFillEnabled(true);
		slideOut.setFillBefore(true);
		slideOut.setFillAfter(true);

		slideOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The animation is cleared before the margins are set to the hidden layout, so the
				// panel does not jump back by the animated offset.
				sidePanelLayout.clearAnimation();

				// ---do the changes in the position of the view
				params.leftMargin = w - actionButtonWidth;
				params.topMargin = 0;

				params.rightMargin = (w - actionButtonWidth)
						+ panelWidth;

				sidePanelLayout.setLayoutParams(params);

				// Closing the panel disarms the shop-button path of ActionBtn.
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
		// Slides from extendedWidthLT to the shown position, w - panelWidth. For a 480 screen and
		// a 365 panel that is 475 to 115, which is 360 pixels left.
		AnimationSet setAnimation = new AnimationSet( true );
		setAnimation.addAnimation(TransMoveInAnim(extendedWidthLT, w - panelWidth, showDialog));
		
		sidePanelLayout.startAnimation(setAnimation);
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
				// Same clear-then-place order as the slide-out, ending at the shown margins.
				sidePanelLayout.clearAnimation();

				// ---do the changes in the position of the view
				params.leftMargin = w - panelWidth;
				params.topMargin = 0;

				params.rightMargin = (w - actionButtonWidth)
						+ panelWidth;
				sidePanelLayout.setLayoutParams(params);
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

		});
		return slideIn;
	}


	
	/**
	 * Receives the banner bitmap from HttpConnection.bitmap. Only a success sets the image; every
	 * other code except the logged start is ignored.
	 */
	static class DownloadBannerHandler extends Handler{
		SoftReference<MainView> mActivity;
		DownloadBannerHandler(MainView theActivity) {
			mActivity = new SoftReference<MainView>(theActivity);
		}

		@Override
		public void handleMessage(Message message) {
			MainView theActivity = mActivity.get();				
			if (theActivity == null) return;
			switch(message.what){
				case HttpConnection.DID_START:{
					Log.d("Download Banner Image","Starting HTTP Connection");
					break;
				}
				case HttpConnection.DID_SUCCEED: {
					Bitmap response = (Bitmap) message.obj;
					theActivity.ivbanner.setImageBitmap(response);
					break;
				}
			}				
		}			
	}	

	/**
	 * Replaces the end-point balloon with the title and address of searchList entry i at rdest. It
	 * then moves RouteItemizedoverlay to the top of the layer list by removing and re-adding it.
	 */
	private void updateRouteBalloonTap(int i) {
		OverlayItem overlayitem;
		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
		int localeCode = settings.getInt("locale", 0);
		if (localeCode == 0){
			// English Mode
			
			Toast.makeText( getApplicationContext(), getResources().getText(R.string.GET_DIR_NOW_ENG).toString(), Toast.LENGTH_SHORT).show();
			overlayitem = new OverlayItem(rdest, "End Point: " + searchList.getEng_location().get(i) ,searchList.getEng_address().get(i));
		}else if (localeCode == 1){
			// Chinese Mode
			
			Toast.makeText( getApplicationContext(), getResources().getText(R.string.GET_DIR_NOW_CHI).toString(), Toast.LENGTH_SHORT).show();
			overlayitem = new OverlayItem(rdest, "\u7D42\u9EDE: "+ searchList.getChi_location().get(i),searchList.getChi_address().get(i));
		}else {
			// Simplified Chinese Mode
			
			Toast.makeText( getApplicationContext(), getResources().getText(R.string.GET_DIR_NOW_SIM).toString(), Toast.LENGTH_SHORT).show();
			// Simplified mode has no stored text of its own, so the Chinese location and address
			// are converted with ZHConverter.
			overlayitem = new OverlayItem(rdest, "\u7EC8\u70B9: "+ ZHConverter.convert(searchList.getChi_location().get(i),ZHConverter.SIMPLIFIED),ZHConverter.convert(searchList.getChi_address().get(i),ZHConverter.SIMPLIFIED));
		}

		RouteItemizedoverlay.ClearArrayListItem();
		RouteItemizedoverlay.addOverlay(overlayitem);
		// Removing first keeps the overlay in the list only once, whether or not it was already
		// there.
		mapOverlays.remove(RouteItemizedoverlay);
		mapOverlays.add(RouteItemizedoverlay);		
	}
	
	/**
	 * Opens a dialog listing the stored bookmarks. Tapping a row records it in intItemSelected and
	 * offers open or delete through bookmarkMenuListener.
	 */
	private void DisplayBookmarkDialog(){
		
		PccwWifiPref.CaptureGoogleAnalytics("Bookmark button", "Online mode",imeiCode,0);
		bookmarkDialog = new Dialog(this);
		Window window = bookmarkDialog.getWindow();
    	bookmarkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                , WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		bookmarkDialog.setContentView(R.layout.bookmark);
		
		Button BMClose = (Button) bookmarkDialog.findViewById(R.id.CloseBookMarkButton);
		TextView BMHeader = (TextView) bookmarkDialog.findViewById(R.id.bookmarkHeader);
		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
		int localeCode = settings.getInt("locale", 0);
		if (localeCode == 0){
			BMHeader.setText(getResources().getText(R.string.BOOKMARK_ENG).toString());
		}else if (localeCode == 1){
			BMHeader.setText(getResources().getText(R.string.BOOKMARK_CHI).toString());
		}else{
			BMHeader.setText(getResources().getText(R.string.BOOKMARK_SIM).toString());
		}
		
		// Assigned before updateBookMarkListView, which sets the adapter on bookmarkListView.
		bookmarkListView =(ListView)bookmarkDialog.findViewById(R.id.BMListView01);
		
		updateBookMarkListView();

		BMClose.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			bookmarkDialog.dismiss();
		}        		
		});
		
		bookmarkListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				// Stored so that bookmarkMenuListener, which only receives the menu index, knows which
				// bookmark row was tapped.
				intItemSelected = position;

				int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE).getInt("locale", 0);
				if (localeCode == 0){
					// English Mode
					String[] dlgMenu = { 
							getResources().getText(R.string.USE_IT_ENG).toString(),
							getResources().getText(R.string.DEL_IT_ENG).toString()
							};
					new AlertDialog.Builder(MainView.this)
						.setTitle(R.string.BOOKMARK_ENG)				
						.setItems(dlgMenu, bookmarkMenuListener)
						.setPositiveButton(R.string.CANCEL_BTN_ENG, new DialogInterface.OnClickListener(){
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
						.setItems(dlgMenu, bookmarkMenuListener)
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
						.setItems(dlgMenu, bookmarkMenuListener)
						.setPositiveButton(R.string.CANCEL_BTN_SIM, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
							// close this confirmation dialog
							}
						})
						.show();
				}
				

			}
        	
        });    

		bookmarkDialog.show();
		

	}	
	
	/**
	 * Reloads every bookmark row into a new bookMarkList and sets a fresh adapter. An empty table
	 * still gets an adapter, so the list shows as empty, and intItemSelected is reset to -1.
	 */
	private void updateBookMarkListView() {
		String[] columns = {"f_equip_id","f_map_x","f_map_y","f_eng_location","f_chi_location","f_eng_address","f_chi_address","f_eng_district","f_chi_district"
				,"f_category1_code","f_district_code","f_region_code","f_servicehr","f_chi_category1","f_eng_category1"};

		Cursor c = DBhelper.dbHelper.select(DBhelper.tables[0], columns, "", null, null, null, null);
		

		if (bookMarkList != null){
			bookMarkList.clearArrayList();
		}
		bookMarkList = new BookMarkArrayList();

		// Each column is read by its position in columns, so reordering that array changes which
		// setter gets which value.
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
			bookMarkList.setChi_category1(c.getString(13));
			bookMarkList.setEng_category1(c.getString(14));

		}
		c.close();
		
		if (bookMarkList.getfId().size() > 0){
			bookmarkListView.setItemsCanFocus(true);
			bookmarkListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			bookmarkListView.setAdapter(new BookMarkListAdapter(this));			
		}else{
			intItemSelected = -1;
	    	bookmarkListView.setItemsCanFocus(true);
	    	bookmarkListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			bookmarkListView.setAdapter(new BookMarkListAdapter(this));
		}
		
	}
	
	/**
	 * Shows a bookmark as a one-result search. It resets the overlays, places one pin at the
	 * stored coordinates and fills a fresh searchList with that row. It measures the distance from
	 * the device, centres and zooms the map, and shows the list. intItemSelected must index
	 * bookMarkList.
	 */
	private void OpenBookMarkItem() {
		hasShownDirection = false;
		DirectionLock.setVisibility(View.GONE);

		hotspotListView.setVisibility(View.GONE);

		if (LocItemizedOverlay != null) LocItemizedOverlay.hideBalloon();
		if (itemizedoverlay != null) itemizedoverlay.hideBalloon();
		if (RouteItemizedoverlay != null) RouteItemizedoverlay.hideBalloon();
		

		int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE).getInt("locale", 0);
		HeaderBar_Eng = getResources().getText(R.string.BOOKMARK_MODE_ENG).toString();
		HeaderBar_Chi = getResources().getText(R.string.BOOKMARK_MODE_CHI).toString();
		HeaderBar_Sim = getResources().getText(R.string.BOOKMARK_MODE_SIM).toString();

	    String bookmarkTitle;
	    String bookmarkAddress;
	    if (localeCode == 0){
	    	// English Mode
	    	bookmarkTitle = bookMarkList.getEng_location().get(intItemSelected);
	    	bookmarkAddress = bookMarkList.getEng_address().get(intItemSelected);
			HotspotNumTv.setText(getResources().getText(R.string.BOOKMARK_MODE_ENG).toString());
	    }else if (localeCode == 1){
	    	// Chinese Mode
	    	bookmarkTitle = bookMarkList.getChi_location().get(intItemSelected);
	    	bookmarkAddress = bookMarkList.getChi_address().get(intItemSelected);
			HotspotNumTv.setText(getResources().getText(R.string.BOOKMARK_MODE_CHI).toString());
	    }else {
	    	// Simplified Chinese Mode
	    	bookmarkTitle = ZHConverter.convert(bookMarkList.getChi_location().get(intItemSelected),ZHConverter.SIMPLIFIED);
	    	bookmarkAddress = ZHConverter.convert(bookMarkList.getChi_address().get(intItemSelected),ZHConverter.SIMPLIFIED);
			HotspotNumTv.setText(getResources().getText(R.string.BOOKMARK_MODE_SIM).toString());
	    }	    
		
		mMapView.postInvalidate();
		mapOverlays.clear();
		
		addOverlayAction();	
		
		b_KMLRoute = false;
		mMapView.invalidate();
		
		Drawable drawable_pin = this.getResources().getDrawable(R.drawable.marker2);
		if (LocItemizedOverlay != null) LocItemizedOverlay.ClearArrayListItem();
		
		LocItemizedOverlay = new MyItemizedOverlay(drawable_pin,mMapView,this);
		
		// The old results and their index are cleared before the one-row list replaces them.
		if (searchList != null){	
			searchList.clearArrayList();
			IndexHash.ClearHash();
		}
		searchList = new SearchList();

		double map_x = Double.parseDouble(bookMarkList.getMap_x().get(intItemSelected));
		double map_y = Double.parseDouble(bookMarkList.getMap_y().get(intItemSelected));
	
		Location desclocation = new Location("");
		
		desclocation.setLatitude(map_x);
		desclocation.setLongitude(map_y);
		GeoPoint point = new GeoPoint( (int) (map_x * 1E6), (int) (map_y* 1E6));
		// Distance in metres, rounded. mLocation may hold the fixed default point when no provider
		// was enabled.
		int distance = Math.round(mLocation.distanceTo(desclocation));
		
		OverlayItem overlayHSitem = new OverlayItem(point, bookmarkTitle,bookmarkAddress);
		LocItemizedOverlay.addOverlay(overlayHSitem);		

		searchList.setChi_address(bookMarkList.getChi_address().get(intItemSelected));
		searchList.setChi_location(bookMarkList.getChi_location().get(intItemSelected));
		searchList.setDistance(distance);
		searchList.setEng_address(bookMarkList.getEng_address().get(intItemSelected));
		searchList.setEng_location(bookMarkList.getEng_location().get(intItemSelected));
		searchList.setId(bookMarkList.getfId().get(intItemSelected));
		searchList.setMap_x(bookMarkList.getMap_x().get(intItemSelected));
		searchList.setMap_y(bookMarkList.getMap_y().get(intItemSelected));
		// The row id here is the bookmark index, which is why the save button is hidden for this
		// entry.
		searchList.setRowID(Integer.toString(intItemSelected));
		searchList.setCategory1_code(bookMarkList.getCategory1_code().get(intItemSelected));
		searchList.setDistrict_code(bookMarkList.getDistrict_code().get(intItemSelected));
		searchList.setRegion_code(bookMarkList.getRegion_code().get(intItemSelected));
		searchList.setServicehr(bookMarkList.getServicehr().get(intItemSelected));
		searchList.setChi_category1(bookMarkList.getChi_category1().get(intItemSelected));
		searchList.setEng_category1(bookMarkList.getEng_category1().get(intItemSelected));

		
		// Centres on the bookmark at the default zoom.
		mMapController.animateTo(point);
		mMapController.setZoom(mZoomLevel);
	
		mapOverlays.add(LocItemizedOverlay);
		mMapView.invalidate();
		
		// The single result is indexed at 0 with its distance so that the sorted index matches the
		// one-row list, before the list's adapter reads it.
		IndexHash.add(0, distance);
		IndexHash.SortValue();	
		hotspotListView.setVisibility(View.VISIBLE);	
		hotspotListView.setAdapter(new EfficientAdapter(this));

		// Pins are now shown as the third layer, so the next search path drops this layer before
		// querying.
		hasAnnotation = true;
		// The bookmark dialog is dismissed only after the map and list have been rebuilt. bookmarkDialog must
		// therefore already exist from DisplayBookmarkDialog.
		bookmarkDialog.dismiss();
		
	}




	/**
	 * Resets the map to its base layers. It clears the list and adds a fresh touch overlay and the
	 * self pin overlay, giving the two-entry state that the size checks count from.
	 */
	private void addOverlayAction(){
		MapOverlay mapOverlay = new MapOverlay();
		List<Overlay> listOfOverlays = mMapView.getOverlays();
		listOfOverlays.clear();
		listOfOverlays.add(mapOverlay);
		mapOverlays.add(itemizedoverlay);
	}

	/**
	 * Rebuilds the self pin at mLocation with the title and text of the current locale.
	 * setLanguage calls it only after the pin exists.
	 */
	private void selfLocBallonLanguage() {
		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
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
	 * Starts a GET whose progress and result go to a new DownloadXMLHandler. Callers pass inVal 0
	 * for hotspot queries, 1 for routes, 3 for advanced search and 5 for banners; the handler acts
	 * on the result code HttpConnection sends back.
	 */
	public void downloadXMLStream(String URLpath, int inVal) {	
		DownloadXMLHandler myHandler = new DownloadXMLHandler(this);
		HttpConnection myHttpConnection = new HttpConnection(myHandler); 
		myHttpConnection.get(URLpath, inVal);
		
	}	
	/**
	 * Fetches an image; DownloadBannerHandler puts the decoded bitmap into ivbanner.
	 */
	public void downloadBannerImage(String src) {		
		DownloadBannerHandler myHandler = new DownloadBannerHandler(this);
		HttpConnection myHttpConnection = new HttpConnection(myHandler);
		myHttpConnection.bitmap(src);
	}						
    
    
    /**
     * Routes promo replies to their parsers: a register reply to XMLPromoVerifyParser and a
     * promotion reply to XMLPromoMsgParser. Other codes, errors included, are ignored, so a failed
     * poll just waits for the next scheduled one.
     */
    static class DownloadPromoHandler extends Handler {
    	
		SoftReference<MainView> mActivity;
		
		DownloadPromoHandler(MainView theActivity) {
		       mActivity = new SoftReference<MainView>(theActivity);
		    }
		@Override
	     public void handleMessage(Message message)
	     {
			MainView theActivity = mActivity.get();
			if (theActivity == null) return;
	         switch (message.what)
	         {
	         case HttpConnection.DID_START:
	             Log.v("http Thread", "Starting connection...");
	             break;
	         case HttpConnection.DID_SUCCEED_POST_PROMOTION: // Parsing Promo XML
	             theActivity.XMLPromoMsgParser();
	             break;
	             
	         case HttpConnection.DID_SUCCEED_POST_PROMOREGISTER: // Parsing Reigsitered XML
	             theActivity.XMLPromoVerifyParser();
	             break;
	         }
	     }
    } 
    
    /**
     * Sends an HTTPS GET to a handler of its own instead of DownloadXMLHandler; it carries the
     * offline list download. On success it stores today's date and updates any open settings
     * dialog. On error it shows zero hotspots, offers the download again and, with no active
     * network, offers offline mode.
     */
    public void httpsXMLStream(String URLpath, int inVal)
    {    
        // An anonymous handler bound to this activity, so it can reach the dialog fields directly.
        Handler handler = new Handler()
        {
        	
            @Override
            public void handleMessage(Message message)
            {
                switch (message.what)
                {
                case HttpConnection.DID_START:
                    Log.v("http Thread", "Starting connection...");
                    break;
                case HttpConnection.DID_SUCCEED_GET_OFFLINE: 
                	
                	b_startOfflineDownload = false;
                	
                	Date now = new Date();
                	String strFormat = "yyyyMMdd";
                    SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
                    
                    
                    SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    
                    String CurrentDateStr=sdf.format(now);
                    // Stored as a yyyyMMdd number. The settings dialog compares it as text with
                    // today's date in the same form.
                    editor.putLong("offlineDLDate", Long.valueOf(CurrentDateStr));
                    
                    // The newly downloaded list is stored with decrypted set to false.
                    editor.putBoolean("decrypted", false);
          
                    editor.commit();

                    if (myDialog!=null)
                    	myDialog.dismiss();
                    
                    
                    int localeCode = settings.getInt("locale", 0);

                    if (localeCode==0) {
                    	Toast.makeText(getApplicationContext(), getResources().getText(R.string.OFFLINE_UPDATED_ENG).toString(), Toast.LENGTH_SHORT).show();
	                	if (OfflineText!=null)
	                	OfflineText.setText(getResources().getText(R.string.OFFLINE_UPDATED_ENG).toString());
	                	if (OfflineDLBtn!=null)
	                	 OfflineDLBtn.setVisibility(View.GONE);
	                	if (offPbar!=null)
	                	 offPbar.setVisibility(View.GONE);
                    } else
                    if (localeCode==1) {
                    	Toast.makeText(getApplicationContext(), getResources().getText(R.string.OFFLINE_UPDATED_CHI).toString(), Toast.LENGTH_SHORT).show(); 
	                	if (OfflineText!=null)
	                	OfflineText.setText(getResources().getText(R.string.OFFLINE_UPDATED_CHI).toString());
	                	if (OfflineDLBtn!=null)
	                	 OfflineDLBtn.setVisibility(View.GONE);
	                	if (offPbar!=null)
	                	 offPbar.setVisibility(View.GONE);
                    }
                    else
                    {
                    	Toast.makeText(getApplicationContext(), getResources().getText(R.string.OFFLINE_UPDATED_SIM).toString(), Toast.LENGTH_SHORT).show();
	                	if (OfflineText!=null)
	                	 OfflineText.setText(getResources().getText(R.string.OFFLINE_UPDATED_SIM).toString());
	                	if (OfflineDLBtn!=null)
	                	 OfflineDLBtn.setVisibility(View.GONE);
	                	if (offPbar!=null)
	                	 offPbar.setVisibility(View.GONE);
                    }
                	break;
                case HttpConnection.DID_ERROR: // no hotspots: reset labels and offer the offline download

                	int localeCode2 = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE).getInt("locale", 0);
                	HeaderBar_Eng = "0 "+ getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
                	HeaderBar_Chi = getResources().getText(R.string.DISCOVERY_CHI).toString() +"0" +getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString();
                	HeaderBar_Sim = getResources().getText(R.string.DISCOVERY_SIM).toString() +"0" +getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
                	if (localeCode2==0) {
                		HotspotNumTv.setText("0 "+ getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString());
                		OfflineText.setText(getResources().getText(R.string.OFFLINE_HOTSPOT_Info_ENG).toString());
                		OfflineDLBtn.setVisibility(View.VISIBLE);
                		offPbar.setVisibility(View.GONE);
                    } else
                    if (localeCode2==1) {
                    	HotspotNumTv.setText(getResources().getText(R.string.DISCOVERY_CHI).toString() +"0" +getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString());
                    	OfflineText.setText(getResources().getText(R.string.OFFLINE_HOTSPOT_Info_CHI).toString());
                    	OfflineDLBtn.setVisibility(View.VISIBLE);
                		offPbar.setVisibility(View.GONE);
                    }
                    else
                    {
                    	HotspotNumTv.setText(getResources().getText(R.string.DISCOVERY_SIM).toString() +"0" +getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString());
                    	OfflineText.setText(getResources().getText(R.string.OFFLINE_HOTSPOT_Info_SIM).toString());
                    	OfflineDLBtn.setVisibility(View.VISIBLE);
                		offPbar.setVisibility(View.GONE);

                    }
                    
                	b_startOfflineDownload = false;
                	
                	
                	mMapView.setEnabled(true);
                	// Offline mode is offered only when no active network exists.
                	if (!isNetworkAvailable())
                		goOfflineModeWithoutNet();
                	
                	break;
                }
                
            } // -- handleMessage
        }; // -- Handler

        // start connection
        new HttpConnection(handler).httpsget(URLpath, inVal);
        
    } // -- httpsXMLStream

    /**
     * POSTs postParams and hands the reply to a new DownloadPromoHandler. inVal is 2 for the
     * register request and 6 for the promotion poll.
     */
    public void getPromoInfo(String URLpath, List<NameValuePair> postParams, int inVal)
    {    
    	DownloadPromoHandler myHandler = new DownloadPromoHandler(this);
    	new HttpConnection(myHandler).post(URLpath, postParams, inVal);

    } 
    
    /**
     * One poll cycle: it posts the device id to the register endpoint, then queues the next cycle
     * 100000 ms, that is 100 seconds, later. It is called from onCreate and by
     * SchedulePromoHandler, so it repeats until onDestroy removes the pending message.
     */
    private void promoScheduler() {

    	List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("IMEI", imeiCode));

		getPromoInfo("https://promo-server.example/finder/UserRegister.php", postParams,2);
		 
		mSchedulePromoHandler.sleep(100000L);

		
    }
    
    /**
     * Parses Register.xml from path. When it holds exactly one value and that value is "1", the
     * device counts as registered and the promotion poll is sent.
     */
    private void XMLPromoVerifyParser() {
    	
		// If the file cannot be opened, fis stays null and the parse below fails into the outer
		// catch, so nothing is sent.
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream( new File( path, "Register.xml" ) );
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		
		try
		{
			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			/* Do not resolve external entities in downloaded data. */
			try
			{
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception ignored)
			{
				// parser does not support these features
			}
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			XMLPromoRegister myXMLPromoRegister = new XMLPromoRegister();
			
			xr.setContentHandler(myXMLPromoRegister);
			
			/* Parse the saved xml file. */
			xr.parse(new InputSource(fis));
			fis.close();
			/*Parsing has finished.*/

			
			RInfo = XMLPromoRegister.RInfo;
			

			// Both checks are needed: more than one result, or any value other than "1", sends no
			// poll.
			if (RInfo.getRInfo().size()==1 && RInfo.getRInfo().get(0).equals("1")) {
				 // REGISTERED USER
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("IMEI", imeiCode));
				
				getPromoInfo("https://promo-server.example/finder/AndroidPollPromotionMsg.php",postParams,6);
			}

		}
		catch (Exception e)
		{
			System.out.println("XML Pasing Excpetion = " + e);
		}
		
    }
    
    /**
     * Parses promo.xml. When the single result is "1", the first message is saved under PostMsg
     * with ShowPostMsg false, posted as a notification and shown as a toast.
     */
    private void XMLPromoMsgParser() {
    	
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream( new File( path, "promo.xml" ) );
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
		}
		
		try
		{
			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			/* Do not resolve external entities in downloaded data. */
			try
			{
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (Exception ignored)
			{
				// parser does not support these features
			}
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Create a new ContentHandler and apply it to the XML-Reader*/
			XMLPromoMsg myXMLPromoMsg = new XMLPromoMsg();
			
			xr.setContentHandler(myXMLPromoMsg);
			
			/* Parse the saved xml file. */
			xr.parse(new InputSource(fis));
			fis.close();
			/*Parsing has finished.*/

			
			PMsg = XMLPromoMsg.PMsg;
			

			if (PMsg.getResult().size()==1 && PMsg.getResult().get(0).equals("1")) {
				 // NEW PROMO
				
				String Msg = PMsg.getMessage().get(0);
				
				SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
            	editor.putString("PostMsg", Msg);
            	editor.putBoolean("ShowPostMsg", false);
            	editor.commit();
				
				

            	mNotificationHelper.createNotification(Msg);
                Toast.makeText(getApplicationContext(), Msg, Toast.LENGTH_LONG).show();
			}

		}
		catch (Exception e)
		{
			System.out.println("XML Pasing Excpetion = " + e);
		}
		
    }
    
    
    /**
     * Reports only whether an active network record exists; a null record means no default
     * network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
    
    
    /**
     * Converts the keyword to traditional Chinese, URL-encodes it and asks for at most 200
     * matches. The reply is handled as a plain fetch, so all categories are shown and the map is
     * not moved.
     */
    private void getKeywordSearch(String keyword) {
    	
		final int MAX_NUMBER = 200;
		keyword = ZHConverter.convert(keyword, ZHConverter.TRADITIONAL);
       
		String URLpath = "http://hotspot-lookup.example/Wifi_Content_FreeText_xml/Wifi_Content_FreeText_xml?any="+Uri.encode(keyword)+"&max_num="+MAX_NUMBER; 	
	    
	    downloadXMLStream(URLpath,0); 

    }
    
    /**
     * Requests hotspots around src. Along with src it sends two map corners taken 25 pixels inside
     * the view. It then sets the updating status and starts the fetch with code 0.
     */
    private void getPoint(Location src, double searchDist) {
             
       
        // Screen y grows downward, so fromPixels(25, height - 25) lies near the lower-left corner
        // and fromPixels(width - 25, 25) near the upper-right.
        GeoPoint RHTPoint = mMapView.getProjection().fromPixels(0 + 25, mMapView.getHeight() - 25);
        GeoPoint LHBPoint = mMapView.getProjection().fromPixels(mMapView.getWidth() - 25, 0 + 25);
       
           
              /*Create URL we want to load some xml-data from. */

                   StringBuilder urlString = new StringBuilder();
                   urlString.append("http://hotspot-lookup.example/Wifi_Content_xml/Wifi_Content_xml?");
                   urlString.append("map_x=");
                   urlString.append( Double.toString(src.getLatitude()));
                   urlString.append("&map_y=");
                   urlString.append( Double.toString(src.getLongitude()));
                   urlString.append("&lat1=");
                   // Corners are sent in degrees, which are the microdegree values divided by 1e6.
                   urlString.append( Double.toString(RHTPoint.getLatitudeE6()/1e6));
                   urlString.append("&long1=");
                   urlString.append( Double.toString(RHTPoint.getLongitudeE6()/1e6));
                   urlString.append("&lat2=");
                   urlString.append( Double.toString(LHBPoint.getLatitudeE6()/1e6));
                   urlString.append("&long2=");
                   urlString.append( Double.toString(LHBPoint.getLongitudeE6()/1e6));
                   
                   urlString.append("&uid=ks001");

                   Log.d("Query URL", "URL="+ urlString.toString());

                  
                   int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE).getInt("locale", 0);
                   HeaderBar_Eng = getResources().getText(R.string.UPDATETV_ENG).toString();
                   HeaderBar_Chi = getResources().getText(R.string.UPDATETV_CHI).toString();
                   HeaderBar_Sim = getResources().getText(R.string.UPDATETV_SIM).toString();
                   if (localeCode==0) {
                      	HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_ENG).toString());
                   } else
                   if (localeCode==1) {
                      	HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_CHI).toString());
                   }
                   else
                   {
                      	HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_SIM).toString());
                   }
                  
                   downloadXMLStream(urlString.toString(),0);
       
    }
  
	/**
	 * Requests a route between start and dest from the Google Directions JSON service. The map
	 * stays disabled until drawRoute or an error handler enables it again, and the travel mode
	 * depends on the straight-line distance.
	 */
	private void getDirections( GeoPoint start, GeoPoint dest ) {
        
		mMapView.setEnabled(false);
	        final Location startLoc    = new Location("");
	        final Location destLoc    = new Location("");

	        final String jsonURL = "http://maps.google.com/maps/api/directions/json?";    
	        final StringBuffer sBuf = new StringBuffer(jsonURL);

		       startLoc.setLatitude(start.getLatitudeE6()/1e6);
		       startLoc.setLongitude(start.getLongitudeE6()/1e6);

		       destLoc.setLatitude(dest.getLatitudeE6()/1e6);
		       destLoc.setLongitude(dest.getLongitudeE6()/1e6);

	        /*
	         * build request string
	         */
	        sBuf.append("origin=");
	        sBuf.append(start.getLatitudeE6()/1e6);
	        sBuf.append(',');
	        sBuf.append(start.getLongitudeE6()/1e6);

	        sBuf.append("&destination=");
	        sBuf.append(dest.getLatitudeE6()/1e6);
	        sBuf.append(',');
	        sBuf.append(dest.getLongitudeE6()/1e6);
	       // driving beyond 1 km, walking otherwise
	     if (startLoc.distanceTo(destLoc)>1000)  {
	         // For example, 1500 m asks for driving and 800 m for walking; exactly 1000 m walks.
	         sBuf.append("&sensor=true&mode=driving");
	     } else {
	         sBuf.append("&sensor=true&mode=walking");
	     }
	     
	     
	      int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE).getInt("locale", 0);
            HeaderBar_Eng = getResources().getText(R.string.GETTING_ROUTE_ENG).toString();
            HeaderBar_Chi = getResources().getText(R.string.GETTING_ROUTE_CHI).toString();
            HeaderBar_Sim = getResources().getText(R.string.GETTING_ROUTE_SIM).toString();
            if (localeCode==0) {
               	HotspotNumTv.setText(getResources().getText(R.string.GETTING_ROUTE_ENG).toString());
            } else
            if (localeCode==1) {
               	HotspotNumTv.setText(getResources().getText(R.string.GETTING_ROUTE_CHI).toString());
            }
            else
            {
               	HotspotNumTv.setText(getResources().getText(R.string.GETTING_ROUTE_SIM).toString());
            }
	     
	     
	     // Sent with code 1, which only this route request uses.
	     downloadXMLStream(sBuf.toString(),1);
	        
	}
	
	/**
	 * Parses the saved route reply from path with GoogleParser and adds it as a magenta line. It
	 * re-enables the map and enters direction mode: drags stop refreshing hotspots, and
	 * DirectionLock becomes the way out.
	 */
	private void drawRoute() {
        
        Parser parser = new GoogleParser(path);

        Route route = parser.parse();
        RouteOverlay routeOverlay = new RouteOverlay(route, Color.MAGENTA);
        mapOverlays.add(routeOverlay);
        
        mMapView.setEnabled(true);
        hasShownDirection = true;
        DirectionLock.setVisibility(View.VISIBLE);
        
        
        int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE).getInt("locale", 0);
        HeaderBar_Eng = getResources().getText(R.string.DIRECTION_MODE_ENG).toString();
        HeaderBar_Chi = getResources().getText(R.string.DIRECTION_MODE_CHI).toString();
        HeaderBar_Sim = getResources().getText(R.string.DIRECTION_MODE_SIM).toString();
        if (localeCode==0) {
           	HotspotNumTv.setText(getResources().getText(R.string.DIRECTION_MODE_ENG).toString());
        } else
        if (localeCode==1) {
           	HotspotNumTv.setText(getResources().getText(R.string.DIRECTION_MODE_CHI).toString());
        }
        else
        {
           	HotspotNumTv.setText(getResources().getText(R.string.DIRECTION_MODE_SIM).toString());
        }
        
        mMapView.refreshDrawableState();
        
 
	}
	
	/**
	 * Requests hotspots for one district id, the sum of RegionVal and DistrictID, with code 3. The
	 * reply is parsed with the advanced search category and the map is centred on it.
	 */
	private void Advsearch(String D_id)
	{
		
		
                   StringBuilder urlString = new StringBuilder();
                   urlString.append("http://hotspot-lookup.example/Wifi_Content_xml/Wifi_Content_xml?");
                  
                   urlString.append("dist_id=");
                   urlString.append( D_id);

                   urlString.append("&uid=ks001");

                   Log.d("Query URL", "URL="+ urlString.toString());

                   int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE).getInt("locale", 0);
                   HeaderBar_Eng = getResources().getText(R.string.UPDATETV_ENG).toString();
                   HeaderBar_Chi = getResources().getText(R.string.UPDATETV_CHI).toString();
                   HeaderBar_Sim = getResources().getText(R.string.UPDATETV_SIM).toString();
                   if (localeCode==0) {
                      	HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_ENG).toString());
                   } else
                   if (localeCode==1) {
                      	HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_CHI).toString());
                   }
                   else
                   {
                      	HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_SIM).toString());
                   }
           
                   downloadXMLStream(urlString.toString(),3);
	}

	
	/**
	 * Parses banner.xml. Only a reply with exactly one banner sets bannerURL and starts the image
	 * download; otherwise the old banner stays.
	 */
	private void XMLbannerParser(){
		
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(path, "banner.xml"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		try {
			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Keep external entities out of the parsed file */
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser does not support these features
			}
			/* Create a new ContentHandler and apply it to the XML-Reader */
			XMLBannerLink myXMLBannerLink = new XMLBannerLink();
			xr.setContentHandler(myXMLBannerLink);

			/* Parse the xml-data from the file. */

			xr.parse(new InputSource(fis));
			fis.close();

			bList = XMLBannerLink.bList;
			if(bList.getSrc().size()==1)
			{
				bannerURL = bList.getUrl().get(0);
				bannerImg = bList.getSrc().get(0);
				downloadBannerImage(bannerImg);
			}	
			
		} catch (Exception e) {
			System.out.println("XML Pasing Excpetion = " + e);
		}
	}
	
	/**
	 * Turns the saved query.xml into the visible result. Each site's distance from mLocation is
	 * measured. Sites whose category matches c_id (any category when c_id is "0") and whose shows
	 * flag is y become pins, searchList rows and IndexHash entries. The count, optional centring
	 * and list follow; a parse failure is printed and changes nothing but LocItemizedOverlay.
	 */
	private void XMLQueryParser(String c_id, Boolean b_advSearch){
		
		FileInputStream fis = null;
		
			/* Identify Marker Value */
		    Drawable drawable = getResources().getDrawable(R.drawable.marker2);		    
		    if(LocItemizedOverlay != null)
		    	LocItemizedOverlay.ClearArrayListItem();
		    LocItemizedOverlay = new MyItemizedOverlay(drawable, mMapView, this);
		    
			try {
				fis = new FileInputStream(new File(path, "query.xml"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			try {
				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory spf = SAXParserFactory.newInstance();
				spf.setNamespaceAware(true);
				SAXParser sp = spf.newSAXParser();

				/* Get the XMLReader of the SAXParser we created. */
				XMLReader xr = sp.getXMLReader();
				/* Keep external entities out of the parsed file */
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// parser does not support these features
				}
				/* Create a new ContentHandler and apply it to the XML-Reader */
				MyXMLHandler myXMLHandler = new MyXMLHandler();
				xr.setContentHandler(myXMLHandler);

				/* Parse the xml-data from the file. */

				xr.parse(new InputSource(fis));
				fis.close();

				/* Read the parsed data from the ContentHandler */

				sitesList = MyXMLHandler.sitesList;
				int f_cnt = sitesList.getId().size();
			  
				searchList = new SearchList();
				isUniversity = false;
				disableBookMarkBtn = false;
				IndexHash.ClearHash();
				// At most the first 200 sites are considered.
				if(f_cnt>200) f_cnt=200;
				
				SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
				int localeCode = settings.getInt("locale", 0);
				// idxh counts the matches, so it always equals the searchList index of the entry
				// being added.
				int idxh=0;
				for (int i = 0; i < f_cnt; i++) {						
					
					double map_x=Double.parseDouble(sitesList.getMap_x().get(i));
					double map_y=Double.parseDouble(sitesList.getMap_y().get(i));
					
					String location = "";
					String Address = "";
								
					if (localeCode == 0) {
						location=sitesList.getEng_location().get(i);
						Address =sitesList.getEng_address().get(i);						
					}
					else if (localeCode == 1) {
						location=sitesList.getChi_location().get(i);
						Address =sitesList.getChi_address().get(i);
					}
					else {
						location=ZHConverter.convert(sitesList.getChi_location().get(i), ZHConverter.SIMPLIFIED);
						Address =ZHConverter.convert(sitesList.getChi_address().get(i), ZHConverter.SIMPLIFIED);
					}
					
					Location desclocation = new Location("");
					desclocation.setLatitude(map_x);
					desclocation.setLongitude(map_y);
					GeoPoint  point = new GeoPoint((int)(map_x*1e6),(int)(map_y*1e6));
					// Rounded metres from the current or default position.
					int distance=Math.round(mLocation.distanceTo(desclocation));
					sitesList.setDistance(distance);
					
					// The shows flag matches case-insensitively.
					if ((sitesList.getCategory1_code().get(i).equals(c_id) || c_id.equals("0")) && sitesList.getShows().get(i).equalsIgnoreCase("y") )
					{							
						IndexHash.add(idxh, distance);
						idxh++;
						
						OverlayItem overlayHSitem = new OverlayItem(point, location, Address);
						LocItemizedOverlay.addOverlay(overlayHSitem);							
						
						searchList.setChi_address(sitesList.getChi_address().get(i));
						searchList.setChi_location(sitesList.getChi_location().get(i));
						searchList.setDistance(sitesList.getDistance().get(i));
						searchList.setEng_address(sitesList.getEng_address().get(i));
						searchList.setEng_location(sitesList.getEng_location().get(i));
						searchList.setId(sitesList.getId().get(i));
						searchList.setMap_x(sitesList.getMap_x().get(i));
						searchList.setMap_y(sitesList.getMap_y().get(i));
						// The row id keeps the sitesList index for the bookmark save.
						searchList.setRowID(Integer.toString(i));
						searchList.setCategory1_code(sitesList.getCategory1_code().get(i));						
						if(Integer.valueOf(sitesList.getCategory1_code().get(i))==14)
							isUniversity = true;
						searchList.setDistrict_code(sitesList.getDistrict_code().get(i));
						searchList.setRegion_code(sitesList.getRegion_code().get(i));
						searchList.setServicehr(sitesList.getServicehr().get(i));
						searchList.setEng_category1(sitesList.getEng_category1().get(i));
						searchList.setChi_category1(sitesList.getChi_category1().get(i));
						
					}							
				}
				
				// Sorted once, after all matches are added and before any adapter reads the index.
				IndexHash.SortValue();
				int s_cnt = searchList.getId().size();
				
				String appendNote ="";
				if (localeCode == 0){
					if(isUniversity)
						appendNote =" ("+ getResources().getText(R.string.NO_FREE_WIFI_ENG).toString() + ") ";
					// s_cnt cannot exceed 200 here, so the ">200" text shows when exactly 200
					// sites matched, for example 250 sites that all match. A result of 37 matches
					// shows 37.
					if( s_cnt >=200 ) {
						s_cnt = 200;
						HeaderBar_Eng = ">200 " + getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
						HeaderBar_Chi = ">200" + getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString();
						HeaderBar_Sim = ">200" + getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
						HotspotNumTv.setText(">200 " + getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString()+ appendNote);
					}	
					else{
						HeaderBar_Eng = String.valueOf(s_cnt) +" "+ getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
						HeaderBar_Chi =  getResources().getText(R.string.DISCOVERY_CHI).toString() + String.valueOf(s_cnt) + getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString();
						HeaderBar_Sim =  getResources().getText(R.string.DISCOVERY_SIM).toString() + String.valueOf(s_cnt) + getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
						HotspotNumTv.setText(String.valueOf(s_cnt) +" " + getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString()+ appendNote);
					}
				}
				else if(localeCode == 1){
					if(isUniversity)
						appendNote =" ("+ getResources().getText(R.string.NO_FREE_WIFI_CHI).toString() + ") ";
					if( s_cnt >= 200 ) {
						s_cnt = 200;
						HeaderBar_Eng = ">200 " + getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
						HeaderBar_Chi = ">200" + getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString();
						HeaderBar_Sim = ">200" + getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
						HotspotNumTv.setText(">200" + getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString()+ appendNote);
					}	
					else{
						HeaderBar_Eng = String.valueOf(s_cnt) +" "+ getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
						HeaderBar_Chi =  getResources().getText(R.string.DISCOVERY_CHI).toString() + String.valueOf(s_cnt) + getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString();
						HeaderBar_Sim =  getResources().getText(R.string.DISCOVERY_SIM).toString() + String.valueOf(s_cnt) + getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
						HotspotNumTv.setText(getResources().getText(R.string.DISCOVERY_CHI).toString() + String.valueOf(s_cnt)  + getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString()+ appendNote);
					}
				}else{
					if(isUniversity)
						appendNote =" ("+ getResources().getText(R.string.NO_FREE_WIFI_SIM).toString() + ") ";					
					if( s_cnt >= 200 ) {
						s_cnt = 200;
						HeaderBar_Eng = ">200 " + getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
						HeaderBar_Chi = ">200" + getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString();
						HeaderBar_Sim = ">200" + getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
						HotspotNumTv.setText(">200" + getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString()+ appendNote);
					}	
					else{
						HeaderBar_Eng = String.valueOf(s_cnt) +" "+ getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
						HeaderBar_Chi =  getResources().getText(R.string.DISCOVERY_CHI).toString() + String.valueOf(s_cnt) + getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString();
						HeaderBar_Sim =  getResources().getText(R.string.DISCOVERY_SIM).toString() + String.valueOf(s_cnt) + getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
						HotspotNumTv.setText(getResources().getText(R.string.DISCOVERY_SIM).toString() + String.valueOf(s_cnt)  + getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString()+ appendNote);
					}
				}

				// Centring uses the first and last matches in parse order. For example, (10.0,
				// 20.0) and (12.0, 24.0) give a centre of (11.0, 22.0).
				if (s_cnt >0){
					double maxX = Double.parseDouble(searchList.getMap_x().get(0));
					double maxY = Double.parseDouble(searchList.getMap_y().get(0));
					double minX = Double.parseDouble(searchList.getMap_x().get(s_cnt-1));
					double minY = Double.parseDouble(searchList.getMap_y().get(s_cnt-1));
					
			        Location loc1 = new Location("");
			        Location loc2 = new Location("");
			        loc1.setLatitude(maxX);
			        loc1.setLongitude(maxY);
			        loc2.setLatitude(maxX);
			        loc2.setLongitude(maxY);
			        
					if(b_advSearch)
					{
						double map_x=(maxX+minX)/2;
						double map_y=(maxY+minY)/2;
						
						GeoPoint  point = new GeoPoint((int)(map_x*1e6),(int)(map_y*1e6));
						mMapController.animateTo(point);						
					}
				
					// Adds the pins as the third layer, which the size checks look for.
					mapOverlays.add(LocItemizedOverlay);
					mMapView.invalidate();
					
					hotspotListView.setVisibility(View.VISIBLE);					
					hotspotListView.setAdapter(new EfficientAdapter(MainView.this));
		            
					hasAnnotation=true;
					
				}					
				else{
			        // No match leaves hasAnnotation false, so the next search path queries again.
			        hotspotListView.setVisibility(View.GONE);
			        hasAnnotation=false;
				}					
					
			} catch (Exception e) {
				System.out.println("XML Pasing Excpetion = " + e);
			}	
	}
	
	/**
	 * Applies the stored locale to the button texts, the arrays, the status line, the web page and
	 * the route unlock button. It requests the banner for that language and screen class, then
	 * rebuilds the result list and any route or self balloons in the new language.
	 */
	private void setLanguage(){

		if (LocItemizedOverlay != null)
			LocItemizedOverlay.hideBalloon();
 
		if (itemizedoverlay != null)
			itemizedoverlay.hideBalloon();

		if (RouteItemizedoverlay != null)
			RouteItemizedoverlay.hideBalloon();

		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
		int localeCode = settings.getInt("locale", 0);
		
		if (localeCode == 0){
			
			AdvSearchButton.setText(getResources().getText(R.string.ADVSEARCH_ENG).toString());
			FilterButton.setText(getResources().getText(R.string.FILTER_BTN_ENG).toString());
			DistrictArray=getResources().getStringArray(R.array.District_Eng_array);
			RegionArray=getResources().getStringArray(R.array.Region_Eng_array);
			HotspotNumTv.setText(HeaderBar_Eng);
			DirectionLock.setText(getResources().getText(R.string.UNLOCK_ENG).toString());
			setupWebView("http://www.hotspot-web.example/location.html");
			
			// Tablets ask for the res=mobile2 banner and phones for mobile1.
			if(isTablet)
			{
				String url = "http://api.hotspot-finder.example/API/hotspotFinder/action.jsp?action=getBannerURL&lang=eng&edition=local&res=mobile2";
				downloadXMLStream(url,5);
			}
			else
			{
				String url = "http://api.hotspot-finder.example/API/hotspotFinder/action.jsp?action=getBannerURL&lang=eng&edition=local&res=mobile1";
				downloadXMLStream(url,5);
			}
			
		}
		else if (localeCode == 1){
			
			AdvSearchButton.setText(getResources().getText(R.string.ADVSEARCH_CHI).toString());
			FilterButton.setText(getResources().getText(R.string.FILTER_BTN_CHI).toString());
			DistrictArray=getResources().getStringArray(R.array.District_Chi_array);
			RegionArray=getResources().getStringArray(R.array.Region_Chi_array);
			HotspotNumTv.setText(HeaderBar_Chi);
			DirectionLock.setText(getResources().getText(R.string.UNLOCK_CHI).toString());
			setupWebView("http://www.hotspot-web.example/cn/location.html");
			
			if(isTablet)
			{
				String url = "http://api.hotspot-finder.example/API/hotspotFinder/action.jsp?action=getBannerURL&lang=chi&edition=local&res=mobile2";
				downloadXMLStream(url,5);
			}
			else
			{
				String url = "http://api.hotspot-finder.example/API/hotspotFinder/action.jsp?action=getBannerURL&lang=chi&edition=local&res=mobile1";
				downloadXMLStream(url,5);
			}
		}
		else{
			
			AdvSearchButton.setText(getResources().getText(R.string.ADVSEARCH_SIM).toString());
			FilterButton.setText(getResources().getText(R.string.FILTER_BTN_SIM).toString());
			DistrictArray=getResources().getStringArray(R.array.District_Sim_array);
			RegionArray=getResources().getStringArray(R.array.Region_Sim_array);
			HotspotNumTv.setText(HeaderBar_Sim);
			DirectionLock.setText(getResources().getText(R.string.UNLOCK_SIM).toString());
			setupWebView("http://www.hotspot-web.example/cn/location.html");
			
			if(isTablet)
			{
				String url = "http://api.hotspot-finder.example/API/hotspotFinder/action.jsp?action=getBannerURL&lang=chi&edition=local&res=mobile2";
				downloadXMLStream(url,5);
			}
			else
			{
				String url = "http://api.hotspot-finder.example/API/hotspotFinder/action.jsp?action=getBannerURL&lang=chi&edition=local&res=mobile1";
				downloadXMLStream(url,5);
			}
		}
		
		// An existing result gets a new adapter so its rows redraw in the new language; an empty
		// result leaves the list as it is.
		if (searchList==null){
			hotspotListView.setVisibility(View.GONE);
		}else if (searchList.getId().size() >0) {
			
			hotspotListView.setAdapter(new EfficientAdapter(MainView.this));
			hotspotListView.setVisibility(View.VISIBLE);
		}		
		
		if(hasShownDirection)
			updateRouteBalloonTap(RouteID);
		
		if (!startLoadingSelfLoc)
			selfLocBallonLanguage();
	}

	/**
	 * Opens bannerURL with ACTION_VIEW. Nothing happens before a banner link has been parsed.
	 */
	public void lbrowser(View view) {
		/* Open the banner link in the browser when one is available */
	if(bannerURL!=null){
		Uri uriUrl = Uri.parse( bannerURL );
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);		
	}
	}

    /*
     * Re-centres the map and reloads nearby hotspots once the location has
     * moved further than the configured search distance
     */
    public void runUpdatePointer() {
        // All settings come from the "pccwWiFiFinderPrefs" store in private mode, the same
        // store the dialog listeners write to.
        SharedPreferences settings = getSharedPreferences(
                "pccwWiFiFinderPrefs", MODE_PRIVATE);

        int saVal = settings.getInt("saVal", 10);

        // The threshold is saVal metres. With the default 10, a drag that moves the centre 35 m
        // refreshes, and one of 8 m does nothing.
        if ((startMoveLoc.distanceTo(moveLoc) > (1.0F * saVal))) {
            // All three overlays must exist. Before the first hotspot result LocItemizedOverlay is
            // null, so drags do nothing.
            if (LocItemizedOverlay != null && itemizedoverlay != null
                    && RouteItemizedoverlay != null) {
                disableBookMarkBtn = false;

                isUniversity = false;

                hotspotListView.setVisibility(View.GONE);

                LocItemizedOverlay.hideBalloon();
                itemizedoverlay.hideBalloon();
                RouteItemizedoverlay.hideBalloon();

                int localeCode = settings.getInt("locale", 0);
                HeaderBar_Eng = getResources().getText(R.string.UPDATETV_ENG)
                        .toString();
                HeaderBar_Chi = getResources().getText(R.string.UPDATETV_CHI)
                        .toString();
                HeaderBar_Sim = getResources().getText(R.string.UPDATETV_SIM)
                        .toString();

                if (localeCode == 0) {
                    HotspotNumTv.setText(getResources()
                            .getText(R.string.UPDATETV_ENG).toString());
                } else if (localeCode == 1) {
                    HotspotNumTv.setText(getResources()
                            .getText(R.string.UPDATETV_CHI).toString());
                } else {
                    HotspotNumTv.setText(getResources()
                            .getText(R.string.UPDATETV_SIM).toString());
                }

                mMapController.animateTo(moveEndPoint);
                mMapView.postInvalidate();

                if (isPanelExtended) {
                    extendedWidthLT = w - panelWidth;
                    extendedWidthRT = w;
                    isPanelExtended = false;
                    startMoveOutPanel();
                }

                // Same rebuild rule as the search buttons, written the other way round; the query
                // is built around moveLoc, the new centre.
                if (!b_KMLRoute && mapOverlays.size() <= 3) {

                    if (mapOverlays.size() == 3) {
                        mapOverlays.remove(mapOverlays.size() - 1);
                        mMapView.invalidate();
                        getPoint(moveLoc, saVal);

                    } else if (!hasAnnotation) {
                        getPoint(moveLoc, saVal);
                    }

                } else {
                    mapOverlays.clear();
                    addOverlayAction();
                    b_KMLRoute = false;
                    mMapView.invalidate();
                    getPoint(moveLoc, saVal);
                }
            }
        }
    }

    /*
     * Display advance search dialog
     */
    private void DisplayAdvSearchDialog() {
        // Builds the region, district and category spinners for the current locale. A region
        // change swaps the district list and resets it to its first entry. OK adds RegionVal and
        // DistrictID into one district id and runs Advsearch.
        int localeCode;
        hasShownDirection = false;
        DirectionLock.setVisibility(View.GONE);

        SharedPreferences settings = getSharedPreferences(
                "pccwWiFiFinderPrefs", MODE_PRIVATE);

        localeCode = settings.getInt("locale", 0);

        final Dialog d = new Dialog(this);
        d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        d.setContentView(R.layout.advsearch);

        final Button OKButton = (Button) d.findViewById(R.id.OKButton);
        final Button CANCELButton = (Button) d.findViewById(R.id.CancelButton);
        final Spinner spRegion = (Spinner) d.findViewById(R.id.spinner_Region);
        final Spinner spDistrict = (Spinner) d
                .findViewById(R.id.spinner_District);
        final Spinner spCategories = (Spinner) d
                .findViewById(R.id.spinner_Categories);
        TextView advRegionTitle = (TextView) d
                .findViewById(R.id.advRegionTitle);
        TextView advDistrictTitle = (TextView) d
                .findViewById(R.id.advDistrictTitle);
        TextView advCategoriesTitle = (TextView) d
                .findViewById(R.id.advCatTitle);

        ArrayAdapter<?> spRadapter;
        ArrayAdapter<?> spCadapter;
        ArrayAdapter<?> spDadapter;

        if (localeCode == 0) {
            d.setTitle(getResources().getText(R.string.ADVSEARCH_ENG)
                    .toString());
            spRadapter = ArrayAdapter.createFromResource(d.getContext(),
                    R.array.Region_Eng_array,
                    android.R.layout.simple_spinner_item);
            spCadapter = ArrayAdapter.createFromResource(d.getContext(),
                    R.array.Categories_Eng_array,
                    android.R.layout.simple_spinner_item);
            // The district spinner starts with the first region's list. The region listener
            // replaces it once the region selection is reported.
            spDadapter = ArrayAdapter.createFromResource(d.getContext(),
                    R.array.District_HK_Eng_array,
                    android.R.layout.simple_spinner_item);

            OKButton.setText(getResources().getText(R.string.OK_BTN_ENG)
                    .toString());
            CANCELButton.setText(getResources().getText(R.string.CANCEL_BTN_ENG)
                    .toString());
            advRegionTitle.setText(getResources()
                    .getText(R.string.REGION_TITLE_ENG).toString());
            advDistrictTitle.setText(getResources()
                    .getText(R.string.DISTRICT_TITLE_ENG).toString());
            advCategoriesTitle.setText(getResources()
                    .getText(R.string.CAT_TITLE_ENG).toString());

            spRegion.setPrompt(getResources().getText(R.string.REGION_TITLE_ENG)
                    .toString());
            spDistrict.setPrompt(getResources()
                    .getText(R.string.DISTRICT_TITLE_ENG).toString());
            spCategories.setPrompt(getResources()
                    .getText(R.string.CAT_TITLE_ENG).toString());

        } else if (localeCode == 1) {
            d.setTitle(getResources().getText(R.string.ADVSEARCH_CHI)
                    .toString());
            spRadapter = ArrayAdapter.createFromResource(d.getContext(),
                    R.array.Region_Chi_array,
                    android.R.layout.simple_spinner_item);
            spCadapter = ArrayAdapter.createFromResource(d.getContext(),
                    R.array.Categories_Chi_array,
                    android.R.layout.simple_spinner_item);
            spDadapter = ArrayAdapter.createFromResource(d.getContext(),
                    R.array.District_HK_Chi_array,
                    android.R.layout.simple_spinner_item);

            OKButton.setText(getResources().getText(R.string.OK_BTN_CHI)
                    .toString());
            CANCELButton.setText(getResources().getText(R.string.CANCEL_BTN_CHI)
                    .toString());
            advRegionTitle.setText(getResources()
                    .getText(R.string.REGION_TITLE_CHI).toString());
            advDistrictTitle.setText(getResources()
                    .getText(R.string.DISTRICT_TITLE_CHI).toString());
            advCategoriesTitle.setText(getResources()
                    .getText(R.string.CAT_TITLE_CHI).toString());

            spRegion.setPrompt(getResources().getText(R.string.REGION_TITLE_CHI)
                    .toString());
            spDistrict.setPrompt(getResources()
                    .getText(R.string.DISTRICT_TITLE_CHI).toString());
            spCategories.setPrompt(getResources()
                    .getText(R.string.CAT_TITLE_CHI).toString());
        } else {
            d.setTitle(getResources().getText(R.string.ADVSEARCH_SIM)
                    .toString());
            spRadapter = ArrayAdapter.createFromResource(d.getContext(),
                    R.array.Region_Sim_array,
                    android.R.layout.simple_spinner_item);
            spCadapter = ArrayAdapter.createFromResource(d.getContext(),
                    R.array.Categories_Sim_array,
                    android.R.layout.simple_spinner_item);
            spDadapter = ArrayAdapter.createFromResource(d.getContext(),
                    R.array.District_HK_Sim_array,
                    android.R.layout.simple_spinner_item);

            OKButton.setText(getResources().getText(R.string.OK_BTN_SIM)
                    .toString());
            CANCELButton.setText(getResources().getText(R.string.CANCEL_BTN_SIM)
                    .toString());
            advRegionTitle.setText(getResources()
                    .getText(R.string.REGION_TITLE_SIM).toString());
            advDistrictTitle.setText(getResources()
                    .getText(R.string.DISTRICT_TITLE_SIM).toString());
            advCategoriesTitle.setText(getResources()
                    .getText(R.string.CAT_TITLE_SIM).toString());

            spRegion.setPrompt(getResources().getText(R.string.REGION_TITLE_SIM)
                    .toString());
            spDistrict.setPrompt(getResources()
                    .getText(R.string.DISTRICT_TITLE_SIM).toString());
            spCategories.setPrompt(getResources()
                    .getText(R.string.CAT_TITLE_SIM).toString());

        }

        spRadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRegion.setAdapter(spRadapter);
        // The region and category spinners restore their saved positions, which default to 0,
        // the first entry, when nothing has been saved yet.
        spRegion.setSelection(settings.getInt("sRegion", 0));

        spDadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The district selection is not restored here; the region listener sets it after loading
        // the matching list.
        spDistrict.setAdapter(spDadapter);

        spCadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategories.setAdapter(spCadapter);
        spCategories.setSelection(settings.getInt("sCat", 0));

        OKButton.setOnClickListener(new View.OnClickListener() {
            /*
             * Ok Button Handler
             */
            public void onClick(View v) {

                hotspotListView.setVisibility(View.GONE);

                if (LocItemizedOverlay != null)
                    LocItemizedOverlay.hideBalloon();
                if (itemizedoverlay != null)
                    itemizedoverlay.hideBalloon();
                if (RouteItemizedoverlay != null)
                    RouteItemizedoverlay.hideBalloon();

                int localeCode;

                SharedPreferences settings = getSharedPreferences(
                        "pccwWiFiFinderPrefs", MODE_PRIVATE);

                localeCode = settings.getInt("locale", 0);
                HeaderBar_Eng = getResources().getText(R.string.UPDATETV_ENG)
                        .toString();
                HeaderBar_Chi = getResources().getText(R.string.UPDATETV_CHI)
                        .toString();

                if (localeCode == 0) {
                    HotspotNumTv.setText(getResources()
                            .getText(R.string.UPDATETV_ENG).toString());
                } else if (localeCode == 1) {
                    HotspotNumTv.setText(getResources()
                            .getText(R.string.UPDATETV_CHI).toString());
                } else {
                    HotspotNumTv.setText(getResources()
                            .getText(R.string.UPDATETV_SIM).toString());
                }

                mMapView.postInvalidate();

                // Logs the combined district id, for example 20 + 3 = 23.
                PccwWifiPref.CaptureGoogleAnalytics("Advance Search",
                        "Online mode", "District Code:"
                                + (DistrictID + RegionVal) + " Categories:"
                                + CatID, 0);

                if (!b_KMLRoute && mapOverlays.size() <= 3) {

                    if (mapOverlays.size() == 3) {

                        mapOverlays.remove(mapOverlays.size() - 1);
                        mMapView.invalidate();
                        Advsearch(String.valueOf(DistrictID + RegionVal));

                    } else if (!hasAnnotation) {
                        Advsearch(String.valueOf(DistrictID + RegionVal));
                    }

                } else {
                    mapOverlays.clear();
                    addOverlayAction();
                    b_KMLRoute = false;
                    mMapView.invalidate();
                    Advsearch(String.valueOf(DistrictID + RegionVal));
                }

                d.dismiss();
            }
        });

        CANCELButton.setOnClickListener(new View.OnClickListener() {
            /*
             * Cancel Button handler
             */
            public void onClick(View v) {
                d.dismiss();
            }
        });

        // Shown before the listeners are attached. The spinners report their selections after
        // layout, which fills RegionVal, DistrictID and CatID before OK can be tapped.
        d.show();

        spRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                // Region positions 0 to 3 pick a district list and the offsets 0, 20, 50 and 60.
                ArrayAdapter<?> spD_adapter = null;
                SharedPreferences settings = getSharedPreferences(
                        "pccwWiFiFinderPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                int localeCode = settings.getInt("locale", 0);
                if (localeCode == 0) {
                    switch (pos) {
                    case 0:

                        spD_adapter = ArrayAdapter
                                .createFromResource(d.getContext(),
                                        R.array.District_HK_Eng_array,
                                        android.R.layout.simple_spinner_item);

                        editor.putInt("sRegion", 0);
                        editor.putInt("RegionValue", 0);

                        break;
                    case 1:
                        spD_adapter = ArrayAdapter
                                .createFromResource(d.getContext(),
                                        R.array.District_KLN_eng_array,
                                        android.R.layout.simple_spinner_item);
                        editor.putInt("sRegion", 1);
                        editor.putInt("RegionValue", 20);

                        break;
                    case 2:
                        spD_adapter = ArrayAdapter
                                .createFromResource(d.getContext(),
                                        R.array.District_NT_Eng_array,
                                        android.R.layout.simple_spinner_item);
                        editor.putInt("sRegion", 2);
                        editor.putInt("RegionValue", 50);
                        break;
                    case 3:
                        spD_adapter = ArrayAdapter
                                .createFromResource(d.getContext(),
                                        R.array.District_OL_Eng_array,
                                        android.R.layout.simple_spinner_item);

                        editor.putInt("sRegion", 3);
                        editor.putInt("RegionValue", 60);
                        break;

                    default:
                        break;
                    }
                    // In this locale, sDistrict is reset once after the switch, for every
                    // position.
                    editor.putInt("sDistrict", 0);

                } else if (localeCode == 1) {
                    switch (pos) {
                    case 0:
                        spD_adapter = ArrayAdapter
                                .createFromResource(d.getContext(),
                                        R.array.District_HK_Chi_array,
                                        android.R.layout.simple_spinner_item);

                        // Switching region also resets the saved district to 0, so the new
                        // district list opens on its first entry.
                        editor.putInt("sRegion", 0);
                        editor.putInt("RegionValue", 0);
                        editor.putInt("sDistrict", 0);
                        break;
                    case 1:// KLN chinese
                        spD_adapter = ArrayAdapter
                                .createFromResource(d.getContext(),
                                        R.array.District_KLN_Chi_array,
                                        android.R.layout.simple_spinner_item);
                        editor.putInt("sRegion", 1);
                        editor.putInt("RegionValue", 20);
                        editor.putInt("sDistrict", 0);

                        break;
                    case 2:
                        spD_adapter = ArrayAdapter
                                .createFromResource(d.getContext(),
                                        R.array.District_NT_Chi_array,
                                        android.R.layout.simple_spinner_item);
                        editor.putInt("sRegion", 2);
                        editor.putInt("RegionValue", 50);
                        editor.putInt("sDistrict", 0);
                        break;
                    case 3:
                        spD_adapter = ArrayAdapter
                                .createFromResource(d.getContext(),
                                        R.array.District_OL_Chi_array,
                                        android.R.layout.simple_spinner_item);
                        editor.putInt("sRegion", 3);
                        editor.putInt("RegionValue", 60);
                        editor.putInt("sDistrict", 0);
                        break;

                    default:
                        break;
                    }

                } else {
                    switch (pos) {
                    case 0:
                        spD_adapter = ArrayAdapter
                                .createFromResource(d.getContext(),
                                        R.array.District_HK_Sim_array,
                                        android.R.layout.simple_spinner_item);

                        editor.putInt("sRegion", 0);
                        editor.putInt("RegionValue", 0);
                        editor.putInt("sDistrict", 0);
                        break;
                    case 1:
                        spD_adapter = ArrayAdapter
                                .createFromResource(d.getContext(),
                                        R.array.District_KLN_Sim_array,
                                        android.R.layout.simple_spinner_item);
                        editor.putInt("sRegion", 1);
                        editor.putInt("RegionValue", 20);
                        editor.putInt("sDistrict", 0);
                        break;
                    case 2:
                        spD_adapter = ArrayAdapter
                                .createFromResource(d.getContext(),
                                        R.array.District_NT_Sim_array,
                                        android.R.layout.simple_spinner_item);
                        editor.putInt("sRegion", 2);
                        editor.putInt("RegionValue", 50);
                        editor.putInt("sDistrict", 0);
                        break;
                    case 3:
                        spD_adapter = ArrayAdapter
                                .createFromResource(d.getContext(),
                                        R.array.District_OL_Sim_array,
                                        android.R.layout.simple_spinner_item);
                        editor.putInt("sRegion", 3);
                        editor.putInt("RegionValue", 60);
                        editor.putInt("sDistrict", 0);
                        break;

                    default:
                        break;
                    }

                }

                editor.commit();

                // RegionVal is read back from the value just committed.
                RegionVal = settings.getInt("RegionValue", 0);
                spD_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spDistrict.setAdapter(spD_adapter);
                // Restores the district, which every region change has just reset to 0.
                spDistrict.setSelection(settings.getInt("sDistrict", 0));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                SharedPreferences settings = getSharedPreferences(
                        "pccwWiFiFinderPrefs", MODE_PRIVATE);
                RegionVal = settings.getInt("RegionValue", 0);
            }
        });

        /*
         * District Spinner OnItemSelected handler
         */
        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                SharedPreferences settings = getSharedPreferences(
                        "pccwWiFiFinderPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("sDistrict", pos);
                editor.commit();

                // Stored 0-based and used 1-based, so the first district is 1.
                DistrictID = settings.getInt("sDistrict", 0) + 1;

            }

            public void onNothingSelected(AdapterView<?> parent) {
                SharedPreferences settings = getSharedPreferences(
                        "pccwWiFiFinderPrefs", MODE_PRIVATE);
                DistrictID = settings.getInt("sDistrict", 0) + 1;
            }
        });

        spCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                SharedPreferences settings = getSharedPreferences(
                        "pccwWiFiFinderPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("sCat", pos);
                editor.commit();

                CatID = String.valueOf(settings.getInt("sCat", 0));

            }

            public void onNothingSelected(AdapterView<?> parent) {
                SharedPreferences settings = getSharedPreferences(
                        "pccwWiFiFinderPrefs", MODE_PRIVATE);

                CatID = String.valueOf(settings.getInt("sCat", 0));
            }
        });
    }
	//------ProgressDialog------

	public int dpToPixels(Float dp) {
		// Scales dp by the display density: 28 dp at density 1.5 gives 42 pixels, truncated to
		// int.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,getResources().getDisplayMetrics());																	
	}

	/*---------------------------------------------------
		Android Event Handlers
	---------------------------------------------------*/
	public void onBackPressed() {
		// Back always returns to the splash screen and finishes this activity.
		hotspotListView.setVisibility(View.GONE);	//List View
		Intent intent = new Intent();	//Go Back to the splash screen
		intent.setClass(this, SplashScreenActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Stops analytics and detaches drawables. It removes the pending promo and drag-refresh
	 * messages so their handlers do not run for a finished activity, then unregisters the location
	 * listener.
	 */
	protected void onDestroy(){
		super.onDestroy();
		PccwWifiPref.StopGoogleAnalyticsTrackers();
		unbindDrawables(findViewById(R.id.mainView));
		mSchedulePromoHandler.removeMessages(0);
		mRunUpdatePointerHandler.removeMessages(0);
		mLocManager.removeUpdates(mlocListener);
		System.gc();			
	}
	
	/**
	 * Walks the view tree depth first, clearing each background's callback and emptying each group
	 * after its children. removeAllViews throws for adapter views such as ListView, so that
	 * failure is logged and the walk goes on.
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
	      catch (Exception e){
	    	  Log.v("PCCW-Wifi Clear View",e.getMessage());
	      }
	    }
	}
	//============================Utility=============================================

	//============================Callout=============================================
	static class MapItemCalloutHandler extends Handler {
		/**
		 * Closes the side panel when any message arrives, if it is showing. The handler is reached
		 * through PccwWifiPref.panelhandler.
		 */
		SoftReference<MainView> mActivity;
		MapItemCalloutHandler(MainView theActivity) {
			mActivity = new SoftReference<MainView>(theActivity);
		}
		public void handleMessage(Message msg) {
			MainView theActivity = mActivity.get();
			if (theActivity == null) return;
		    if (isPanelExtended) {
	    	  	extendedWidthLT = w - theActivity.panelWidth;
	    	  	extendedWidthRT = w;
	    	  	isPanelExtended = false;
	    	  	theActivity.startMoveOutPanel();
		    }       
		}
	}	
	
	/**
	 * Publishes a new handler as PccwWifiPref.panelhandler, so a message sent to it slides the
	 * panel out.
	 */
	public void MapItemCallout() {
		MapItemCalloutHandler myHandler = new MapItemCalloutHandler(this);
		PccwWifiPref.panelhandler = myHandler;
	}

	//============================Web Browser=========================================
	private void setupWebView(String url) {
        // Looks up the web view again on each call and loads url. Links then open inside it
        // through MyWebViewClient.
        mWebView = (WebView) findViewById(R.id.webView);  
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.loadUrl(url);
	}

	/**
	 * Keeps link navigation inside the web view instead of passing it to another app.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {        	        		
			view.loadUrl(url);
			return true;
		}
	}
	//============================Web Browser=========================================

	//============================Google Play Services===============================
	public void getGooglePlayServices() {
		googlePlayServices = SplashScreenActivity.googlePlayServices;
	}
	//============================Google Play Services===============================

	//============================Listview============================================
	static class DownloadXMLHandler extends Handler {
		/**
		 * Central handler for GET replies from downloadXMLStream. Each result code picks the next
		 * step, and the SoftReference check skips replies that come after the activity is gone.
		 */
		SoftReference<MainView> mActivity;
		DownloadXMLHandler(MainView theActivity) {
			mActivity = new SoftReference<MainView>(theActivity);
		}
		public void handleMessage(Message msg) {
			MainView theActivity = mActivity.get();
			if (theActivity == null) return;
			switch(msg.what){
			// DID_START only logs the start of a connection. The other codes below drive parsing,
			// routing and offline updates.
			case HttpConnection.DID_START:
				Log.v("http Thread", "Starting connection...");
				break;
			// A plain fetch resets the category to all and leaves the map where it is.
			case HttpConnection.DID_SUCCEED:
				theActivity.CatID = "0";
				theActivity.b_mapMv = false;
				theActivity.XMLQueryParser(theActivity.CatID,theActivity.b_mapMv);
				break;
			// An advanced search keeps the chosen CatID and centres on the result.
			case HttpConnection.DID_SUCCEED_GET_ADVSEARCH:
				theActivity.b_mapMv = true;
				theActivity.XMLQueryParser(theActivity.CatID,theActivity.b_mapMv);
				break;
			// An error shows zero hotspots and re-enables the map, which a route request may have
			// disabled. It offers offline mode only when there is no network.
			case HttpConnection.DID_ERROR:
				int locale = theActivity.getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE).getInt("locale",0);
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
				theActivity.b_startOfflineDownload = false;
				mMapView.setEnabled(true);
				if (!theActivity.isNetworkAvailable()){
					theActivity.goOfflineModeWithoutNet();
				}
				break;
			case HttpConnection.DID_SUCCEED_KML_DOWNLOAD:
				theActivity.drawRoute();
				break;
			case HttpConnection.DID_SUCCEED_GET_OFFLINE:
				theActivity.b_startOfflineDownload = false;
				Date currentTime = new Date();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
				// Today as a yyyyMMdd number, the same form httpsXMLStream stores.
				long l_currentDate = Long.valueOf(dateFormat.format(currentTime));
				SharedPreferences settings = theActivity.getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("offlineDLDate", l_currentDate);
				editor.putBoolean("decrypted", false);
				editor.commit();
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
			case HttpConnection.DID_SUCCEED_GET_BANNER:
				theActivity.XMLbannerParser();
				break;	
			}
		}
	}

	/**
	 * List adapter over searchList whose rows follow IndexHash, so position p shows searchList
	 * entry IndexHash.Row(p). Row text follows the locale read at each getView.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		int listCNT;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The count is read live from searchList, which each query replaces; a new adapter is set
		 * after each rebuild.
		 */
		public int getCount() {
			listCNT = searchList.getId().size();
			return listCNT;
		}

		public Object getItem(int position) {
			return IndexHash.Row(position);
		}

		public long getItemId(int position) {
			return IndexHash.Row(position);
		}

		/**
		 * Row views are reused through ViewHolder, so child lookups happen only when a row is
		 * first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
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
			int locale = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE).getInt("locale",0);
			switch (locale){
			case 0:
				holder.resTitle.setText(searchList.getEng_location().get(pos));
				holder.resAddress.setText(searchList.getEng_address().get(pos));
				// Distance is shown in metres with an m suffix.
				holder.resDistance.setText(searchList.getDistance().get(pos) + "m");
				break;
			case 1:
				holder.resTitle.setText(searchList.getChi_location().get(pos));
				holder.resAddress.setText(searchList.getChi_address().get(pos));
				holder.resDistance.setText(searchList.getDistance().get(pos) + "m");
				break;
			default:
				holder.resTitle.setText(ZHConverter.convert(searchList.getChi_location().get(pos), ZHConverter.SIMPLIFIED));
				holder.resAddress.setText(ZHConverter.convert(searchList.getChi_address().get(pos), ZHConverter.SIMPLIFIED));
				holder.resDistance.setText(searchList.getDistance().get(pos) + "m");
				break;
			}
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

	/**
	 * Adapter over bookMarkList that uses positions directly. The menu actions rely on a list
	 * position being a bookMarkList index.
	 */
	private class BookMarkListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public BookMarkListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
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
			int locale = getSharedPreferences("pccwWiFiFinderPrefs", MODE_PRIVATE).getInt("locale",0);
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

	/**
	 * Transparent overlay that watches drags. It records the map centre on touch down and on touch
	 * up, then schedules a refresh 25 ms later. It returns false so the map still handles the
	 * gesture, and does nothing while a route is shown.
	 */
	class MapOverlay extends Overlay{
		        
		  @Override
		  public boolean onTouchEvent(MotionEvent event, MapView mapView) {  

			  if (!hasShownDirection) {
				  if (event.getAction() == MotionEvent.ACTION_DOWN) {
					  	// The centre pixel, at width/2 and height/2, is turned into a map point.
					  	GeoPoint sp = mapView.getProjection().fromPixels(mapView.getWidth()/2,mapView.getHeight()/2);
						startMoveLoc.setLatitude(sp.getLatitudeE6()/ 1E6);
						startMoveLoc.setLongitude(sp.getLongitudeE6()/ 1E6);
						
				  }
				  if (event.getAction() == MotionEvent.ACTION_UP) {
					    	moveEndPoint = mapView.getProjection().fromPixels(mapView.getWidth()/2,mapView.getHeight()/2);
							moveLoc.setLatitude(moveEndPoint.getLatitudeE6()/ 1E6);
							moveLoc.setLongitude(moveEndPoint.getLongitudeE6()/ 1E6);
							// Repeated gestures replace the pending refresh, so only the last one
							// within 25 ms runs.
							mRunUpdatePointerHandler.sleep(25);
				  }
			  }
			  return false;
		  } 
	}


	/**
	 * Handles the first fix of each location request. It stores the fix, resets the overlays,
	 * moves the map there, places the self pin, unregisters itself and queries around the fix.
	 */
	public class MyLocationListener implements LocationListener  
	{  

		public void onLocationChanged(Location loc)  
		{  
		   mLocation = loc;
		   
		   MapOverlay mapOverlay = new MapOverlay();
		   List<Overlay> listOfOverlays = mMapView.getOverlays();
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
				
			startLoadingSelfLoc = false;
		    
	  		/*Add the Marker on the map */
	  		mapOverlays.add(itemizedoverlay);
	  		// Unregisters from every provider after one fix; HotspotSearch registers again to get
	  		// a new one.
	  		mLocManager.removeUpdates(this);
			mMapView.invalidate();
			
			
	  		/*Refresh POIs */
			int saVal = settings.getInt("saVal", 10);
			// Queries with the new position and the current map corners.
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

	/**
	 * Runs the drag refresh only when the map is zoomed in past level 14. At 14 or below it shows
	 * the zoom message and a toast instead, so wide views never send a hotspot query.
	 */
	static class runUpdatePointerHandler extends Handler {
	      SoftReference<MainView> mActivity;

	      runUpdatePointerHandler(MainView activity) { 
	    	  mActivity = new SoftReference<MainView>(activity); 
	      }
	      @Override
	      public void handleMessage(Message msg) {
	    	  MainView theActivity = mActivity.get();
	    	  if (theActivity == null) return;
	  		// Example: zoom 15 refreshes, while zoom 14 shows the message.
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
