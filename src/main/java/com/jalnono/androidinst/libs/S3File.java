package com.jalnono.androidinst.libs;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Names and places the app's picture files on external storage.
 */
public class S3File {
	private static final String PICTURE_FOLDER = "AndroidInst";
	private static final String TEMP_FOLDER = ".temp";

	/**
	 * A new picture name from the current time to the millisecond, with a counter when that name
	 * is already taken in the picture folder.
	 */
	public static synchronized String getFilename() {
		String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
		String name = "IMG_" + stamp + ".jpg";
		for (int i = 1; new File(getDirectory(false), name).exists(); i++) {
			name = "IMG_" + stamp + "_" + i + ".jpg";
		}
		return name;
	}

	/**
	 * The picture folder, or with isTemp its temporary folder; the folder is made when missing.
	 */
	public static File getDirectory(boolean isTemp) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), PICTURE_FOLDER);
		if (isTemp) {
			dir = new File(dir, TEMP_FOLDER);
		}
		dir.mkdirs();
		return dir;
	}

	public static String getFilenameWithDirectory(boolean isTemp, String filename) {
		return new File(getDirectory(isTemp), filename).getAbsolutePath();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static Calendar getDateOfFile(String path) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(new File(path).lastModified());
		return calendar;
	}
}
