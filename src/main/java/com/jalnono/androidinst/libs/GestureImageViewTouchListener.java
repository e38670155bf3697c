package com.jalnono.androidinst.libs;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Touch handling of a GestureImageView. While zoom is enabled: a pinch scales, a drag moves a
 * zoomed picture and a fling keeps it moving; a horizontal fling on a picture that is not zoomed
 * in asks for the next image instead, and a tap clicks the view. With zoom off the view handles
 * its own touches.
 */
public class GestureImageViewTouchListener implements View.OnTouchListener {
	public interface OnSlideToNextImage {
		public void onSlideToNextImage(int velocityX);
	}

	private final GestureImageView view;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnSlideToNextImage onSlideToNextImage;

	public GestureImageViewTouchListener(final GestureImageView view) {
		this.view = view;
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				view.animationStop();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return view.performClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (view.getScale() > 1f) {
					view.moveBy(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (view.getScale() > 1f) {
					FlingAnimation fling = new FlingAnimation();
					fling.setVelocityX(velocityX);
					fling.setVelocityY(velocityY);
					fling.setListener(new FlingAnimationListener() {
						@Override
						public void onMove(float offsetX, float offsetY) {
							view.moveBy(offsetX, offsetY);
						}

						@Override
						public void onComplete() {
						}
					});
					view.animationStart(fling);
				} else if (Math.abs(velocityX) > Math.abs(velocityY) && onSlideToNextImage != null) {
					onSlideToNextImage.onSlideToNextImage((int) velocityX);
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				view.zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setOnSlideToNextImage(OnSlideToNextImage onSlideToNextImage) {
		this.onSlideToNextImage = onSlideToNextImage;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!view.isZoomEnabled()) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
