/*
 * Both methods read the DisplayMetrics of the given context's resources, so the sizes follow that
 * context's current configuration.
 */
package com.dorbevel.widget;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Size of the device display in pixels.
 */
public class ADisplay {

	public static int getHeight(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int getWidth(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
}
