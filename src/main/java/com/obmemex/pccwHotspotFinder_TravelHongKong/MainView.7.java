package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.obmemex.dataset.IndexHash;
import com.obmemex.dataset.MyXMLHandler;
import com.obmemex.dataset.SearchList;
import com.obmemex.dataset.SitesList;
import com.obmemex.dataset.XMLBannerLink;
import com.obmemex.dataset.bannerList;
import com.obmemex.mapOverlayView.MyItemizedOverlay;
import com.spreada.utils.chinese.ZHConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MainView extends MapActivity {
	
	/** Hotspot Num **/
	private static TextView HotspotNumTv;
	/** Map View **/
	private static MapView mMapView;
	/** Map Controller **/
	private MapController mMapController;
	/** Map Overlays **/
	private List<Overlay> mapOverlays;
	private MyItemizedOverlay LocItemizedOverlay;
	private MyItemizedOverlay itemizedoverlay;
	private MyItemizedOverlay RouteItemizedoverlay;
	
	private static Location mLocation = new Location("");
	private String bannerImg;
	private static SitesList sitesList=null;
    private static SearchList searchList = null;
    private static String[] DistrictArray ;
    private static String[] RegionArray;
    private static boolean hasShownDirection = false;
    
    private static File path=null;    
    private boolean isUniversity = false;
    private boolean hasAnnotation = false;
    private boolean startLoadingSelfLoc = true;     
    
    private ListView l1;
    private String HeaderBar_Eng;
    private String HeaderBar_Chi;
    private String HeaderBar_Sim;
    private Button FilterButton;    
    private Button DirectionLock;
    private int RouteID;
    private String bannerURL=null;
    private static bannerList bList = null;
    private boolean isTablet = false;
    
    /** Change Advanced Button **/
    private Button AdvSearchButton;

	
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
			SAXParser sp = spf.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader xr = sp.getXMLReader();
			/* Keep external entities out of the parsed file */
			try {
				// Turning off external entities keeps the parser from fetching outside content
				// named in the file. A parser that rejects these features is still used as is.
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

			// bList is read from a static field of the handler after parsing. The banner link and
			// image are taken only when exactly one source is listed; any other count leaves
			// bannerURL and bannerImg as they were.
			bList = XMLBannerLink.bList;
			if(bList.getSrc().size()==1)
			{
				bannerURL = bList.getUrl().get(0);
				bannerImg = bList.getSrc().get(0);
				downloadBannerImage(bannerImg);
			}	
			
		} catch (Exception e) {
			// Any parse failure is only printed, so the banner fields keep their previous values.
			System.out.println("XML Pasing Excpetion = " + e);
		}
	}
	
	private void XMLQueryParser(String c_id, Boolean b_advSearch){
		
		FileInputStream fis = null;
		
			/* Identify Marker Value */
		    Drawable drawable = getResources().getDrawable(R.drawable.marker2);		    
		    // The previous overlay's items are cleared before a new one replaces it, so each query
		    // starts with an empty marker set.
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

				/* Read the parsed data from the ContentHandler */

				sitesList = MyXMLHandler.sitesList;
				int f_cnt = sitesList.getId().size();
			  
				searchList = new SearchList();
				// The hash is static and shared, so it is cleared before this query's entries are
				// added.
				IndexHash.ClearHash();
				// At most the first 200 parsed rows are scanned, so s_cnt below can never exceed
				// 200; the ">200" header appears only when all 200 scanned rows matched.
				if(f_cnt>200) f_cnt=200;
				
				SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);
				// Locale 0 uses the English fields and 1 the Chinese fields. Any other value
				// converts the Chinese fields through ZHConverter.
				int localeCode = settings.getInt("locale", 0);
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
						location=ZHConverter.convert(sitesList.getChi_location().get(i), 1);
						Address =ZHConverter.convert(sitesList.getChi_address().get(i), 1);
					}
					
					// map_x is stored as latitude and map_y as longitude, and the GeoPoint below
					// uses the same order.
					Location desclocation = new Location("");
					desclocation.setLatitude(map_x);
					desclocation.setLongitude(map_y);
					// GeoPoint takes integer microdegrees: 22.3 becomes 22300000. The cast
					// truncates toward zero, dropping anything past the sixth decimal.
					GeoPoint  point = new GeoPoint((int)(map_x*1e6),(int)(map_y*1e6));
					// distanceTo gives metres as a float, and Math.round turns it into an int.
					// mLocation starts at latitude 0, longitude 0, so distances are measured from
					// there until it is updated.
					int dis_str=Math.round(mLocation.distanceTo(desclocation));
					sitesList.setDistance(dis_str);
					
					// Only rows whose category matches c_id, or every category when c_id is "0",
					// and whose shows flag is "y" or "Y" reach the overlay and the list.
					if ((sitesList.getCategory1_code().get(i).equals(c_id) || c_id.equals("0")) && sitesList.getShows().get(i).equalsIgnoreCase("y") )
					{							
						// idxh counts matched rows only, so its keys follow the order rows are
						// appended to searchList, not the row index i.
						IndexHash.add(idxh, dis_str);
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
						// RowID keeps the row's index in sitesList so a list entry can be mapped
						// back to the parsed data.
						searchList.setRowID(Integer.toString(i));
						searchList.setCategory1_code(sitesList.getCategory1_code().get(i));						
						if(Integer.valueOf(sitesList.getCategory1_code().get(i))==14)
							isUniversity = true;
						searchList.setDistrict_code(sitesList.getDistrict_code().get(i));
						searchList.setRegion_code(sitesList.getRegion_code().get(i));
						searchList.setServicehr(sitesList.getServicehr().get(i));
						searchList.setEng_category1(sitesList.getChi_category1().get(i));
						searchList.setChi_category1(sitesList.getEng_category1().get(i));
						
					}							
				}
				
				// Sorting runs once, after every match has been added.
				IndexHash.SortValue();
				int s_cnt = searchList.getId().size();
				
				String appendNote ="";
				if (localeCode == 0){
					if(isUniversity)
						appendNote =" ("+ getResources().getText(R.string.NO_FREE_WIFI_ENG).toString() + ") ";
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
						HeaderBar_Chi = ">200" + getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
						HeaderBar_Sim = ">200" + getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
						HotspotNumTv.setText(">200" + getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString()+ appendNote);
					}	
					else{
						HeaderBar_Eng = String.valueOf(s_cnt) +" "+ getResources().getText(R.string.HOTSPOTS_FOUND_ENG).toString();
						HeaderBar_Chi =  getResources().getText(R.string.DISCOVERY_SIM).toString() + String.valueOf(s_cnt) + getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
						HeaderBar_Sim =  getResources().getText(R.string.DISCOVERY_SIM).toString() + String.valueOf(s_cnt) + getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString();
						HotspotNumTv.setText(getResources().getText(R.string.DISCOVERY_SIM).toString() + String.valueOf(s_cnt)  + getResources().getText(R.string.HOTSPOTS_FOUND_SIM).toString()+ appendNote);
					}
				}

				if (s_cnt >0){
					// The map centre for an advanced search is the midpoint of the first and last
					// matched entries, in list order.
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
			        
					// The map is only moved for an advanced search; otherwise it stays where it
					// is.
					if(b_advSearch)
					{
						double map_x=(maxX+minX)/2;
						double map_y=(maxY+minY)/2;
						
						GeoPoint  point = new GeoPoint((int)(map_x*1e6),(int)(map_y*1e6));
						mMapController.animateTo(point);						
					}
				
					// The overlay is added and the view invalidated only when there are matches,
					// so an empty result leaves no new markers on the map.
					mapOverlays.add(LocItemizedOverlay);
					mMapView.invalidate();
					
					l1.setVisibility(View.VISIBLE);					
					l1.setAdapter(new EfficientAdapter(MainView.this));
		            
					hasAnnotation=true;
					
				}					
				else{
			        // With no matches, the list is hidden and hasAnnotation is cleared.
			        l1.setVisibility(View.GONE);
			        hasAnnotation=false;
				}					
					
			} catch (Exception e) {
				// Any failure, including a missing query.xml, ends here after printing, leaving
				// earlier map and list state as it was.
				System.out.println("XML Pasing Excpetion = " + e);
			}	
	}
	
	/**
	 * Re-applies every visible text for the saved locale, reloads the web view and requests the
	 * banner feed for the matching language and size.
	 */
	private void setLanguage(){

		// Open balloons are hidden first, since their text stays in the old language until it is
		// rebuilt.
		if (LocItemizedOverlay != null)
			LocItemizedOverlay.hideBalloon();
 
		if (itemizedoverlay != null)
			itemizedoverlay.hideBalloon();

		if (RouteItemizedoverlay != null)
			RouteItemizedoverlay.hideBalloon();

		SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);
		int localeCode = settings.getInt("locale", 0);
		
		if (localeCode == 0){
			
			AdvSearchButton.setText(getResources().getText(R.string.ADVSEARCH_ENG).toString());
			FilterButton.setText(getResources().getText(R.string.FILTER_BTN_ENG).toString());
			DistrictArray=getResources().getStringArray(R.array.District_Eng_array);
			RegionArray=getResources().getStringArray(R.array.Region_Eng_array);
			// The header texts were built for all three languages during the last query, so
			// switching language needs no re-query. They are null if no query has run yet.
			HotspotNumTv.setText(HeaderBar_Eng);
			DirectionLock.setText(getResources().getText(R.string.UNLOCK_ENG).toString());
			setupWebView("http://www.hotspot-web.example/location.html");
			
			// Tablets ask for the mobile2 banner size, other devices for mobile1.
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
		
		// The list is hidden only when no query has run. An empty result keeps the visibility set
		// by the query.
		if (searchList==null){
			l1.setVisibility(View.GONE);
		}else if (searchList.getId().size() >0) {
			
			l1.setAdapter(new EfficientAdapter(MainView.this));
			l1.setVisibility(View.VISIBLE);
		}		
		
		// hasShownDirection is static, so a shown route survives a new instance of this activity
		// and is refreshed in the new language.
		if(hasShownDirection)
			updateRouteBalloonTap(RouteID);
		
		// The self-location balloon is relabelled only after startLoadingSelfLoc has been cleared.
		if (!startLoadingSelfLoc)
			selfLocBallonLanguage();
	}

	/**
	 * The public signature taking a View matches a layout click handler. It does nothing until a
	 * banner link has been parsed.
	 */
	public void lbrowser(View view) {
		/* Open the banner link in the browser when one is available */
	if(bannerURL!=null){
		Uri uriUrl = Uri.parse( bannerURL );
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		startActivity(launchBrowser);		
	}
	}

}
