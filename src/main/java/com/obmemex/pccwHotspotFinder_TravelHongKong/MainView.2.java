package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.dorbevel.sqlitedb.DBhelper;
import com.dorbevel.widget.ADisplay;
import com.obmemex.dataset.IndexHash;
import com.obmemex.logger.CustomExceptionHandler;
import com.obmemex.mapOverlayView.MyItemizedOverlay;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Online-mode map screen. It shows hotspot annotations, a slide-in search panel, and filter,
 * settings and bookmark dialogs, with texts chosen by the stored locale code.
 */
public class MainView extends MapActivity {
    private LocationManager mLocManager; // Location Manager
    private List<Overlay> mapOverlays; // Set Overlays
    private MyItemizedOverlay itemizedoverlay, LocItemizedOverlay, RouteItemizedoverlay; // Set Bubble
    private MapController mMapController;
    private int mZoomLevel = 22;
    private Button FilterButton, AdvSearchButton, InfoButton, HSSBtn, BookMarkBtn, DirectionLock, PccwShopBtn, goSButton,
            ActionBtn, pccwLogoBtn;
    private LinearLayout ListPanel,searchLayout, headerBtnLayout;
    public Button enterOffline,  OfflineDLBtn ;
    public TextView OfflineText,enterOfflineTitle ;
    public ProgressBar offPbar;
    private EditText stext;
    private ListView l1;
    private ImageView ivbanner;
    private int panelWidth = 0;
    private boolean gps_enabled = false;
    private boolean network_enabled = false;
    private RelativeLayout webViewLayout, mapViewLayout, hotspotNumLayout;
    /**
     * Static state outlives the activity instance, so values set by one MainView are seen by the
     * next one in the same process.
     */
    private static Location mLocation = new Location("");
    private static MapView mMapView = null;
    private static boolean isIntialize = false, isPanelExtended = false;
    private static int extendedWidthLT = 0, extendedWidthRT = 0, w = 0, h = 0;
    private static LinearLayout layout2;
    private static TextView HotspotNumTv;
    private boolean b_KMLRoute = false;
    private boolean hasAnnotation = false;
    public NotificationHelper mNotificationHelper;
    private static File path;
    private boolean b_mapMv = false;
    private boolean startLoadingSelfLoc = true;
	private static boolean hasShownDirection = false;
    private boolean b_startOfflineDownload = false;
    private boolean isTablet = false;
    private int actionButtonWidth = 25;
    private static String[] DistrictArray, RegionArray;
    private String imeiCode;
    private boolean isTappedPccwShopBtn = false;
    private String CatID, fCatID;
    private String HeaderBar_Eng, HeaderBar_Chi, HeaderBar_Sim;
    private RelativeLayout.LayoutParams params;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Replaces the default handler for every thread in the process, not just this activity's.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
         // getDeviceId can return null, for example on devices without telephony. The fallback ID
         // is the model name, "_", then the ANDROID_ID setting value.
         imeiCode = telephonyManager.getDeviceId();
        if (imeiCode == null){
            imeiCode =  new StringBuilder(String.valueOf(Build.MODEL)).append("_").append(Settings.System.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID)).toString();
        }
        // Setup Google Analytics
        PccwWifiPref.InitGoogleAnalyticsTracker(MainView.this);
        PccwWifiPref.CapturGoogleAnalyticsPageView("/Online Mode");

        // Mode 0 is private. All screens here share this preferences file for locale, saVal, sCat,
        // Init and offlineDLDate.
        SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);
        SharedPreferences.Editor editor = settings.edit();
        // "Init" is written here but stored only by the commit below, together with
        // "returnAction". The info prompt is therefore shown only on the first launch whose commit
        // succeeds.
        boolean isInitApp = settings.getBoolean("Init", false);
        // Setup the Information page
        if(isInitApp == false) {
            editor.putBoolean("Init", true);
            goInfoPagePrompt();
        }
        MapItemCallout();

        editor.putBoolean("returnAction", false);
        editor.commit();
        // Locale codes: 0 is English, 1 is Traditional Chinese, and any other value falls through
        // to Simplified. The handlers re-read this preference because the settings dialog can
        // change it after onCreate.
        int localeCode = settings.getInt("locale", 0);
        promoScheduler();
        // setup the notification handler
        mNotificationHelper = new NotificationHelper(this);
        DBhelper.InitDB(this);
        // Setup the display dimension
        h = ADisplay.getHeight(this);
        w = ADisplay.getWidth(this);
        int shDWidth= w;
        // Uses the shorter screen side, so the panel width is the same whether the activity first
        // measures in portrait or landscape. w and h themselves keep the orientation they were
        // measured in, because portrait is only requested afterwards.
        if (w > h)
        	shDWidth = h;
        panelWidth = (int) (shDWidth * 0.75);
        // Rounds down to a multiple of 5, then the next step makes it end in 5, so the panel width
        // is always 5 more than a multiple of 10. For example, w=480 and h=800 give 480 * 0.75 =
        // 360, which becomes 365. w=540 gives 405, which is kept as is.
        panelWidth = panelWidth - (panelWidth % 5);

        // make the width end in 5
        if ((panelWidth % 10) == 0)
            panelWidth += 5;
        // Overrides the field's initial 25. This is the visible width of the collapsed panel used
        // in every margin calculation below.
        actionButtonWidth = 5;
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // detect if it's a tablet
        if ((h < 1024 && w < 600) || (h < 600 && w < 1024))
            isTablet = false;
        else
            isTablet = true;

        path = PccwWifiPref.getSystemPath(this);
        HotspotNumTv = (TextView) findViewById(R.id.hotspotNumTv);

        //---------------------------------------------------------------------------//
        // The Google Map Overlay Setup
        //---------------------------------------------------------------------------//
        mMapView = (MapView) findViewById(R.id.mapview); // referring to the main map view
        
        // This is the MapView's live overlay list, so adding or removing entries changes what is
        // drawn after invalidate.
        mapOverlays = mMapView.getOverlays();
        Drawable drawable = this.getResources().getDrawable(R.drawable.google_pin);
        if (itemizedoverlay != null)
            itemizedoverlay.ClearArrayListItem();
        itemizedoverlay = new MyItemizedOverlay(drawable, mMapView, this);

        // Route annotation overlay
        Drawable drawable2 = this.getResources().getDrawable(R.drawable.marker3);
        if (RouteItemizedoverlay != null)
            RouteItemizedoverlay.ClearArrayListItem();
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

        // The three language variants are kept in fields so the header can be re-chosen for
        // whichever locale is active.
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

        mMapController = mMapView.getController();
        mMapController.setZoom(mZoomLevel); // Zoom 1 is world view
        mMapView.setBuiltInZoomControls(true);

        // if the phone has no GPS and network provider, set a default center point
        try {
            // isProviderEnabled may throw. The flag then stays false and the provider is treated
            // as unavailable.
            network_enabled = mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
        }

        try {
            gps_enabled = mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {

        }

        // no GPS and network avaliable
        if (!gps_enabled && !network_enabled) {
        	// Default centre point used when neither GPS nor network location is available.
        	mLocation.setLatitude(22.2819444);
            mLocation.setLongitude(114.1580556);

            MapOverlay mapOverlay = new MapOverlay();
            List<Overlay> listOfOverlays = mMapView.getOverlays();
            // mapOverlays and listOfOverlays are the same live list from the MapView. After this
            // branch it holds only MapOverlay, plus itemizedoverlay once it is added below.
            listOfOverlays.clear();
            listOfOverlays.add(mapOverlay);

            // GeoPoint takes microdegrees as ints, so 22.2819444 becomes 22281944 after
            // truncation.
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


            // The self-location marker has already been placed at the default point in this
            // branch.
            startLoadingSelfLoc = false;
            mapOverlays.add(itemizedoverlay);
            mMapView.invalidate();

            // saVal is one of 10, 15 or 20, matching the three search-area radio buttons. It
            // defaults to 10.
            int saVal = settings.getInt("saVal", 10);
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
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(getResources().getText(R.string.app_name).toString());
            ad.setMessage(Msg);

            // The button only closes the dialog. AlertDialog buttons dismiss the dialog on click.
            ad.setNeutralButton(OKBtnText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                }
            });
            ad.show();
        }

        LocationListener mlocListener = new MyLocationListener();

        // minTime and minDistance of 0 ask for every fix the provider delivers. Both providers
        // report into the same listener, so their fixes arrive interleaved.
        if (gps_enabled) // request GPS tracking
            mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);

        if (network_enabled) // request Network tracking (Wifi, Celluar Network)
            mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mlocListener);

        LayoutInflater inflate = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout is not attached to the window here and the
        // root's XML layout params are not applied.
        layout2 = (LinearLayout) inflate.inflate(R.layout.searchbutton, null);
        l1 =  (ListView)layout2.findViewById(R.id.ListView01);
        l1.setTextFilterEnabled(true);

        // setup on keyboard enter button
        stext.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ENTER key-down is consumed, which keeps the EditText from handling that
                // key itself. The matching key-up returns false.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    int numText = stext.getText().length();

                    // Empty text only hides the keyboard and runs no search.
                    if(numText>0) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(stext.getWindowToken(), 0);
                        l1.setVisibility(View.GONE);

                        if (LocItemizedOverlay != null)
                            LocItemizedOverlay.hideBalloon();
                        if (itemizedoverlay != null)
                            itemizedoverlay.hideBalloon();
                        if (RouteItemizedoverlay != null)
                            RouteItemizedoverlay.hideBalloon();

                        // Re-read here because the settings dialog may have changed the locale
                        // since onCreate.
                        int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("locale", 0);

                        // The header fields are switched to the "updating" text so later header
                        // refreshes show it while results load.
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

                        // The keyword is lowercased before it is sent to analytics.
                        PccwWifiPref.CaptureGoogleAnalytics("Keyword Search","Online Mode",stext.getText().toString().toLowerCase(),0);

                        // Overlay count rule shared by every reload handler. More than three
                        // overlays, or a KML route on screen, means a full reset: clear, rebuild
                        // the base overlays with addOverlayAction, then query. Exactly three means
                        // only the top result layer is dropped before querying. Fewer than three
                        // queries only when no annotation is shown.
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

        LinearLayout searchPanel = (LinearLayout) layout2.findViewById(R.id.searchPanel);
        ListPanel = (LinearLayout) searchPanel.findViewById(R.id.ListPanel);
        AdvSearchButton = (Button) searchPanel.findViewById(R.id.AdvSearchButton);
        FilterButton = (Button) searchPanel.findViewById(R.id.FilterButton);
        ivbanner = (ImageView) searchPanel.findViewById(R.id.bannerPicture);
        // A height of 0 with weight 1 makes the list panel take whatever vertical space the other
        // children leave.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
        lparams.weight = 1.0f;

        // If the panel would be wider than the screen, it is narrowed by 100 px and the banner is
        // hidden to make room.
        if( w < panelWidth) {
            panelWidth -= 100;
            ivbanner.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams AdvParams = AdvSearchButton.getLayoutParams();
        // Button widths are fixed fractions of the panel. With panelWidth 365, the advanced button
        // is 182 px and the filter button is 365 * 5 / 18 = 101 px.
        AdvParams.width = (panelWidth/2);

        ViewGroup.LayoutParams FilterParams = FilterButton.getLayoutParams();
        FilterParams.width = ((panelWidth*5)/18);

        ViewGroup.LayoutParams sTextParams = stext.getLayoutParams();
        // Leaves room for 2.5 go-button widths. If dpToPixels(28f) returns 42, the text field is
        // 365 - 105 = 260 px.
        sTextParams.width = (int)(panelWidth-(dpToPixels(28f) *2.5));

        ViewGroup.LayoutParams goSButtonParams = goSButton.getLayoutParams();
        goSButtonParams.width = dpToPixels(28f);
        goSButtonParams.height = dpToPixels(28f);

        AdvSearchButton.setLayoutParams(AdvParams);
        FilterButton.setLayoutParams(FilterParams);
        stext.setLayoutParams(sTextParams);
        goSButton.setLayoutParams(goSButtonParams);
        ListPanel.setLayoutParams(lparams);

        // These are statics, so they are computed only by the first MainView instance in the
        // process. Later instances keep these values even if w or panelWidth differ.
        if (!isIntialize){
            isIntialize = true;
            extendedWidthLT = w - actionButtonWidth;
            extendedWidthRT = w - actionButtonWidth + panelWidth;
        }

        // Collapsed, the panel starts at w - actionButtonWidth, which leaves only a 5 px strip on
        // screen (480 - 5 = 475). Extended, it starts at w - panelWidth, for example 480 - 365 =
        // 115.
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

        // Set up the Google Play Services
        getGooglePlayServices();

        ivbanner.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lbrowser(v);
                PccwWifiPref.CaptureGoogleAnalytics("Banner","Online Mode",imeiCode,0);

            }
        });
        ActionBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After the shop button is tapped, the next tap here runs a hotspot search once
                // instead of toggling the panel.
                if (isTappedPccwShopBtn){
                    HotspotSearch();
                    isTappedPccwShopBtn = false;
                } else {
                    // Before each animation, extendedWidthLT and RT are set to the start and end
                    // edges. Collapsing runs from w - panelWidth to w. Expanding runs from w -
                    // actionButtonWidth to that value plus panelWidth.
                    if (isPanelExtended) {
                        extendedWidthLT = w - panelWidth ;
                        extendedWidthRT = w;
                        isPanelExtended = false;
                        startMoveOutPanel();

                    } else {
                        isPanelExtended = true;
                        extendedWidthLT = w - actionButtonWidth;
                        extendedWidthRT = w - actionButtonWidth + panelWidth;
                        startMoveInPanel(1);
                    }
                }
            }
        });

        // the logo button is a shortcut to the splash view
        pccwLogoBtn.setOnClickListener(new View.OnClickListener() {
            // Returns to the splash screen and finishes this activity, so Back does not return
            // here.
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



        FilterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Opening the filter ends direction mode and hides its button.
                hasShownDirection = false;
                DirectionLock.setVisibility(View.GONE);
                final Dialog d = new Dialog(MainView.this);
                // Dims the map behind the dialog.
                d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                d.setContentView(R.layout.filter);

                final Spinner CategoriesFilter;
                CategoriesFilter = (Spinner) d.findViewById(R.id.spinner_Filter_Categories);
                final Button OKButton = (Button) d.findViewById(R.id.OKButton_Filter);
                final Button CANCELButton = (Button) d.findViewById(R.id.CancelButton_Filter);
                final TextView FilterTitle = (TextView) d.findViewById(R.id.filterTitle);

                ArrayAdapter<?> f_Adapter;
                SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);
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
                // Restores the last chosen category. The selection listener then stores the
                // position and mirrors it into fCatID.
                CategoriesFilter.setSelection(settings.getInt("sCat", 0));

                OKButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // hide the balloons
                        if (LocItemizedOverlay != null)
                            LocItemizedOverlay.hideBalloon();
                        if (itemizedoverlay != null)
                            itemizedoverlay.hideBalloon();
                        if (RouteItemizedoverlay != null)
                            RouteItemizedoverlay.hideBalloon();

                        int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("locale", 0);

                        if (localeCode == 0)
                            HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_ENG).toString());
                        else if ( localeCode == 1 )
                            HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_CHI).toString());
                        else
                            HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_SIM).toString());
                        mMapView.postInvalidate();

                        // * Google Analytics API Setup - Filter/Online mode
                        PccwWifiPref.CaptureGoogleAnalytics("Filter","Online mode","Categories:"+fCatID,0);

                        // b_mapMv is set before each XMLQueryParser call in this handler, so
                        // filter results always use the map-move mode.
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

                    public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                        SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("sCat", pos);
                        editor.commit();
                        // fCatID holds the spinner position as text, for example position 2
                        // becomes "2". Categories are identified by their position in the array.
                        fCatID = String.valueOf(settings.getInt("sCat", 0));
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);
                        fCatID = String.valueOf(settings.getInt("sCat", 0));
                    }
                });
                d.show();
            }
        });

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

        InfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                final Dialog ind = new Dialog(MainView.this);
                // The settings dialog covers language, search area, version and about text, and
                // the offline download and entry controls.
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
                final Button mButton01 = (Button) ind.findViewById(R.id.confirmButton);
                final TextView versionText = (TextView) ind.findViewById(R.id.versionText);
                versionText.setText(PccwWifiPref.getVersionName(MainView.this));

                final SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);
                // These public fields are reassigned every time the dialog opens, so they refer to
                // the views of the most recent settings dialog.
                offPbar = (ProgressBar) ind.findViewById(R.id.offlinePBar);
                enterOfflineTitle = (TextView) ind.findViewById(R.id.enterOfflineTitle);
                enterOffline = (Button) ind.findViewById(R.id.enterOfflineBtn);
                OfflineText = (TextView) ind.findViewById(R.id.offlineTitle);
                OfflineDLBtn= (Button) ind.findViewById(R.id.offlineDLBtn);

                final int localeCode = settings.getInt("locale", 0);
                // The stored long is compared as text with today's yyyyMMdd string. The default 0
                // becomes "0", which never equals an eight-digit date, so a missing value always
                // counts as not downloaded today.
                final String offlineDLDate = Long.toString(settings.getLong("offlineDLDate", 0));

                Date now = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                final String CurrentDateStr = format.format(now);

                downloadlayout.setVisibility(View.VISIBLE);
                int saVal = settings.getInt("saVal", 10);
                // A stored value other than 10, 15 or 20 leaves all three area buttons unchecked.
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
                    mButton01.setText(getResources().getText(R.string.OKBtn_ENG).toString());

                    langLabel.setText(getResources().getText(R.string.languages_ENG).toString());
                    versionLabel.setText(getResources().getText(R.string.version_ENG).toString());
                    aboutlabel.setText(getResources().getText(R.string.about_ENG).toString());
                    abouttext.setText(getResources().getText(R.string.about_txt_ENG).toString());
                    SearchTv.setText(getResources().getText(R.string.SEARCHING_AREA_ENG).toString());
                    OfflineDLBtn.setText(getResources().getText(R.string.OFFLINE_DL_ENG).toString());
                    enterOfflineTitle.setText(getResources().getText(R.string.ENTER_OFFLINE_MODE_ENG).toString());
                    enterOffline.setText(getResources().getText(R.string.ENTER_ENG).toString());

                    // Already downloaded today, so the download button is hidden.
                    if (offlineDLDate.equals(CurrentDateStr)){
                        OfflineText.setText(getResources().getText(R.string.OFFLINE_UPDATED_ENG).toString());
                        OfflineDLBtn.setVisibility(View.GONE);
                        offPbar.setVisibility(View.GONE);

                    } else {
                        // b_startOfflineDownload is per instance. Reopening the dialog in this
                        // activity after starting a download shows the progress bar instead of the
                        // button.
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
                    mButton01.setText(getResources().getText(R.string.OKBtn_CHI).toString());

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
                    mButton01.setText(getResources().getText(R.string.OKBtn_SIM).toString());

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

                mButton01.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        SharedPreferences.Editor editor = settings.edit();

                        // Any state other than English or Chinese being checked saves locale 2.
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
                            PccwWifiPref.CaptureGoogleAnalytics("Chinese Language","Setting",imeiCode,0);
                        }

                        // If no area button is checked, saVal keeps its previous value.
                        if (SA500m_Button.isChecked())
                            editor.putInt("saVal",10);
                        else if(SA1000m_Button.isChecked())
                            editor.putInt("saVal",15);
                        else if (SA1500m_Button.isChecked())
                            editor.putInt("saVal",20);

                        editor.commit();

                        // localeCode was captured when the dialog opened. The edits are committed
                        // first, so this reads the newly chosen language. Data is reloaded only
                        // when the language actually changed and no direction is being shown.
                        if (localeCode != settings.getInt("locale", 0))
                        {
                            setLanguage();

                            if (!hasShownDirection) {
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

                enterOffline.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        // Google Analytics API Setup - Enter offline mode
                        PccwWifiPref.CaptureGoogleAnalytics("Enter offline mode","Setting ",imeiCode,0);
                        // The dialog is dismissed before the activity finishes so its window does
                        // not outlive the activity.
                        ind.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(MainView.this, OfflineModeView.class);
                        MainView.this.startActivity(intent);
                        MainView.this.finish();
                    }
                });

                OfflineDLBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        String dlmsg = "";
                        // Google Analytics API Setup - Download offline DB
                        PccwWifiPref.CaptureGoogleAnalytics("Download offline DB","Setting",imeiCode,0);
                        if (localeCode == 0) {
                            OfflineText.setText(getResources().getText(R.string.OFFLINE_DLing_ENG).toString());
                            OfflineDLBtn.setVisibility(View.GONE);
                            // Recorded so the settings dialog shows the in-progress state if it is
                            // reopened.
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
                            // Offline mode can be entered once a download has been requested.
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

        PccwShopBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Read by ActionBtn, whose next tap then runs a hotspot search instead of toggling
                // the panel.
                isTappedPccwShopBtn = true;
                l1.setVisibility(View.GONE);

                if (LocItemizedOverlay != null)
                    LocItemizedOverlay.hideBalloon();
                if (itemizedoverlay != null)
                    itemizedoverlay.hideBalloon();
                if (RouteItemizedoverlay != null)
                    RouteItemizedoverlay.hideBalloon();

                int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("locale", 0);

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
                // Opens the panel only when it is collapsed, and sets the start and end edges
                // first.
                if (!isPanelExtended) {
                    isPanelExtended = true;
                    extendedWidthLT = w - actionButtonWidth;
                    extendedWidthRT = w - actionButtonWidth + panelWidth;
                    startMoveInPanel(0);
                }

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

        DirectionLock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Leaves direction mode, switches the header to the direction-mode text and
                // reloads the current category.
                hasShownDirection = false;
                DirectionLock.setVisibility(View.GONE);
                int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("locale", 0);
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
        
        l1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
            public void onItemClick(final AdapterView<?> parent, final View v, final int id, final long arg3) {
            	// The third parameter is the clicked row's position in the list, and it is used as
            	// the IndexHash row index.
            	DisplayLocationDetail(IndexHash.Row(id),v.getContext());
      
            }
        });

        // Runs last, after every view and listener it may touch has been set up.
        setLanguage();
    }

}
