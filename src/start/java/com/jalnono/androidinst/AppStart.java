package com.jalnono.androidinst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.CameraStandIn;
import standin.MediaStoreStandIn;

/**
 * The app's start on its Robolectric host: the phone's camera and media store stand-ins are
 * registered, the manifest's launcher activity is launched, its camera surface appears, and a
 * screenshot of the screen goes to the file that -Dscreenshot names (screenshot.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		showSurfaces(activity.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		String file = System.getProperty("screenshot", "screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(activity.getClass().getSimpleName() + " started; screenshot in " + file);
	}

	/**
	 * The host's part of a surface: each SurfaceView's callbacks learn that its surface exists.
	 */
	static void showSurfaces(View view) {
		if (view instanceof SurfaceView) {
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
				callback.surfaceCreated(holder);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				showSurfaces(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
