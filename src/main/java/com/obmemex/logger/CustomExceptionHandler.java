/*
 * Chains to the handler found at construction, so it must be built before being passed to
 * Thread.setDefaultUncaughtExceptionHandler; built afterwards, it would capture and call itself.
 */
package com.obmemex.logger;

import android.util.Log;

/**
 * Default handler for uncaught exceptions: logs the crash, then hands it on to the handler that was
 * the default when this one was made.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultUEH;

	public CustomExceptionHandler() {
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void uncaughtException(Thread t, Throwable e) {
		Log.e("CustomExceptionHandler", "Uncaught exception in thread " + t.getName(), e);
		// With no earlier handler, only the log entry is made.
		if (defaultUEH != null) {
			defaultUEH.uncaughtException(t, e);
		}
	}
}
