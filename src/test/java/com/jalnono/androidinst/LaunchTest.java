/*
 * Checks that the package's launcher intent opens the camera screen, that the preview and shutter
 * are visible after setup, and that an analytics screen hit for the camera screen appears in the
 * log.
 */
package com.jalnono.androidinst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class LaunchTest extends AppTestBase {
	@Test
	public void launcherShowsTheCameraScreenAndItsScreenHitIsLogged() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		MainActivity camera = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertTrue(camera.findViewById(R.id.cameraLayer).isShown());
		assertTrue(camera.findViewById(R.id.button1).isShown());
		boolean hit = false;
		// Every item under the Tracker tag is scanned, because the hit need not be the only or the
		// last message logged there.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.TAG)) {
			hit |= item.msg.contains("screen=Camera-Activity");
		}
		assertTrue(hit);
	}
}
