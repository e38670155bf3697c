/*
 * Round-trips values through PhotoUtil, S3Util, MemoUtil and S3File. It writes a small JPEG into
 * the app's picture folder and checks the EXIF time and orientation, bitmap rotation, date
 * formatting and new file names against it.
 */
package com.jalnono.androidinst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.jalnono.androidinst.libs.PhotoUtil;
import com.jalnono.androidinst.libs.S3File;
import com.jalnono.androidinst.libs.S3Util;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The rules of the photo, date and file helpers that the screens rest on.
 */
public class LibsTest extends AppTestBase {
	/**
	 * Each test writes its own exif.jpg with no EXIF time or orientation tags set.
	 */
	private static String photo() throws Exception {
		return jpeg(new File(S3File.getDirectory(false), "exif.jpg"), 0xFF336699, 40, 20);
	}

	@Test
	public void timeAndOrientationRoundTripThroughExif() throws Exception {
		String path = photo();
		// A fresh file has no EXIF time, so getPhotoTime returns null. Its missing orientation
		// reads as 0.
		assertNull(PhotoUtil.getPhotoTime(path));
		assertEquals(0, PhotoUtil.getPhotoOrientation(path));

		Calendar time = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30, 15);
		PhotoUtil.setPhotoTime(time, path);
		assertEquals(time.getTimeInMillis(), PhotoUtil.getPhotoTime(path).getTimeInMillis());
		// 0 comes last to prove the tag can be set back to upright.
		for (int degrees : new int[] { 90, 180, 270, 0 }) {
			PhotoUtil.setPhotoOrientation(path, degrees);
			assertEquals(degrees, PhotoUtil.getPhotoOrientation(path));
		}
		// the front camera adds 180 to the sensor angle
		PhotoUtil.setPhotoOrientation(path, 270 + 180);
		// 450 wraps modulo 360 to 90. Rewriting the orientation leaves the stored time unchanged.
		assertEquals(90, PhotoUtil.getPhotoOrientation(path));
		assertEquals(time.getTimeInMillis(), PhotoUtil.getPhotoTime(path).getTimeInMillis());
	}

	@Test
	public void aPhotoWithoutGpsHasNoAddressAndAMissingBitmapStaysMissing() throws Exception {
		// With no GPS tags the address is an empty string, not null.
		assertEquals("", PhotoUtil.getPhotoAddress(RuntimeEnvironment.getApplication(), photo()));
		assertNull(PhotoUtil.rotateBitmap(null, 90));
		// A 90-degree turn swaps the sides, so 40 by 20 becomes 20 by 40.
		Bitmap turned = PhotoUtil.rotateBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 90);
		assertEquals(20, turned.getWidth());
		assertEquals(40, turned.getHeight());
	}

	@Test
	public void readableDatesOfCalendarsAndFiles() throws Exception {
		Calendar time = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30, 15);
		assertEquals("03.05.2024", S3Util.toReadableDate(time, "MM.dd.yyyy"));
		String path = photo();
		new File(path).setLastModified(time.getTimeInMillis());
		// With no EXIF time, getImageDate uses the file's modified time and gives month.day. After
		// setPhotoTime, the EXIF time gives month.day.year.
		assertEquals("03.05", MemoUtil.getImageDate(path));
		PhotoUtil.setPhotoTime(new GregorianCalendar(2023, Calendar.JULY, 9), path);
		assertEquals("07.09.2023", MemoUtil.getImageDateWithYear(path));
	}

	@Test
	public void newPicturesGetUniqueNamesInTheAppsPictureFolder() throws Exception {
		String path = S3File.getFilenameWithDirectory(false, S3File.getFilename());
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// A new name sits two folders under the public Pictures directory.
		assertEquals(pictures, new File(path).getParentFile().getParentFile());
		assertTrue(new File(path).createNewFile());
		// Once that path exists as a file, each of twenty further names must differ from it.
		for (int i = 0; i < 20; i++) {
			assertNotEquals(path, S3File.getFilenameWithDirectory(false, S3File.getFilename()));
		}
		assertTrue(S3File.deleteFile(path));
		assertFalse(new File(path).exists());
	}
}
