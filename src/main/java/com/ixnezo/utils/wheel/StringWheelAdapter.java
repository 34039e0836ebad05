/*
 * Serves the entries of a list, or of an array wrapped by Arrays.asList, as wheel items, returning
 * null for indexes outside it; the type is stored only for getType.
 */
package com.ixnezo.utils.wheel;

import java.util.Arrays;
import java.util.List;

/**
 * Items from a list of texts.
 */
public class StringWheelAdapter implements WheelAdapter
{
	private final List<String> items;
	private final int type;

	public StringWheelAdapter(List<String> items, int type)
	{
		this.items = items;
		this.type = type;
	}

	public StringWheelAdapter(String[] items, int type)
	{
		this(Arrays.asList(items), type);
	}

	@Override
	public int getItemsCount()
	{
		return items.size();
	}

	@Override
	public String getItem(int index)
	{
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	@Override
	public int getMaximumLength()
	{
		int max = 0;
		// Null entries count as length 0 instead of failing.
		for (String s : items)
			max = Math.max(max, s == null ? 0 : s.length());
		return max;
	}

	@Override
	public int getType()
	{
		return type;
	}
}
