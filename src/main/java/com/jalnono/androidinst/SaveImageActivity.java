/*
 * Shows one photo scaled to the screen width with its date and address, and lets the user edit its
 * memo text. The memo is looked up by file path in onCreate through the database helper that
 * BaseActivity's onCreate connects. save() then either inserts or updates the memo, depending on
 * whether the photo is new and whether the memo already has a database id.
 */
package com.jalnono.androidinst;

import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnono.androidinst.dto.MemoDTO;
import com.jalnono.androidinst.dto.SingletonDTO;
import com.jalnono.androidinst.libs.PhotoUtil;
import com.jalnono.androidinst.libs.S3File;
import com.jalnono.androidinst.libs.S3MySQLHelper;
import com.jalnono.androidinst.libs.SendLog;

/**
 * Writes the memo of one photo. With save=true the photo was just taken: saving registers it with
 * the media store and cancelling deletes it. With save=false the memo of a stored photo is edited.
 */
public class SaveImageActivity extends BaseActivity {
	boolean isNewPhoto;
	String filePath;
	MemoDTO memo;
	EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before the MemoDTO is built below, since it connects the database that the
		// helper reads from.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saveimage);

		// Defaults to false, so an intent without "save" is treated as editing a stored photo, and
		// cancelling then keeps the file.
		isNewPhoto = getIntent().getBooleanExtra("save", false);
		filePath = getIntent().getStringExtra("filePath");
		memo = new MemoDTO(SingletonDTO.getInstance().getMySQLHelper(), filePath);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Passed as both the width and the height limit when the bitmap is read.
		int screenWidth = displaymetrics.widthPixels;
		((ImageView) findViewById(R.id.imageView)).setImageBitmap(
				ViewMemoActivity.readBitmapFromFile(filePath, screenWidth, screenWidth));
		((TextView) findViewById(R.id.calGuide)).setText(MemoUtil.getImageDateWithYear(filePath));
		((TextView) findViewById(R.id.locaGuide)).setText(PhotoUtil.getPhotoAddress(this, filePath));
		editText = (EditText) findViewById(R.id.editText1);
		editText.setText(memo.getContent());

		findViewById(R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a freshly taken photo is deleted; cancelling an edit never removes the
				// file.
				if (isNewPhoto) {
					S3File.deleteFile(filePath);
				}
				finish();
			}
		});
	}

	private void save() {
		String content = editText.getText().toString();
		S3MySQLHelper sql = SingletonDTO.getInstance().getMySQLHelper();
		if (isNewPhoto) {
			// The list and the deletes find the photo in the media store by its file path.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			memo.setContent(content);
			sql.addMemo(memo);
			// Only the new-photo branch sends the write log and reports RESULT_OK; edits finish
			// with the default result.
			SendLog.sendWrite();
			setResult(RESULT_OK);
		} else if (memo.getId() < 0) {
			memo.setContent(content);
			sql.addMemo(memo);
		} else {
			sql.updateMemoContent(memo, content);
		}
		// Every branch closes the screen after writing.
		finish();
	}
}
