package com.jalnono.androidinst.libs;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Preview of an open camera. The camera shows on this view's surface while it exists; the
 * owner releases the camera and calls onStop first.
 */
public class S3Camera extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;

	public S3Camera(Context context, Camera camera) {
		super(context);
		mCamera = camera;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			mCamera.stopPreview();
			startPreview(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	/**
	 * The camera is about to be released: later surface events leave it alone.
	 */
	public void onStop() {
		mCamera = null;
	}

	private void startPreview(SurfaceHolder holder) {
		if (mCamera == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e("S3Camera", "preview failed", e);
		}
	}
}
