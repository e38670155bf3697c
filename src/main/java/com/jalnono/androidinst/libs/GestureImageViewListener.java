/*
 * Callback contract for reporting scale changes, position changes and touches, each as float
 * values.
 */
package com.jalnono.androidinst.libs;

public interface GestureImageViewListener {
	public abstract void onScale(float scaleValue);
	public abstract void onPosition(float positionX,float positionY);
	public abstract void onTouch(float positionX,float positionY);
}
