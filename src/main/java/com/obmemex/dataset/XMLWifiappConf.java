/*
 * SAX handler that turns a configuration reply into a WifiappConfData. startElement empties the
 * text buffer and, on a result element, puts a new data object in the static field. characters
 * appends the element's text to the buffer. endElement stores the buffer into one of seven fields
 * chosen by a case-insensitive tag name and logs it. The object is read through getWifiappConfData
 * once parsing ends.
 */
package com.obmemex.dataset;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLWifiappConf extends DefaultHandler
{
	/**
	 * True from a start tag until the next end tag; characters only appends while it is set.
	 */
	Boolean currentElement = false;
	String currentValue = null;

	/**
	 * Static, so every handler instance shares one result, and each new result element replaces
	 * the previous object.
	 */
	public static WifiappConfData WacData = null;

	public static WifiappConfData getWifiappConfData()
	{
		return WacData;
	}

	public static void setWifiappConfData(WifiappConfData WacData)
	{
		XMLWifiappConf.WacData = WacData;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		currentElement = true;
		currentValue = "";

		// Case-sensitive match, so a tag spelled Result would not create the object, and the
		// setters below need it to exist.
		if (localName.equals("result")) 
		{
			WacData = new WifiappConfData();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		// Text after this closing tag is ignored until the next start tag empties the buffer.
		currentElement = false;

		/** set value */
		if (localName.equalsIgnoreCase("resultCode")) 
		{
			// Unlisted tags are skipped, and a repeated tag overwrites its earlier value.
			WacData.setResultCode(currentValue);
			Log.v("Wifi app Conf [Resultcode] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("description"))
		{
			WacData.setDescription(currentValue);
			Log.v("Wifi app Conf [description] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("ChinaBanner"))
		{
			WacData.setChinaBanner(currentValue);
			Log.v("Wifi app Conf [ChinaBanner] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("promotion_eng"))
		{
			WacData.setPromotion_eng(currentValue);
			Log.v("Wifi app Conf [promotion_eng] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("promotion_chi"))
		{
			WacData.setPromotion_chi(currentValue);
			Log.v("Wifi app Conf [promotion_chi] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("promotion_sim"))
		{
			WacData.setPromotion_sim(currentValue);
			Log.v("Wifi app Conf [promotion_sim] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("maxCounter"))
		{
			WacData.setMaxCounter(currentValue);
			Log.v("Wifi app Conf [maxCounter] : ", currentValue);
		}

	}

	/** Called to get tag characters ( ex:- <name>AndroidPeople</name>
	 * -- to get AndroidPeople Character ) */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		// The text of an element may come in several chunks, so they are joined; an element
		// with no text is stored empty.
		if (currentElement)
		{
			currentValue += new String(ch, start, length);
		}
	}
}
