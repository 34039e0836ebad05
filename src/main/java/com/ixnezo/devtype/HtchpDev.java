package com.ixnezo.devtype;

import java.util.ArrayList;

/**
 * 热泵 (HTC heat pump, type 28): its timer pages cap the timers and its edit page asks for a bar code.
 * No helper registers it yet.
 */
public abstract class HtchpDev extends WuDev {

	protected HtchpDev(int[] subType, int[][] extType, ArrayList<String> snId) {
		super(subType, extType, snId);
	}
}
