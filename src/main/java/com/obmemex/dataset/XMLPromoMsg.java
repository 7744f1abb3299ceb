/*
 * SAX handler that copies the text of result and message elements, matched ignoring case, into a
 * PromoMsg made anew at each document start.
 */
package com.obmemex.dataset;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLPromoMsg extends DefaultHandler
{
	/**
	 * Set by any start tag and cleared by any end tag; characters() keeps text only while it is
	 * true.
	 */
	Boolean currentElement = false;
	String currentValue = null;

	/**
	 * Static, so it outlives the parse; each parsed document replaces it with a fresh object.
	 */
	public static PromoMsg PMsg = null;

	@Override
	public void startDocument() throws SAXException
	{
		PMsg = new PromoMsg();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		currentElement = true;
		currentValue = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		currentElement = false;

		/** set value */
		if (localName.equalsIgnoreCase("result"))
		{
			// For <result>ok</result> this passes "ok"; text that comes before a nested start tag
			// inside result is lost, since that tag resets the buffer.
			PMsg.setResult(currentValue);
			Log.v("XMLPromoMsg [result] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("message"))
		{
			PMsg.setMessage(currentValue);
			Log.v("XMLPromoMsg [message] : ", currentValue);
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
