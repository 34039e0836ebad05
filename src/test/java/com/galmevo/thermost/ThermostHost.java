package com.galmevo.thermost;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.testing.Host;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.wheel.WheelView;

import org.robolectric.RuntimeEnvironment;

/** What the thermostat part's tests do beyond Host: temperatures in Celsius, vertical wheels, touch buttons. */
public class ThermostHost {
	/** Opens the control page of the device list's row showing this name, temperatures in Celsius. */
	public static Activity open(String name) {
		return Host.openDevice(home(), name);
	}

	/** Host.home() with temperatures in Celsius. */
	public static Activity home() {
		Config.getInstance(RuntimeEnvironment.getApplication()).setTempUnit(Config.TEMP_UINT_CENTI);
		return Host.home();
	}

	/** Drags a vertical wheel by this many rows (up, to later items, when positive), slowly, as a finger does. */
	public static void scroll(WheelView wheel, int rows) {
		int step = rows < 0 ? -wheel.getItemHeight() : wheel.getItemHeight();
		float x = wheel.getWidth() / 2f;
		float y = 1000;
		wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= Math.abs(rows); i++) {
			wheel.onTouchEvent(MotionEvent.obtain(0, i * 500, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
		}
		wheel.onTouchEvent(MotionEvent.obtain(0, Math.abs(rows) * 500 + 500, MotionEvent.ACTION_UP, x, y - rows * (float) Math.abs(step), 0));
		Host.idle();
	}

	/** Presses a button that acts on touch rather than on click, finger down and up. */
	public static void press(View button) {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 1, 1, 0));
		Host.idle();
	}
}
