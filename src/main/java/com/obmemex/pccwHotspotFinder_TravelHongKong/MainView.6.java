package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.dorbevel.googleWidget.GoogleParser;
import com.dorbevel.googleWidget.Parser;
import com.dorbevel.googleWidget.Route;
import com.dorbevel.googleWidget.RouteOverlay;
import com.obmemex.dataset.PromoMsg;
import com.obmemex.dataset.RegisterInfo;
import com.obmemex.dataset.XMLPromoMsg;
import com.obmemex.dataset.XMLPromoRegister;
import com.obmemex.httpdownload.HttpConnection;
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

public class MainView extends MapActivity {
	
    private static File path; // local file area

    private String imeiCode;
  	
    
    private String HeaderBar_Eng;
    private String HeaderBar_Chi;
    private String HeaderBar_Sim;
	
	
    private static TextView HotspotNumTv; 
    
    private static MapView mMapView;
    
    private static boolean hasShownDirection = false;

    private Button DirectionLock;
    
    public Button OfflineDLBtn;
    
    public TextView OfflineText;
    
    public ProgressBar offPbar;

    
    public NotificationHelper mNotificationHelper;
    
    private List<Overlay> mapOverlays;
    
    
    private static RegisterInfo RInfo = null;
    private static PromoMsg PMsg = null;
    
    
    private SchedulePromoHandler mSchedulePromoHandler = new SchedulePromoHandler(this);
    
   
    private boolean b_startOfflineDownload = false;
    
    public ProgressDialog myDialog = null;
    
    
    static class DownloadPromoHandler extends Handler {
    	
		SoftReference<MainView> mActivity;
		
		DownloadPromoHandler(MainView theActivity) {
		       mActivity = new SoftReference<MainView>(theActivity);
		    }
		@Override
	     public void handleMessage(Message message)
	     {
			MainView theActivity = mActivity.get();
	         switch (message.what)
	         {
	         case 0:
	             Log.v("http Thread", "Starting connection...");
	             break;
	         case 2006: // Parsing Promo XML
	             theActivity.XMLPromoMsgParser();
	             break;
	             
	         case 2002: // Parsing Reigsitered XML
	             theActivity.XMLPromoVerifyParser();
	             break;
	         }
	     }
    } 
    
    public void httpsXMLStream(String URLpath, int inVal)
    {    
        Handler handler = new Handler()
        {
        	
            @Override
            public void handleMessage(Message message)
            {
                switch (message.what)
                {
                case 0:
                    Log.v("http Thread", "Starting connection...");
                    break;
                case 2004: 
                	
                	b_startOfflineDownload = false;
                	
                	Date now = new Date();
                	String strFormat = "yyyyMMdd";
                    SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
                    
                    
                    SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    
                    String CurrentDateStr=sdf.format(now);
                    editor.putLong("offlineDLDate", Long.valueOf(CurrentDateStr));
                    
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
                case 1: // no hotspots: reset labels and offer the offline download

                	int localeCode2 = getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("locale", 0);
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
                	if (!isNetworkAvailable())
                		goOfflineModeWithoutNet();
                	
                	break;
                }
                
            } // -- handleMessage
        }; // -- Handler

        // start connection
        new HttpConnection(handler).httpsget(URLpath, inVal);
        
    } // -- httpsXMLStream

    public void getPromoInfo(String URLpath, List<NameValuePair> postParams, int inVal)
    {    
    	DownloadPromoHandler myHandler = new DownloadPromoHandler(this);
    	new HttpConnection(myHandler).post(URLpath, postParams, inVal);

    } 
    
    private void promoScheduler() {

    	List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("IMEI", imeiCode));

		getPromoInfo("http://promo-server.example/finder/UserRegister.php", postParams,2);
		 
		mSchedulePromoHandler.sleep(100000L);

		
    }
    
    private void XMLPromoVerifyParser() {
    	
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
			/*Parsing has finished.*/

			
			RInfo = XMLPromoRegister.RInfo;
			

			if (RInfo.getRInfo().size()==1 && RInfo.getRInfo().get(0).equals("1")) {
				 // REGISTERED USER
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("IMEI", imeiCode));
				
				getPromoInfo("http://promo-server.example/finder/AndroidPollPromotionMsg.php",postParams,6);
			}

		}
		catch (Exception e)
		{
			System.out.println("XML Pasing Excpetion = " + e);
		}
		
    }
    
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
			/*Parsing has finished.*/

			
			PMsg = XMLPromoMsg.PMsg;
			

			if (PMsg.getResult().size()==1 && PMsg.getResult().get(0).equals("1")) {
				 // NEW PROMO
				
				String Msg = (String) PMsg.getMessage().get(0);
				
				SharedPreferences settings = getSharedPreferences("pccwWiFiFinderPrefs", 0);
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
    
    
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
    
    
    private void getKeywordSearch(String keyword) {
    	
		final int MAX_NUMBER = 200;
		keyword = ZHConverter.convert(keyword, 0);
       
		String URLpath = "http://hotspot-lookup.example/Wifi_Content_FreeText_xml/Wifi_Content_FreeText_xml?any="+keyword+"&max_num="+MAX_NUMBER; 	

	    URLpath = URLpath.replace(" ", "%20");
	    
	    downloadXMLStream(URLpath,0); 

    }
    
    private void getPoint(Location src, double searchDist) {
             
       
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
                   urlString.append( Double.toString(RHTPoint.getLatitudeE6()/1e6));
                   urlString.append("&long1=");
                   urlString.append( Double.toString(RHTPoint.getLongitudeE6()/1e6));
                   urlString.append("&lat2=");
                   urlString.append( Double.toString(LHBPoint.getLatitudeE6()/1e6));
                   urlString.append("&long2=");
                   urlString.append( Double.toString(LHBPoint.getLongitudeE6()/1e6));
                   
                   urlString.append("&uid=ks001");

                   Log.d("Query URL", "URL="+ urlString.toString());

                  
                   int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("locale", 0);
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
	         sBuf.append("&sensor=true&mode=driving");
	     } else {
	         sBuf.append("&sensor=true&mode=walking");
	     }
	     
	     
	      int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("locale", 0);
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
	     
	     
	     downloadXMLStream(sBuf.toString(),1);
	        
	}
	
	private void drawRoute() {
        
        Parser parser = new GoogleParser(path);

        Route route = parser.parse();
        RouteOverlay routeOverlay = new RouteOverlay(route, Color.MAGENTA);
        mapOverlays.add(routeOverlay);
        
        mMapView.setEnabled(true);
        hasShownDirection = true;
        DirectionLock.setVisibility(View.VISIBLE);
        
        
        int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("locale", 0);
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
	
	private void Advsearch(String D_id)
	{
		
		
                   StringBuilder urlString = new StringBuilder();
                   urlString.append("http://hotspot-lookup.example/Wifi_Content_xml/Wifi_Content_xml?");
                  
                   urlString.append("dist_id=");
                   urlString.append( D_id);

                   urlString.append("&uid=ks001");

                   Log.d("Query URL", "URL="+ urlString.toString());

                   int localeCode = getSharedPreferences("pccwWiFiFinderPrefs", 0).getInt("locale", 0);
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

}
