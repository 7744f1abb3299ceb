/*
 * Accumulates registration info strings in one list; setRInfo appends, and getRInfo returns that
 * list itself.
 */
package com.obmemex.dataset;

import java.util.ArrayList;

public class RegisterInfo {

	private ArrayList<String> RInfo ;
	
	
	public RegisterInfo(){

		RInfo = new ArrayList<String>();
	}

	public ArrayList<String> getRInfo() {
		return RInfo;
	}
	public void setRInfo(String strRInfo) {
		this.RInfo.add(strRInfo);
	}

}
