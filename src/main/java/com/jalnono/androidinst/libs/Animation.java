/*
 * Declares a single per-frame step that updates a GestureImageView from a time value and returns a
 * boolean flag.
 */
package com.jalnono.androidinst.libs;

public interface Animation {
	public abstract boolean update(GestureImageView view,long currentTime);
}
