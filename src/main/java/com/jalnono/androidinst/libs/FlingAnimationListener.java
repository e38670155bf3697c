/*
 * Receives per-frame fling offsets and a completion call from FlingAnimation.
 */
package com.jalnono.androidinst.libs;

public interface FlingAnimationListener {
	public abstract void onMove(float offsetX,float offsetY);
	public abstract void onComplete();
}
