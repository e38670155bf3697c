/*
 * Robolectric tests of the camera screen, MainActivity. Each test starts the screen, presses its
 * buttons or sends touch events, then checks three things: the state of the shadowed Camera, the
 * files in the picture folder, and the activities the screen launches. The static helpers reach
 * inside the activity. camera reads the private mCamera field by reflection, so renaming that
 * field breaks every test that uses it. shadow turns that instance into its ShadowCamera. The
 * tests that check GPS tags call lastFix before the screen starts, so the fix is already on record
 * when the camera opens.
 */
package com.jalnono.androidinst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnono.androidinst.libs.PhotoUtil;
import com.jalnono.androidinst.libs.S3Camera;
import com.jalnono.androidinst.libs.S3File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
public class CameraTest extends AppTestBase {
	/**
	 * The preview parameters are compared with Double.toString of these values. The EXIF values
	 * are compared within a tolerance, because EXIF stores GPS values as rationals.
	 */
	static final double LAT = 37.5665, LNG = 126.978, ALT = 38;

	/**
	 * The phone's last location fix, on the provider the camera screen picks.
	 */
	static void lastFix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LNG);
		fix.setAltitude(ALT);
		fix.setTime(System.currentTimeMillis());
		// The fix is put on the shadow of the application's LocationManager, which is the one the
		// activity reads through getSystemService.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	static Camera camera(MainActivity activity) {
		// Returns null while the screen holds no camera, for example after a stop.
		return ReflectionHelpers.getField(activity, "mCamera");
	}

	static ShadowCamera shadow(Camera camera) {
		return Shadow.extract(camera);
	}

	static int color(ImageView view) {
		// The cast assumes the icon is a BitmapDrawable. Sampling the centre pixel tells which
		// flash icon is shown without relying on resource ids.
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void previewShowsCameraZeroTaggedWithLastFix() {
		lastFix();
		MainActivity activity = startCamera();
		// Camera id 0 is opened first.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.GONE, activity.findViewById(R.id.loaderflash).getVisibility());
		// The preview is the first child of cameraLayer.
		View preview = ((ViewGroup) activity.findViewById(R.id.cameraLayer)).getChildAt(0);
		assertTrue(preview instanceof S3Camera);
		assertEquals(View.VISIBLE, preview.getVisibility());
		Camera camera = camera(activity);
		assertTrue(shadow(camera).isPreviewing());
		Camera.Parameters params = camera.getParameters();
		// Each value must come back as the exact Double.toString text, so 37.5665 is read as the
		// string "37.5665".
		assertEquals(Double.toString(LAT), params.get("gps-latitude"));
		assertEquals(Double.toString(LNG), params.get("gps-longitude"));
		assertEquals(Double.toString(ALT), params.get("gps-altitude"));
	}

	@Test
	public void flashButtonStepsAutoTorchOffAuto() {
		MainActivity activity = startCamera();
		ImageView button = activity.findViewById(R.id.cameraFlashOption);
		assertEquals(0xFF64B5F6, color(button));
		// Each click moves one step through auto, torch, off and back to auto. The third click
		// restores the starting icon, so icons[2] equals the colour checked before the loop.
		String[] modes = { Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO };
		int[] icons = { 0xFFFFEB3B, 0xFFBDBDBD, 0xFF64B5F6 };
		for (int i = 0; i < modes.length; i++) {
			button.performClick();
			assertEquals(modes[i], camera(activity).getParameters().getFlashMode());
			assertEquals(icons[i], color(button));
		}
	}

	@Test
	public void switchReopensOnCameraOneAndTapFocusesIt() {
		MainActivity activity = startCamera();
		Camera first = camera(activity);
		activity.findViewById(R.id.cameraChange).performClick();
		idleFor(600);
		Camera second = camera(activity);
		// The old instance must be released, and a different one opened on id 1, before the
		// preview runs again.
		assertTrue(shadow(first).isReleased());
		assertNotSame(first, second);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		AppStart.showSurfaces(activity.getWindow().getDecorView());
		assertTrue(shadow(second).isPreviewing());
		// The front camera has no flash: its mode stays unset.
		activity.findViewById(R.id.cameraFlashOption).performClick();
		assertNull(second.getParameters().getFlashMode());

		View preview = activity.findViewById(R.id.camera);
		View marker = activity.findViewById(R.id.focusRectangle);
		// A touch at the preview's centre starts tap-to-focus: the marker shows, autofocus is
		// requested and exactly one focus area is set.
		preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, preview.getWidth() / 2f, preview.getHeight() / 2f, 0));
		assertEquals(View.VISIBLE, marker.getVisibility());
		assertTrue(shadow(second).hasRequestedAutoFocus());
		assertEquals(1, second.getParameters().getFocusAreas().size());
		// The marker is still visible 900 ms after the touch and gone by 1100 ms, so it hides
		// somewhere between those two times.
		idleFor(900);
		assertEquals(View.VISIBLE, marker.getVisibility());
		idleFor(200);
		assertEquals(View.GONE, marker.getVisibility());
	}

	@Test
	public void buttonsBeforeTheCameraOpensDoNothingAndAStopThenKeepsItClosedUntilTheNextStart() {
		// The screen is built directly rather than through startCamera, so the flash and shutter
		// buttons are pressed before the camera is open. Neither press may write a file.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.cameraFlashOption).performClick();
		activity.findViewById(R.id.button1).performClick();
		assertEquals(0, S3File.getDirectory(false).listFiles().length);

		// After pause and stop the field stays null. Only restart followed by resume gives the
		// screen a camera again.
		controller.pause().stop();
		idleFor(600);
		assertNull(camera(activity));
		controller.restart().resume();
		idleFor(600);
		assertNotNull(camera(activity));
	}

	@Test
	public void locationUpdatesEndWithTheScreenAndNoEnabledProviderStillOpensTheCamera() {
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The activity itself is the registered location listener, and destroy must remove it.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(controller.get()));
		controller.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

		// With every provider disabled, the screen must still open a camera.
		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(provider, false);
		}
		assertNotNull(camera(startCamera()));
	}

	@Test
	public void shutterWritesUprightTimedGeotaggedPhotoAndOpensSave() throws Exception {
		lastFix();
		MainActivity activity = startCamera();
		IntentForResult started = shoot(activity);
		File[] files = S3File.getDirectory(false).listFiles();
		assertEquals(1, files.length);
		String path = files[0].getAbsolutePath();
		// A fresh shot arrives at the save screen with request code 1 and save=true.
		// SaveImageActivityTest opens existing photos with save=false instead.
		assertEquals(1, started.requestCode);
		assertEquals(SaveImageActivity.class.getName(), started.intent.getComponent().getClassName());
		assertTrue(started.intent.getBooleanExtra("save", false));
		assertEquals(path, started.intent.getStringExtra("filePath"));

		assertEquals(90, PhotoUtil.getPhotoOrientation(path));
		// The EXIF time must be within 3 seconds of the clock.
		assertEquals(System.currentTimeMillis(), PhotoUtil.getPhotoTime(path).getTimeInMillis(), 3000);
		ExifInterface exif = new ExifInterface(path);
		float[] latLng = new float[2];
		assertTrue(exif.getLatLong(latLng));
		assertEquals(LAT, latLng[0], 1e-4);
		assertEquals(LNG, latLng[1], 1e-4);
		assertEquals(ALT, exif.getAltitude(0), 0.01);
	}

	@Test
	public void savedPhotoComesFirstInGallery() throws Exception {
		// The older photo's time value of 1000 lies far before now, so the new shot must sort
		// ahead of it.
		addPhoto("old.jpg", 0xFF00FF00, 1000);
		MainActivity activity = startCamera();
		Intent started = shoot(activity).intent;
		SaveImageActivity save = next(activity, SaveImageActivity.class);
		save.findViewById(R.id.buttonSave).performClick();
		assertTrue(save.isFinishing());
		// Robolectric does not deliver results by itself. The save screen's result code and intent
		// are passed to the camera screen by hand, and the gallery must then show both photos.
		shadowOf(activity).receiveResult(started, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
		idleFor(100);

		String path = started.getStringExtra("filePath");
		GridView gallery = activity.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// Newest first: the new shot is item 0.
		assertEquals(new File(path), gallery.getAdapter().getItem(0));
		TextView date = gallery.getChildAt(0).findViewById(R.id.textView1);
		assertEquals(MemoUtil.getImageDate(path), date.getText().toString());
	}

	@Test
	public void resumeHidesSystemBars() {
		MainActivity activity = startCamera();
		// Only these two bits are checked, so any other UI flags the screen sets do not matter.
		int hidden = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		assertEquals(hidden, activity.getWindow().getDecorView().getSystemUiVisibility() & hidden);
	}

	@Test
	public void backOpensMemoListAndClosesCamera() {
		MainActivity activity = startCamera();
		activity.findViewById(R.id.btnBack).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MemoListActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
