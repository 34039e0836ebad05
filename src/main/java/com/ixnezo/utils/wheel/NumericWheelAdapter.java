/*
 * Supplies the integers minValue to maxValue as wheel items, formatting each with an optional
 * format string; the Context constructor picks zero-padded two digits for TYPE_TIME and stores the
 * type for getType.
 */
package com.ixnezo.utils.wheel;

import android.content.Context;

import java.util.Locale;

/**
 * The whole numbers from minValue to maxValue. Type 100 (hours, minutes) shows two digits.
 */
public class NumericWheelAdapter implements WheelAdapter
{
	public static final int TYPE_TIME = 100;

	private final int minValue;
	private final int maxValue;
	private final String format;
	private final int type;

	public NumericWheelAdapter(int minValue, int maxValue)
	{
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.type = 0;
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, int type)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = type == TYPE_TIME ? "%02d" : null;
		this.type = type;
	}

	@Override
	public int getItemsCount()
	{
		// Inclusive range: 0 to 23 gives 24 items; a maximum below the minimum gives zero or a
		// negative count.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index)
	{
		if (index < 0 || index >= getItemsCount())
			return null;
		int value = minValue + index;
		// Locale.US keeps the digits ASCII whatever the device locale; with %02d, index 5 of 0 to
		// 59 shows "05".
		return format != null ? String.format(Locale.US, format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength()
	{
		if (getItemsCount() <= 0)
			return 0;
		// Only the two ends are compared, which finds the widest text for ranges such as 0 to 59
		// ("0" against "59" gives 2).
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}

	@Override
	public int getType()
	{
		return type;
	}
}
