/*
 * Decays a fling velocity frame by frame and reports each frame's displacement to a
 * FlingAnimationListener.
 */
package com.jalnono.androidinst.libs;

public class FlingAnimation implements Animation {
	private float velocityX;
	private float velocityY;
	private float factor = 0.95f;
	private float threshold = 10f;
	private FlingAnimationListener listener;

	
	@Override
	public boolean update(GestureImageView view, long timeInMillis) {
		// timeInMillis is treated as the frame duration: with velocityX 1000 and 16 ms, offsetX is
		// 1000 * 0.016 = 16.
		float timeFraction = timeInMillis / 1000f;
		
		float offsetX = velocityX * timeFraction;
		float offsetY = velocityY * timeFraction;
		
		/* 시간 경과에 따라 속도를 감속한다 */
		velocityX *= factor;
		velocityY *= factor;
		
		boolean animationEnd;
		// Returns true only while both components exceed threshold; once either drops to 10 or
		// below, onComplete fires and false is returned.
		if(Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold){
			animationEnd = true;
		}else{
			animationEnd = false;
		}
		
		if(listener != null){
			listener.onMove(offsetX, offsetY);
			if(!animationEnd)
				listener.onComplete();
		}
		return animationEnd;
	}
	
	public void setVelocityX(float velocityX){
		this.velocityX = velocityX;
	}
	public void setVelocityY(float velocityY){
		this.velocityY = velocityY;
	}
	public void setFactor(float factor){
		this.factor = factor;
	}
	public void setListener(FlingAnimationListener listener){
		this.listener = listener;
	}
}
