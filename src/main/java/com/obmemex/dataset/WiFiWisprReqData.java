/*
 * Holds one login URL string, empty when created and after clearData, replaced by setLoginURL.
 */
package com.obmemex.dataset;

public class WiFiWisprReqData
{
	private String LoginURL;

	public WiFiWisprReqData()
	{
		LoginURL = "";
	}

	public String getLoginURL()
	{
		return LoginURL;
	}

	public void setLoginURL(String loginURL)
	{
		LoginURL = loginURL;
	}

	public void clearData()
	{
		LoginURL = "";
	}

}
