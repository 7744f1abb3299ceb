/*
 * main() runs the nested Run test with JUnitCore, prints each failure's trace and exits with 0 on
 * success or 1 otherwise. Run.start() launches the app through AppHost, prints the visible view
 * tree and renders the decor view into a bitmap.
 */
package com.obmemex.pccwHotspotFinder_TravelHongKong;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would, under Robolectric: the host's part only. It starts the
 * stand-in server, grants the manifest's permissions as an install would, starts the launcher
 * activity through its launcher intent, prints what the screen shows and writes a screenshot
 * to target/screenshot.png.
 */
public class AppStart {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		for (org.junit.runner.notification.Failure f : result.getFailures())
			System.out.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "xhdpi")
	public static class Run {
		@Test
		public void start() throws Exception {
			Activity activity = AppHost.launch().get();
			View root = activity.getWindow().getDecorView();
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			print(root, "");
			// Sized to the decor view as laid out at xhdpi.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File out = new File("target/screenshot.png");
			try (FileOutputStream os = new FileOutputStream(out)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
			System.out.println("Screenshot: " + out.getAbsolutePath());
		}

		private static void print(View v, String indent) {
			// A view that is not visible is skipped together with its whole subtree.
			if (v.getVisibility() != View.VISIBLE)
				return;
			// Only ids above 0x7f000000, the range of the app's own resources, are printed; other
			// views add no line and no indent.
			if (v.getId() != View.NO_ID && v.getId() > 0x7f000000) {
				// A TextView's line ends with its text in quotes, e.g. myLabel (TextView) "Hi".
				String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
				System.out.println(indent + v.getResources().getResourceEntryName(v.getId()) + " (" + v.getClass().getSimpleName() + ")" + text);
				indent += "  ";
			}
			if (v instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
					print(((ViewGroup) v).getChildAt(i), indent);
		}
	}
}
