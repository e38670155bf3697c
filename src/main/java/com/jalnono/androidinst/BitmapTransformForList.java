/*
 * Picasso transformation that makes a square thumbnail. It crops a square whose side is the
 * source's shorter edge and scales it so that edge becomes the requested size. Sources more than
 * 1.3 times as tall as wide are cropped from a quarter of the way down, and the rest are cropped
 * around the center. key() lets Picasso tell cached results apart by requested size.
 */
package com.jalnono.androidinst;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.squareup.picasso.Transformation;

public class BitmapTransformForList implements Transformation{
	int reqWidth;
	int reqHeight;
	public BitmapTransformForList(int reqWidth,int reqHeight){		 
		 this.reqWidth = reqWidth;
		 this.reqHeight = reqHeight;		 
	}
	@Override
    public Bitmap transform(Bitmap source) {
        // calculate thumbnail size
        int source_width = source.getWidth();
        int source_height = source.getHeight();
    	int square_size = (source.getWidth() > source.getHeight()) ? source.getHeight() : source.getWidth();
    	int scaled_width = reqWidth, scaled_height = reqHeight;
    	
    	if (source_width < source_height){    		
    		scaled_width = reqWidth;
    		scaled_height = (int)( scaled_width * ((double)source_height / source_width) );
    	} else {    		
    		scaled_height = reqHeight;
    		scaled_width = (int)( scaled_height * ((double)source_width / source_height) );    		
    	}
    	
    	float scaleWidth = ((float)scaled_width) / source_width;
    	float scaleHeight = ((float)scaled_height) / source_height;

		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		     // RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		
		
		int x = 0, y = 0;
		if(source_height > source_width){
			// Example: a 1000x2000 source with 200x200 requested gives square_size 1000 and a
			// scale of 0.2 both ways; 2000 exceeds 1300, so y is 500 and the square ends at 1500,
			// inside the bitmap, giving a 200x200 result.
			if( source_height > source_width*13/10 ){
				y = source_height*2/8;
				
				// keep the crop inside the bitmap
				if(y + square_size > source_height){
					y = source_height - square_size;					
				}
			}else {
				y=source_height/2 - square_size/2;
			}
		}else {
			x = source_width/2 - square_size/2;
		}
    			
        Bitmap result = Bitmap.createBitmap(source, x,y, square_size, square_size, matrix, false);
        if (result != source) {
        	// Same bitmap is returned if sizes are the same
        	source.recycle();
        }
		return result;
    }

	@Override
	public String key() {
		return reqWidth + "x" + reqHeight;
	}
}
