package com.jalnono.androidinst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.jalnono.androidinst.libs.S3File;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.CameraStandIn;
import standin.MediaStoreStandIn;

/**
 * Runs the app on its Robolectric host with the phone's camera and media store stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraStandIn.class)
public abstract class AppTestBase {
	static final int[] TILE_IDS = { R.id.layout1_img1_click, R.id.layout1_img2_click, R.id.layout1_img3_click,
			R.id.layout2_img1_click, R.id.layout2_img2_click, R.id.layout2_img3_click,
			R.id.layout3_img1_click, R.id.layout3_img2_click, R.id.layout3_img3_click };

	@Before
	public void registerMediaStore() {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
	}

	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Lets background tasks finish and their results reach the main thread.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idleFor(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * A one-colour JPEG file of the given size.
	 */
	static String jpeg(File file, int color, int width, int height) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getAbsolutePath();
	}

	/**
	 * A photo on the phone: a file in the app's picture folder that the media store lists with the
	 * given modification time.
	 */
	static String addPhoto(String name, int color, long modifiedSeconds) throws IOException {
		String path = jpeg(new File(S3File.getDirectory(false), name), color, 64, 48);
		new File(path).setLastModified(modifiedSeconds * 1000);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		values.put(MediaStore.Images.Media.DATE_MODIFIED, modifiedSeconds);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return path;
	}

	/**
	 * The camera screen as the launcher starts it, once its preview shows.
	 */
	static MainActivity startCamera() {
		MainActivity camera = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleFor(600);
		AppStart.showSurfaces(camera.getWindow().getDecorView());
		return camera;
	}

	/**
	 * Starts the activity that from started last, as the system does.
	 */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idleFor(100);
		return activity;
	}

	/**
	 * Holds the phone upright and presses the shutter; the camera's picture is a generated JPEG.
	 */
	static IntentForResult shoot(MainActivity activity) throws IOException {
		File picture = File.createTempFile("picture", ".jpg");
		String before = System.getProperty(CameraStandIn.PICTURE_PROPERTY);
		System.setProperty(CameraStandIn.PICTURE_PROPERTY, jpeg(picture, 0xFF336699, 64, 48));
		try {
			SensorEvent upright = SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
					new float[] { 0, 9.8f, 0 }).build();
			shadowOf(activity.getSystemService(SensorManager.class)).sendSensorEventToListeners(upright);
			activity.findViewById(R.id.button1).performClick();
		} finally {
			if (before == null) {
				System.clearProperty(CameraStandIn.PICTURE_PROPERTY);
			} else {
				System.setProperty(CameraStandIn.PICTURE_PROPERTY, before);
			}
			picture.delete();
		}
		return shadowOf(activity).peekNextStartedActivityForResult();
	}

	static MemoListActivity openList() {
		MainActivity camera = startCamera();
		camera.findViewById(R.id.btnBack).performClick();
		return next(camera, MemoListActivity.class);
	}

	/**
	 * The shown tile of the memo at index, or null.
	 */
	static View tile(Activity list, int index) {
		ListView lst = (ListView) list.findViewById(R.id.lst);
		for (int row = 0; row < lst.getChildCount(); row++) {
			for (int id : TILE_IDS) {
				View tile = lst.getChildAt(row).findViewById(id);
				if (tile.isShown() && Integer.valueOf(index).equals(tile.getTag())) {
					return tile;
				}
			}
		}
		return null;
	}

	static int tileCount(Activity list) {
		int count = 0;
		while (tile(list, count) != null) {
			count++;
		}
		return count;
	}
}
