/*
 * Camera screen that previews camera 0 or 1, focuses where the user taps, cycles the flash,
 * switches cameras and takes pictures. onStart posts cameraStart, which opens the camera after a
 * delay and then shows the preview; onStop cancels pending steps and releases the camera, and the
 * switch button runs these two in turn. A shot is written to a file, passed to PhotoUtil's
 * orientation, time and address calls using the accelerometer angle, and handed to
 * SaveImageActivity, whose OK result refreshes the gallery grid. Location updates keep the latest
 * coordinates, which go into the camera's GPS parameters at the next start.
 */
package com.jalnono.androidinst;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalnono.androidinst.adapter.GalleryGridAdapter;
import com.jalnono.androidinst.libs.PhotoUtil;
import com.jalnono.androidinst.libs.S3Camera;
import com.jalnono.androidinst.libs.S3File;
import com.jalnono.androidinst.libs.S3Intent;
import com.jalnono.androidinst.libs.S3Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity implements LocationListener{
	private FrameLayout cameraLayer;
	private GridView gallery;
	private GalleryGridAdapter galleryGridAdapter;
		
	private MainActivity mActivity;
	
	/**
	 * Makes getCameraInstance open camera 0 instead of toggling; it is cleared after each
	 * successful open and set again in onResume, so a return to the screen opens camera 0 while
	 * the switch button alternates ids.
	 */
	static boolean isFirstActive = true;
	
	/**
	 * Written as the picture's orientation; it is set from the accelerometer and raised by 180 at
	 * capture for camera 1, until the next sensor reading overwrites it.
	 */
	int pictureRotateAngle = 0;
	/**
	 * Set when the preview becomes visible and cleared in onStop; tap-to-focus and the camera
	 * switch do nothing while it is false.
	 */
	boolean cameraReady = false;
	
	String provider = null;
	/**
	 * 0.0 stands for unknown, so cameraStart skips latitude and longitude when either one is zero,
	 * and skips altitude when it is zero.
	 */
	double _lat = 0.0;
	double _lng = 0.0;
	double _alt = 0.0;
	/**
	 * 30 dp in pixels, used both as the focus square's side and as its offset from the touch.
	 */
	int dp30;
	
	private String country;
	
	/* Camera related */
	private Camera mCamera;		
	private S3Camera mPreviewCamera;
	/**
	 * Static, so it outlives the activity instance; camera 1 gets the extra 180 degrees at
	 * capture.
	 */
	protected static int currentCameraId;
	
	/**
	 * Flash state: 1 auto, 2 torch, 3 off; each press moves 1 to 2 to 3 and back to 1.
	 */
	int flashType = 1;
	
	SensorManager sensorManager;
	LocationManager lm;
	
	/**
	 * Maps the accelerometer's x reading in m/s² to an angle: below -7 gives 180, from -7 up to 7
	 * gives 90, and 7 or above gives 0; a phone held upright reads about 0 and so yields 90.
	 */
	SensorEventListener orientationMonitor = new SensorEventListener(){
		public void onSensorChanged( SensorEvent event ){
			float[] av = event.values;
			float x = av[0];
			if(x < -7)
				pictureRotateAngle = 180;
			else if(x < 7)
				pictureRotateAngle = 90;
			else {
				pictureRotateAngle = 0;
			}
		}
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	private FrameLayout fragmentHolder;
	private int screenWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		screenWidth = displaymetrics.widthPixels;
				
		dp30 = (int) S3Util.dp2px(this, 30);
		
		fragmentHolder = (FrameLayout) findViewById(R.id.fragmentHolder);
		FrameLayout cameraView = (FrameLayout) findViewById(R.id.camera);
		cameraLayer = (FrameLayout) findViewById(R.id.cameraLayer);
		// All three frames take the full screen width, and the margins below work out to zero.
		S3Util.setViewWidth(fragmentHolder, screenWidth);
		S3Util.setViewWidth(cameraView, screenWidth);
		S3Util.setViewWidth(cameraLayer, screenWidth);
		
		S3Util.setViewMarginLeft(cameraView, screenWidth*0, false);
		S3Util.setViewMarginLeft(cameraLayer, screenWidth*0, false);
		
		cameraView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				SensePoint(event);
				return false;
			}
		});
				
		focusRectangle = (TextView) findViewById(R.id.focusRectangle);
		
		mActivity = this;
		
		getLocation();
		
		final ImageView flashOption = (ImageView) findViewById(R.id.cameraFlashOption);
		flashOption.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Before the camera opens, and while it switches, the flash stays as it is.
				if(mCamera == null)
					return;
				switch(flashType){
				case 1:
					flashOption.setImageResource(R.drawable.flash_camera_on);
					flashType = 2;
					break;
				case 2:
					flashOption.setImageResource(R.drawable.flash_camera_off);
					flashType = 3;
					break;
				case 3:
					flashOption.setImageResource(R.drawable.flash_camera_auto);
					flashType = 1;
					break;
				default:
				}
				
				// The new flash mode is applied to the open camera right away; a camera without
				// that mode, such as a front one, rejects it and keeps its own.
				Camera.Parameters p = mCamera.getParameters();
			
				if(flashType == 2){
			         p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			     }else if(flashType == 3){
			    	 p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			     }else if(flashType == 1){
			    	 p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			     }
				
				try{
					mCamera.setParameters(p);
				}catch( Exception e ){
				}
				
			}
		});
		
		final ImageView cameraChange = (ImageView) findViewById(R.id.cameraChange);
		cameraChange.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onStop releases the camera and cancels pending starts, then cameraStart opens
				// the next one; because isFirstActive was cleared at the last open,
				// getCameraInstance toggles the id.
				if(cameraReady){
					onStop();
					cameraStart();
				}
			}
		});
		
		final ImageView takePictureBtn = (ImageView) findViewById(R.id.button1);
		
		final ImageView backBtn = (ImageView) findViewById(R.id.btnBack);
		takePictureBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the click listener below still fire after the icon swap.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					takePictureBtn.setImageResource(R.drawable.camera_shot_press);
				else if(event.getAction() == MotionEvent.ACTION_OUTSIDE ||
						event.getAction() == MotionEvent.ACTION_UP ||
						event.getAction() == MotionEvent.ACTION_CANCEL)
					takePictureBtn.setImageResource(R.drawable.camera_take_picture);
				return false;
			}
		});
		takePictureBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(mCamera == null)
					return;
				mCamera.takePicture(null, null, new Camera.PictureCallback(){
					
					@Override
					public void onPictureTaken( byte[] data, Camera camera ){
						// The preview stays stopped while the file is written and the save screen
						// is opened; it starts again when the file cannot be written.
						mCamera.stopPreview();
						
						/*
						 * Save from data into file
						 */
						String filePath = S3File.getFilenameWithDirectory( false, S3File.getFilename() );
						
						File pictureFile = new File(filePath);
						
						try {
							// Closing in finally releases the file even when the write fails; both
							// kinds of failure restart the preview below.
							FileOutputStream fos = new FileOutputStream(pictureFile);
							try {
								fos.write(data);
							} finally {
								fos.close();
							}
							
							// camera 1 needs an extra 180 degrees on top of the sensor angle
							if(currentCameraId == 1){								
								pictureRotateAngle += 180;								
							} 
							
							PhotoUtil.setPhotoOrientation( pictureFile.getAbsolutePath(), pictureRotateAngle );
							
							Calendar c = Calendar.getInstance();
							PhotoUtil.setPhotoTime( c, pictureFile.getAbsolutePath() );
							PhotoUtil.getPhotoAddress( MainActivity.this, pictureFile.getAbsolutePath() );
							
							Intent i = new Intent( mActivity, SaveImageActivity.class );
							i.putExtra("save", true);
							i.putExtra("filePath", filePath);
							
							takePictureBtn.setImageResource(R.drawable.camera_take_picture);							
							
							// Request code 1 is the one onActivityResult checks before refreshing
							// the gallery.
							MainActivity.this.startActivityForResult(i, 1);							
							
						} catch (FileNotFoundException e) {
							// FileNotFoundException is a subclass of IOException, so this catch
							// has to come first.
							e.printStackTrace();
							mCamera.startPreview();
						} catch (IOException e) {
							e.printStackTrace();
							mCamera.startPreview();
						}
					}
				});
			}
		});
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				S3Intent.changeScene(mActivity, MemoListActivity.class, true);
			}
		});
		
		sensorManager = (SensorManager)getSystemService( SENSOR_SERVICE );
		
		setBeforeImage();
		
		/* send log */
		SendANData();
	}
	
	@Override
	public void onWindowFocusChanged( boolean focus ){
		super.onWindowFocusChanged(focus);
		if( focus ){
			HideSystemBar();
		}		
	}
	
	@SuppressLint("InlinedApi")
	private void HideSystemBar(){
		// Immersive sticky full screen: both bars stay hidden and return only briefly after a
		// swipe. It is reapplied on resume and on every focus gain.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
	
	/**
	 * Shows the photos of the app's picture folder, newest first, four to a row.
	 */
	private void setBeforeImage(){
		gallery = (GridView) findViewById(R.id.gallery);
		galleryGridAdapter = new GalleryGridAdapter(this, S3File.getDirectory(false), screenWidth / 4);
		gallery.setAdapter(galleryGridAdapter);
	}
	private void SendANData(){
		// Reports a screen view named Camera-Activity to the global Analytics tracker.
		Tracker t = ((instApplication) getApplication())
				.getTracker(instApplication.TrackerName.GLOBAL_TRACKER);
		
		t.setScreenName("Camera-Activity");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	
	/**
	 * Runs the delayed steps of cameraStart; onStop drops the ones still waiting.
	 */
	Handler cameraHandler = new Handler();
	
	/**
	 * Opens the camera 300 ms after the call and shows the preview 200 ms after that. Both steps
	 * run on cameraHandler so onStop can cancel them, and nothing is shown when no camera opens.
	 */
	private void cameraStart(){
		cameraHandler.postDelayed(new Runnable(){
			@Override
			public void run(){
				
				mCamera = getCameraInstance();
				if(mCamera != null){
					
					mPreviewCamera = new S3Camera( mActivity.getApplicationContext(), mCamera );
					
					Camera.Parameters params = mCamera.getParameters();
					
					if(_lat != 0.0 && _lng != 0.0){
						params.setGpsLatitude( _lat );
						params.setGpsLongitude( _lng );
					}
					if(_alt != 0.0){
						params.setGpsAltitude( _alt );
					}
					
					// Auto focus is used only when the device has the feature and this camera
					// lists it. Any exception here leaves all these parameters, the GPS ones
					// included, unapplied.
					try{
						List<String> focusModes = params.getSupportedFocusModes();
						if (mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS) 
		                        && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)){
		                	
		                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		                    
		                }
						
						mCamera.setParameters( params );
					}catch( Exception e ){
					}
					
					mCamera.setDisplayOrientation( 90 );
					
					// The layer then holds only the new preview, which is added hidden and shown
					// together with cameraReady once the loader is hidden.
					cameraLayer.removeAllViews();
					mPreviewCamera.setVisibility(View.GONE);
					cameraLayer.addView(mPreviewCamera);
					cameraHandler.postDelayed(new Runnable(){
						public void run(){
							mActivity.findViewById(R.id.loaderflash).setVisibility(View.GONE);
							mPreviewCamera.setVisibility(View.VISIBLE);
							
							cameraReady = true;
						}
					}, 200);
				}
			}
		}, 300);
		
	}
	
	@Override
	public void onStart(){
		cameraStart();		
		super.onStart();
	}
	
	public void SlideToDown(){
		// Moves the loader down by one parent height over 400 ms and keeps it at the end position.
		TranslateAnimation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
		slide.setDuration(400);
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		findViewById(R.id.loaderflash).startAnimation(slide);
	}	

	/**
	 * Fits the image within scaleWidth x scaleHeight and keeps its aspect ratio; without a
	 * positive size it decodes at full size. Example: 4000x3000 bytes with 800x800 give
	 * inSampleSize 2, a 2000x1500 decode, then 800x600.
	 */
	public static Bitmap makeBitmapFromByteArray(byte[] imgData , int scaleWidth ,int scaleHeight) {
		WeakReference<Bitmap> mBitmapReference;
		if (scaleWidth > 0 && scaleHeight > 0)
		{
			//크기를 측정한다.
			BitmapFactory.Options mOptions = new BitmapFactory.Options();
			mOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(imgData, 0, imgData.length, mOptions);
			mOptions.inSampleSize = calculateInSampleSize(mOptions, scaleWidth,
					scaleHeight);
			mOptions.inJustDecodeBounds = false;

			Bitmap bm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length,
					mOptions);

			int oriWidth = bm.getWidth();
			int oriHeight = bm.getHeight();

			// Width is fitted first and then height, each change shrinking the other side by the
			// same ratio.
			if (oriWidth > scaleWidth) {
				oriHeight = (int) (oriHeight * ((double) scaleWidth / oriWidth));
				oriWidth = scaleWidth;
			}
			if (oriHeight > scaleHeight) {
				oriWidth = (int) (oriWidth * ((double) scaleHeight / oriHeight));
				oriHeight = scaleHeight;
			}
			
			Bitmap bm2 = Bitmap.createScaledBitmap(bm, oriWidth, oriHeight, false);
			if (bm2 != bm) {
				// Same bitmap is returned if sizes are the same
				bm.recycle();
			}
			
			mBitmapReference = new WeakReference<Bitmap>(bm2);
		}else {
			
			Bitmap bm = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);			
			mBitmapReference = new WeakReference<Bitmap>(bm);
		}
		
		
		return mBitmapReference.get() != null  ?  mBitmapReference.get() : null;

	}
  	
	/**
	 * Returns the largest power of two that keeps both sides, divided by it, above the request, or
	 * 1 when the image already fits. For 4000x3000 against 800x800, 1500/2 = 750 stops the loop at
	 * 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 이미지 사이즈를 읽어온다.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
		
			// 1/2 크기를 inSampleSize로 나눈 값이 요구하는 가로와 세로보다 모두 클 동안 샘플크기를 2배로 한다.
			while ((halfHeight / inSampleSize) > reqHeight&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
		}
	
	/**
	 * Square shown at the last touch and hidden again one second later.
	 */
	TextView focusRectangle;
	Handler removeFocusRectHandler = new Handler();
	Runnable removeFocusRectRunnable = new Runnable(){
		@Override
		public void run() {
			focusRectangle.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Ignores touches until the camera is ready, turns the touch ellipse into a rectangle, maps it
	 * to the camera's -1000..1000 area space and autofocuses there.
	 */
	public void SensePoint(MotionEvent e){

		if(!cameraReady || mCamera == null)
			return;
		try{
				Rect meteringRect = new Rect( (int)(e.getX() - e.getTouchMajor()/2), (int)(e.getY()-e.getTouchMinor()/2), (int)(e.getX()+e.getTouchMajor()/2), (int)(e.getY()+e.getTouchMinor()/2) );
				Camera.Parameters cameraPara = mCamera.getParameters();
				
				Rect rectFocus = new Rect();
				
				// Example: on a 1080-pixel-wide preview, a left edge at 540 becomes
				// 540*2000/1080-1000 = 0, the center. A zero-sized preview divides by zero, and
				// then the touch is dropped before anything is shown.
				try{
					// Convert meteringRect which is measured with pixel coordinates to focusRect which
					// is measured with camera coordinates system.
					rectFocus.set(
					(meteringRect.left*2000/mPreviewCamera.getWidth())-1000, 
					(meteringRect.top*2000/mPreviewCamera.getHeight())-1000, 
					(meteringRect.right*2000/mPreviewCamera.getWidth())-1000, 
					(meteringRect.bottom*2000/mPreviewCamera.getHeight())-1000
					);
				}catch( ArithmeticException aEx ){
					return;
				}
				
				focusRectangle.getLayoutParams().width = dp30;
				focusRectangle.getLayoutParams().height = dp30;
				
                // The square spans from dp30 left of and above the touch to the touch point
                // itself.
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) focusRectangle.getLayoutParams();
                
                int leftMargin = (int) (e.getX()-dp30);
                int topMargin = (int) (e.getY()-dp30);
                
                mlp.leftMargin = leftMargin;
                mlp.topMargin = topMargin;                
                focusRectangle.requestLayout();
                
                focusRectangle.setVisibility(View.VISIBLE);
                
                // Cancelling the pending hide first makes each tap restart the one-second timer.
                removeFocusRectHandler.removeCallbacks(removeFocusRectRunnable);
                removeFocusRectHandler.postDelayed(removeFocusRectRunnable, 1000);
                
				List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
				// 1000 is the highest weight the camera API accepts.
				focusAreas.add( new Camera.Area( rectFocus, 1000 ) );
				
				cameraPara.setFocusMode( Camera.Parameters.FOCUS_MODE_AUTO );
				cameraPara.setFocusAreas( focusAreas );
				mCamera.setParameters( cameraPara );
				
			}catch(Exception ee){
				
			}
		
			// Runs even when the parameters above threw, except in the division case that returns
			// early. With no callback, the focus result is ignored.
			mCamera.autoFocus( null );
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the save screen rescans the grid.
		if(requestCode == 1 && resultCode == RESULT_OK){			
			galleryGridAdapter.notifyDataSetChanged();
			gallery.setAdapter(galleryGridAdapter);
		}
	}	
	
	
	@Override
	protected void onStop(){				
		// Drops queued start steps so no camera opens after this point.
		cameraHandler.removeCallbacksAndMessages(null);
		if(mCamera != null) {
			
			if (mPreviewCamera != null) {
				mPreviewCamera.onStop();
			}
								
			// Preview and callbacks are detached before release, since a released camera cannot be
			// used. Nulling mCamera makes the buttons and SensePoint treat the camera as absent.
			mCamera.stopPreview();
	        mCamera.setPreviewCallback(null);
	        mPreviewCamera.getHolder().removeCallback(mPreviewCamera);
			
	        mCamera.release();
	        mCamera = null;       
		}
		cameraReady = false;
		
		super.onStop();
	}	
	@Override
	protected void onDestroy(){
		// getLocation asked for updates in onCreate; they end with the screen.
		lm.removeUpdates(this);
		super.onDestroy();
	}
	@Override
	public void onPause(){		
		// Pairs with the registration in onResume, so the accelerometer is read only while the
		// screen is resumed.
		sensorManager.unregisterListener( orientationMonitor );
		super.onPause();
	}
	@Override
	protected void onResume(){
		sensorManager.registerListener(orientationMonitor, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);	
		isFirstActive = true;
		HideSystemBar();
		
		super.onResume();
	}
	
	/**
	 * Returns null when Camera.open throws, for example for an id that doesn't exist or a camera
	 * in use; in that case the id is already toggled and isFirstActive keeps its value.
	 */
	public static Camera getCameraInstance(){
		Camera c = null;
		try {
			
			if(isFirstActive) {
				currentCameraId = 0;
			} else{
				if(currentCameraId == 0)
					currentCameraId = 1;
				else
					currentCameraId = 0;
			}
			
			c = Camera.open(currentCameraId);
			isFirstActive = false;
		}
		catch (Exception e){
			
		}
		return c;
	}
	
	 
	private void getLocation(){
	    lm = (LocationManager)getSystemService(LOCATION_SERVICE);
	    Criteria c = new Criteria();
	    provider = lm.getBestProvider(c, true);
	    // Falls back to the first enabled provider; provider stays null when none is enabled, and
	    // then only the network provider is asked.
	    if (provider==null || !lm.isProviderEnabled(provider)) {
	        List<String> list = lm.getAllProviders();
	        for (int i=0; i<list.size(); i++) {
	            String temp = list.get(i);
	            if (lm.isProviderEnabled(temp)) {
	                provider = temp;
	                break;
	            }
	        }
	    }
	    Location location = provider == null ? null : lm.getLastKnownLocation(provider);
	    
	    // Updates come every 5 seconds with no minimum distance; a last known location is applied
	    // at once, and without one the network provider is asked as well.
	    if (provider != null)
	    	lm.requestLocationUpdates(provider, 5000, 0, this);
	    if(location == null)
	    	lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 0, this);
	    else
	    	onLocationChanged(location);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Only stores the fix, which reaches the camera at the next cameraStart.
		_lat = location.getLatitude();
		_lng = location.getLongitude();
		_alt = location.getAltitude();
	}
	@Override
	public void onProviderDisabled(String provider) {}
	
	@Override
	public void onProviderEnabled(String provider) {}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * Returns null when the geocoder fails and when it finds no address. Otherwise it joins the
	 * country, postal code, locality, thoroughfare and feature, skipping null parts, and sets
	 * country as a side effect.
	 */
	public String getAddress(double lat, double lng){
		String addr = null;
		Geocoder gcd = new Geocoder(this, Locale.getDefault());
		List<Address> addresses = null;
		try {
			// Asks for at most one result; any exception, such as no reachable geocoding service,
			// leaves addresses null.
			addresses = gcd.getFromLocation(lat, lng, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(addresses == null){
			Log.e("getAddress", "주소 데이터 얻기 실패");
			return null;
		}
		
		if(addresses.size()>0){
			Address curAddr = addresses.get(0);
			addr = curAddr.getCountryName()+" ";
			if(curAddr.getPostalCode() != null)
				addr += curAddr.getPostalCode()+" ";
			if(curAddr.getLocality() != null)
				addr += curAddr.getLocality()+" ";
			if(curAddr.getThoroughfare() != null)
				addr += curAddr.getThoroughfare()+" ";
			if(curAddr.getFeatureName() != null)
				addr += curAddr.getFeatureName();
			
			country = curAddr.getCountryName();
		}
		
		return addr;
	}
}
