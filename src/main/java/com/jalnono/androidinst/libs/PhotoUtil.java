package com.jalnono.androidinst.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the time, orientation and place that a photo's EXIF holds.
 */
public class PhotoUtil {
	private static final String EXIF_DATE_FORMAT = "yyyy:MM:dd HH:mm:ss";

	/**
	 * Returns null when the photo has no time or cannot be read.
	 */
	public static Calendar getPhotoTime(String path) {
		try {
			String dateTime = new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME);
			if (dateTime == null) {
				return null;
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat(EXIF_DATE_FORMAT).parse(dateTime));
			return calendar;
		} catch (IOException e) {
			return null;
		} catch (ParseException e) {
			return null;
		}
	}

	public static void setPhotoTime(Calendar calendar, String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_DATETIME, S3Util.toReadableDate(calendar, EXIF_DATE_FORMAT));
			exif.saveAttributes();
		} catch (IOException e) {
			Log.e("PhotoUtil", "setPhotoTime " + path, e);
		}
	}

	/**
	 * The clockwise turn in degrees (0, 90, 180 or 270) that shows the photo upright.
	 */
	public static int getPhotoOrientation(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Takes any multiple of 90 degrees; 360 is the same as 0.
	 */
	public static void setPhotoOrientation(String path, int degrees) {
		int orientation;
		switch (degrees % 360) {
		case 90:
			orientation = ExifInterface.ORIENTATION_ROTATE_90;
			break;
		case 180:
			orientation = ExifInterface.ORIENTATION_ROTATE_180;
			break;
		case 270:
			orientation = ExifInterface.ORIENTATION_ROTATE_270;
			break;
		default:
			orientation = ExifInterface.ORIENTATION_NORMAL;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(orientation));
			exif.saveAttributes();
		} catch (IOException e) {
			Log.e("PhotoUtil", "setPhotoOrientation " + path, e);
		}
	}

	/**
	 * A missing bitmap stays missing, and 0 degrees returns the same bitmap.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		if (bitmap == null || degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The address at the photo's GPS tags, or an empty string when it has none or the geocoder
	 * finds nothing.
	 */
	public static String getPhotoAddress(Context context, String path) {
		float[] latLong = new float[2];
		try {
			if (!new ExifInterface(path).getLatLong(latLong)) {
				return "";
			}
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latLong[0], latLong[1], 1);
			if (addresses == null || addresses.isEmpty() || addresses.get(0).getAddressLine(0) == null) {
				return "";
			}
			return addresses.get(0).getAddressLine(0);
		} catch (IOException e) {
			return "";
		}
	}
}
