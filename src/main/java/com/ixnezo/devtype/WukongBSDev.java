/*
 * A WukongDev variant, registered for primary 16 with extension 0x02, that reports no power
 * support and always offers only the edit slide action, whatever the device state.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;

import java.util.ArrayList;
import java.util.BitSet;

public class WukongBSDev extends WukongDev {
	public WukongBSDev(int[] primartys, int[][] exts, ArrayList<String> models)
	{
		super(primartys, exts, models);
	}


	@Override
	public boolean isSupportSetPower() {
		return false;
	}


	@Override
	public BitSet getSlideActions(DevInfo dev) {
		BitSet mset = new BitSet();
		mset.set(SLIDE_ACTION_EDIT);
		return mset;
	}
}
