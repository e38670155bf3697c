/*
 * Sets a view's size and left margin, animates that margin over time, shows or hides the soft
 * keyboard, and formats a Calendar with a pattern. The margin helpers need the view's layout
 * params to be MarginLayoutParams. swipeView drives setViewMarginLeft on every frame through
 * startValueAnimator.
 */
package com.jalnono.androidinst.libs;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * View sizing, margin animation, keyboard and date helpers shared by the screens.
 */
public class S3Util {
	/**
	 * Default swipe length in milliseconds.
	 */
	private static final int SWIPE_DURATION = 300;

	public static float dp2px(Context context, float dp) {
		// Scales by the screen density: 10 dp on a density of 2 gives 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static void setViewWidth(View view, int width) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Changing the params object alone does not relayout; setLayoutParams applies the change.
		params.width = width;
		view.setLayoutParams(params);
	}

	public static void setViewWidthHeight(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	/**
	 * With refresh, the view is laid out again at once, as a drag or an animation needs. Without
	 * it, the margin takes effect at the next layout pass, such as the one after addView.
	 */
	public static void setViewMarginLeft(View view, int px, boolean refresh) {
		// The parent layout must give MarginLayoutParams, or this cast fails.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.leftMargin = px;
		if (refresh) {
			view.requestLayout();
		}
	}

	public static int getViewMarginLeft(View view) {
		return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin;
	}

	public static void swipeView(View view, int targetMarginLeft, Animator.AnimatorListener listener) {
		swipeView(view, targetMarginLeft, listener, SWIPE_DURATION);
	}

	/**
	 * Animates the left margin from where it is now to targetMarginLeft.
	 */
	public static void swipeView(final View view, int targetMarginLeft, Animator.AnimatorListener listener, int durationMs) {
		// The start value is read once, at call time: moving a margin of 0 to -300 over 300 ms
		// shifts it about one pixel per millisecond.
		startValueAnimator(getViewMarginLeft(view), targetMarginLeft, new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ofInt yields Integer values, so the cast unboxes; refresh lays the view out on
				// every frame.
				setViewMarginLeft(view, (int) animation.getAnimatedValue(), true);
			}
		}, listener, durationMs);
	}

	public static ValueAnimator startValueAnimator(int from, int to, ValueAnimator.AnimatorUpdateListener updateListener,
			Animator.AnimatorListener listener, long ms) {
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(ms);
		animator.addUpdateListener(updateListener);
		// With a null listener, only the frame updates run.
		if (listener != null) {
			animator.addListener(listener);
		}
		animator.start();
		// Returned so that a caller can cancel the animation.
		return animator;
	}

	public static void ShowKeyboard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus comes first so the input goes to this view; SHOW_IMPLICIT asks for the keyboard
		// without forcing it.
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void HideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static String toReadableDate(Calendar calendar, String pattern) {
		// A new formatter on each call, using the default time zone and locale.
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}
}
