/*
 * Keeps two lists of strings, image sources and link URLs. setSrc and setUrl append rather than
 * replace, and clearArrayList empties both.
 */
package com.obmemex.dataset;

import java.util.ArrayList;

public class bannerList
{
	
	private ArrayList<String> src;
	private ArrayList<String> url;
	
	public bannerList()
	{
		src = new ArrayList<String>();
		url = new ArrayList<String>();
	}
	
	/**
	 * Returns the list object itself, so a caller's changes show up here.
	 */
	public ArrayList<String> getSrc()
	{
		return src;
	}
	
	public void setSrc(String imageSrc)
	{
		this.src.add(imageSrc);
	}
	
	public ArrayList<String> getUrl()
	{
		return url;
	}
	
	public void setUrl(String linkUrl)
	{
		this.url.add(linkUrl);
	}
	
	public void clearArrayList()
	{
		src.clear();
		url.clear();
	}
	
	
}
