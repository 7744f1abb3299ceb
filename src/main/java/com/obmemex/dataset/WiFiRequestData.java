package com.obmemex.dataset;

/**
 * Reply to a WiFi request: status code, activation code, session and validity end times, and an
 * error message. All are plain strings; the times are not parsed here.
 */
public class WiFiRequestData {	
	private String Resultcode;
	private String ActCode;
	private String SessionEndTime;
	private String ValidityEndTime;
	private String ErrorMessage;

	

	/** WiFiRequestData
	 * constructor          
	 * */
	public WiFiRequestData(){
		// Empty strings rather than null, so any field can be compared or printed before it is
		// set.
		Resultcode ="";
		ActCode	   ="";
		SessionEndTime = "";
		ValidityEndTime = "";
		ErrorMessage   ="";
	}

	/**getResultcode
	 * @return Resultcode - (Status code values)
	 */
	public String getResultcode() {
		return Resultcode;
	}

	/** setResultcode
	 * @param strResultcode (Status code values)
	 */
	public void setResultcode(String strResultcode) {
		this.Resultcode = strResultcode;
	}

	/** getActCode
	 * @return ActCode (Activation Code)
	 */
	public String getActCode() {
		return ActCode ;
	}

	/** setActCode
	 * @param strCode (Activation Code)
	 */
	public void setActCode(String strCode) {
		this.ActCode = strCode;
	}



	/** getSessionEndTime
	 * @return SessionEndTime 
	 */
	public String getSessionEndTime() {
		return SessionEndTime ;
	}

	/** setValidityEndTime
	 * @param strValidityTime Validity EndTime
	 */
	public void setValidityEndTime(String strValidityTime) {
		this.ValidityEndTime = strValidityTime;
	}

	/** getValidityEndTime
	 * @return validity EndTime 
	 */
	public String getValidityEndTime() {
		return ValidityEndTime ;
	}

	/** setSessionEndTime
	 * @param strSessionTime Session EndTime
	 */
	public void setSessionEndTime(String strSessionTime) {
		this.SessionEndTime= strSessionTime;
	}

	
	/** getErrorMessage
	 * @return ErrorMessage ( empty or the result message)
	 */
	public String getErrorMessage() {
		return ErrorMessage;
	}

	/**setErrorMessage
	 * @param strErrorMessage ( empty or the result message)
	 */
	public void setErrorMessage(String strErrorMessage) {
		this.ErrorMessage = strErrorMessage;
	}
	
	
	/** clear data set
	 */
	public void clearData(){
		// Returns every field to the constructor's empty state so the object can be reused for
		// another request without stale values.
		Resultcode = "";
		ActCode = "";
		SessionEndTime = "";
		ValidityEndTime = "";		
		ErrorMessage = "";
	}
	
}
