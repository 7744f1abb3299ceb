package com.obmemex.pccwHotspotFinder_TravelHongKong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	@Test
	public void startShowsTheHomeButtonsAndCopiesTheBundledData() throws Exception {
		SplashScreenActivity home = AppHost.launch().get();
		for (int id : new int[] { R.id.onlinesbutton, R.id.promosbutton, R.id.trialbutton, R.id.aboutUsbutton, R.id.lang_1, R.id.lang_2 })
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
		assertTrue(new File(PccwWifiPref.getSystemPath(home), "decrypted.xml").exists());
	}
}
