/*
 * Holds seven text fields of a configuration result, each kept as a string, including maxCounter.
 * Every field starts empty, and clearData sets each back to empty so one instance can be reused.
 * The setters store whatever they are given, null included.
 */
package com.obmemex.dataset;

public class WifiappConfData
{
	private String resultCode;
	private String description;
	private String ChinaBanner;
	private String promotion_eng;
	private String promotion_chi;
	private String promotion_sim;
	/**
	 * Stored as text like every other field, and nothing here checks its format, so a caller
	 * needing a number must parse it and handle an empty value.
	 */
	private String maxCounter;

	public WifiappConfData() 
	{
		resultCode = "";
		description = "";
		ChinaBanner = "";
		promotion_eng = "";
		promotion_chi = "";
		promotion_sim = "";
		maxCounter = "";
	}

	public String getResultCode()
	{
		return resultCode;
	}

	public void setResultCode(String resultCode)
	{
		this.resultCode = resultCode;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getChinaBanner()
	{
		return ChinaBanner;
	}

	public void setChinaBanner(String chinaBanner)
	{
		ChinaBanner = chinaBanner;
	}

	public String getPromotion_eng()
	{
		return promotion_eng;
	}

	public void setPromotion_eng(String promotion_eng)
	{
		this.promotion_eng = promotion_eng;
	}

	public String getPromotion_sim()
	{
		return promotion_sim;
	}

	public void setPromotion_sim(String promotion_sim)
	{
		this.promotion_sim = promotion_sim;
	}

	public String getMaxCounter()
	{
		return maxCounter;
	}

	public void setMaxCounter(String maxCounter)
	{
		this.maxCounter = maxCounter;
	}

	public String getPromotion_chi() 
	{
		return promotion_chi;
	}

	public void setPromotion_chi(String promotion_chi) 
	{
		this.promotion_chi = promotion_chi;
	}

	/**
	 * Must cover the same seven fields the constructor sets, so a cleared object matches a new
	 * one.
	 */
	public void clearData()
	{
		resultCode = "";
		description = "";
		ChinaBanner = "";
		promotion_eng = "";
		promotion_chi = "";
		promotion_sim = "";
		maxCounter = "";
	}

}
