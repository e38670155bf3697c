package com.jalnono.androidinst.libs;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * ImageView that fits its picture into the view. While zoom is enabled, its touch listener scales
 * the picture between the min and max scale and moves it; an Animation runs step by step until
 * its update says to stop.
 */
public class GestureImageView extends ImageView {
	private static final int ANIMATION_STEP_MS = 16;

	private float minScale = 1f;
	private float maxScale = 1f;
	private float scale = 1f;
	/* offset of the picture's centre from the view's centre */
	private float positionX = 0f;
	private float positionY = 0f;
	private boolean zoomEnabled = false;
	private final GestureImageViewTouchListener touchListener;
	private Animation animation;
	private long lastStepTime;

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			if (animation == null) {
				return;
			}
			long now = SystemClock.uptimeMillis();
			if (animation.update(GestureImageView.this, now - lastStepTime)) {
				lastStepTime = now;
				postDelayed(this, ANIMATION_STEP_MS);
			} else {
				animation = null;
			}
		}
	};

	public GestureImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		touchListener = new GestureImageViewTouchListener(this);
		setOnTouchListener(touchListener);
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
	}

	/**
	 * Turning zoom off stops any animation and fits the picture again.
	 */
	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
		if (!enabled) {
			animationStop();
			scale = 1f;
			positionX = 0f;
			positionY = 0f;
			redraw();
		}
	}

	boolean isZoomEnabled() {
		return zoomEnabled;
	}

	public void setOnSlideToNextImage(GestureImageViewTouchListener.OnSlideToNextImage onSlideToNextImage) {
		touchListener.setOnSlideToNextImage(onSlideToNextImage);
	}

	float getScale() {
		return scale;
	}

	/**
	 * Scales by factor within the min and max scale; the point of the picture under the focus
	 * stays there.
	 */
	void zoomBy(float factor, float focusX, float focusY) {
		float newScale = Math.max(minScale, Math.min(maxScale, scale * factor));
		float change = newScale / scale;
		float focusFromCenterX = focusX - getWidth() / 2f;
		float focusFromCenterY = focusY - getHeight() / 2f;
		positionX = focusFromCenterX - (focusFromCenterX - positionX) * change;
		positionY = focusFromCenterY - (focusFromCenterY - positionY) * change;
		scale = newScale;
		redraw();
	}

	void moveBy(float offsetX, float offsetY) {
		positionX += offsetX;
		positionY += offsetY;
		redraw();
	}

	void animationStart(Animation animation) {
		animationStop();
		this.animation = animation;
		lastStepTime = SystemClock.uptimeMillis();
		postDelayed(animationStep, ANIMATION_STEP_MS);
	}

	void animationStop() {
		animation = null;
		removeCallbacks(animationStep);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		redraw();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		redraw();
	}

	private void redraw() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int drawableWidth = drawable.getIntrinsicWidth();
		int drawableHeight = drawable.getIntrinsicHeight();
		float drawScale = Math.min((float) getWidth() / drawableWidth, (float) getHeight() / drawableHeight) * scale;

		Matrix matrix = new Matrix();
		matrix.setTranslate(-drawableWidth / 2f, -drawableHeight / 2f);
		matrix.postScale(drawScale, drawScale);
		matrix.postTranslate(getWidth() / 2f + positionX, getHeight() / 2f + positionY);
		setImageMatrix(matrix);
	}
}
