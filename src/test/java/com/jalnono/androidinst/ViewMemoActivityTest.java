/*
 * Robolectric tests of the memo viewer. The open method seeds three photos and two memos, then
 * reaches the viewer by clicking from the camera to the list and on to a tile. The tests then
 * drive the slider with synthetic touch events built by touch, swipe, tap and pinch. They read the
 * result back through page, showsPhoto and showsMemo. The fields paths and list are filled by
 * open, so each test calls it before any helper that reads them.
 */
package com.jalnono.androidinst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnono.androidinst.dto.MemoDTO;
import com.jalnono.androidinst.dto.SingletonDTO;
import com.jalnono.androidinst.libs.GestureImageView;
import com.jalnono.androidinst.libs.S3MySQLHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ViewMemoActivityTest extends AppTestBase {
	/**
	 * Colour of the photo at each index; showsPhoto compares the centre pixel against it, allowing
	 * a difference under 8 per channel.
	 */
	static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE };
	/**
	 * Index i holds the file of the photo dated March 5 minus i, so tile index and path index
	 * agree.
	 */
	final String[] paths = new String[3];
	MemoListActivity list;

	/**
	 * Three photos taken on March 5, 4 and 3 (the list shows them in this order), memos "first"
	 * and "second" on the first two; the viewer opened from the tile at index, its page shown.
	 */
	ViewMemoActivity open(int index) throws Exception {
		for (int i = 0; i < 3; i++) {
			// The time is passed in seconds; i = 2 gives March 3 at noon.
			paths[i] = addPhoto(i + ".jpg", COLORS[i], new GregorianCalendar(2024, Calendar.MARCH, 5 - i, 12, 0).getTimeInMillis() / 1000);
		}
		MainActivity camera = startCamera();
		S3MySQLHelper db = SingletonDTO.getInstance().getMySQLHelper();
		// Only the first two photos get a memo, so the third one shows the hint.
		for (int i = 0; i < 2; i++) {
			MemoDTO memo = new MemoDTO(db, paths[i]);
			memo.setContent(i == 0 ? "first" : "second");
			db.addMemo(memo);
		}
		camera.findViewById(R.id.btnBack).performClick();
		list = next(camera, MemoListActivity.class);
		tile(list, index).performClick();
		ViewMemoActivity viewer = next(list, ViewMemoActivity.class);
		// A short idle comes before showsPhoto starts polling the page.
		idleFor(300);
		showsPhoto(viewer, index);
		return viewer;
	}

	/**
	 * The page in view, as the slider has placed it.
	 */
	static GestureImageView page(ViewMemoActivity viewer) {
		ViewGroup slider = (ViewGroup) viewer.findViewById(R.id.playout);
		for (int i = 0; i < slider.getChildCount(); i++) {
			// The child whose left edge is at 0 is the one in view; null is returned when no child
			// sits there.
			if (slider.getChildAt(i).getLeft() == 0) {
				return (GestureImageView) slider.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Waits until the page shows the photo of the memo at index photo: 64x48 and in its colour.
	 */
	void showsPhoto(final ViewMemoActivity viewer, final int photo) throws InterruptedException {
		waitFor(() -> {
			GestureImageView page = page(viewer);
			// Returning false makes waitFor poll again until the bitmap has loaded.
			if (page == null || !(page.getDrawable() instanceof BitmapDrawable)) {
				return false;
			}
			Bitmap bitmap = ((BitmapDrawable) page.getDrawable()).getBitmap();
			// The point (32, 24) is the centre of the 64x48 bitmap.
			int pixel = bitmap.getPixel(32, 24);
			return bitmap.getWidth() == 64 && Math.abs(Color.red(pixel) - Color.red(COLORS[photo])) < 8
					&& Math.abs(Color.green(pixel) - Color.green(COLORS[photo])) < 8
					&& Math.abs(Color.blue(pixel) - Color.blue(COLORS[photo])) < 8;
		});
	}

	/**
	 * Asserts the memo text, or the hint when memo is empty, and the date of the shown page.
	 */
	static void showsMemo(ViewMemoActivity viewer, String memo, String date) {
		// Both visibilities are checked so that exactly one of the text and the hint is shown.
		assertEquals(memo.isEmpty() ? View.INVISIBLE : View.VISIBLE, viewer.findViewById(R.id.textContent).getVisibility());
		assertEquals(memo.isEmpty() ? View.VISIBLE : View.INVISIBLE, viewer.findViewById(R.id.textContentHint).getVisibility());
		assertEquals(memo, text(viewer, R.id.textContent));
		assertEquals(date, text(viewer, R.id.textDate));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void touch(View v, long down, int action, float x) {
		// Every event of one gesture shares the down time, and y stays at the vertical middle of
		// v.
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0));
	}

	/**
	 * One finger across the middle of v from x0 to x1; a fling lifts at once, a drag rests there
	 * first.
	 */
	static void swipe(View v, float x0, float x1, boolean fling) {
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, x0);
		// For x0 = 280 and x1 = 40, the moves go to 232, 184, 136, 88 and 40, 10 ms apart. A drag
		// adds a sixth move to 40 after 300 ms, so the finger rests before it lifts.
		for (int i = 1; i <= (fling ? 5 : 6); i++) {
			idleFor(i <= 5 ? 10 : 300);
			touch(v, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * Math.min(i, 5) / 5);
		}
		touch(v, down, MotionEvent.ACTION_UP, x1);
		// The idle gives the slide time to settle before the caller checks the page.
		idleFor(1000);
	}

	static void tap(View v) {
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, v.getWidth() / 2f);
		idleFor(50);
		touch(v, down, MotionEvent.ACTION_UP, v.getWidth() / 2f);
		idleFor(400);
	}

	static float scale(GestureImageView page) {
		float[] values = new float[9];
		page.getImageMatrix().getValues(values);
		// The x scale factor of the page's image matrix.
		return values[Matrix.MSCALE_X];
	}

	static int mediaRows(String path) {
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data=?", new String[] { path }, null)) {
			return cursor.getCount();
		}
	}

	@Test
	public void pageShowsPhotoMemoAndDateAndSwipesToNeighbours() throws Exception {
		ViewMemoActivity viewer = open(1);
		showsMemo(viewer, "second", "Mar 4");
		assertEquals("", text(viewer, R.id.textAddr));

		View slider = viewer.findViewById(R.id.playout);
		// Swiping right to left moves from the March 4 photo to the March 3 one.
		swipe(slider, 280, 40, true);
		showsPhoto(viewer, 2);
		showsMemo(viewer, "", "Mar 3");

		// Two swipes left to right go back from index 2 to index 0.
		swipe(slider, 40, 280, true);
		swipe(slider, 40, 280, true);
		showsPhoto(viewer, 0);
		showsMemo(viewer, "first", "Mar 5");
	}

	@Test
	public void tapTogglesFullScreenWhereDraggingDoesNotSlide() throws Exception {
		ViewMemoActivity viewer = open(1);
		View slider = viewer.findViewById(R.id.playout);
		// A tap hides the header, the memo and the date.
		tap(slider);
		assertEquals(View.GONE, viewer.findViewById(R.id.frameHeader).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.textContent).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.textDate).getVisibility());
		// While these are hidden, a drag leaves the memo at "second".
		swipe(slider, 280, 40, false);
		assertEquals("second", text(viewer, R.id.textContent));

		tap(slider);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.frameHeader).getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.textDate).getVisibility());
		// With the header shown again, the same drag slides to the March 3 page.
		swipe(slider, 280, 40, false);
		showsMemo(viewer, "", "Mar 3");
	}

	@Test
	public void deleteRemovesThePhotoEverywhereAndShowsANeighbour() throws Exception {
		ViewMemoActivity viewer = open(1);
		delete(viewer);
		assertEquals(0, mediaRows(paths[1]));
		assertFalse(new File(paths[1]).exists());
		// The memo lookup by "second" finds nothing after the delete.
		assertNull(SingletonDTO.getInstance().getMySQLHelper().getMemo("second"));
		showsPhoto(viewer, 2);
		showsMemo(viewer, "", "Mar 3");

		// Nothing follows the last memo any more.
		swipe(viewer.findViewById(R.id.playout), 280, 40, true);
		showsMemo(viewer, "", "Mar 3");

		delete(viewer);
		assertEquals(0, mediaRows(paths[2]));
		// With the last photo gone, the viewer falls back to index 0.
		showsPhoto(viewer, 0);
		showsMemo(viewer, "first", "Mar 5");

		// The only memo left goes too; the screen stays until it is closed.
		delete(viewer);
		assertEquals(0, mediaRows(paths[0]));

		viewer.findViewById(R.id.btnClose).performClick();
		assertTrue(viewer.isFinishing());
		// Resuming the list by hand lets it reload its tiles, which are then 0.
		new Instrumentation().callActivityOnResume(list);
		idleFor(100);
		assertEquals(0, tileCount(list));
	}

	static void delete(ViewMemoActivity viewer) {
		viewer.findViewById(R.id.btnDelete).performClick();
		idleFor(100);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(1000);
	}

	@Test
	public void tapOnHintOrTextEditsTheMemo() throws Exception {
		ViewMemoActivity viewer = open(2);
		edit(viewer, R.id.textContentHint, "new");
		showsMemo(viewer, "new", "Mar 3");
		edit(viewer, R.id.textContent, "changed");
		showsMemo(viewer, "changed", "Mar 3");
	}

	/**
	 * A tap on view opens the editor of the shown (third) photo, where memo is saved.
	 */
	void edit(ViewMemoActivity viewer, int view, String memo) {
		viewer.findViewById(view).performClick();
		SaveImageActivity editor = next(viewer, SaveImageActivity.class);
		// The default of true makes this fail if the "save" extra is missing.
		assertFalse(editor.getIntent().getBooleanExtra("save", true));
		assertEquals(paths[2], editor.getIntent().getStringExtra("filePath"));
		((EditText) editor.findViewById(R.id.editText1)).setText(memo);
		editor.findViewById(R.id.buttonSave).performClick();
		assertTrue(editor.isFinishing());
		// Resuming the viewer by hand lets it show the saved memo.
		new Instrumentation().callActivityOnResume(viewer);
	}

	@Test
	public void pinchInFullScreenScalesUpToTheMaxScale() throws Exception {
		ViewMemoActivity viewer = open(1);
		tap(viewer.findViewById(R.id.playout));
		GestureImageView page = page(viewer);
		float fit = scale(page);
		// Even counted from where the scale detector starts (its minimum span), this is 10x.
		pinch(page, 20, 80, 320, 1280, 3200);
		assertEquals(7f, scale(page) / fit, 0.001f);

		tap(page);
		// A tap returns the page to its fitted scale.
		assertEquals(fit, scale(page), 0.0001f);
	}

	/**
	 * Two fingers about the middle of v: down spans[0] pixels apart, then moving to each span.
	 */
	static void pinch(View v, float... spans) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].y = v.getHeight() / 2f;
		}
		// Pointer index 1, shifted into the action bits, marks the second finger for POINTER_DOWN
		// and POINTER_UP.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		long down = SystemClock.uptimeMillis();
		// With 5 spans, there are 8 events: step 0 is DOWN, step 1 is POINTER_DOWN, steps 2 to 5
		// are MOVE, step 6 is POINTER_UP and step 7 is UP.
		for (int step = 0; step < spans.length + 3; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 1 ? MotionEvent.ACTION_POINTER_DOWN | second
					: step <= spans.length ? MotionEvent.ACTION_MOVE
					: step == spans.length + 1 ? MotionEvent.ACTION_POINTER_UP | second : MotionEvent.ACTION_UP;
			// The clamped index gives spans[0] for steps 0 and 1, then spans[1] to spans[4], and
			// the last span for both lifts.
			float span = spans[Math.max(0, Math.min(step - 1, spans.length - 1))];
			coords[0].x = v.getWidth() / 2f - span / 2;
			coords[1].x = v.getWidth() / 2f + span / 2;
			// DOWN and UP carry only the first finger, so the event counts one pointer.
			int pointers = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
			v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, pointers, props, coords,
					0, 0, 1, 1, 0, 0, 0, 0));
			idleFor(20);
		}
	}
}
