/*
 * Receives the wheel with its old and new current item index on each change.
 */
package com.ixnezo.utils.wheel;

public interface OnWheelChangedListener
{
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
