/*
 * Robolectric tests of the memo list screen, MemoListActivity. listOfSeven seeds seven photos and
 * their memo rows, then opens the list. Each test then drives tiles, search, select mode, delete
 * or bulk edit, and checks the views, the memo table, the MediaStore and the disk. paths is
 * indexed by photo in date order, while tile positions run newest first, so tile i is photo 6 - i.
 * The view helpers find a tile's parts by child position, not by id, so reordering the tile layout
 * breaks line, frame and the checks on child 2.
 */
package com.jalnono.androidinst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnono.androidinst.dto.MemoDTO;
import com.jalnono.androidinst.dto.SingletonDTO;
import com.jalnono.androidinst.libs.S3MySQLHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MemoListActivityTest extends AppTestBase {
	/**
	 * These are the corner pixel colours of the check icon. checkColor returns 0 when the icon is
	 * hidden, which differs from both.
	 */
	private static final int CHECKED = 0xFF4CAF50;
	private static final int UNCHECKED = 0xC8E0E0E0;
	private final String[] paths = new String[7];

	/**
	 * The list of seven photos taken on March 1 to 7, 2024, so tile i is photo 6 - i; the even
	 * photos have the memos "memo 0", "memo 2", "memo 4" and "memo 6 cat", photo 1 an empty one.
	 */
	private MemoListActivity listOfSeven() throws Exception {
		// Rows written here are later read back through SingletonDTO's helper, so both must reach
		// the same memo table.
		S3MySQLHelper sql = new S3MySQLHelper(RuntimeEnvironment.getApplication());
		for (int i = 0; i < paths.length; i++) {
			paths[i] = addPhoto("p" + i + ".jpg", Color.rgb(30 * i, 200, 100),
					new GregorianCalendar(2024, Calendar.MARCH, i + 1).getTimeInMillis() / 1000);
			// Photos 0, 2, 4, 6 and 1 get memo rows. Photo 1's memo is empty, so its tile must
			// look like the odd photos that have no row.
			if (i % 2 == 0 || i == 1) {
				MemoDTO memo = new MemoDTO(sql, paths[i]);
				memo.setContent(i == 1 ? "" : i == 6 ? "memo 6 cat" : "memo " + i);
				sql.addMemo(memo);
			}
		}
		return openList();
	}

	/**
	 * A tile's frame holds the thumbnail, the text frame (its last line the memo, the date two
	 * lines above it), the pen icon and the tile's click view.
	 */
	private static ViewGroup frame(View tile) {
		return (ViewGroup) tile.getParent();
	}

	private static TextView line(View tile, int fromEnd) {
		ViewGroup textFrame = (ViewGroup) frame(tile).getChildAt(1);
		// Counting from the end keeps the lookup right whatever the number of lines above the
		// date.
		return (TextView) textFrame.getChildAt(textFrame.getChildCount() - 1 - fromEnd);
	}

	private static int rowLayout(View view) {
		// Climbs to the nearest ancestor that is one of the three row layouts, which tells which
		// row shape holds the tile.
		while (view.getId() != R.id.layout1 && view.getId() != R.id.layout2 && view.getId() != R.id.layout3) {
			view = (View) view.getParent();
		}
		return view.getId();
	}

	private static int checkColor(View tile) {
		ImageView chk = (ImageView) tile.findViewById(R.id.img_chk);
		return chk.getVisibility() == View.VISIBLE ? ((BitmapDrawable) chk.getDrawable()).getBitmap().getPixel(0, 0) : 0;
	}

	private String stored(int photo) {
		MemoDTO memo = new MemoDTO(SingletonDTO.getInstance().getMySQLHelper(), paths[photo]);
		String content = memo.getContent();
		// A negative id means no row exists. Returning null keeps that case apart from a stored
		// empty memo.
		return memo.getId() < 0 ? null : content;
	}

	private static void search(Activity list, String text) {
		((EditText) list.findViewById(R.id.editSearch)).setText(text);
		// The wait lets the list filter on the new text before tiles are counted.
		idleFor(100);
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void tilesShowEveryPhotoNewestFirstAndTheirOverlayFadesWhileScrolling() throws Exception {
		MemoListActivity list = listOfSeven();
		assertEquals(7, tileCount(list));
		// Rows group the tiles three, three and one: tiles 0 to 2 sit in layout1, tiles 3 to 5 in
		// layout2 and tile 6 in layout3.
		int[] layouts = { R.id.layout1, R.id.layout1, R.id.layout1, R.id.layout2, R.id.layout2, R.id.layout2, R.id.layout3 };
		for (int i = 0; i < 7; i++) {
			final View tile = tile(list, i);
			int photo = 6 - i;
			assertEquals(layouts[i], rowLayout(tile));
			assertEquals(photo % 2 == 0 ? "memo " + photo + (photo == 6 ? " cat" : "") : "", line(tile, 0).getText().toString());
			assertEquals(photo % 2 == 0 ? View.VISIBLE : View.GONE, line(tile, 0).getVisibility());
			// Child 2, the pen icon, is invisible on tiles that show a memo and visible otherwise,
			// including photo 1 with its empty memo.
			assertEquals(photo % 2 == 0 ? View.INVISIBLE : View.VISIBLE, frame(tile).getChildAt(2).getVisibility());
			// For example, tile 0 is photo 6 and reads "Mar 7".
			assertEquals("Mar " + (photo + 1), line(tile, 2).getText().toString());
			// Thumbnails are filled in later, so the test polls until the image view has a
			// drawable.
			waitFor(() -> ((ImageView) frame(tile).getChildAt(0)).getDrawable() != null);
		}

		// The list's private scroll listener is taken by reflection and called directly, since no
		// real scroll takes place.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list.findViewById(R.id.lst), "mOnScrollListener");
		TextView date = line(tile(list, 0), 2);
		int frameAlpha = frame(tile(list, 0)).getChildAt(1).getBackground().getAlpha();
		// During a touch scroll, the date text and the text frame's background fade to alpha 0
		// within 500 ms. After idle, they return within 1100 ms to full text alpha and the frame's
		// original background alpha.
		scroll.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		idleFor(500);
		assertEquals(0, Color.alpha(date.getCurrentTextColor()));
		assertEquals(0, frame(tile(list, 0)).getChildAt(1).getBackground().getAlpha());
		scroll.onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idleFor(1100);
		assertEquals(255, Color.alpha(date.getCurrentTextColor()));
		assertEquals(frameAlpha, frame(tile(list, 0)).getChildAt(1).getBackground().getAlpha());
	}

	@Test
	public void searchShowsTheMemosHoldingTheTextUntilItIsClearedOrClosed() throws Exception {
		MemoListActivity list = listOfSeven();
		list.findViewById(R.id.btnSearch).performClick();
		assertTrue(shown(list, R.id.searchFrame));
		assertFalse(shown(list, R.id.headFrame));

		search(list, "memo");
		// Four tiles match: memos 0, 2, 4 and "memo 6 cat". Photo 1's empty memo and the photos
		// without rows do not match.
		assertEquals(4, tileCount(list));
		// Back from a result's viewer, the search still shows.
		tile(list, 0).performClick();
		// Resuming the list by hand, after the tile opened the viewer, must keep the filtered
		// tiles.
		new Instrumentation().callActivityOnResume(list);
		idleFor(100);
		assertEquals(4, tileCount(list));
		// "memo 6 cat" has no trailing space, yet it must still match " cat ", so the query's
		// outer spaces are ignored.
		search(list, " cat ");
		assertEquals(1, tileCount(list));
		assertEquals("memo 6 cat", line(tile(list, 0), 0).getText().toString());
		search(list, "");
		assertEquals(7, tileCount(list));

		list.findViewById(R.id.btnCancelSearch).performClick();
		assertFalse(shown(list, R.id.searchFrame));
		assertTrue(shown(list, R.id.headFrame));
		list.findViewById(R.id.btnSearch).performClick();
		// Back closes the search without finishing the screen.
		list.onBackPressed();
		assertFalse(shown(list, R.id.searchFrame));
		assertFalse(list.isFinishing());
	}

	@Test
	public void selectModeChecksTilesUntilTheLastIsUncheckedOrItIsClosed() throws Exception {
		MemoListActivity list = listOfSeven();
		// A long press opens select mode with that tile checked and every other tile showing the
		// unchecked icon.
		tile(list, 0).performLongClick();
		idleFor(100);
		assertTrue(shown(list, R.id.selectModeFrame));
		assertFalse(shown(list, R.id.headFrame));
		assertEquals(CHECKED, checkColor(tile(list, 0)));
		assertEquals(UNCHECKED, checkColor(tile(list, 1)));

		tile(list, 1).performClick();
		assertEquals(CHECKED, checkColor(tile(list, 1)));
		tile(list, 0).performClick();
		assertEquals(UNCHECKED, checkColor(tile(list, 0)));
		// Unchecking the last checked tile leaves select mode and hides all check icons.
		tile(list, 1).performClick();
		idleFor(100);
		assertTrue(shown(list, R.id.headFrame));
		assertFalse(shown(list, R.id.selectModeFrame));
		assertEquals(0, checkColor(tile(list, 1)));

		tile(list, 2).performLongClick();
		list.findViewById(R.id.btnCloseSelectMode).performClick();
		idleFor(100);
		assertTrue(shown(list, R.id.headFrame));
		assertEquals(0, checkColor(tile(list, 2)));
		// Closing select mode must not start any activity.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void deleteSelectedRemovesThePhotosFromMediaStoreDiskDatabaseAndList() throws Exception {
		MemoListActivity list = listOfSeven();
		tile(list, 0).performLongClick();
		tile(list, 1).performClick();
		list.findViewById(R.id.btnDeleteSelected).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);

		// Tiles 0 and 1 were photos 6 and 5, so five tiles remain and the first is now photo 4.
		assertEquals(5, tileCount(list));
		assertEquals("memo 4", line(tile(list, 0), 0).getText().toString());
		// Photo 5 never had a memo row, so for it only the MediaStore and disk checks show the
		// delete.
		for (int photo : new int[] { 6, 5 }) {
			Cursor row = list.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					MediaStore.Images.Media.DATA + "=?", new String[] { paths[photo] }, null);
			assertEquals(0, row.getCount());
			row.close();
			assertFalse(new File(paths[photo]).exists());
			assertNull(stored(photo));
		}
		assertEquals("memo 4", stored(4));
		assertTrue(shown(list, R.id.headFrame));
	}

	@Test
	public void editSelectedGivesEveryCheckedPhotoTheWrittenMemoAndCancelChangesNothing() throws Exception {
		MemoListActivity list = listOfSeven();
		tile(list, 0).performLongClick();
		tile(list, 1).performClick();
		// Select mode must survive the cancel pass, because the save pass presses edit again with
		// the same two checked tiles. Saving writes the text to both photos and creates a row for
		// photo 5.
		for (boolean save : new boolean[] { false, true }) {
			list.findViewById(R.id.btnEditSelected).performClick();
			ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
			WriteMultipleMemoActivity write = Robolectric.buildActivity(WriteMultipleMemoActivity.class, started.intent).setup().get();
			((EditText) write.findViewById(R.id.txtContent)).setText("same memo");
			write.findViewById(save ? R.id.btnSave : R.id.btnCancel).performClick();
			assertTrue(write.isFinishing());
			// The write screen's result is passed back to the list by hand.
			shadowOf(list).receiveResult(started.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
			assertEquals(save ? "same memo" : "memo 6 cat", stored(6));
			assertEquals(save ? "same memo" : null, stored(5));
		}
		assertEquals("memo 4", stored(4));
		assertTrue(shown(list, R.id.headFrame));
	}

	@Test
	public void aTapOpensTheViewerOnThatMemoAndBackGoesToTheCamera() throws Exception {
		MemoListActivity list = listOfSeven();
		// Tile 2 is photo 4. The viewer receives the tile position, and SingletonDTO's shared list
		// must hold photo 4 at that position.
		tile(list, 2).performClick();
		Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals(ViewMemoActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(2, view.getIntExtra("index", -1));
		assertEquals(paths[4], SingletonDTO.getInstance().getMemoItems().get(2).getImageAbsoluteDirectory());

		list.findViewById(R.id.btnBack).performClick();
		// Back on the list opens the camera screen and finishes the list.
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void backLeavesSelectModeFirstAndNoSelectModeOrTileWhileSearchingFindsNothing() throws Exception {
		MemoListActivity list = listOfSeven();
		tile(list, 0).performLongClick();
		// Back in select mode leaves select mode without finishing the screen.
		list.onBackPressed();
		assertTrue(shown(list, R.id.headFrame));
		assertFalse(list.isFinishing());

		list.findViewById(R.id.btnSearch).performClick();
		search(list, "memo");
		// A long press during search must not enter select mode.
		tile(list, 0).performLongClick();
		assertFalse(shown(list, R.id.selectModeFrame));
		search(list, "no such memo");
		assertEquals(0, tileCount(list));
		// The first back closes the search with no results showing; the second finishes the
		// screen.
		list.onBackPressed();
		assertFalse(list.isFinishing());
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}
}
