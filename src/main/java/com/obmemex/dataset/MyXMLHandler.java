package com.obmemex.dataset;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills a static SitesList. Each closing tag whose local name matches a field
 * appends the last text read to that field's list. Names are compared ignoring case.
 */
public class MyXMLHandler extends DefaultHandler {
	 Boolean currentElement = false;
	 String currentValue = null;

	 
	 /**
	  * Static, so every handler instance shares it, and each parse that meets a root element
	  * replaces it.
	  */
	 public static SitesList sitesList=null;

	 public static SitesList getSitesList() {
	  return sitesList;
	 }

	 public static void setSitesList(SitesList sl) {
		 sitesList = sl;
	 }

	 /** Called when tag starts ( ex:- <name> 
	  * AndroidPeople -- </name> ) */
	 @Override
	 public void startElement(String uri, String localName,String qName, 
	   Attributes attributes) throws SAXException {

	  currentElement = true;
	  currentValue = "";

	  // A new list is made only at a root element. Without one, closing tags write into whatever
	  // list was set before, and a matching tag with no list set throws a NullPointerException.
	  if (localName.equalsIgnoreCase("root"))
	  {
	   /** Start */
	   sitesList = new SitesList();
	  } 
	 }

	 /** Called when tag closing ( ex:- <name> 
	  * AndroidPeople -- </name> ) */
	 @Override
	 public void endElement(String uri, String localName, String qName)
	   throws SAXException {

	  // Each element's text starts empty at its start tag, so an element with no text is stored empty.
	  currentElement = false;

	  /** set value */
	  if (localName.equalsIgnoreCase("id"))
		  sitesList.setId(currentValue);
	  else if (localName.equalsIgnoreCase("equip_id"))
		  sitesList.setEquip_id(currentValue);
	  else if (localName.equalsIgnoreCase("map_x"))
		  sitesList.setMap_x(currentValue);
	  else if (localName.equalsIgnoreCase("map_y"))
		  sitesList.setMap_y(currentValue);
	  else if (localName.equalsIgnoreCase("groupname"))
		  sitesList.setGroupname(currentValue);
	  else if (localName.equalsIgnoreCase("servicehr"))
		  sitesList.setServicehr(currentValue);
	  else if (localName.equalsIgnoreCase("eng_location"))
		  sitesList.setEng_location(currentValue);
	  else if (localName.equalsIgnoreCase("chi_location"))
		  sitesList.setChi_location(currentValue);
	  else if (localName.equalsIgnoreCase("eng_address"))
		  sitesList.setEng_address(currentValue);
	  else if (localName.equalsIgnoreCase("chi_address"))
		  sitesList.setChi_address(currentValue);
	  else if (localName.equalsIgnoreCase("bsn"))
		  sitesList.setBsn(currentValue);
	  else if (localName.equalsIgnoreCase("eng_region"))
		  sitesList.setEng_region(currentValue);
	  else if (localName.equalsIgnoreCase("chi_region"))
		  sitesList.setChi_region(currentValue);
	  else if (localName.equalsIgnoreCase("region_code"))
		  sitesList.setRegion_code(currentValue);
	  else if (localName.equalsIgnoreCase("eng_district"))
		  sitesList.setEng_district(currentValue);
	  else if (localName.equalsIgnoreCase("chi_district"))
		  sitesList.setChi_district(currentValue);
	  else if (localName.equalsIgnoreCase("district_code"))
		  sitesList.setDistrict_code(currentValue);
	  else if (localName.equalsIgnoreCase("chi_category1"))
		  sitesList.setChi_category1(currentValue);
	  else if (localName.equalsIgnoreCase("eng_category1"))
		  sitesList.setEng_category1(currentValue);
	  else if (localName.equalsIgnoreCase("category1_code"))
		  sitesList.setCategory1_code(currentValue);
	  else if (localName.equalsIgnoreCase("eng_category2"))
		  sitesList.setEng_category2(currentValue);
	  else if (localName.equalsIgnoreCase("chi_category2"))
		  sitesList.setChi_category2(currentValue);
	  else if (localName.equalsIgnoreCase("category2"))
		  sitesList.setCategory2(currentValue);
	  else if (localName.equalsIgnoreCase("eng_status"))
		  sitesList.setEng_status(currentValue);
	  else if (localName.equalsIgnoreCase("chi_status"))
		  sitesList.setChi_status(currentValue);
	  else if (localName.equalsIgnoreCase("shows"))
		  sitesList.setShows(currentValue);
	  else if (localName.equalsIgnoreCase("Ready"))
		  sitesList.setReady(currentValue);
	  } 

	 /** Called to get tag characters ( ex:- <name> 
	  * AndroidPeople -- </name> --> 
	  * to get AndroidPeople Character ) */
	 @Override
	 public void characters(char[] ch, int start, int length)
	   throws SAXException {

	  // The parser may split an element's text (at an entity such as &amp;), so every chunk inside
	  // the element is appended. Whitespace between closing and opening tags is ignored.
	  if (currentElement) {
	   currentValue += new String(ch, start, length);
	  }
	 } 

	
}
