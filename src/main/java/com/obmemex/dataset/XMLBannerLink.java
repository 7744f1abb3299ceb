/*
 * SAX handler that collects the text of src and url elements into a new bannerList for each
 * document; element names match ignoring case, and all other elements are skipped.
 */
package com.obmemex.dataset;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLBannerLink extends DefaultHandler
{
	/**
	 * True from an element's start tag to the next end tag, so text between elements is dropped.
	 */
	Boolean currentElement = false;
	String currentValue = null;

	/**
	 * Static, so it outlives the parse; each parsed document replaces it with a fresh object.
	 */
	public static bannerList bList = null;

	@Override
	public void startDocument() throws SAXException
	{
		bList = new bannerList();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		currentElement = true;
		// Each start tag clears the text, so only the text after the most recent start tag and
		// before the next end tag is kept.
		currentValue = "";
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		currentElement = false;

		/** set value */
		if (localName.equalsIgnoreCase("src"))
		{
			bList.setSrc(currentValue);
			Log.v("XMLBannerLink [src] : ", currentValue);
		}
		else if (localName.equalsIgnoreCase("url"))
		{
			bList.setUrl(currentValue);
			Log.v("XMLBannerLink [url] : ", currentValue);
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
