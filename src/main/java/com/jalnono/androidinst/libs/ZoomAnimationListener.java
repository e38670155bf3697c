/*
 * Callback contract for a zoom step around a focus point with a change rate, and for completion.
 */
package com.jalnono.androidinst.libs;

public interface ZoomAnimationListener {
	public abstract void onZoom(float focusX,float focusY,float changeRate);
	public abstract void onComplete();
}
