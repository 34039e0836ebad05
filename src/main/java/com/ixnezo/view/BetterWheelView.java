package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnezo.utils.wheel.WheelView;

/**
 * The wheel of the heater schedule editor: a WheelView that reports its changes to a handler
 * (regsterListener).
 */
public class BetterWheelView extends WheelView {
	public BetterWheelView(Context context) {
		super(context);
	}

	public BetterWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
