/*
 * Static helpers for Robolectric tests: install() prepares the host and resets the app's statics,
 * launch() adds the launcher start, and idle() and waitFor() step the main looper in small slices
 * with short real sleeps, so that worker threads can post results for the looper to run.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for the tests: the stand-in server, the install's permission grants, the
 * launcher start, and waiting for requests' worker threads while the main looper runs.
 */
public final class AppHost {
	private AppHost() {
	}

	/** Starts the stand-in server and grants the manifest's permissions as an install would. */
	public static Application install() throws Exception {
		stubs.server.StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// GET_PERMISSIONS fills requestedPermissions from the manifest.
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		// Each run starts as a fresh process: the app's statics that outlive an activity start anew.
		PccwWifiPref.AppStartRunning = true;
		PccwWifiPref.runningScreenState = 0;
		SplashScreenActivity.isCNSim = true;
		SplashScreenActivity.isFirstMobileView = true;
		for (String name : new String[] { "hasShownDirection", "isPanelExtended" }) {
			// These fields are private to MainView, so reflection resets them to false.
			java.lang.reflect.Field f = MainView.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, false);
		}
		return app;
	}

	/** Starts the home screen through the launcher intent. */
	@SuppressWarnings("unchecked")
	public static ActivityController<SplashScreenActivity> launch() throws Exception {
		Application app = install();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the intent, so the test follows whatever activity the manifest
		// marks as the launcher.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// Cast through Object because the builder's wildcard type does not convert to the concrete
		// controller type.
		ActivityController<SplashScreenActivity> controller = (ActivityController<SplashScreenActivity>) (Object) Robolectric.buildActivity(cls, launch);
		controller.setup();
		// Three seconds of looper time let the start-up work posted to the looper run.
		idle(3000);
		return controller;
	}

	/** Runs the main looper for the given time, letting worker threads post their replies. */
	public static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			// Example: idle(3000) runs 30 slices of 100 ms of looper time with 20 ms real sleeps
			// between them, about 0.6 s of real waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		// A last check after the loop catches a condition that became true during the final sleep.
		return condition.getAsBoolean();
	}
}
