/*
 * A guide is first set up with setHightLightArea. display then lays a full-window dim layer over
 * the decor view, with the hint image and text just below the area. Taps are counted per display:
 * each runs the given action, and the second calls dissmiss, which also clears shown.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 新功能引导: a dim layer over the page with a hint image and text at a highlighted area.
 * Each tap on it runs the page's action; the second also closes it.
 */
public class NewFeatureGuideUtils {
	private Activity activity;
	private FrameLayout layer;
	private boolean shown;
	private int areaTop;
	private int areaHeight;
	private int imgRid;
	private String text;
	private int taps;

	public NewFeatureGuideUtils(Activity activity) {
		this.activity = activity;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}

	public boolean isShown() {
		return shown;
	}

	/** 高亮区域 from top to bottom; the hint (image imgRid and text) goes below it. */
	public void setHightLightArea(int top, int bottom, int width, int height, int imgRid, String text) {
		this.areaTop = top;
		// The area is at least height tall: top 200, bottom 260 and height 80 give 80, so the hint
		// starts at 280.
		this.areaHeight = Math.max(bottom - top, height);
		this.imgRid = imgRid;
		this.text = text;
	}

	public void display(final Runnable onTap) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		layer = new FrameLayout(activity);
		// Reset so that every display needs its own two taps.
		taps = 0;
		layer.setBackgroundColor(Color.argb(160, 0, 0, 0));
		LinearLayout hint = new LinearLayout(activity);
		hint.setOrientation(LinearLayout.VERTICAL);
		hint.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView img = new ImageView(activity);
		img.setImageResource(imgRid);
		hint.addView(img);
		TextView tv = new TextView(activity);
		tv.setTextColor(Color.WHITE);
		tv.setText(text);
		hint.addView(tv);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = areaTop + areaHeight;
		layer.addView(hint, lp);
		// Setting a listener makes the layer clickable, so taps are consumed here and do not reach
		// the page beneath.
		layer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taps++;
				if (onTap != null) {
					onTap.run();
				}
				if (taps >= 2) {
					dissmiss();
				}
			}
		});
		decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		shown = true;
	}

	public void dissmiss() {
		// The parent check lets dissmiss run again, or before display, without error.
		if (layer != null && layer.getParent() != null) {
			((ViewGroup) layer.getParent()).removeView(layer);
		}
		layer = null;
		shown = false;
	}
}
