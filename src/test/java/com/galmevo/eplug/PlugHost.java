package com.galmevo.eplug;

import com.galmevo.testing.Host;

/** What the plug, meter and boiler tests do besides Host's steps. */
public class PlugHost {
	/** Waits out a 600 ms tap debounce, also where the screen measures it on the wall clock. */
	public static void debounce() {
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Host.idleFor(700);
	}
}
