/*
 * Tests the screen that stores a photo's memo. The screen is reached in two ways: from the camera
 * after a shot, or through edit with save=false for an existing file. Each case is checked against
 * the MediaStore, the memo table and the memo list. storedMemo joins the row id and the content,
 * and a missing row reads as "-1:", with an empty content.
 */
package com.jalnono.androidinst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnono.androidinst.dto.MemoDTO;
import com.jalnono.androidinst.dto.SingletonDTO;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class SaveImageActivityTest extends AppTestBase {
	private static SaveImageActivity edit(String path) {
		// save=false marks an existing photo. Shots from the camera arrive with save=true.
		Intent intent = new Intent().putExtra("save", false).putExtra("filePath", path);
		return Robolectric.buildActivity(SaveImageActivity.class, intent).setup().get();
	}

	private static String storedMemo(String path) {
		MemoDTO memo = new MemoDTO(SingletonDTO.getInstance().getMySQLHelper(), path);
		String content = memo.getContent();
		return memo.getId() + ":" + content;
	}

	@Test
	public void aNewPhotoSavedWithAMemoIsInTheMediaStoreTheDatabaseAndTheList() throws Exception {
		MainActivity camera = startCamera();
		shoot(camera);
		SaveImageActivity save = next(camera, SaveImageActivity.class);
		String path = save.getIntent().getStringExtra("filePath");
		// The date guide shows the photo's date with the year, and the memo box starts empty.
		assertEquals(MemoUtil.getImageDateWithYear(path), ((TextView) save.findViewById(R.id.calGuide)).getText().toString());
		assertEquals("", ((EditText) save.findViewById(R.id.editText1)).getText().toString());
		((EditText) save.findViewById(R.id.editText1)).setText("first memo");
		save.findViewById(R.id.buttonSave).performClick();
		assertTrue(save.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());

		// Exactly one MediaStore row for the path shows the save registered the new photo.
		Cursor row = save.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?", new String[] { path }, null);
		assertEquals(1, row.getCount());
		row.close();
		assertTrue(storedMemo(path).endsWith(":first memo"));

		camera.findViewById(R.id.btnBack).performClick();
		MemoListActivity list = next(camera, MemoListActivity.class);
		assertEquals(1, tileCount(list));
		// The memo text is found by id inside the tile's parent.
		assertEquals("first memo", ((TextView) ((View) tile(list, 0).getParent()).findViewById(R.id.layout1_txt1)).getText().toString());
	}

	@Test
	public void editingStoresTheNewTextWithOrWithoutAMemoRow() throws Exception {
		String path = addPhoto("edit.jpg", 0xFF00AA00, 1000);
		SaveImageActivity edit = edit(path);
		((EditText) edit.findViewById(R.id.editText1)).setText("added");
		edit.findViewById(R.id.buttonSave).performClick();
		assertTrue(edit.isFinishing());
		String added = storedMemo(path);
		// The digits before the colon are the new row's id.
		assertTrue(added, added.matches("\\d+:added"));

		edit = edit(path);
		assertEquals("added", ((EditText) edit.findViewById(R.id.editText1)).getText().toString());
		((EditText) edit.findViewById(R.id.editText1)).setText("changed");
		edit.findViewById(R.id.buttonSave).performClick();
		// Saving again keeps the same row id and changes only the text.
		assertEquals(added.replace("added", "changed"), storedMemo(path));
	}

	@Test
	public void cancelDeletesANewPhotoButKeepsAnEditedOne() throws Exception {
		MainActivity camera = startCamera();
		shoot(camera);
		SaveImageActivity save = next(camera, SaveImageActivity.class);
		String path = save.getIntent().getStringExtra("filePath");
		assertTrue(new File(path).exists());
		save.findViewById(R.id.buttonCancel).performClick();
		assertTrue(save.isFinishing());
		// Cancelling a new shot deletes the file and leaves no memo row.
		assertFalse(new File(path).exists());
		assertEquals(-1 + ":", storedMemo(path));

		String kept = addPhoto("kept.jpg", 0xFF00AA00, 1000);
		SaveImageActivity edit = edit(kept);
		((EditText) edit.findViewById(R.id.editText1)).setText("not saved");
		edit.findViewById(R.id.buttonCancel).performClick();
		assertTrue(edit.isFinishing() && new File(kept).exists());
		// Cancelling an edit keeps the file and writes no row.
		assertEquals(-1 + ":", storedMemo(kept));
	}
}
