package com.obmemex.dataset;

/** WiFiWisprData
 */
public class WiFiWisprData {	
	/**
	 * All fields are strings, including MessageType and ResponseCode, so compare them as text or
	 * parse them first.
	 */
	private String MessageType;
	private String ResponseCode;
	private String ReplyMessage;
	private String LoginResultURL;
	private String LogoffURL;
	private String ErrorMessage;

	/** WiFiWisprData
	 *constructor         
	 * */
	public WiFiWisprData(){
		// Every field starts as an empty string, so no getter returns null before a reply is
		// stored.
		MessageType ="";
		ResponseCode = "";
		ReplyMessage = "" ;
		LoginResultURL = "";
		LogoffURL = "" ;
		ErrorMessage ="";
	}

	/**getMessageType
	 * @return MessageType
	 */
	public String getMessageType() {
		return MessageType;
	}

	/** setMessageType
	 * @param strMessageType
	 */
	public void setMessageType(String strMessageType) {
		this.MessageType = strMessageType;
	}

	/** getResponseCode
	 * @return Response Code
	 */
	public String getResponseCode() {
		return ResponseCode;
	}

	/** setResponseCode
	 * @param strCode Response Code
	 */
	public void setResponseCode(String strCode) {
		this.ResponseCode = strCode;
	}

	/** getReplyMessage
	 * @return ReplyMessage
	 */
	public String getReplyMessage() {
		return ReplyMessage ;
	}

	/** setReplyMessage
	 * @param strMessage
	 */
	public void setReplyMessage(String strMessage) {
		this.ReplyMessage= strMessage;
	}

	/**getLoginResultURL
	 * @return LoginResult URL
	 */
	public String getLoginResultURL() {
		return LoginResultURL;
	}

	/**setLoginResultURL
	 * @param strLoginURL LoginResult URL
	 */
	public void setLoginResultURL(String strLoginURL) {
		this.LoginResultURL = strLoginURL;
	}

	/**getLogoffURL
	 * @return Logoff URL
	 */
	public String getLogoffURL() {
		return LogoffURL;
	}

	/**setLogoffURL
	 * @param strLogoffURL Logoff URL
	 */
	public void setLogoffURL(String strLogoffURL) {
		this.LogoffURL = strLogoffURL;
	}

	/**getErrorMessage
	 * @return ErrorMessage
	 */
	public String getErrorMessage() {
		return ErrorMessage;
	}

	/**setErrorMessage
	 * @param strErrorMessage
	 */
	public void setErrorMessage(String strErrorMessage) {
		this.ErrorMessage = strErrorMessage;
	}

	/** clear data set
	 */
	public void clearData(){

		// Same empty state as the constructor. Call this before reusing the object so no value
		// from the previous reply remains.
		MessageType="";
		ResponseCode="";
		ReplyMessage="";
		LoginResultURL="";
		LogoffURL="" ;
		ErrorMessage ="";
	}
	
}
