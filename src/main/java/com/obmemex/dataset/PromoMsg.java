/*
 * Collects promotion replies as two parallel lists of result and message strings; each setter
 * appends one entry and each getter returns the live list.
 */
package com.obmemex.dataset;

import java.util.ArrayList;

public class PromoMsg {

	private ArrayList<String> result ;
	private ArrayList<String> message ;

	public PromoMsg(){
		result = new ArrayList<String>();
		message = new ArrayList<String>();
	}

	public ArrayList<String> getResult() {
		return result;
	}
	public void setResult(String strResult) {
		this.result.add(strResult);
	}

	public ArrayList<String> getMessage() {
		return message;
	}
	public void setMessage(String strMessage) {
		this.message.add(strMessage);
	}



}
