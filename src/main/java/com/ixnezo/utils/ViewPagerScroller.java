package com.ixnezo.utils;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The Scroller a ViewPager pages with, set by reflection to give paging its own interpolator.
 */
public class ViewPagerScroller extends Scroller {
	public ViewPagerScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
}
