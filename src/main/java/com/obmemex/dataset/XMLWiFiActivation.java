/*
 * SAX handler that fills a fresh WiFiActData for each document from the text of Resultcode and
 * ErrorMessage elements, with names compared ignoring case.
 */
package com.obmemex.dataset;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLWiFiActivation extends DefaultHandler
{
	/**
	 * Boolean wrapper, unboxed in characters(); it starts false, so text before the first element
	 * is skipped.
	 */
	Boolean currentElement = false;
	String currentValue = null;

	/**
	 * Static, so it outlives the parse; each parsed document replaces it with a fresh object.
	 */
	public static WiFiActData mWiFiActData = null;

	@Override
	public void startDocument() throws SAXException
	{
		mWiFiActData = new WiFiActData();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		currentElement = true;
		// Empty rather than null, so the += in characters() appends to real text.
		currentValue = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		currentElement = false;

		/** set value */
		if (localName.equalsIgnoreCase("Resultcode"))
		{
			// Example: <resultcode>0</resultcode> still matches, and "0" is passed on.
			mWiFiActData.setResultcode(currentValue);
			Log.v("XMLWiFiActivation [Resultcode] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("ErrorMessage"))
		{
			mWiFiActData.setErrorMessage(currentValue);
			Log.v("XMLWiFiActivation [ErrorMessage] : ", currentValue);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		// The text of an element may come in several chunks, so they are joined.
		if (currentElement)
		{
			currentValue += new String(ch, start, length);
		}
	}
}
