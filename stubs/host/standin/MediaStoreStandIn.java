/*
 * Stand-in for the phone's media store (authority "media") on the Robolectric host. It keeps the
 * images' rows of _id, _data and date_modified, answers query, insert and delete with their
 * selection, arguments and sort order, and opens an image's file so that
 * MediaStore.Images.Thumbnails.getThumbnail can decode it. Register it with
 * Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreStandIn extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, date_modified INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * Without date_modified, the file's own time is taken, as the media scanner does.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (!row.containsKey("date_modified")) {
			row.put("date_modified", new File(row.getAsString("_data")).lastModified() / 1000);
		}
		return ContentUris.withAppendedId(uri, db.insert("images", null, row));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("images", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("images", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor cursor = db.query("images", new String[] { "_data" }, "_id=?",
				new String[] { Long.toString(ContentUris.parseId(uri)) }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		} finally {
			cursor.close();
		}
	}
}
