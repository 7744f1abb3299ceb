/*
 * Shows a list of hotspots from an offline, encrypted XML data file, with search, category filter,
 * settings and bookmark dialogs on top of it. onCreate builds the views and then starts one of two
 * chains through Handler messages and AsyncTasks. If the stored "decrypted" flag is false, it
 * decrypts encrypted.xml into decrypted.xml and then parses that file. Otherwise it parses
 * decrypted.xml straight away, and MyXMLHandler fills the static sitesList. The search and filter
 * dialogs save their spinner positions in SharedPreferences and call XMLQueryParser, which copies
 * matching rows into the static searchList that the list adapter and the detail dialog index.
 * Bookmarks go into a SQLite table through DBhelper and are read back into bookMarkList, with
 * locale codes 0, 1 and other choosing the _ENG, _CHI or _SIM resources throughout.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbevel.sqlitedb.DBhelper;
import com.dorbevel.widget.ADisplay;
import com.obmemex.dataset.BookMarkArrayList;
import com.obmemex.dataset.MyXMLHandler;
import com.obmemex.dataset.SearchList;
import com.obmemex.dataset.SitesList;
import com.obmemex.httpdownload.HttpConnection;
import com.spreada.utils.chinese.ZHConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class OfflineModeView extends ParentActivity {
	
	/**
	 * Every parsed site, held as parallel lists indexed by row number. ParsingDecryptedFile sets
	 * it on a background thread. It stays null until a parse succeeds, and while it is null
	 * XMLQueryParser and SearchFunction do nothing.
	 */
	static SitesList sitesList = null;
	/**
	 * The current result set, shown by EfficientAdapter and DisplayLocationDetail by list
	 * position. XMLQueryParser, SearchFunction and OpenBookMarkItem each replace it with a new
	 * SearchList. Its row ID entries hold the source index, which is an index into sitesList for
	 * query results.
	 */
	static SearchList searchList = null;
	/**
	 * Rows read from the bookmark table, rebuilt by each updateBookMarkListView call.
	 * intItemSelected indexes into it.
	 */
	static BookMarkArrayList bookMarkList = null;
	/**
	 * A single progress dialog slot shared by the static handlers and tasks. Each
	 * ProgressDialog.show overwrites it, and the task that finishes next dismisses whatever it
	 * holds at that moment.
	 */
	public static ProgressDialog myDialog = null;
	private Button pccwLogoBtn;
	private Button AdvSearchButton;
	private Button BookMarkBtn;
	/**
	 * Localized district names. DisplayLocationDetail reads them by district code minus one.
	 * onCreate and setLanguage reload them for the stored locale.
	 */
	private static String[] DistrictArray;
	private static String[] RegionArray;
	private RelativeLayout rl;
	private RelativeLayout.LayoutParams params;
	/**
	 * Position tapped in the bookmark list, or -1 when there is none. bookmarkMenuListener acts
	 * only when it is 0 or more.
	 */
	private int intItemSelected = -1;
	private int DistrictID = 1; //spinner position starts from 0, district codes from 1
	/**
	 * District code string passed to XMLQueryParser. The filter and language-change paths reuse
	 * the last value set by the advanced search OK button, so filtering keeps the chosen district.
	 */
	private String DirID = "1";
	/**
	 * Category chosen in the advanced search dialog, as the spinner position in text form.
	 * XMLQueryParser treats "0" as matching every category.
	 */
	private String CatID = "0";
	/**
	 * Category chosen in the filter dialog. It is kept apart from CatID, although both spinners
	 * store their position under the same "sCat" preference.
	 */
	private String fCatID = "0";
	/**
	 * Set to true when a category 14 row is bound or shown. XMLQueryParser clears it before each
	 * query and uses it to append the NO_FREE_WIFI note to the header.
	 */
	private boolean isUniversity = false;
	/**
	 * Offset that the region spinner adds to the 1-based district position. For example, region
	 * position 2 stores 50, so district position 0 gives district code 51.
	 */
	private int RegionVal = 0;
	private TextView HotspotNumTv;
	private LinearLayout sidePanelLayout;
	private LinearLayout ListPanel;
	private int panelWidth;
	private static int screenHeight;
	private static int screenWidth;
	private Button InfoButton;
	private EditText stext;
	private Button goSButton;
	private ListView hotspotListView;
	private ListView bookmarkListView;
	private Dialog bookmarkDialog;
	private Button FilterButton;
	private String HeaderBar_Eng;
	private String HeaderBar_Chi;
	private String HeaderBar_Sim;
	private String imeiCode;
	public static final String PREFS_NAME = "pccwWiFiFinderPrefs"; 
	/**
	 * Private directory that holds both encrypted.xml and decrypted.xml. It is static so the
	 * static decryption and parsing methods can reach it from background threads.
	 */
	private static File path;
	/**
	 * Activity context kept statically so that the static tasks and handlers can read preferences
	 * and resources. onCreate must set it before either handler fires.
	 */
	private static Context mctx;
	private XMLDecryptionHandler mXMLDecryptionHandler;
	/**
	 * Static so that aDecryptionProcess.onPostExecute, which has no activity reference, can
	 * schedule the parse step.
	 */
	private static ParsingDecryptedHandler mParsingDecryptedHandler;
	private Button PccwShopBtn;
	/**
	 * Set to true when a detail dialog is opened from a bookmark, which hides its save button. The
	 * search and filter button clicks set it back to false.
	 */
	private boolean disableBookMarkBtn = false;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offlinemode);
        
        // Assigned before the handlers are created, because the delayed messages posted at the end
        // of onCreate lead to code that reads preferences through mctx.
        mctx = this;
        mXMLDecryptionHandler = new XMLDecryptionHandler(this);
        mParsingDecryptedHandler = new ParsingDecryptedHandler(this);
        
        // The device ID read here is used only as the label of analytics events sent from the
        // settings and bookmark actions.
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		this.imeiCode =telephonyManager.getDeviceId();
		
		PccwWifiPref.InitGoogleAnalyticsTracker(this);
		PccwWifiPref.CapturGoogleAnalyticsPageView("/Offline mode");		
		
		//Number Textview
		HotspotNumTv  = (TextView)findViewById(R.id.offlineNumTv);
		
		//Init Data base
		DBhelper.InitDB(this);
		
		//get phone display data
		screenHeight = ADisplay.getHeight(this);
		screenWidth = ADisplay.getWidth(this);
		panelWidth = screenWidth;
		//force change orientation to portrait
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//get private app directory
		ContextWrapper cw = new ContextWrapper(this);
		path = cw.getDir("xmlQuery", Context.MODE_PRIVATE);
		//if folder does not exist then create new one
		if (!path.exists()){
			try {
				path.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			path.mkdir();
		}

		/*
		 * Main View
		 */
		rl = (RelativeLayout) findViewById(R.id.offlineViewLayout);
		
		InfoButton = (Button)findViewById(R.id.offlineInfoBtn);
		pccwLogoBtn = (Button)findViewById(R.id.offlinepccwLogo);
		BookMarkBtn = (Button)findViewById(R.id.offlineBookmarkBtn);
		PccwShopBtn = (Button)findViewById(R.id.PccwShopBtn);
		
		// The locale is read once here for the initial labels. Each dialog and adapter reads it
		// again, so a change made in settings takes effect without restarting.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		final int localeCode = settings.getInt("locale", 0);
		
		// The "Init" flag is set on the first run. Nothing in this activity reads it apart from
		// this check.
		boolean _init = settings.getBoolean("Init", false);
		//Check the APP first run or not
		if(_init != true)
		{
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("Init", true);
			editor.commit();
		}
		
		//xml file array data
		HeaderBar_Eng = getResources().getText(R.string.HOTSPOT_MODE_ENG).toString();
		// The header texts are kept for all three locales, so setLanguage can swap the header
		// immediately when the locale changes. Later steps overwrite them as results or modes
		// change.
		HeaderBar_Chi = getResources().getText(R.string.HOTSPOT_MODE_CHI).toString();
		HeaderBar_Sim = getResources().getText(R.string.HOTSPOT_MODE_SIM).toString();
		if(localeCode == 0){
			DistrictArray = getResources().getStringArray(R.array.District_Eng_array);
			RegionArray = getResources().getStringArray(R.array.Region_Eng_array);
			HotspotNumTv.setText(HeaderBar_Eng);
		}else if(localeCode == 1){
			DistrictArray = getResources().getStringArray(R.array.District_Chi_array);
			RegionArray = getResources().getStringArray(R.array.Region_Chi_array);
			HotspotNumTv.setText(HeaderBar_Chi);
		}else{
			DistrictArray = getResources().getStringArray(R.array.District_Sim_array);
			RegionArray = getResources().getStringArray(R.array.Region_Sim_array);
			HotspotNumTv.setText(HeaderBar_Sim);
		}
		
		//Main layout
		LayoutInflater inflate= (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The search panel is inflated separately and added into rl below with the full screen
        // height, instead of being part of the activity layout.
        sidePanelLayout = (LinearLayout)inflate.inflate(R.layout.searchbutton,null);
        
        // The result list stays hidden until a query finds at least one row.
        hotspotListView = (ListView) sidePanelLayout.findViewById(R.id.ListView01);
		hotspotListView.setTextFilterEnabled(true);
		hotspotListView.setVisibility(View.GONE);
		
        stext= (EditText) sidePanelLayout.findViewById(R.id.SearchText01);		
        LinearLayout searchPanel = (LinearLayout)sidePanelLayout.findViewById(R.id.searchPanel);
        ListPanel = (LinearLayout) searchPanel.findViewById(R.id.ListPanel);
		AdvSearchButton = (Button)searchPanel.findViewById(R.id.AdvSearchButton);
		FilterButton = (Button)searchPanel.findViewById(R.id.FilterButton);
		// The filter only narrows the last district search, so it stays hidden until
		// XMLQueryParser or OpenBookMarkItem has results to show.
		FilterButton.setVisibility(View.GONE);
		ImageView ivbanner = (ImageView)searchPanel.findViewById(R.id.bannerPicture);
		ivbanner.setVisibility(View.GONE);
		
		//For listview panel height and weight
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,
				0);
		// A zero height with weight 1 makes ListPanel take whatever vertical space its
		// LinearLayout parent has left.
		lparams.weight = 1; 
		
		ViewGroup.LayoutParams AdvParams = AdvSearchButton.getLayoutParams();
		AdvParams.width=LayoutParams.FILL_PARENT;
		AdvSearchButton.setLayoutParams(AdvParams);
		
		ListPanel.setLayoutParams(lparams);
		
		//set the whole layout size
		params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, screenHeight);
		params.leftMargin = 0;
		params.topMargin = 0;
		params.rightMargin = 0;
		params.bottomMargin = 0;
		// screenHeight was read from the display above, so the panel fills the screen height.
		// onConfigurationChanged updates the same params object.
		rl.addView(sidePanelLayout, params);
		
		//Menu items click action
		pccwLogoBtn.setOnClickListener(new OnClickListener() {
			
			// Returns to the splash screen and closes this activity.
			@Override
			public void onClick(View v) {
				hotspotListView.setVisibility(View.GONE);
				Intent intent= new Intent();            	
            	intent.setClass(OfflineModeView.this, SplashScreenActivity.class);
		        startActivity (intent);
            	finish();
			}
		});
		
		//Search change
		AdvSearchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// A new search leaves bookmark mode, so detail dialogs show the save button again.
				disableBookMarkBtn = false;
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				final int localeCode = settings.getInt("locale", 0);
				// The dialog and its three spinners are built anew on every tap, so no spinner
				// state survives except what the preferences hold.
				final Dialog d = new Dialog(OfflineModeView.this);
				d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				d.setContentView(R.layout.advsearch);
				final Button OKButton = (Button) d.findViewById(R.id.OKButton);
				final Button CANCELButton = (Button) d.findViewById(R.id.CancelButton);
				final Spinner spRegion = (Spinner) d.findViewById(R.id.spinner_Region);
				final Spinner spDistrict = (Spinner) d.findViewById(R.id.spinner_District);
				final Spinner spCategories = (Spinner)d.findViewById(R.id.spinner_Categories) ;
				final TextView advRegionTitle = (TextView)d.findViewById(R.id.advRegionTitle);
				final TextView advDistrictTitle = (TextView)d.findViewById(R.id.advDistrictTitle);
				final TextView advCategoriesTitle = (TextView)d.findViewById(R.id.advCatTitle);
				

				ArrayAdapter<?> spRadapter;
		    	ArrayAdapter<?> spCadapter;
		    	ArrayAdapter<?> spDadapter;
		    	
				// The locale code chooses the resource set for the title, labels and the three
				// spinner arrays. The district list starts on the first region's array until the
				// region listener replaces it.
				if(localeCode == 0){
					d.setTitle(getResources().getText(R.string.ADVSEARCH_ENG).toString());
					spRadapter = ArrayAdapter.createFromResource(
							d.getContext(), R.array.Region_Eng_array, android.R.layout.simple_spinner_item);
					spCadapter = ArrayAdapter.createFromResource(
							d.getContext(), R.array.Categories_Eng_array, android.R.layout.simple_spinner_item);
					spDadapter = ArrayAdapter.createFromResource(
			    			d.getContext(), R.array.District_HK_Eng_array, android.R.layout.simple_spinner_item);
					
					OKButton.setText(getResources().getText(R.string.OK_BTN_ENG).toString());
					CANCELButton.setText(getResources().getText(R.string.CANCEL_BTN_ENG).toString());
					advRegionTitle.setText(getResources().getText(R.string.REGION_TITLE_ENG).toString());
					advDistrictTitle.setText(getResources().getText(R.string.DISTRICT_TITLE_ENG).toString());
					advCategoriesTitle.setText(getResources().getText(R.string.CAT_TITLE_ENG).toString());
					spRegion.setPrompt(getResources().getText(R.string.REGION_TITLE_ENG).toString());
					spDistrict.setPrompt(getResources().getText(R.string.DISTRICT_TITLE_ENG).toString());
					spCategories.setPrompt(getResources().getText(R.string.CAT_TITLE_ENG).toString());
				}else if(localeCode == 1){
					d.setTitle(getResources().getText(R.string.ADVSEARCH_CHI).toString());
					spRadapter = ArrayAdapter.createFromResource(
							d.getContext(), R.array.Region_Chi_array, android.R.layout.simple_spinner_item);
					spCadapter = ArrayAdapter.createFromResource(
							d.getContext(), R.array.Categories_Chi_array, android.R.layout.simple_spinner_item);
			    	spDadapter = ArrayAdapter.createFromResource(
			    			d.getContext(), R.array.District_HK_Chi_array, android.R.layout.simple_spinner_item);
			    	
			    	OKButton.setText(getResources().getText(R.string.OK_BTN_CHI).toString());
					CANCELButton.setText(getResources().getText(R.string.CANCEL_BTN_CHI).toString());
					advRegionTitle.setText(getResources().getText(R.string.REGION_TITLE_CHI).toString());
					advDistrictTitle.setText(getResources().getText(R.string.DISTRICT_TITLE_CHI).toString());
					advCategoriesTitle.setText(getResources().getText(R.string.CAT_TITLE_CHI).toString());
					spRegion.setPrompt(getResources().getText(R.string.REGION_TITLE_CHI).toString());
					spDistrict.setPrompt(getResources().getText(R.string.DISTRICT_TITLE_CHI).toString());
					spCategories.setPrompt(getResources().getText(R.string.CAT_TITLE_CHI).toString());
				}else{
					d.setTitle(getResources().getText(R.string.ADVSEARCH_SIM).toString());
					spRadapter = ArrayAdapter.createFromResource(
							d.getContext(), R.array.Region_Sim_array, android.R.layout.simple_spinner_item);
					spCadapter = ArrayAdapter.createFromResource(
							d.getContext(), R.array.Categories_Sim_array, android.R.layout.simple_spinner_item);
			    	spDadapter = ArrayAdapter.createFromResource(
			    			d.getContext(), R.array.District_HK_Sim_array, android.R.layout.simple_spinner_item);
			    	
			    	OKButton.setText(getResources().getText(R.string.OK_BTN_SIM).toString());
					CANCELButton.setText(getResources().getText(R.string.CANCEL_BTN_SIM).toString());
					advRegionTitle.setText(getResources().getText(R.string.REGION_TITLE_SIM).toString());
					advDistrictTitle.setText(getResources().getText(R.string.DISTRICT_TITLE_SIM).toString());
					advCategoriesTitle.setText(getResources().getText(R.string.CAT_TITLE_SIM).toString());
					spRegion.setPrompt(getResources().getText(R.string.REGION_TITLE_SIM).toString());
					spDistrict.setPrompt(getResources().getText(R.string.DISTRICT_TITLE_SIM).toString());
					spCategories.setPrompt(getResources().getText(R.string.CAT_TITLE_SIM).toString());
				}
				
				spRadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spRegion.setAdapter(spRadapter);
				// The last region and category choices are restored from preferences.
				// They default to the first entry.
				spRegion.setSelection(settings.getInt("sRegion", 0));
				
				// This first district adapter is only a placeholder. The region listener fires
				// once the dialog is laid out and installs the district array for the saved
				// region.
				spDadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spDistrict.setAdapter(spDadapter);
				
				spCadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spCategories.setAdapter(spCadapter);
				// The category selection is restored here, and the category listener, attached
				// after show, copies it into CatID.
				spCategories.setSelection(settings.getInt("sCat", 0));
				

				// Builds the district code from the spinners, runs the query and closes the
				// dialog. The header is first set to the update text. XMLQueryParser then
				// overwrites it with the result count, unless sitesList is still null, in which
				// case the update text remains.
				OKButton.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						hotspotListView.setVisibility(View.GONE);
						FilterButton.setVisibility(View.INVISIBLE);
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						int localeCode = settings.getInt("locale", 0);
						// The header texts are set as well, so that a language change before any
						// result still shows the update text in the new locale.
						HeaderBar_Eng = getResources().getText(R.string.UPDATETV_ENG).toString();
						HeaderBar_Chi = getResources().getText(R.string.UPDATETV_CHI).toString();
						HeaderBar_Sim = getResources().getText(R.string.UPDATETV_SIM).toString();
						if(localeCode == 0){
							HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_ENG).toString());
						}else if(localeCode == 1){
							HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_CHI).toString());
						}else{
							HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_SIM).toString());
						}
						
						//Google Analytics
						PccwWifiPref.CaptureGoogleAnalytics("Advance Search", "Offline mode", "District Code:"+String.valueOf(DistrictID+RegionVal)+" Categories:"+CatID, 0);
						// For example, region position 1 stores RegionValue 20 and district
						// position 4 gives DistrictID 5, so DirID becomes "25". This must match
						// the district code text in the data exactly.
						DirID = String.valueOf(DistrictID+RegionVal);
						XMLQueryParser(CatID, DirID);
						d.dismiss();
					}
				});
				CANCELButton.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						d.dismiss();
					}
				});
				d.show();
				
				// The spinner listeners are attached after setSelection. A Spinner still reports
				// its initial selection once it is laid out, so this region listener also runs
				// when the dialog first opens. It swaps in the district list for the saved region,
				// which opens on its first district.
				spRegion.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						// Positions 0 to 3 each set an adapter. The region array is expected to
						// have exactly these four entries.
						ArrayAdapter<?> spD_adapter = null;
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						final int localeCode = settings.getInt("locale", 0);
						if(localeCode == 0){
							// In this branch sDistrict is reset once after the switch, while the
							// other two branches reset it inside each case. The stored result is
							// the same.
							switch(pos){
								case 0:
									spD_adapter = ArrayAdapter.createFromResource(
											d.getContext(), R.array.District_HK_Eng_array, android.R.layout.simple_spinner_item);
									// sRegion keeps the spinner position so the dialog reopens on
									// it. RegionValue holds the code offset for that region: 0,
									// 20, 50 or 60 for positions 0 to 3.
									editor.putInt("sRegion", 0);
							    	editor.putInt("RegionValue", 0);
							    	break;
								case 1:
									spD_adapter = ArrayAdapter.createFromResource(
											d.getContext(), R.array.District_KLN_eng_array, android.R.layout.simple_spinner_item);
									editor.putInt("sRegion", 1);
							    	editor.putInt("RegionValue", 20);
							    	break;
								case 2:
									spD_adapter = ArrayAdapter.createFromResource(
											d.getContext(), R.array.District_NT_Eng_array, android.R.layout.simple_spinner_item);
									editor.putInt("sRegion", 2);
							    	editor.putInt("RegionValue", 50);
									break;
								case 3:
									spD_adapter = ArrayAdapter.createFromResource(
						    				d.getContext(), R.array.District_OL_Eng_array, android.R.layout.simple_spinner_item);
									editor.putInt("sRegion", 3);
									editor.putInt("RegionValue", 60);
									break;
							}
							editor.putInt("sDistrict", 0);
						}else if(localeCode == 1){
							switch(pos){
								case 0:
									spD_adapter = ArrayAdapter.createFromResource(
											d.getContext(), R.array.District_HK_Chi_array, android.R.layout.simple_spinner_item);
									editor.putInt("sRegion", 0);
									editor.putInt("RegionValue", 0);
									// Changing region also resets the saved district to 0, so
									// the new district list opens on its first entry.
									editor.putInt("sDistrict", 0);
									break;
								case 1:
									spD_adapter = ArrayAdapter.createFromResource(
											d.getContext(), R.array.District_KLN_Chi_array, android.R.layout.simple_spinner_item);
									editor.putInt("sRegion", 1);
									editor.putInt("RegionValue", 20);
									editor.putInt("sDistrict", 0);
									break;
								case 2:
									spD_adapter = ArrayAdapter.createFromResource(
											d.getContext(), R.array.District_NT_Chi_array, android.R.layout.simple_spinner_item);
									editor.putInt("sRegion", 2);
									editor.putInt("RegionValue", 50);
									editor.putInt("sDistrict", 0);
									break;
								case 3:
									spD_adapter = ArrayAdapter.createFromResource(
						    				d.getContext(), R.array.District_OL_Chi_array, android.R.layout.simple_spinner_item);
									editor.putInt("sRegion", 3);
									editor.putInt("RegionValue", 60);
									editor.putInt("sDistrict", 0);
									break;
							}
						}else{
							switch(pos){
								case 0:
									spD_adapter = ArrayAdapter.createFromResource(
											d.getContext(), R.array.District_HK_Sim_array, android.R.layout.simple_spinner_item);
									editor.putInt("sRegion", 0);
									editor.putInt("RegionValue", 0);
									editor.putInt("sDistrict", 0);
									break;
								case 1:
									spD_adapter = ArrayAdapter.createFromResource(
											d.getContext(), R.array.District_KLN_Sim_array, android.R.layout.simple_spinner_item);
									editor.putInt("sRegion", 1);
									editor.putInt("RegionValue", 20);
									editor.putInt("sDistrict", 0);
									break;
								case 2:
									spD_adapter = ArrayAdapter.createFromResource(
											d.getContext(), R.array.District_NT_Sim_array, android.R.layout.simple_spinner_item);
									editor.putInt("sRegion", 2);
									editor.putInt("RegionValue", 50);
									editor.putInt("sDistrict", 0);
									break;
								case 3:
									spD_adapter = ArrayAdapter.createFromResource(
						    				d.getContext(), R.array.District_OL_Sim_array, android.R.layout.simple_spinner_item);
									editor.putInt("sRegion", 3);
									editor.putInt("RegionValue", 60);
									editor.putInt("sDistrict", 0);
									break;
							}
						}
						// The commit happens before RegionValue is read back, so RegionVal always
						// reflects the region just chosen.
						editor.commit();
						RegionVal = settings.getInt("RegionValue", 0);
						spD_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spDistrict.setAdapter(spD_adapter);
						// sDistrict was just reset to 0, so the new district list opens on its
						// first entry. That selection fires the district listener, which sets
						// DistrictID to 1.
						spDistrict.setSelection(settings.getInt("sDistrict", 0));
						
					}

					// Falls back to the stored offset, which keeps RegionVal consistent with the
					// last saved region.
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						RegionVal = settings.getInt("RegionValue", 0);
					}					
				});
				
				spDistrict.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						// Stores the position so it survives the dialog, then derives the 1-based
						// district number. For example, position 4 gives DistrictID 5.
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("sDistrict", pos);
						editor.commit();
						DistrictID = settings.getInt("sDistrict", 0)+1;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						DistrictID = settings.getInt("sDistrict", 0)+1;
					}					
				});
				
				spCategories.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						// The category position is stored under "sCat" and also becomes CatID.
						// Position 0 gives "0", which XMLQueryParser treats as any category.
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("sCat", pos);
						editor.commit();
						CatID = String.valueOf(settings.getInt("sCat", 0));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						CatID = String.valueOf(settings.getInt("sCat", 0));
					}					
				});
			}			
		});
		
		//Filter
		FilterButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				
				// Re-queries with a new category while keeping DirID from the last advanced
				// search.
				disableBookMarkBtn = false;
				final Dialog d = new Dialog(OfflineModeView.this);
				d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				d.setContentView(R.layout.filter);
				final Spinner CategoriesFilter = (Spinner)d.findViewById(R.id.spinner_Filter_Categories) ;
				final Button OKButton = (Button) d.findViewById(R.id.OKButton_Filter);
				final Button CANCELButton = (Button) d.findViewById(R.id.CancelButton_Filter);
				final TextView FilterTitle = (TextView) d.findViewById(R.id.filterTitle);
				
				ArrayAdapter<?> f_Adapter;
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				final int localeCode = settings.getInt("locale", 0);
				if(localeCode == 0){
					d.setTitle(getResources().getText(R.string.FILTER_BTN_ENG).toString());
					f_Adapter = ArrayAdapter.createFromResource(
				    			d.getContext(), R.array.Categories_Eng_array, android.R.layout.simple_spinner_item);
					FilterTitle.setText(getResources().getText(R.string.FILTER_BTN_ENG).toString());
					OKButton.setText(getResources().getText(R.string.OK_BTN_ENG).toString());
					CANCELButton.setText(getResources().getText(R.string.CANCEL_BTN_ENG).toString());

				}else if(localeCode == 1){
					d.setTitle(getResources().getText(R.string.FILTER_BTN_CHI).toString());
					f_Adapter = ArrayAdapter.createFromResource(
							d.getContext(), R.array.Categories_Chi_array, android.R.layout.simple_spinner_item);
					FilterTitle.setText(getResources().getText(R.string.FILTER_BTN_CHI).toString());
					OKButton.setText(getResources().getText(R.string.OK_BTN_CHI).toString());
					CANCELButton.setText(getResources().getText(R.string.CANCEL_BTN_CHI).toString());
				}else{
					d.setTitle(getResources().getText(R.string.FILTER_BTN_SIM).toString());
					f_Adapter = ArrayAdapter.createFromResource(
				    			d.getContext(), R.array.Categories_Sim_array, android.R.layout.simple_spinner_item);
					FilterTitle.setText(getResources().getText(R.string.FILTER_BTN_SIM).toString());
					OKButton.setText(getResources().getText(R.string.OK_BTN_SIM).toString());
					CANCELButton.setText(getResources().getText(R.string.CANCEL_BTN_SIM).toString());
				}
				
				f_Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				CategoriesFilter.setAdapter(f_Adapter);
				// Opens on the category last chosen in either dialog, because both share "sCat".
				CategoriesFilter.setSelection(settings.getInt("sCat", 0));
				
				OKButton.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						int localeCode = settings.getInt("locale", 0);
						if(localeCode == 0){
							HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_ENG).toString());
						}else if(localeCode == 1){
							HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_CHI).toString());
						}else{
							HotspotNumTv.setText(getResources().getText(R.string.UPDATETV_SIM).toString());
						}
						
						//Google Analytics
						PccwWifiPref.CaptureGoogleAnalytics("Filter", "Offline mode", "Categories:"+fCatID, 0);
						// The district stays at DirID, so the filter narrows the last district
						// search by category only. fCatID has been set by the spinner listener
						// below, which fires once the dialog is laid out.
						XMLQueryParser(fCatID, DirID);
						d.dismiss();
					}
				});
				CANCELButton.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						d.dismiss();
					}
				});
				
				CategoriesFilter.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("sCat", pos);
						editor.commit();
						// Shares "sCat" with the advanced search, so the next advanced search
						// dialog opens on this category too.
						fCatID = String.valueOf(settings.getInt("sCat", 0));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						fCatID = String.valueOf(settings.getInt("sCat", 0));
					}
				});
				d.show();
			}
		});
		
		//InfoButton 
		InfoButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				PccwWifiPref.CaptureGoogleAnalytics("Setting button", "Offline Mode", imeiCode, 0);
				final Dialog d = new Dialog(OfflineModeView.this);
				Window window = d.getWindow();
				d.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				d.setContentView(R.layout.settings);

				final RadioButton ChiRadioButton = (RadioButton) d.findViewById(R.id.radio_chi);
				final RadioButton EngRadioButton = (RadioButton) d.findViewById(R.id.radio_eng);
				final RadioButton SimRadioButton = (RadioButton) d.findViewById(R.id.radio_sim);
				final RadioButton SA500m_Button = (RadioButton) d.findViewById(R.id.SARButton01);
				final RadioButton SA1000m_Button = (RadioButton) d.findViewById(R.id.SARButton02);
				final RadioButton SA1500m_Button = (RadioButton) d.findViewById(R.id.SARButton03);
				final TextView langLabel = (TextView) d.findViewById(R.id.LangTitle);
				final TextView SearchTv = (TextView) d.findViewById(R.id.SearchingAreaTV);
				final TextView versionLabel = (TextView) d.findViewById(R.id.versionTitle);
				final TextView aboutlabel = (TextView) d.findViewById(R.id.aboutTitle);
				final TextView abouttext = (TextView) d.findViewById(R.id.aboutText);
				final TextView versionText = (TextView) d.findViewById(R.id.versionText);
				versionText.setText(PccwWifiPref.getVersionName(OfflineModeView.this));
				final Button confirmButton = (Button) d.findViewById(R.id.confirmButton);
				
				// A single editor is used for the whole dialog. Its changes reach the preferences
				// only when the confirm button commits them.
				final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				final Editor editor = settings.edit();
				final TextView OfflineText = (TextView) d.findViewById(R.id.offlineTitle);
				final Button OfflineDLBtn = (Button) d.findViewById(R.id.offlineDLBtn);
				
				final int localeCode = settings.getInt("locale", 0);
				// The offline download controls are always hidden in this activity.
				OfflineText.setVisibility(View.GONE);
				OfflineDLBtn.setVisibility(View.GONE);
				
				// saVal is stored as 10, 15 or 20 and maps to the three radio buttons in that
				// order. It defaults to 10, and any other stored value leaves all three unchecked.
				int saVal = settings.getInt("saVal", 10);
				if(saVal == 10){
					SA500m_Button.setChecked(true);
					SA1000m_Button.setChecked(false);
					SA1500m_Button.setChecked(false);
				}else if(saVal == 15){
					SA500m_Button.setChecked(false);
					SA1000m_Button.setChecked(true);
					SA1500m_Button.setChecked(false);
				}else if(saVal == 20){
					SA500m_Button.setChecked(false);
					SA1000m_Button.setChecked(false);
					SA1500m_Button.setChecked(true);
				}
					
				if(localeCode == 0){
					EngRadioButton.setChecked(true);
					ChiRadioButton.setChecked(false);
					SimRadioButton.setChecked(false);
					d.setTitle(getResources().getText(R.string.setting_ENG).toString());
					confirmButton.setText(getResources().getText(R.string.OKBtn_ENG).toString());
					langLabel.setText(getResources().getText(R.string.languages_ENG).toString());
					versionLabel.setText(getResources().getText(R.string.version_ENG).toString());
					aboutlabel.setText(getResources().getText(R.string.about_ENG).toString());
					abouttext.setText(getResources().getText(R.string.about_txt_ENG).toString());
					SearchTv.setText(getResources().getText(R.string.SEARCHING_AREA_ENG).toString());
					OfflineDLBtn.setText(getResources().getText(R.string.OFFLINE_DL_ENG).toString());
				}else if(localeCode == 1){
					EngRadioButton.setChecked(false);
					ChiRadioButton.setChecked(true);
					SimRadioButton.setChecked(false);
					d.setTitle(getResources().getText(R.string.setting_CHI).toString());
					confirmButton.setText(getResources().getText(R.string.OKBtn_CHI).toString());
					langLabel.setText(getResources().getText(R.string.languages_CHI).toString());
					versionLabel.setText(getResources().getText(R.string.version_CHI).toString());
					aboutlabel.setText(getResources().getText(R.string.about_CHI).toString());
					abouttext.setText(getResources().getText(R.string.about_txt_CHI).toString());
					SearchTv.setText(getResources().getText(R.string.SEARCHING_AREA_CHI).toString());
					OfflineText.setText(getResources().getText(R.string.OFFLINE_HOTSPOT_Info_CHI).toString());
					OfflineDLBtn.setText(getResources().getText(R.string.OFFLINE_DL_CHI).toString());
				}else{
					EngRadioButton.setChecked(false);
					ChiRadioButton.setChecked(false);
					SimRadioButton.setChecked(true);
					d.setTitle(getResources().getText(R.string.setting_SIM).toString());
					confirmButton.setText(getResources().getText(R.string.OKBtn_SIM).toString());
					langLabel.setText(getResources().getText(R.string.languages_SIM).toString());
					versionLabel.setText(getResources().getText(R.string.version_SIM).toString());
					aboutlabel.setText(getResources().getText(R.string.about_SIM).toString());
					abouttext.setText(getResources().getText(R.string.about_txt_SIM).toString());
					SearchTv.setText(getResources().getText(R.string.SEARCHING_AREA_SIM).toString());
					OfflineText.setText(getResources().getText(R.string.OFFLINE_HOTSPOT_Info_SIM).toString());
					OfflineDLBtn.setText(getResources().getText(R.string.OFFLINE_DL_SIM).toString());
				}

				confirmButton.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						// The locale is chosen by radio button, with simplified (2) as the
						// fallback when neither English nor Chinese is checked.
						if(EngRadioButton.isChecked()){
							editor.putInt("locale", 0);
							PccwWifiPref.CaptureGoogleAnalytics("English Language", "Setting", imeiCode, 0);
						}else if(ChiRadioButton.isChecked()){
							editor.putInt("locale", 1);
							PccwWifiPref.CaptureGoogleAnalytics("Chinese Language", "Setting", imeiCode, 0);
						}else{
							editor.putInt("locale", 2);
							PccwWifiPref.CaptureGoogleAnalytics("Simplified Chinese Language", "Setting", imeiCode, 0);
						}
						
						// If none of the three area buttons is checked, saVal is left unchanged.
						if(SA500m_Button.isChecked()){
							editor.putInt("saVal", 10);
						}else if(SA1000m_Button.isChecked()){
							editor.putInt("saVal", 15);
						}else if(SA1500m_Button.isChecked()){
							editor.putInt("saVal", 20);
						}
						editor.commit();
						
						// localeCode was captured when the dialog opened. Only a real change
						// relabels the views and re-runs the last query, so the header count is
						// rebuilt in the new language.
						if(localeCode != settings.getInt("locale", 0)){
							setLanguage();
							XMLQueryParser(CatID, DirID);
						}
						d.dismiss();
					}
				});
				d.show();
			}
		});
			
		//Bookmark
		BookMarkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DisplayBookmarkDialog();
			}
		});
		
		//Click on listview item for detail
		hotspotListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long arg3) {
				// The position indexes searchList, which backs the adapter shown in this list.
				DisplayLocationDetail(position, v.getContext());
			}
        });
		
		// Labels the buttons and header before any data is loaded. The header shows HeaderBar_* as
		// set above.
		setLanguage();
		
		//Decrypt the offline data if not done yet, otherwise parse it
		boolean decrypted = settings.getBoolean("decrypted", true);
		if (decrypted == false){
			String OfflineDtHeaderBar;
			String OfflineDtWarning;
		    	
			if(localeCode == 0){
				OfflineDtHeaderBar = getResources().getText(R.string.OFFLINE_DATA_UPDATE_ENG).toString();
				OfflineDtWarning = getResources().getText(R.string.app_name).toString();
			}else if(localeCode == 1){
				OfflineDtHeaderBar = getResources().getText(R.string.OFFLINE_DATA_UPDATE_CHI).toString();
				OfflineDtWarning = getResources().getText(R.string.APP_TITLE_CHI).toString();

			}else{
				OfflineDtHeaderBar = getResources().getText(R.string.OFFLINE_DATA_UPDATE_SIM).toString();
				OfflineDtWarning = getResources().getText(R.string.APP_TITLE_SIM).toString();
			}
			// The dialog is stored in myDialog so aDecryptionProcess can dismiss it when
			// decryption ends.
			myDialog = ProgressDialog.show(OfflineModeView.this, OfflineDtWarning, OfflineDtHeaderBar);
	    	// Decryption starts from a delayed message rather than directly, so onCreate returns
	    	// and the progress dialog can appear first.
	    	mXMLDecryptionHandler.sleep(100);
		}else{
			// The parse step shows its own progress dialog when its message arrives.
			mParsingDecryptedHandler.sleep(100);
		}

	}
	
	/**
	 * Recomputes the panel and list sizes from the current display size and applies them to the
	 * existing views.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams( 0, 0);
        screenHeight = ADisplay.getHeight(this);
		screenWidth = ADisplay.getWidth(this);
		panelWidth = screenWidth;
		
		params.height = screenHeight;
		params.leftMargin = 0;
		params.topMargin = 0;
		params.rightMargin = 0;
		params.bottomMargin = 0;
		
        lparams.width = LayoutParams.WRAP_CONTENT;
        // The list height leaves room for the controls above and below it. Small screens, up to
        // 480 by 320 either way, reserve 180 px, and others reserve 260 px.
        int listHeight;
        
        // For example, a 480 by 320 screen gives 480 - 180 = 300, and an 800 by 480 screen gives
        // 800 - 260 = 540.
        if((screenHeight <= 480 && screenWidth <=320) || (screenHeight <= 320 && screenWidth <=480)) {
        	listHeight = screenHeight-180;
        }else{
        	listHeight = screenHeight-260;
        }
        
        // A height of 100 or less falls back to 140. For example, a height of 250 on a large
        // screen gives -10, so 140 is used.
        if(listHeight > 100) lparams.height = listHeight;
        else lparams.height = 140;
        
        ViewGroup.LayoutParams AdvParams = AdvSearchButton.getLayoutParams();
        AdvParams.width=panelWidth;
        
        ViewGroup.LayoutParams FilterParams = FilterButton.getLayoutParams();
        // The filter button takes half the width less 20 px, and the search text takes the width
        // less 80 px. For example, a width of 480 gives 220 and 400.
        FilterParams.width=panelWidth/2-20;
		
		ViewGroup.LayoutParams sTextParams = stext.getLayoutParams();
		sTextParams.width=panelWidth-80;
		
		AdvSearchButton.setLayoutParams(AdvParams);
		FilterButton.setLayoutParams(FilterParams);		
		stext.setLayoutParams(sTextParams);
			
		// The check guards against a null goSButton before shrinking it to 30 by 30 on panels
		// narrower than 300 px.
		if(panelWidth<300 && goSButton != null){
			ViewGroup.LayoutParams goSButtonParams = goSButton.getLayoutParams();
			goSButtonParams.width=30;
			goSButtonParams.height=30;
			goSButton.setLayoutParams(goSButtonParams);
		}
		
        ListPanel.setLayoutParams(lparams);		
		sidePanelLayout.setLayoutParams(params);
    }
	
	/**
	 * Runs on the background thread of aParsingDecryptedProcess. It SAX-parses decrypted.xml with
	 * MyXMLHandler and then takes that handler's static sitesList as the data set. Any parse
	 * exception is printed, and sitesList keeps its previous value, which is null on a first run.
	 */
	private static void ParsingDecryptedFile() {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(path, "decrypted.xml"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {

			// The namespace-aware SAX parser streams the file into MyXMLHandler, so the whole
			// document is never held in memory at once.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			MyXMLHandler myXMLHandler;
			myXMLHandler = new MyXMLHandler();
			xr.setContentHandler(myXMLHandler);
			xr.parse(new InputSource(fis));
			fis.close();
			// The result is read from a static field of MyXMLHandler, not from the handler
			// instance, after parse returns.
			sitesList = MyXMLHandler.sitesList;
			
		} catch (Exception e) {
			System.out.println("XML Parsing Excpetion = " + e);
		}
	}
	
	/**
	 * Copies every site whose English or Chinese location or address contains keyword into a new
	 * searchList, then updates the header and list. The fields are lower-cased with Locale.US but
	 * keyword is not, so an upper-case ASCII letter in keyword never matches.
	 */
	private void SearchFunction(String keyword){
    	if(!(sitesList == null)){
			int n = sitesList.getId().size();
			searchList = new SearchList();
			for(int i = 0 ; i < n ; i++) {
				sitesList.setDistance(0);
				// All four text fields are checked with OR, so a match in any one of them copies
				// the whole row.
				if(sitesList.getEng_location().get(i).toLowerCase(Locale.US).contains(keyword) ||
					sitesList.getChi_location().get(i).toLowerCase(Locale.US).contains(keyword) ||
					sitesList.getEng_address().get(i).toLowerCase(Locale.US).contains(keyword) ||
					sitesList.getChi_address().get(i).toLowerCase(Locale.US).contains(keyword)) {
			    	searchList.setChi_address(sitesList.getChi_address().get(i));
			    	searchList.setChi_location(sitesList.getChi_location().get(i));
			    	searchList.setDistance(0);
			    	searchList.setEng_address(sitesList.getEng_address().get(i));
			    	searchList.setEng_location(sitesList.getEng_location().get(i));
			    	searchList.setId(sitesList.getId().get(i));
			    	searchList.setMap_x(sitesList.getMap_x().get(i));
			    	searchList.setMap_y(sitesList.getMap_y().get(i));
			    	// The row ID records the index into sitesList so that the detail dialog's save
			    	// action can reach the full record.
			    	searchList.setRowID(Integer.toString(i));
			    	searchList.setCategory1_code(sitesList.getCategory1_code().get(i));
			    	searchList.setDistrict_code(sitesList.getDistrict_code().get(i));
			    	searchList.setRegion_code(sitesList.getRegion_code().get(i));
			    	searchList.setServicehr(sitesList.getServicehr().get(i));
			    	searchList.setEng_category1(sitesList.getEng_category1().get(i));
			    	searchList.setChi_category1(sitesList.getChi_category1().get(i));
				}
			}
			// The header texts for all three locales are rebuilt from this count, so a later
			// language change shows the same count.
			int s_cnt = searchList.getId().size(); //get hot spot number
			//Number and Header and List item
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			int localeCode = settings.getInt("locale", 0);
			if(localeCode == 0){
				HeaderBar_Eng = String.valueOf(s_cnt)+" "+getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
				HeaderBar_Chi = getResources().getText(R.string.DISCOVERY_CHI).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString();
				HeaderBar_Sim = getResources().getText(R.string.DISCOVERY_SIM).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
				HotspotNumTv.setText(String.valueOf(s_cnt)+" "+getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString());
			}else if(localeCode == 1){
				HeaderBar_Eng = String.valueOf(s_cnt)+" "+getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
				HeaderBar_Chi = getResources().getText(R.string.DISCOVERY_CHI).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString();
				HeaderBar_Sim = getResources().getText(R.string.DISCOVERY_SIM).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
				HotspotNumTv.setText(getResources().getText(R.string.DISCOVERY_CHI).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString());
			}else{
				HeaderBar_Eng = String.valueOf(s_cnt)+" "+getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
				HeaderBar_Chi = getResources().getText(R.string.DISCOVERY_CHI).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString();
				HeaderBar_Sim = getResources().getText(R.string.DISCOVERY_SIM).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
				HotspotNumTv.setText(getResources().getText(R.string.DISCOVERY_SIM).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString());
			}
			
			// With no match, the list and filter keep their previous visibility, so an earlier
			// result list can stay on screen.
			if(s_cnt > 0) { 
				hotspotListView.setVisibility(View.VISIBLE);
				FilterButton.setVisibility(View.VISIBLE);
				hotspotListView.setAdapter(new EfficientAdapter(this));
			}
		}
    }
    
	/**
	 * Reads the static searchList on every call, so a new adapter is installed each time that list
	 * is replaced.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		int listCNT;
		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is determined by the number of
		 * search results.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			// The size is taken from the ID list, which every copy path fills once per row.
			listCNT = searchList.getId().size();
			return listCNT;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data. If we were using a more complex data
		 * structure, we would return whatever object represents one row in the
		 * list.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			// Rows are looked up by position in searchList, so the position itself serves as the
			// item.
			return position;
		}
		
		public long getItemId(int position) {			
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listviewitem, null);
				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.resTitle = (TextView) convertView.findViewById(R.id.SearchResTitle);
				holder.resAddress = (TextView) convertView.findViewById(R.id.SearchAddress);
				holder.resDistance = (TextView) convertView.findViewById(R.id.SearchDistance);
				holder.resIcon = (ImageView) convertView.findViewById(R.id.listicon);
				convertView.setTag(holder);

			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			// The simplified locale has no separate fields and converts the Chinese text with
			// ZHConverter on each bind.
			final int localeCode = settings.getInt("locale", 0);
			if(localeCode == 0){
				holder.resTitle.setText(searchList.getEng_location().get(position));
				holder.resAddress.setText(searchList.getEng_address().get(position));
				// Offline mode has no position, so the distance field is cleared. This also blanks
				// any text left in a recycled row.
				holder.resDistance.setText("");
			}else if(localeCode == 1){
				holder.resTitle.setText(searchList.getChi_location().get(position));
				holder.resAddress.setText(searchList.getChi_address().get(position));
				holder.resDistance.setText("");
			}else{
				holder.resTitle.setText(ZHConverter.convert(searchList.getChi_location().get(position),ZHConverter.SIMPLIFIED));
				holder.resAddress.setText(ZHConverter.convert(searchList.getChi_address().get(position),ZHConverter.SIMPLIFIED));
				holder.resDistance.setText("");
			}
			
			// Codes 1 to 16 choose the icon. Any other code leaves the icon from whichever row
			// last used this recycled view.
			int catNum = Integer.valueOf(searchList.getCategory1_code().get(position));
			
	    	switch(catNum) {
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
				// Binding a category 14 row also sets isUniversity, even though the header was
				// already built by XMLQueryParser.
				isUniversity = true;
				break;
			case 15: 
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_15);
		    	break;
			case 16: 
				holder.resIcon.setImageResource(R.drawable.ipad_pccw_icon_16);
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
	 * Opens a detail dialog for entry num of searchList. It does nothing while searchList is
	 * empty. From this dialog a result can be saved to the bookmark table using the full record
	 * from sitesList.
	 */
	public void DisplayLocationDetail(final int num, Context c) {
		final int i = num;
		if(searchList.getId().size()>0){
			//Title
			final Dialog d = new Dialog(c);
			Window window = d.getWindow();
			// requestWindowFeature must be called before setContentView, or the window rejects it.
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			d.setContentView(R.layout.detaillocation);
			d.setTitle(c.getString(R.string.app_name));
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
			Button closeLocationBTN = (Button) d.findViewById(R.id.CloseLocationButton);
			
			// Hidden in bookmark mode, where the entry is already saved and its row ID indexes
			// bookMarkList rather than sitesList.
			if(disableBookMarkBtn) saveBookMark.setVisibility(View.GONE);
			else saveBookMark.setVisibility(View.VISIBLE);
			
			// Directions need a live location, so the button is always hidden in offline mode.
			getDirection.setVisibility(View.GONE);
			
			// District and region codes are 1-based. Code 23 reads DistrictArray[22], so each code
			// must lie between 1 and the length of its array.
			int D_code = Integer.parseInt(searchList.getDistrict_code().get(i));
			final int R_code = Integer.parseInt(searchList.getRegion_code().get(i));
			
			ImageView DetailIcon = (ImageView)d.findViewById(R.id.Detaillisticon);
			switch(Integer.valueOf(searchList.getCategory1_code().get(i))) {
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
			}

			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			int localeCode = settings.getInt("locale", 0);
			if(localeCode == 0){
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
			}else if(localeCode == 1){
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
			}else{
				// The simplified branch converts both the data and the _SIM label strings through
				// ZHConverter.
				LocationTv.setText(ZHConverter.convert(searchList.getChi_location().get(i),ZHConverter.SIMPLIFIED));
				AddressTv.setText(ZHConverter.convert(searchList.getChi_address().get(i),ZHConverter.SIMPLIFIED));
				DistrictTv.setText(ZHConverter.convert(DistrictArray[D_code-1],ZHConverter.SIMPLIFIED));
				RegionTv.setText(ZHConverter.convert(RegionArray[R_code-1],ZHConverter.SIMPLIFIED));
				ServicehrTv.setText(ZHConverter.convert(searchList.getServicehr().get(i),ZHConverter.SIMPLIFIED));
				ShopDetails.setText(ZHConverter.convert(searchList.getChi_category1().get(i),ZHConverter.SIMPLIFIED));
				LocationTitle.setText(ZHConverter.convert(getResources().getText(R.string.LOCATION_SIM).toString(),ZHConverter.SIMPLIFIED));
				AddressTitle.setText(ZHConverter.convert(getResources().getText(R.string.ADDRESS_SIM).toString(),ZHConverter.SIMPLIFIED));
				DistrictTitle.setText(ZHConverter.convert(getResources().getText(R.string.DISTRICT_SIM).toString(),ZHConverter.SIMPLIFIED));
				RegionTitle.setText(ZHConverter.convert(getResources().getText(R.string.REGION_SIM).toString(),ZHConverter.SIMPLIFIED));
				ServicehrTitle.setText(ZHConverter.convert(getResources().getText(R.string.SERVICE_HR_SIM).toString(),ZHConverter.SIMPLIFIED));
				getDirection.setText(ZHConverter.convert(getResources().getText(R.string.GET_DIRECTION_SIM).toString(),ZHConverter.SIMPLIFIED));
				saveBookMark.setText(ZHConverter.convert(getResources().getText(R.string.BOOKMARK_SIM).toString(),ZHConverter.SIMPLIFIED));
			}
			
			PccwWifiPref.CaptureGoogleAnalytics("Hotspot list", "Offline Mode", searchList.getId().get(i), 0);
			
			// Saves the full sitesList record behind this result as a bookmark, unless one with
			// the same equipment ID already exists. The ID lookup comes first so that duplicates
			// raise a toast instead of a second row.
			saveBookMark.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					//BookMark Code
					String[] f = {"f_sid","f_equip_id"};
					// The row ID stored by XMLQueryParser is the index into sitesList, which holds
					// all 28 columns needed for the insert.
					int r = Integer.valueOf(searchList.getRowID().get(i));
					String[] selectionArgs = {sitesList.getEquip_id().get(r).toString().trim()};
					// strRes collects one line per matching row, so it keeps its initial value
					// only when no bookmark has this equipment ID.
					Cursor c = DBhelper.dbHelper.select(DBhelper.tables[0], f, "f_equip_id=?", selectionArgs, null, null, null);
					String strRes="";
					while(c.moveToNext()){
						strRes = strRes+c.getString(0)+"\n";
					}
					if(strRes==""){
						String[] f2 = {"f_sid","f_equip_id", "f_map_x", "f_map_y", "f_groupname", "f_servicehr", "f_eng_location", 
								"f_chi_location", "f_eng_address", "f_chi_address", "f_bsn", "f_eng_region", "f_chi_region", "f_region_code",
								"f_eng_district", "f_chi_district", "f_district_code", "f_chi_category1", "f_eng_category1", "f_category1_code",
								"f_eng_category2", "f_chi_category2", "f_category2", "f_eng_status", "f_chi_status", "f_show", "f_Ready", "f_Distance"};
						// Each v2 entry lines up by index with the column name at the same
						// position in f2. Adding a column means changing both arrays and the
						// length 28.
						String [] v2 = new String[28];
						v2[0] = sitesList.getId().get(r).toString().trim();
						v2[1] = sitesList.getEquip_id().get(r).toString().trim();
						v2[2] = sitesList.getMap_x().get(r).toString().trim();
						v2[3] = sitesList.getMap_y().get(r).toString().trim();
						v2[4] = sitesList.getGroupname().get(r).toString().trim();
						v2[5] = sitesList.getServicehr().get(r).toString().trim();
						v2[6] = sitesList.getEng_location().get(r).toString().trim();
						v2[7] = sitesList.getChi_location().get(r).toString().trim();
						v2[8] = sitesList.getEng_address().get(r).toString().trim();
						v2[9] = sitesList.getChi_address().get(r).toString().trim();
						v2[10] = sitesList.getBsn().get(r).toString().trim();
						v2[11] = sitesList.getEng_region().get(r).toString().trim();
						v2[12] = sitesList.getChi_region().get(r).toString().trim();
						v2[13] = sitesList.getRegion_code().get(r).toString().trim();
						v2[14] = sitesList.getEng_district().get(r).toString().trim();
						v2[15] = sitesList.getChi_district().get(r).toString().trim();
						v2[16] = sitesList.getDistrict_code().get(r).toString().trim();
						v2[17] = sitesList.getChi_category1().get(r).toString().trim();
						v2[18] = sitesList.getEng_category1().get(r).toString().trim();
						v2[19] = sitesList.getCategory1_code().get(r).toString().trim();
						v2[20] = sitesList.getEng_category2().get(r).toString().trim();
						v2[21] = sitesList.getChi_category2().get(r).toString().trim();
						v2[22] = sitesList.getCategory2().get(r).toString().trim();
						v2[23] = sitesList.getEng_status().get(r).toString().trim();
						v2[24] = sitesList.getChi_status().get(r).toString().trim();
						v2[25] = sitesList.getShows().get(r).toString().trim();
						v2[26] = sitesList.getReady().get(r).toString().trim();
						v2[27] = sitesList.getDistance().get(r).toString().trim();
						
						long rtn = DBhelper.dbHelper.insert(DBhelper.tables[0], f2, v2);
						Log.d("SQLite",String.valueOf(rtn),null);
						
						PccwWifiPref.CaptureGoogleAnalytics("Bookmark", "Offline Mode", sitesList.getEquip_id().get(r).toString(), 0);
						
					}else{
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						int localeCode = settings.getInt("locale", 0);
						if(localeCode == 0){
							Toast.makeText(getApplicationContext(), getResources().getText(R.string.RECORD_EXIST_ENG).toString(), Toast.LENGTH_SHORT).show();
						}else if(localeCode == 1){
							Toast.makeText(getApplicationContext(), getResources().getText(R.string.RECORD_EXIST_CHI).toString(), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), getResources().getText(R.string.RECORD_EXIST_SIM).toString(), Toast.LENGTH_SHORT).show();
						}
					}
					// After inserting or warning, the helper is closed and the bookmark list
					// opens, so the user sees the saved entry. The detail dialog closes only when
					// the database was open at this point.
					if(DBhelper.dbHelper != null) {
						if(DBhelper.dbHelper.getReadableDatabase().isOpen()){
							DBhelper.dbHelper.close();
							DisplayBookmarkDialog();
							d.dismiss();
						}
					}
				}
			});
			
			closeLocationBTN.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					d.dismiss();
				}
			});
	
			d.show();
		}
	}

	/**
	 * Builds a new bookmark dialog on each call and stores it in bookmarkDialog, which OpenBookMarkItem later
	 * dismisses.
	 */
	private void DisplayBookmarkDialog() {
		PccwWifiPref.CaptureGoogleAnalytics("Bookmark", "Offline Mode", imeiCode, 0);
		bookmarkDialog = new Dialog(OfflineModeView.this);
		//Title
		Window window = bookmarkDialog.getWindow();
		// requestWindowFeature must come before setContentView.
		bookmarkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bookmarkDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		bookmarkDialog.setContentView(R.layout.bookmark);
		Button BMClose = (Button) bookmarkDialog.findViewById(R.id.CloseBookMarkButton);
		TextView BMHeader = (TextView) bookmarkDialog.findViewById(R.id.bookmarkHeader);
		
		//set language
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int localeCode = settings.getInt("locale", 0);
		if(localeCode == 0){
			BMHeader.setText(getResources().getText(R.string.BOOKMARK_ENG).toString());
		}else if(localeCode == 1){
			BMHeader.setText(getResources().getText(R.string.BOOKMARK_CHI).toString());
		}else{
			BMHeader.setText(getResources().getText(R.string.BOOKMARK_SIM).toString());
		}
		
		bookmarkListView = (ListView) bookmarkDialog.findViewById(R.id.BMListView01);
		// The list is filled before the click listener is attached, so taps always index the
		// freshly read bookMarkList.
		updateBookMarkListView();
		BMClose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				bookmarkDialog.dismiss();
			}
		});
		
		//Click on listview item for detail
		bookmarkListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long arg3) {
				// The tapped position is kept in a field because the menu choice is handled later
				// by bookmarkMenuListener.
				intItemSelected = position;
				
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				int localeCode = settings.getInt("locale", 0);
				if(localeCode == 0){
					// The menu item order matters: index 0 shows the bookmark and index 1 deletes
					// it, matching the which cases in bookmarkMenuListener.
					String[] dlgMenu={getResources().getText(R.string.DISPLAY_BOOKMARK_ENG).toString(),getResources().getText(R.string.DEL_IT_ENG).toString()};
			    	new AlertDialog.Builder(OfflineModeView.this)
					.setTitle(R.string.BOOKMARK_ENG)
					.setItems(dlgMenu,bookmarkMenuListener)
					.setPositiveButton(R.string.CANCEL_BTN_ENG, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing
						}
					}).show();
				}else if(localeCode == 1){
					String[] dlgMenu={getResources().getText(R.string.DISPLAY_BOOKMARK_CHI).toString(),getResources().getText(R.string.DEL_IT_CHI).toString()};
			    	new AlertDialog.Builder(OfflineModeView.this)
					.setTitle(R.string.BOOKMARK_CHI)
					.setItems(dlgMenu,bookmarkMenuListener)
					.setPositiveButton(R.string.CANCEL_BTN_CHI, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing
						}
					}).show();
				}else{
					String[] dlgMenu={getResources().getText(R.string.DISPLAY_BOOKMARK_SIM).toString(),getResources().getText(R.string.DEL_IT_SIM).toString()};
			    	new AlertDialog.Builder(OfflineModeView.this)
					.setTitle(R.string.BOOKMARK_SIM)
					.setItems(dlgMenu,bookmarkMenuListener)
					.setPositiveButton(R.string.CANCEL_BTN_SIM, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing
						}
					}).show();
				}
			}
        });
		bookmarkDialog.show();
	}
	
	/**
	 * Reads every bookmark row into a new bookMarkList and installs a fresh adapter. The column
	 * order in columns fixes the getString indexes below, and column 0, the equipment ID, becomes
	 * fId.
	 */
	private void updateBookMarkListView() {
		String[] columns = {"f_equip_id", "f_map_x", "f_map_y", "f_eng_location", "f_chi_location", "f_eng_address", "f_chi_address",
					  "f_eng_district", "f_chi_district", "f_category1_code", "f_district_code", "f_region_code",
					  "f_servicehr", "f_chi_category1", "f_eng_category1"};
		
		// An empty selection with null arguments selects all rows of the bookmark table.
		Cursor c = DBhelper.dbHelper.select(DBhelper.tables[0], columns, "", null, null, null, null);
		
		bookMarkList = new BookMarkArrayList();
		
		while(c.moveToNext()){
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
		// Both branches install the same kind of adapter. An empty table still gets one, so a list
		// left over from before is cleared.
		if(bookMarkList.getfId().size() > 0){
	 		bookmarkListView.setItemsCanFocus(true);
	 		bookmarkListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	 		bookmarkListView.setAdapter(new BookMarkListAdapter(this));
	 	}else{
	 		// With no bookmarks the selection resets to -1, so the display and delete actions in
	 		// bookmarkMenuListener do nothing.
	 		intItemSelected = -1;
	 		bookmarkListView.setItemsCanFocus(true);
	 		bookmarkListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	 		bookmarkListView.setAdapter(new BookMarkListAdapter(this));
	 	}
	}
	
	/**
	 * Binds bookMarkList rows to the bookmark list. It reads the static list on each call, and
	 * getCount follows its current size.
	 */
	private class BookMarkListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public BookMarkListAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is determined by the number of
		 * bookmarks.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return bookMarkList.getfId().size();
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data. If we were using a more complex data
		 * structure, we would return whatever object represents one row in the
		 * list.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {			
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// When convertView is not null, we can reuse it directly, there is no need
			// to re-inflate it. We only inflate a new View when the convertView supplied
			// by ListView is null.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.bookmarklist, null);
				// Creates a ViewHolder and store references to the children views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.resTitle = (TextView) convertView.findViewById(R.id.BMResTitle);
				holder.resAddress = (TextView) convertView.findViewById(R.id.BMAddress);
				holder.resDistrict = (TextView) convertView.findViewById(R.id.BMDistrict);
				holder.resIcon = (ImageView) convertView.findViewById(R.id.BMlisticon);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextViews.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			int localeCode = settings.getInt("locale", 0);
			if(localeCode == 0){
				holder.resTitle.setText(bookMarkList.getEng_location().get(position));
				holder.resAddress.setText(bookMarkList.getEng_address().get(position));
				holder.resDistrict.setText(bookMarkList.getEng_District().get(position));
			}else if(localeCode == 1){
				holder.resTitle.setText(bookMarkList.getChi_location().get(position));
				holder.resAddress.setText(bookMarkList.getChi_address().get(position));
				holder.resDistrict.setText(bookMarkList.getChi_District().get(position));
			}else{
				holder.resTitle.setText(ZHConverter.convert(bookMarkList.getChi_location().get(position),ZHConverter.SIMPLIFIED));
				holder.resAddress.setText(ZHConverter.convert(bookMarkList.getChi_address().get(position),ZHConverter.SIMPLIFIED));
				holder.resDistrict.setText(ZHConverter.convert(bookMarkList.getChi_District().get(position),ZHConverter.SIMPLIFIED));
			}
			
			// The same 1 to 16 icon mapping as EfficientAdapter. Other codes keep the recycled
			// view's previous icon.
			int catNum = Integer.valueOf(bookMarkList.getCategory1_code().get(position));
	    	switch(catNum) {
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
	 * Handles the item chosen in the bookmark menu, using intItemSelected set by the list tap.
	 */
	private DialogInterface.OnClickListener bookmarkMenuListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Show: enters bookmark mode before OpenBookMarkItem, so its detail dialog hides the
			// save button.
			case 0:
				if(intItemSelected >= 0 ){
					disableBookMarkBtn = true;
					OpenBookMarkItem();
				}
				dialog.dismiss();
				break;
			// Delete removes the table rows with the selected equipment ID and rebuilds the list
			// only if at least one row was deleted.
			case 1:
				//Delete
				if(intItemSelected >= 0 ){
					String where = "f_equip_id=?";
					String[] whereValue = {bookMarkList.getfId().get(intItemSelected)};
					int deletedRows = DBhelper.dbHelper.delete(DBhelper.tables[0], where, whereValue);
					if(deletedRows > 0 ){
						updateBookMarkListView();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shows the selected bookmark as a one-entry result list, closes the bookmark dialog and opens
	 * its detail at position 0. Its caller must have set intItemSelected to a valid bookMarkList
	 * index.
	 */
	private void OpenBookMarkItem() {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int localeCode = settings.getInt("locale", 0);
		
		// The header texts for all locales switch to bookmark mode, so a language change keeps
		// showing it.
		HeaderBar_Eng = getResources().getText(R.string.BOOKMARK_MODE_ENG).toString();
		HeaderBar_Chi = getResources().getText(R.string.BOOKMARK_MODE_CHI).toString();
		HeaderBar_Sim = getResources().getText(R.string.BOOKMARK_MODE_SIM).toString();
		
		if(localeCode == 0){
			HotspotNumTv.setText(getResources().getText(R.string.BOOKMARK_MODE_ENG).toString());
		}else if(localeCode == 1){
			HotspotNumTv.setText(getResources().getText(R.string.BOOKMARK_MODE_CHI).toString());
		}else{
			HotspotNumTv.setText(getResources().getText(R.string.BOOKMARK_MODE_SIM).toString());
		}
		
		// A fresh list means searchList holds only this bookmark, which is why the detail opens at
		// index 0.
		searchList = new SearchList();
		
		searchList.setChi_address(bookMarkList.getChi_address().get(intItemSelected));
    	searchList.setChi_location(bookMarkList.getChi_location().get(intItemSelected));
    	searchList.setDistance(0);
    	searchList.setEng_address(bookMarkList.getEng_address().get(intItemSelected));
    	searchList.setEng_location(bookMarkList.getEng_location().get(intItemSelected));
    	searchList.setId(bookMarkList.getfId().get(intItemSelected));
    	searchList.setMap_x(bookMarkList.getMap_x().get(intItemSelected));
    	searchList.setMap_y(bookMarkList.getMap_y().get(intItemSelected));
    	// Here the row ID is the bookmark index, not a sitesList index. That is safe only because
    	// disableBookMarkBtn hides the save action, which reads sitesList by row ID.
    	searchList.setRowID(Integer.toString(intItemSelected));
    	searchList.setCategory1_code(bookMarkList.getCategory1_code().get(intItemSelected));
    	searchList.setDistrict_code(bookMarkList.getDistrict_code().get(intItemSelected));
    	searchList.setRegion_code(bookMarkList.getRegion_code().get(intItemSelected));
    	searchList.setServicehr(bookMarkList.getServicehr().get(intItemSelected));
    	searchList.setChi_category1(bookMarkList.getChi_category1().get(intItemSelected));
    	searchList.setEng_category1(bookMarkList.getEng_category1().get(intItemSelected));
		
		
		hotspotListView.setVisibility(View.VISIBLE);
		FilterButton.setVisibility(View.VISIBLE);
		hotspotListView.setAdapter(new EfficientAdapter(this));
		bookmarkDialog.dismiss();
		
		DisplayLocationDetail(0, this);
	}
	
	/*
	 * Download XML file and save to the private directory
	 */
	
    public void downloadXMLStream(String URLpath, int inVal) { 
    	// Downloads the encrypted data file through HttpConnection, which reports through this
    	// Handler. On success the bytes are written to encrypted.xml, the download day is stored
    	// and decryption is scheduled. The Handler binds to the calling thread's Looper, so the
    	// method must run on a thread that has one, such as the UI thread.
    	Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case HttpConnection.DID_START: {
                        Log.v("http Thread", "Starting connection...");
                        break;
                    }
                    // message.obj carries the whole response as a ByteArrayBuffer. The file is
                    // overwritten in full before decryption is scheduled.
                    case HttpConnection.DID_SUCCEED_GET_OFFLINE: {
                    	ByteArrayBuffer response = (ByteArrayBuffer) message.obj;
                    	FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(new File(path, "encrypted.xml"));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						try {
							fos.write(response.toByteArray());
						} catch (IOException e) {
							e.printStackTrace();
						}
						try{
			    			fos.close();
			    			Date now = new Date();
			    			// The day is stored as the eight digits of yyyyMMdd parsed into a
			    			// long, so later days compare as larger numbers.
			    			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
					    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					    	SharedPreferences.Editor editor = settings.edit();
			    			String CurrentDateStr = format.format(now);
							editor.putLong("offlineDLDate", Long.valueOf(CurrentDateStr));
							editor.commit();
							
							String OfflineDtHeaderBar;
					    	String OfflineDtWarning;
					    	int localeCode = settings.getInt("locale", 0);
							
							if(localeCode == 0){
								OfflineDtHeaderBar = getResources().getText(R.string.OFFLINE_DATA_UPDATE_ENG).toString();
								OfflineDtWarning = getResources().getText(R.string.app_name).toString();
							}else if(localeCode == 1){
								OfflineDtHeaderBar = getResources().getText(R.string.OFFLINE_DATA_UPDATE_CHI).toString();
								OfflineDtWarning = getResources().getText(R.string.APP_TITLE_CHI).toString();

							}else{
								OfflineDtHeaderBar = getResources().getText(R.string.OFFLINE_DATA_UPDATE_SIM).toString();
								OfflineDtWarning = getResources().getText(R.string.APP_TITLE_SIM).toString();
							}
							myDialog = ProgressDialog.show(OfflineModeView.this, OfflineDtWarning, OfflineDtHeaderBar);
					    	// The longer delay lets the progress dialog appear before decryption
					    	// starts.
					    	mXMLDecryptionHandler.sleep(500);
			    		}catch (IOException e) {
			    			e.printStackTrace();
			    		}
		    			break;
                   }
                    // On a network error the header shows zero hotspots in all locales, and
                    // whatever progress dialog myDialog holds is dismissed.
                    case HttpConnection.DID_ERROR: {
                        Exception e = (Exception) message.obj;
                        e.printStackTrace();
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
						int localeCode = settings.getInt("locale", 0);
                        HeaderBar_Eng = "0 "+getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
                        HeaderBar_Chi = getResources().getText(R.string.DISCOVERY_CHI).toString()+"0"+getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString();
                        HeaderBar_Sim = getResources().getText(R.string.DISCOVERY_SIM).toString()+"0"+getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
						if(localeCode == 0){
							HotspotNumTv.setText("0 "+getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString());
						}else if(localeCode == 1){
							HotspotNumTv.setText(getResources().getText(R.string.DISCOVERY_CHI).toString()+"0"+getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString());
						}else{
							HotspotNumTv.setText(getResources().getText(R.string.DISCOVERY_SIM).toString()+"0"+getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString());
						}
						myDialog.dismiss();
						
                        break;
                    }
                }
            }
        };
        // httpsget receives the URL and inVal unchanged and answers through the handler above.
        HttpConnection connection = new HttpConnection(handler);
        connection.httpsget(URLpath, inVal);
    }
    
    /**
     * Rebuilds searchList from sitesList and refreshes the header and list. A row matches when its
     * category equals c_id or c_id is "0", its district equals dID or dID is "ALL", and its show
     * flag is "Y". For example, c_id "3" with dID "51" keeps only shown category-3 rows whose
     * district code text is exactly "51".
     */
    private void XMLQueryParser(String c_id, String dID){
    	if(!(sitesList == null)){
		
			int n = sitesList.getId().size();
			searchList = new SearchList();
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			final int localeCode = settings.getInt("locale", 0);
	    	// Cleared before each query, so the note appears only when this result set contains
	    	// category 14.
	    	isUniversity = false;

	    	for(int i = 0 ; i < n ; i++) {
	    		sitesList.setDistance(0);
	    		// copy matching sites into searchList
	    		if((sitesList.getCategory1_code().get(i).equals(c_id) || c_id.equals("0")) && (sitesList.getDistrict_code().get(i).equals(dID) || dID.equals("ALL")) && sitesList.getShows().get(i).equals("Y")) {
			    	searchList.setChi_address(sitesList.getChi_address().get(i));
			    	searchList.setChi_location(sitesList.getChi_location().get(i));
			    	searchList.setDistance(sitesList.getDistance().get(i));
			    	searchList.setEng_address(sitesList.getEng_address().get(i));
			    	searchList.setEng_location(sitesList.getEng_location().get(i));
			    	searchList.setId(sitesList.getEquip_id().get(i));
			    	searchList.setMap_x(sitesList.getMap_x().get(i));
			    	searchList.setMap_y(sitesList.getMap_y().get(i));
			    	// The row ID stores the sitesList index, which the detail dialog's bookmark
			    	// save uses to fetch the full record.
			    	searchList.setRowID(Integer.toString(i));
			    	searchList.setCategory1_code(sitesList.getCategory1_code().get(i));
			    	if(Integer.valueOf(sitesList.getCategory1_code().get(i)) == 14) isUniversity = true;
					searchList.setDistrict_code(sitesList.getDistrict_code().get(i));
					searchList.setRegion_code(sitesList.getRegion_code().get(i));
					searchList.setServicehr(sitesList.getServicehr().get(i));
					searchList.setChi_category1(sitesList.getChi_category1().get(i));
					searchList.setEng_category1(sitesList.getEng_category1().get(i));
				}
			}
	
			int s_cnt = searchList.getId().size(); //get hot spot number
			
			// The note is added only to the text shown now. The stored header texts leave it out,
			// so a language change drops it.
			String noNote = "";
			
			//Number and Header and List item
			if(localeCode == 0){
				if(isUniversity) noNote = " ("+getResources().getText(R.string.NO_FREE_WIFI_ENG).toString()+") ";
				HeaderBar_Eng = String.valueOf(s_cnt)+" "+getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
				HeaderBar_Chi = getResources().getText(R.string.DISCOVERY_CHI).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString();
				HeaderBar_Sim = getResources().getText(R.string.DISCOVERY_SIM).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
				HotspotNumTv.setText(String.valueOf(s_cnt)+" "+getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString()+noNote);
			}else if(localeCode == 1){
				if(isUniversity) noNote = " ("+getResources().getText(R.string.NO_FREE_WIFI_CHI).toString()+") ";
				HeaderBar_Eng = String.valueOf(s_cnt)+" "+getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
				HeaderBar_Chi = getResources().getText(R.string.DISCOVERY_CHI).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString();
				HeaderBar_Sim = getResources().getText(R.string.DISCOVERY_SIM).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
				HotspotNumTv.setText(getResources().getText(R.string.DISCOVERY_CHI).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString()+noNote);
			}else{
				if(isUniversity) noNote = " ("+getResources().getText(R.string.NO_FREE_WIFI_SIM).toString()+") ";
				HeaderBar_Eng = String.valueOf(s_cnt)+" "+getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
				HeaderBar_Chi = getResources().getText(R.string.DISCOVERY_CHI).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_CHI).toString();
				HeaderBar_Sim = getResources().getText(R.string.DISCOVERY_SIM).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
				HotspotNumTv.setText(getResources().getText(R.string.DISCOVERY_SIM).toString()+String.valueOf(s_cnt)+getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString()+noNote);
			}
			
			// With no match, the list and filter are hidden, so an old result cannot stay on
			// screen.
			if(s_cnt > 0) { 
				hotspotListView.setVisibility(View.VISIBLE);
				FilterButton.setVisibility(View.VISIBLE);
				hotspotListView.setAdapter(new EfficientAdapter(this));
			}else{
				FilterButton.setVisibility(View.INVISIBLE);
				hotspotListView.setVisibility(View.GONE);
			}
			
    	}
    }
    
    /**
     * Applies the stored locale to the button labels, the district and region name arrays, and the
     * header text held in HeaderBar_*. The header is right only if those fields were kept current
     * by the last query or mode change.
     */
    private void setLanguage(){
    	
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		int localeCode = settings.getInt("locale", 0);
		
    	if(localeCode == 0){
    		AdvSearchButton.setText(getResources().getText(R.string.ADVSEARCH_ENG).toString());
    		FilterButton.setText(getResources().getText(R.string.FILTER_BTN_ENG).toString());
    		DistrictArray = getResources().getStringArray(R.array.District_Eng_array);
	    	RegionArray = getResources().getStringArray(R.array.Region_Eng_array);
	    	HotspotNumTv.setText(HeaderBar_Eng);
    	}else if(localeCode == 1){
    		AdvSearchButton.setText(getResources().getText(R.string.ADVSEARCH_CHI).toString());
    		FilterButton.setText(getResources().getText(R.string.FILTER_BTN_CHI).toString());
    		DistrictArray = getResources().getStringArray(R.array.District_Chi_array);
	    	RegionArray = getResources().getStringArray(R.array.Region_Chi_array);
	    	HotspotNumTv.setText(HeaderBar_Chi);
    	}else{
    		AdvSearchButton.setText(getResources().getText(R.string.ADVSEARCH_SIM).toString());
    		FilterButton.setText(getResources().getText(R.string.FILTER_BTN_SIM).toString());
    		DistrictArray = getResources().getStringArray(R.array.District_Sim_array);
	    	RegionArray = getResources().getStringArray(R.array.Region_Sim_array);
	    	HotspotNumTv.setText(HeaderBar_Sim);
    	}
    	
	}

    /**
     * Runs on the background thread of aDecryptionProcess. It streams encrypted.xml through an AES
     * cipher into decrypted.xml and records the outcome in the "decrypted" preference, which
     * onCreate and aDecryptionProcess read.
     */
    private static void decryptionProcess(){
    	Cipher cipher = null;
		
		try {
			// Only the algorithm is named, so the provider chooses its default mode and padding,
			// and the sender must encrypt with the same choices.
			cipher = Cipher.getInstance("AES");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
		
		//Using key
		byte[] keyBytes = "01234567890abcde".getBytes();
	    // The key bytes come from String.getBytes, which uses the platform's default charset.
	    SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
	    
	    try {
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(path, "encrypted.xml"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	    // CipherInputStream decrypts while reading, so the plain text is written out in chunks
	    // without holding the whole file in memory.
	    CipherInputStream cis = new CipherInputStream(fis, cipher);
        FileOutputStream fos = null;
        try {
			fos = new FileOutputStream(new File(path, "decrypted.xml"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        // Each read takes up to 1 MiB (1024 * 1024 bytes), and only the i bytes actually read are
        // written.
        byte[] b = new byte[1048576];
        int i;
        try {
			while((i = cis.read(b)) != -1){
			        fos.write(b, 0, i);
			}
	        fos.flush();
	        fos.close();
	        cis.close();
	        fis.close();
	        
	        //set status to prefs
	        SharedPreferences settings = mctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	        // The flag is read through the static mctx, because this static method has no activity
	        // reference.
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putBoolean("decrypted", true);
			editor.commit();
        } catch (Exception e) {
        	// On any exception, a missing file included, the flag is stored as false, so the next
        	// onCreate runs decryption again instead of parsing.
        	SharedPreferences settings = mctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putBoolean("decrypted", false);
			editor.commit();
			e.printStackTrace();
		}
    }
    /**
     * Converts density-independent pixels to whole pixels for the current display. For example,
     * 10.5 dp at density 1.5 gives 15.75, which the int cast truncates to 15.
     */
    public int dpToPixels(Float dp) {
        Resources resources = getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
        return px;
    }

	/**
	 * Stops analytics tracking and detaches drawables from the view tree. It also removes any
	 * pending decryption message, so a decryption queued by onCreate or a download does not start
	 * after the activity is gone.
	 */
	@Override
    protected void onDestroy() {
        super.onDestroy();
        PccwWifiPref.StopGoogleAnalyticsTrackers();
        unbindDrawables(findViewById(R.id.offlinemode));
        mXMLDecryptionHandler.removeMessages(0);
        // System.gc only requests a collection, and the runtime may ignore it.
        System.gc();
    }
	
	/**
	 * Finishes directly without calling super, so back always closes this activity even when a
	 * list is shown.
	 */
	@Override
 	public void onBackPressed() {
		hotspotListView.setVisibility(View.GONE);
		finish();
 	}

	/**
	 * Walks the tree depth-first, clearing each background's callback so drawables no longer refer
	 * to their views, then empties each ViewGroup. Children are visited before their parent
	 * removes them.
	 */
	private void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	    	view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        // AdapterView subclasses such as ListView throw UnsupportedOperationException from
	        // removeAllViews. The exception is caught and logged so the walk continues.
	        try {
	            ((ViewGroup) view).removeAllViews();
	        } catch (Exception e) {
	            Log.v("PCCW-Wifi Clear View", e.getMessage());
	        }
	    }
	}

	/**
	 * Starts decryption when its message arrives. It is created on the UI thread in onCreate, so
	 * handleMessage runs there, which is the thread AsyncTask.execute needs.
	 */
	static class XMLDecryptionHandler extends Handler{
		SoftReference<OfflineModeView> mActivity;
		XMLDecryptionHandler(OfflineModeView activity){
			mActivity = new SoftReference<OfflineModeView>(activity);
		}

		@Override
	    public void handleMessage(Message msg) {
			new aDecryptionProcess().execute("Decryption");
	    }
		
	    /**
	     * Clears pending message 0 before posting a new one, so several calls within the delay
	     * lead to a single decryption run.
	     */
	    public void sleep(long delayMillis) {
	    	this.removeMessages(0);
	    	sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};
	
	/**
	 * Decrypts off the UI thread. onPostExecute then dismisses myDialog on the UI thread and
	 * schedules parsing only if decryptionProcess stored true.
	 */
	static class aDecryptionProcess extends AsyncTask<String, Void, Integer>{
		@Override
		protected void onPreExecute() 
		{
			
		}
		@Override
		protected Integer doInBackground(String... params) {
			decryptionProcess();
			return 0;
		}
		@Override
		protected void onPostExecute(Integer result)
		{
			myDialog.dismiss();
			SharedPreferences settings = mctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// The default here is false, so a missing flag does not start a parse of a file that
			// may not exist.
			boolean decrypted = settings.getBoolean("decrypted", false);
			
			if(decrypted){
				mParsingDecryptedHandler.sleep(100);
			}
		}
	};
	
	/**
	 * Shows a processing dialog and starts the background parse when its message arrives. The soft
	 * reference lets the activity be collected, and the message is dropped if it has been.
	 */
	static class ParsingDecryptedHandler extends Handler{
		SoftReference<OfflineModeView> mActivity;
		ParsingDecryptedHandler(OfflineModeView activity){
			mActivity = new SoftReference<OfflineModeView>(activity);
		}

		@Override
	    public void handleMessage(Message msg) {
    		String OfflineDtHeaderBar;
			String OfflineDtWarning;
			
			OfflineModeView theActivity = mActivity.get();
			if (theActivity == null) return;
    		SharedPreferences settings = mctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			int localeCode = settings.getInt("locale", 0);
			
			if(localeCode == 0){
				OfflineDtHeaderBar = mctx.getResources().getText(R.string.PROCESSING_ENG).toString();
				OfflineDtWarning = mctx.getResources().getText(R.string.app_name).toString();
			}else if(localeCode == 1){
				OfflineDtHeaderBar = mctx.getResources().getText(R.string.PROCESSING_CHI).toString();
				OfflineDtWarning = mctx.getResources().getText(R.string.APP_TITLE_CHI).toString();
			}else{
				OfflineDtHeaderBar = mctx.getResources().getText(R.string.PROCESSING_SIM).toString();
				OfflineDtWarning = mctx.getResources().getText(R.string.APP_TITLE_SIM).toString();
			}
			// The new dialog replaces the one in myDialog. The decryption dialog has already been
			// dismissed by then, so none is left open.
			myDialog = ProgressDialog.show(theActivity, OfflineDtWarning, OfflineDtHeaderBar);
    		new aParsingDecryptedProcess().execute("Parser");
		}
		
	    /**
	     * Clears pending message 0 before posting, so repeated scheduling results in one parse.
	     */
	    public void sleep(long delayMillis) {
	    	this.removeMessages(0);
	    	sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};
	
	/**
	 * Parses decrypted.xml into sitesList off the UI thread. onPostExecute only dismisses the
	 * dialog, so the list changes only when a search, filter or language change calls
	 * XMLQueryParser.
	 */
	private static class aParsingDecryptedProcess extends AsyncTask<String, Void, Integer>{
		@Override
		protected void onPreExecute() 
		{
			
		}
		@Override
		protected Integer doInBackground(String... params) {
			ParsingDecryptedFile();
			return 0;
		}
		@Override
		protected void onPostExecute(Integer result)
		{
			myDialog.dismiss();
		}
	};
}
