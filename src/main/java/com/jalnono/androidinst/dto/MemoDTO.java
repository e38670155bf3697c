/*
 * Holds one memo: its image path, text content, database id, media id, selection flag and cached
 * bitmaps. Content loads lazily: the first getContent call on an unfilled memo asks S3MySQLHelper
 * to fill it from the row matching imagePath. Any setContent marks the memo filled, so later reads
 * skip the database. Bitmaps are held weakly, so callers must be ready to get null back and reload
 * them.
 */
package com.jalnono.androidinst.dto;

import android.graphics.Bitmap;

import com.jalnono.androidinst.libs.S3MySQLHelper;

import java.lang.ref.WeakReference;

public class MemoDTO {
	private S3MySQLHelper mySQLHelper;
    /**
     * Stays -1 until S3MySQLHelper assigns a row id on insert or lookup.
     */
    private Integer id               = -1;
    private String imagePath         = "";
    private String content           = "";
    private int mediaId              = -1;
    boolean isSelected               = false;

    /**
     * Weak references let the garbage collector drop cached bitmaps; the getters turn a cleared or
     * recycled bitmap into null.
     */
    private WeakReference<Bitmap> thumbnail      = null;
    private WeakReference<Bitmap> fullThumbnail  = null;

    /**
     * Set once content has been loaded or assigned; it guards the one-time database lookup in
     * getContent.
     */
    private boolean isFilled         = false;

    public MemoDTO(S3MySQLHelper _mySQLHelper, String _imageAbsoluteDirectory) {
        mySQLHelper = _mySQLHelper;
        imagePath = _imageAbsoluteDirectory;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean _isSelected) {
        isSelected = _isSelected;
    }

    public void toggleSelected() {
        isSelected = !isSelected;
    }

    public String getImageAbsoluteDirectory() {
        return imagePath;
    }

    public void setImageAbsoluteDirectory(String _imageAbsoluteDirectory) {
        imagePath = _imageAbsoluteDirectory;
    }

    public void setFullThumbnail(Bitmap _thumbnail) {
        fullThumbnail = new WeakReference<Bitmap>(_thumbnail);
    }

    public Bitmap getFullThumbnail() {
        Bitmap ret;

        if(fullThumbnail == null) {
            ret = null;
        }
        else {
            ret = fullThumbnail.get();
            // A recycled bitmap is reported as missing, the same as one the collector has cleared.
            if(ret == null || ret.isRecycled()) {
            	ret = null;
            }
        }
        return ret;
    }

    public void setThumbnail(Bitmap _thumbnail) {
        thumbnail = new WeakReference<Bitmap>(_thumbnail);
    }

    public Bitmap getThumbnail() {
        Bitmap ret;
        
        if(thumbnail == null) {
        	ret = null;
        }
        else {
        	ret = thumbnail.get();
       
        	if(ret == null || ret.isRecycled()) {
        		ret = null;
        	}
        }
        return ret;
    }

    /**============================================================
     * 메모와 관련된 메소드
     *============================================================**/
    public String getContent() {
        // If no row matches imagePath, content keeps its current value but isFilled is still set,
        // so the lookup is not retried.
        if(isFilled == false) {
            mySQLHelper.fillMemoDTO(this);
            isFilled = true;
        }
        return content;
    }

    public void setContent(String _content) {
        content = _content;
        isFilled = true;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer _id) {
        id = _id;
    }

    public void setMediaId(int _mediaId) {
        mediaId = _mediaId;
    }

    public int getMediaId() {
        return mediaId;
    }
}
