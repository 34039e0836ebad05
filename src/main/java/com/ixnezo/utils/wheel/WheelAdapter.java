package com.ixnezo.utils.wheel;

/**
 * The items of a WheelView.
 */
public interface WheelAdapter
{
	int getItemsCount();

	String getItem(int index);

	/** Length of the longest item, in characters. */
	int getMaximumLength();

	int getType();
}
