/*
 * Reports whether airplane mode is on by reading the device's settings flag, choosing which
 * settings key to read by the running API level.
 */
package com.dorbevel.widget;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class ANetwork {
	
	
	public static boolean isAirplaneModeOn(Context context) {
	     // A missing value defaults to 0, which reads as off.
	     if(Build.VERSION.SDK_INT>17)
	     {
	         return Settings.System.getInt(context.getContentResolver(),
	               Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	     }else{
	        return Settings.System.getInt(context.getContentResolver(), 
	        		Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	     }
	  }


}
