package com.obmemex.dataset;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLWiFiWispr extends DefaultHandler
{
	Boolean currentElement = false;
	String currentValue = null;

	/**
	 * Static, so every handler instance shares it and it outlives the parse; each
	 * AuthenticationReply element replaces it.
	 */
	public static WiFiWisprData WisprData = null;

	public static WiFiWisprData getWiFiWisprData()
	{
		return WisprData;
	}

	public static void setWiFiWisprData(WiFiWisprData WisprData)
	{
		XMLWiFiWispr.WisprData = WisprData;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		currentElement = true;
		currentValue = "";

		// Case-sensitive match, unlike the field tags in endElement; localName is only filled in
		// when the parser is namespace aware.
		if (localName.equals("AuthenticationReply"))
		{
			// Create a new reply object when the current element is "AuthenticationReply"
			WisprData = new WiFiWisprData();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		currentElement = false;

		/** set value */
		if (localName.equalsIgnoreCase("MessageType"))
		{
			// Field tags assume an AuthenticationReply element has already started, otherwise
			// WisprData is null here.
			WisprData.setMessageType(currentValue);
			Log.v("Wifi WISPr [MessageType] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("ResponseCode"))
		{
			WisprData.setResponseCode(currentValue);
			Log.v("Wifi WISPr [ResponseCode] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("ReplyMessage"))
		{
			WisprData.setReplyMessage(currentValue);
			Log.v("Wifi WISPr [ReplyMessage] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("LoginResultURL"))
		{
			WisprData.setLoginResultURL(currentValue);
			Log.v("Wifi WISPr [LoginResultURL] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("LogoffURL"))
		{
			WisprData.setLogoffURL(currentValue);
			Log.v("Wifi WISPr [LogoffURL] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("ErrorMessage"))
		{
			WisprData.setErrorMessage(currentValue);
			Log.v("Wifi WISPr [Error Message] : ", currentValue);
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
