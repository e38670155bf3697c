/*
 * Callback contract receiving a horizontal and a vertical movement amount.
 */
package com.jalnono.androidinst.libs;

public interface MoveAnimationListener {
	public abstract void onMove(float moveX,float moveY);
}
