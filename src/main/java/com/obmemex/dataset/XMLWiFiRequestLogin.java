/*
 * SAX handler that fills a WiFiRequestData from a login reply. startElement empties the text
 * buffer and, on a Request element, puts a fresh result object in the static field. characters
 * appends text to the buffer. endElement copies the buffer into the field chosen by a
 * case-insensitive tag name, then logs it. The result lives in a static field, so handlers share
 * it, and it is read through getWifiRequestData after parsing.
 */
package com.obmemex.dataset;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLWiFiRequestLogin extends DefaultHandler
{
	/**
	 * True from a start tag until the next end tag, which gates whether characters appends text.
	 */
	Boolean currentElement = false;
	String currentValue = null;

	/**
	 * Static, so every handler instance writes the same object, and a later parse replaces an
	 * earlier result.
	 */
	public static WiFiRequestData WRqData = null;

	public static WiFiRequestData getWifiRequestData()
	{
		return WRqData;
	}

	public static void setWifiRequestData(WiFiRequestData WRqData)
	{
		XMLWiFiRequestLogin.WRqData = WRqData;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		currentElement = true;
		currentValue = "";

		// This match is case-sensitive, unlike those in endElement, and the field setters below
		// need a Request element to have started first because WRqData stays null until then.
		if (localName.equals("Request"))
		{
			WRqData = new WiFiRequestData();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		// Text after this closing tag is ignored until the next start tag empties the buffer.
		currentElement = false;

		/** set value */
		if (localName.equalsIgnoreCase("Resultcode"))
		{
			// Tags not listed below are skipped, and a tag that appears again overwrites the value
			// stored earlier.
			WRqData.setResultcode(currentValue);
			Log.v("Wifi Request Login [Resultcode] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("ActCode"))
		{
			WRqData.setActCode(currentValue);
			Log.v("Wifi Request Login [ActCode] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("SessionEndTime"))
		{
			WRqData.setSessionEndTime(currentValue);
			Log.v("Wifi Request Login [SessionEnd] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("ValidityEndTime"))
		{
			WRqData.setValidityEndTime(currentValue);
			Log.v("Wifi Request Login [ValidityEndTime] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("ErrorMessage"))
		{
			WRqData.setErrorMessage(currentValue);
			Log.v("Wifi Request Login [Error Message] : ", currentValue);
		}

	}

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
