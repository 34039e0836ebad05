package com.galmevo.linkage.family;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks and fades the head pictures beside the centred one, so the chosen head stands out.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.7f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View view, float position) {
		if (position < -1 || position > 1) {
			view.setAlpha(MIN_ALPHA);
			view.setScaleX(MIN_SCALE);
			view.setScaleY(MIN_SCALE);
		} else {
			float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
			view.setScaleX(scale);
			view.setScaleY(scale);
			view.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		}
	}
}
