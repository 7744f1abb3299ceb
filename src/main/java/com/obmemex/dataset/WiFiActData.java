package com.obmemex.dataset;

/**
 * Result of an activation request: a status code and an error message. Both start as empty strings
 * and stay non-null until a setter stores null.
 */
public class WiFiActData {	
	private String Resultcode;
	private String ErrorMessage;
	
	/** WiFiActData
	 *constructor         
	 * */
	public WiFiActData(){
		Resultcode ="";
		ErrorMessage ="";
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
		// Returns the object to the same empty state the constructor gives it.
		Resultcode ="";
		ErrorMessage ="";
	}
	

}
