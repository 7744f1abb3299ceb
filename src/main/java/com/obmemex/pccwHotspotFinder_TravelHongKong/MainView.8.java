package com.obmemex.pccwHotspotFinder_TravelHongKong;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.obmemex.mapOverlayView.MyItemizedOverlay;
import java.util.List;

/**
 * This is the map screen that shows hotspots, the panel and the advanced search dialog. The static
 * fields are shared by every instance of this activity and keep their values across recreation
 * while the process lives.
 */
public class MainView extends MapActivity {
    private static MapView mMapView;
    private MapController mMapController;

    private static TextView HotspotNumTv;

    private Button DirectionLock;
    private MyItemizedOverlay LocItemizedOverlay;
    private MyItemizedOverlay itemizedoverlay;
    private MyItemizedOverlay RouteItemizedoverlay;

    private String CatID;

    private static int w;
    private static int extendedWidthLT;
    private static int extendedWidthRT;
    private int panelWidth = 0;

    private ListView l1;

    private String HeaderBar_Eng;
    private String HeaderBar_Chi;
    private String HeaderBar_Sim;

    private int DistrictID;
    private int RegionVal = 0;

    private List<Overlay> mapOverlays;
    private static boolean hasShownDirection = false;

    private static boolean isPanelExtended = false;

    private boolean b_KMLRoute = false;
    private boolean isUniversity = false;
    private boolean hasAnnotation = false;

    private Location moveLoc = new Location("");
    private Location startMoveLoc = new Location("");

    private GeoPoint enp = null;

    private boolean disableBookMarkBtn = false;

    /*
     * Re-centres the map and reloads nearby hotspots once the location has
     * moved further than the configured search distance
     */
    public void runUpdatePointer() {
        // All settings come from the "pccwWiFiFinderPrefs" store in private mode (0), the same
        // store the dialog listeners write to.
        SharedPreferences settings = getSharedPreferences(
                "pccwWiFiFinderPrefs", 0);

        int saVal = settings.getInt("saVal", 10);

        // distanceTo returns metres, so saVal is a threshold in metres and defaults to 10. With
        // the default, moving 12 m from startMoveLoc triggers a refresh and moving 8 m does
        // nothing.
        if ((startMoveLoc.distanceTo(moveLoc) > (1.0F * saVal))) {
            // Nothing is refreshed unless all three overlays exist, even when the move exceeds the
            // threshold.
            if (LocItemizedOverlay != null && itemizedoverlay != null
                    && RouteItemizedoverlay != null) {
                disableBookMarkBtn = false;

                isUniversity = false;

                l1.setVisibility(View.GONE);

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

                // A locale of 0 selects the _ENG text, 1 selects _CHI, and any other value selects
                // _SIM. The same mapping is used throughout this class.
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

                mMapController.animateTo(enp);
                mMapView.postInvalidate();

                if (isPanelExtended) {
                    // The widths are set from w before startMoveOutPanel runs, and the extended
                    // flag is cleared first. With w = 480 and panelWidth = 200, the values are 280
                    // and 480.
                    extendedWidthLT = w - panelWidth;
                    extendedWidthRT = w;
                    isPanelExtended = false;
                    startMoveOutPanel();
                }

                // With no KML route and at most three overlays, the list is trimmed rather than
                // rebuilt. With exactly three, the last one is dropped before reloading so new
                // results replace it instead of stacking. With fewer than three, a reload happens
                // only when there is no annotation.
                if (!b_KMLRoute && mapOverlays.size() <= 3) {

                    if (mapOverlays.size() == 3) {
                        mapOverlays.remove(mapOverlays.size() - 1);
                        mMapView.invalidate();
                        getPoint(moveLoc, saVal);

                    } else if (!hasAnnotation) {
                        getPoint(moveLoc, saVal);
                    }

                } else {
                    // A route is shown or more than three overlays exist, so every overlay is
                    // cleared and the base set is re-added through addOverlayAction. The route
                    // flag is reset before reloading, so a shown route goes away with the rest.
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
        int localeCode;
        // Opening the search dialog drops any direction display: the lock button is hidden and the
        // shown flag is reset.
        hasShownDirection = false;
        DirectionLock.setVisibility(View.GONE);

        SharedPreferences settings = getSharedPreferences(
                "pccwWiFiFinderPrefs", 0);

        localeCode = settings.getInt("locale", 0);

        final Dialog d = new Dialog(this);
        // FLAG_DIM_BEHIND dims the map behind the dialog while it is open.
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

        // The dialog title, labels, prompts and spinner lists all follow the saved locale with the
        // same 0, 1, other mapping.
        if (localeCode == 0) {
            d.setTitle(getResources().getText(R.string.ADVSEARCH_ENG)
                    .toString());
            spRadapter = ArrayAdapter.createFromResource(d.getContext(),
                    R.array.Region_Eng_array,
                    android.R.layout.simple_spinner_item);
            spCadapter = ArrayAdapter.createFromResource(d.getContext(),
                    R.array.Categories_Eng_array,
                    android.R.layout.simple_spinner_item);
            // The district list always starts with the HK array for the locale. The region
            // listener replaces it with the list matching the reported region.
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
        // Each spinner restores its saved position, which defaults to 0, the first entry, when
        // nothing has been saved yet.
        spRegion.setSelection(settings.getInt("sRegion", 0));

        spDadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spDistrict.setAdapter(spDadapter);
        spDistrict.setSelection(settings.getInt("sDistrict", 0));

        spCadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategories.setAdapter(spCadapter);
        spCategories.setSelection(settings.getInt("sCat", 0));

        OKButton.setOnClickListener(new View.OnClickListener() {
            /*
             * Ok Button Handler
             */
            public void onClick(View v) {

                // The result list and every balloon are hidden before the new search. Here each
                // overlay is checked on its own, whereas runUpdatePointer requires all three to
                // exist.
                l1.setVisibility(View.GONE);

                if (LocItemizedOverlay != null)
                    LocItemizedOverlay.hideBalloon();
                if (itemizedoverlay != null)
                    itemizedoverlay.hideBalloon();
                if (RouteItemizedoverlay != null)
                    RouteItemizedoverlay.hideBalloon();

                int localeCode;

                SharedPreferences settings = getSharedPreferences(
                        "pccwWiFiFinderPrefs", 0);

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

                // The district code is DistrictID plus RegionVal. RegionVal is 0, 20, 50 or 60
                // depending on the region, and DistrictID is the 1-based district position. For
                // example, the third district of region 1 gives 20 + 3 = 23. The same sum, as
                // text, is passed to Advsearch below.
                PccwWifiPref.CaptureGoogleAnalytics("Advance Search",
                        "Online mode", "District Code:"
                                + (DistrictID + RegionVal) + " Categories:"
                                + CatID, 0);

                // This follows the same overlay rule as runUpdatePointer, but the reload is
                // Advsearch with the district code instead of getPoint.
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

                // The dialog is dismissed only after the search call has returned.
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

        d.show();

        spRegion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                ArrayAdapter<?> spD_adapter = null;
                SharedPreferences settings = getSharedPreferences(
                        "pccwWiFiFinderPrefs", 0);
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
                        // Region offsets by position are 0, 20, 50 and 60. They are stored as
                        // RegionValue and later added to the 1-based district position to form the
                        // district code.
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

                } else if (localeCode == 1) {
                    switch (pos) {
                    case 0:
                        spD_adapter = ArrayAdapter
                                .createFromResource(d.getContext(),
                                        R.array.District_HK_Chi_array,
                                        android.R.layout.simple_spinner_item);

                        // Switching region here also resets the saved district to 0, so the new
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

                // The edits must be committed before RegionValue is read back into RegionVal. Read
                // earlier, it would still hold the offset of the previous region.
                editor.commit();

                RegionVal = settings.getInt("RegionValue", 0);
                spD_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spDistrict.setAdapter(spD_adapter);
                // The saved district position is applied to the list just installed, so it must be
                // a valid index for that region's list.
                spDistrict.setSelection(settings.getInt("sDistrict", 0));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                SharedPreferences settings = getSharedPreferences(
                        "pccwWiFiFinderPrefs", 0);
                // When nothing is selected, the last saved offset is kept, so a search still uses
                // the previously chosen region.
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
                        "pccwWiFiFinderPrefs", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("sDistrict", pos);
                editor.commit();

                // The stored position is 0-based, so DistrictID is shifted to 1-based. Position 0
                // becomes 1, so the first district of the region with offset 50 yields code 51.
                DistrictID = settings.getInt("sDistrict", 0) + 1;

            }

            public void onNothingSelected(AdapterView<?> parent) {
                SharedPreferences settings = getSharedPreferences(
                        "pccwWiFiFinderPrefs", 0);
                // When nothing is selected, DistrictID falls back to the saved position with the
                // same +1 shift.
                DistrictID = settings.getInt("sDistrict", 0) + 1;
            }
        });

        spCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                    int pos, long id) {
                SharedPreferences settings = getSharedPreferences(
                        "pccwWiFiFinderPrefs", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("sCat", pos);
                editor.commit();

                // CatID is the 0-based category position as text; unlike DistrictID, it is not
                // shifted.
                CatID = String.valueOf(settings.getInt("sCat", 0));

            }

            public void onNothingSelected(AdapterView<?> parent) {
                SharedPreferences settings = getSharedPreferences(
                        "pccwWiFiFinderPrefs", 0);

                CatID = String.valueOf(settings.getInt("sCat", 0));
            }
        });
    }
}
