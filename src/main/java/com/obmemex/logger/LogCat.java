/*
 * One static method; the tag is passed on unchanged, and only the message goes through
 * String.valueOf.
 */
package com.obmemex.logger;

import android.util.Log;

/**
 * Verbose logging as Log.v. Callers pass values that may be null (exception messages, telephony
 * values), so a null message is logged as "null" rather than thrown on.
 */
public class LogCat {

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
