/*
 * Told once when a wheel starts moving and once when it settles.
 */
package com.ixnezo.utils.wheel;

public interface OnWheelScrollListener
{
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
