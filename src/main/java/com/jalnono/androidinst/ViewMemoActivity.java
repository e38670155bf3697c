/*
 * Shows the memo images from the shared memo list one page at a time. The user can swipe between
 * memos, switch between an overlay mode and a full-screen zoom mode, edit a memo's text, or delete
 * a memo. onCreate reads the "index" extra and, 300 ms later, initializes the ViewSlider. The
 * slider then calls getView to build a GestureImageView for each page, and onViewChange and
 * onViewChangeComplete to make a page current. curMemo, curMemoIndex and curGestureView are the
 * state that those callbacks, the click handlers and onResume share. A page first shows a micro
 * thumbnail; once it settles, a downsampled full bitmap replaces it, and the thumbnails of its
 * neighbours are cached on their MemoDTO objects.
 */
package com.jalnono.androidinst;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalnono.androidinst.dto.MemoDTO;
import com.jalnono.androidinst.dto.SingletonDTO;
import com.jalnono.androidinst.libs.GestureImageView;
import com.jalnono.androidinst.libs.GestureImageViewTouchListener;
import com.jalnono.androidinst.libs.PhotoUtil;
import com.jalnono.androidinst.libs.S3File;
import com.jalnono.androidinst.libs.SendLog;
import com.jalnono.androidinst.libs.ViewSlider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ViewMemoActivity extends BaseActivity {

	/**
	 * Signed fling velocities passed to ViewSlider.swipeView. The delete handler uses VEL_TO_RIGHT
	 * when a memo still sits at the deleted index, and VEL_TO_LEFT otherwise.
	 */
	private static int VEL_TO_RIGHT = -3000;
	private static int VEL_TO_LEFT = 3000;
	
	/**
	 * This is the same list object that SingletonDTO returned, so the delete handler's remove
	 * changes that list.
	 */
	List<MemoDTO> memoItems = null;
	/**
	 * Index into memoItems of the current page. The slider callbacks keep it in step with curMemo.
	 */
	int curMemoIndex = 0;
	
	FrameLayout frameHeader;
	TextView txtContent;
	TextView txtContentHint;
	TextView txtDate;
	TextView txtAddr;
	View bottomGradient;
	MemoDTO curMemo;
	/**
	 * Stays null until the slider first reports a view change, so onViewClick and
	 * onWindowFocusChanged check it before use.
	 */
	GestureImageView curGestureView;

	ImageView imageView1;
	
	ViewSlider viewSlider;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewmemo);

		this.HideSystemBar();
		
		memoItems = SingletonDTO.getInstance().getMemoItems();
		if(memoItems == null)
			this.finish();
		else{
			// The default of -1 marks a missing extra, which takes the finish branch.
			curMemoIndex = getIntent().getIntExtra("index", -1);
			if(curMemoIndex < 0){
				this.finish();
			}else{
				curMemo = memoItems.get(curMemoIndex);
				viewSlider = (ViewSlider)findViewById(R.id.playout);
				viewSlider.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onViewClick();
					}
				});
				
				// Runs 300 ms later on the UI thread. Until it runs, no page exists and
				// curGestureView stays null.
				viewSlider.postDelayed(new Runnable(){
					@Override
					public void run() {
						viewSlider.initialize(onViewSliderEvent, memoItems.size(), curMemoIndex);
					}}, 300);
				
				txtContent = (TextView)findViewById(R.id.textContent);
				txtContentHint = (TextView)findViewById(R.id.textContentHint);
				txtDate = (TextView)findViewById(R.id.textDate);
				txtAddr = (TextView)findViewById(R.id.textAddr );
				bottomGradient = findViewById(R.id.bottomGradient);
				frameHeader = (FrameLayout) findViewById(R.id.frameHeader);

				findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

				findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// On YES, the steps run in order: delete the MediaStore row matched by
						// file path, call S3File.deleteFile, delete the DB record, remove the memo
						// from the list, then swipe. For example, with 3 memos, deleting index 0
						// leaves 0 < 2 and swipes VEL_TO_RIGHT, while deleting index 2 leaves 2 <
						// 2 false and swipes VEL_TO_LEFT.
						new AlertDialog.Builder(ViewMemoActivity.this)
						.setMessage(R.string.deleteGuideMessage)
						.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", 
										new String[]{ curMemo.getImageAbsoluteDirectory() });
								S3File.deleteFile(curMemo.getImageAbsoluteDirectory());
								SingletonDTO singleton = SingletonDTO.getInstance();
								singleton.getMySQLHelper().deleteMemo(curMemo);
								memoItems.remove(curMemo);
								if(curMemoIndex < memoItems.size()){
									// 우로 스와이핑
									viewSlider.swipeView(VEL_TO_RIGHT, true);
								}
								else{
									// 좌로 스와이핑
									viewSlider.swipeView(VEL_TO_LEFT, true);
								}
							}
						})
						.setNegativeButton(R.string.NO, null)
						.show();
					}
				});

				// The text and its empty-text hint both open the editor, so whichever of the two
				// is visible can be tapped.
				txtContent.setOnClickListener(onEditMessageClickListener);
				txtContentHint.setOnClickListener(onEditMessageClickListener);
				SendANData();
			}
		}
	}
	
	/**
	 * Opens SaveImageActivity with save=false and the current image path. When the user returns,
	 * onResume reloads curMemo from the DB, so the edited text appears.
	 */
	View.OnClickListener onEditMessageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(ViewMemoActivity.this, SaveImageActivity.class);
			i.putExtra("save", false);
			i.putExtra("filePath", curMemo.getImageAbsoluteDirectory());
			startActivity(i);
			
			SendLog.sendModi();
		}
	};

	/**
	 * Regaining focus restores overlay mode, as the else branch of onViewClick does. It acts only
	 * once every view and the current page exist.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus
				&& frameHeader != null
				&& txtContent != null
				&& txtDate != null
				&& bottomGradient != null
				&& curGestureView != null
				&& viewSlider != null){
			frameHeader.setVisibility(View.VISIBLE);
			txtContent.setVisibility(View.VISIBLE);
			txtDate.setVisibility(View.VISIBLE);
			bottomGradient.setVisibility(View.VISIBLE);
			curGestureView.setZoomEnabled(false);
			viewSlider.setSlideEnabled(true);
			
			this.ShowSystemBar();
		}
	}

	/**
	 * Hands a fling from a zoomable image to the slider, passing false where the delete handler
	 * passes true.
	 */
	GestureImageViewTouchListener.OnSlideToNextImage onSlideToNextImage = new GestureImageViewTouchListener.OnSlideToNextImage() {

		@Override
		public void onSlideToNextImage(int velocityX) {
			viewSlider.swipeView(velocityX, false);
		}
	};
	
	ViewSlider.onViewSliderEvent onViewSliderEvent = new ViewSlider.onViewSliderEvent() {
		
		@Override
		public View getView(int viewNumber) {
			// Builds a fresh page for slot viewNumber. A slot outside the list gets a blank page,
			// and a memo whose media id is -1 gets no thumbnail.
			GestureImageView gestureView = new GestureImageView(ViewMemoActivity.this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			gestureView.setLayoutParams(params);
			// Limits pinch zoom to a range of 0.1x to 7x.
			gestureView.setMinScale(0.1f);
			gestureView.setMaxScale(7f);
			
			gestureView.setOnSlideToNextImage(onSlideToNextImage);
			
			if(viewNumber >= 0 && viewNumber < memoItems.size()){
				MemoDTO memo = memoItems.get(viewNumber);
				if(memo.getMediaId() != -1)
					new ThumbnailSetterTask(gestureView, memo).execute();
			}
			
			gestureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					onViewClick();
				}
			});
			return gestureView;
		}
		
		@Override
		public void onViewChange(int newViewNumber, View v) {
			curMemoIndex = newViewNumber;
			curMemo = memoItems.get(curMemoIndex);
			curGestureView = (GestureImageView)v;
			if(frameHeader.getVisibility() != View.VISIBLE){
				curGestureView.setZoomEnabled(true);
			}
			fillTxtFields();
		}
		
		@Override
		public void onViewChangeComplete(int newViewNumber, View v) {
			curMemoIndex = newViewNumber;
			curMemo = memoItems.get(curMemoIndex);
			curGestureView = (GestureImageView)v;
			
			new BitmapSetterTask(curGestureView, curMemo.getImageAbsoluteDirectory()).execute();
			
			// 좌, 우 썸네일 캐시
			if(curMemoIndex > 0){
				MemoDTO tmpMemo = memoItems.get(curMemoIndex - 1);
				new ThumbnailCacheTask(tmpMemo).execute();
			}
			if(curMemoIndex < memoItems.size() - 1){
				MemoDTO tmpMemo = memoItems.get(curMemoIndex + 1);
				new ThumbnailCacheTask(tmpMemo).execute();
			}
		}
	};
	

	@SuppressLint("InlinedApi")
	private void HideSystemBar(){
		// 상태 바 숨기기
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	@SuppressLint("InlinedApi")
	private void ShowSystemBar(){
		// 상태 바 보이기
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	
	/**
	 * Parses aDate with the pattern "MM.dd" and reformats it with aFormat. If parsing fails,
	 * resultTime stays "" and the input string is returned unchanged.
	 */
	private String stringToDate(String aDate,String aFormat) {  
	      
	    SimpleDateFormat format = new SimpleDateFormat("MM.dd");
        SimpleDateFormat df = new SimpleDateFormat(aFormat);
        Date date;
         String resultTime = "";
         
	    try {
	    	date = format.parse(aDate);
	        resultTime = df.format(date);
	    } catch (ParseException e) {
	        e.printStackTrace();
	    }
	    return resultTime != "" ? resultTime : aDate;
	}
	
	/**
	 * An empty content string shows the hint in place of the text. The date and address are read
	 * from the image file at curMemo's path.
	 */
	private void fillTxtFields(){
		if(curMemo.getContent().equals("")){
			txtContentHint.setVisibility(View.VISIBLE);
			txtContent.setVisibility(View.INVISIBLE);
			txtContent.setText("");
		}else{
			txtContentHint.setVisibility(View.INVISIBLE);
			txtContent.setVisibility(View.VISIBLE);
			txtContent.setText(curMemo.getContent());
		}
		
		String writeTime = MemoUtil.getImageDate(curMemo.getImageAbsoluteDirectory());
		txtDate.setText(stringToDate(writeTime, this.getString(R.string.datelocale)));
		txtAddr.setText(PhotoUtil.getPhotoAddress(this,curMemo.getImageAbsoluteDirectory()));
	}
	
	/**
	 * Reloads curMemo from the DB before filling the fields, so text changed in SaveImageActivity
	 * is shown. This also runs right after onCreate.
	 */
	@Override
	protected void onResume() {
		// 해당 메모에 DB값 불러오기
		SingletonDTO singleton = SingletonDTO.getInstance();
		singleton.getMySQLHelper().fillMemoDTO(curMemo);
		fillTxtFields();
		super.onResume();
	}

	private void onViewClick() {
		// Toggles between the overlay mode, where the slide works, and the full-screen mode, where
		// the image zooms. The two are never enabled together. Before the delayed initialize there
		// is no page to toggle.
		if (curGestureView == null)
			return;
		if (frameHeader.getVisibility() == View.VISIBLE) {
			HideSystemBar();
			frameHeader.setVisibility(View.GONE);
			txtContent.setVisibility(View.GONE);
			txtDate.setVisibility(View.GONE);
			bottomGradient.setVisibility(View.GONE);
			curGestureView.setZoomEnabled(true);
			viewSlider.setSlideEnabled(false);
		} else {
			ShowSystemBar();
			frameHeader.setVisibility(View.VISIBLE);
			txtContent.setVisibility(View.VISIBLE);
			txtDate.setVisibility(View.VISIBLE);
			bottomGradient.setVisibility(View.VISIBLE);
			curGestureView.setZoomEnabled(false);
			viewSlider.setSlideEnabled(true);
		}
	}
	
	/**
	 * With positive bounds, decoding takes two passes: the first reads only the image size, and
	 * the second decodes with the computed power-of-two sample size. Then it rotates the bitmap by
	 * the photo's orientation. Without positive bounds, it decodes at full size and does not
	 * rotate. It returns null if decoding fails.
	 */
	public static Bitmap readBitmapFromFile(String filePath,
			int reqWidth, int reqHeight){
		Bitmap bm;
		WeakReference<Bitmap> mBitmapReference;
		
		if (reqWidth > 0 && reqHeight > 0) {
			BitmapFactory.Options mOptions = new BitmapFactory.Options();

			mOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, mOptions);

			mOptions.inSampleSize = calculateInSampleSize(mOptions, reqWidth, reqHeight);
			mOptions.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(filePath, mOptions);
			
			int orientation = PhotoUtil.getPhotoOrientation(filePath);
			if (orientation != 0) {
				bm = PhotoUtil.rotateBitmap(bm, orientation);
			}
			mBitmapReference = new WeakReference<Bitmap>(bm);
		} else {
			bm = BitmapFactory.decodeFile(filePath);
			mBitmapReference = new WeakReference<Bitmap>(bm);
		}
		return mBitmapReference != null && mBitmapReference.get() != null ? mBitmapReference
				.get() : null;
	}
	
	/**
	 * Doubles the sample size while both halved dimensions, divided by it, stay above the request.
	 * For example, 3264x2448 with 480x480 gives 1632/1 and 1224/1 (so 2), then 816 and 612 (so 4),
	 * then 408 fails, so the result is 4 and the decoded size is about 816x612.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and 
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Decodes the image off the UI thread and sets it on the UI thread. A null result leaves the
	 * thumbnail already shown.
	 */
	class BitmapSetterTask extends AsyncTask<Void, Void, Bitmap>{
		private final ImageView imageView;  
		private final String path;  
		  
		public BitmapSetterTask(ImageView imageView,String path){  
			this.imageView = imageView;  
			this.path = path;  
		}  
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			return readBitmapFromFile(path, 480, 480);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if(bitmap != null){  
				imageView.setImageBitmap(bitmap);  
			}
		}
	}
	
	/**
	 * Reuses the thumbnail cached on the memo. Otherwise it fetches the MICRO_KIND thumbnail from
	 * MediaStore, rotates it to the photo's orientation, and stores it on the memo so later pages
	 * for that memo skip the query.
	 */
	class ThumbnailSetterTask extends AsyncTask<Void, Void, Bitmap>
	{
		private final ImageView imageView;  
		private final MemoDTO memo;  
		  
		public ThumbnailSetterTask(ImageView imageView,MemoDTO memo){  
			this.imageView = imageView;  
			this.memo = memo;  
		}  
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			
			Bitmap bmCache = memo.getFullThumbnail();
			if(bmCache == null){
				Bitmap bmImg = MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), memo.getMediaId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);

				bmImg = PhotoUtil.rotateBitmap(bmImg,
						PhotoUtil.getPhotoOrientation(memo.getImageAbsoluteDirectory()));
				memo.setFullThumbnail(bmImg);
				bmCache = bmImg;
			}
			return bmCache;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if(bitmap != null){  
				imageView.setImageBitmap(bitmap);  
			}
		}
	}
	
	/**
	 * Does the same fetch-and-store work as ThumbnailSetterTask but has no view, so its only
	 * effect is filling the memo's thumbnail cache ahead of a swipe.
	 */
	class ThumbnailCacheTask extends AsyncTask<Void, Void, Bitmap>{  
		private final MemoDTO memo;  
		  
		public ThumbnailCacheTask(MemoDTO memo){
			this.memo = memo;  
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			
			Bitmap bmCache = memo.getFullThumbnail();
			if(bmCache == null){
				Bitmap bmImg = MediaStore.Images.Thumbnails.getThumbnail(getApplicationContext().getContentResolver(), memo.getMediaId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);

				bmImg = PhotoUtil.rotateBitmap(bmImg,
						PhotoUtil.getPhotoOrientation(memo.getImageAbsoluteDirectory()));
				memo.setFullThumbnail(bmImg);
				bmCache = bmImg;
			}
			return bmCache;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
		}
	}
	
	// 파일 수정 날짜를 문자열로 변환
    private String getDateOfFile(String path){
        // File.lastModified returns 0 for a missing file, so such a path formats as the epoch in
        // the datelocale pattern.
        File file = new File(path);
        Date fileDate = new Date(file.lastModified());
        
        SimpleDateFormat df = new SimpleDateFormat(this.getString(R.string.datelocale));
        String formattedDate = df.format(fileDate.getTime());
        
        return formattedDate;
    }
    
    /**
     * Sends one screen-view hit named "ViewMemo-Activity" to the global tracker, once onCreate has
     * finished setting up a valid memo.
     */
    private void SendANData(){
		Tracker t = ((instApplication) getApplication()).getTracker(instApplication.TrackerName.GLOBAL_TRACKER);
		t.setScreenName("ViewMemo-Activity");
		t.send(new HitBuilders.AppViewBuilder().build());
    }
}
