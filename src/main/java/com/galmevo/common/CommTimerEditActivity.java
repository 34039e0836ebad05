/*
 * Air-conditioner version of the common timer editor. It supplies five mode labels with their
 * protocol bytes and passes temperature and mode reads and writes to the inherited commTimer. A
 * new timer comes from the device-type class registered for the type and subtype. An existing
 * timer is cloned from the timer list of the slave found by handle, or looked up by the base class
 * when that fails.
 */
package com.galmevo.common;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class CommTimerEditActivity extends BaseCommTimerEditActivity {

	@Override
	protected void setTimerExtra(Object extra) {
		
	}
	
	@Override
	protected void initModeValues(ArrayList<String> modeStrList, ArrayList<Byte> modeByteList) {
		modeStrList.add(getString(R.string.eq_air_btn_auto));
		modeStrList.add(getString(R.string.eq_air_btn_cold));
		modeStrList.add(getString(R.string.eq_air_btn_hot));
		modeStrList.add(getString(R.string.eq_air_btn_wind));
		modeStrList.add(getString(R.string.eq_air_btn_hum));
		modeByteList.add((byte)0);
		modeByteList.add((byte)1);
		modeByteList.add((byte)4);
		modeByteList.add((byte)3);
		modeByteList.add((byte)2);
	}

	@Override
	protected int getMaxTempVal() {
		return commTimer.getMaxTempVal();
	}

	@Override
	protected int getMinTempVal() {
		return commTimer.getMinTempVal();
	}

	@Override
	protected byte getTimerMode() {
		return commTimer.getTimerMode();
	}

	@Override
	protected void setTimerMode(byte mode) {
		commTimer.setTimerMode(mode);
	}

	@Override
	protected int getCurTempVal() {
		return commTimer.getCurTempVal();
	}

	@Override
	protected void setCurTempVal(int temp) {
		commTimer.setCurTempVal(temp);
	}

	@Override
	protected Object buildTimerExtra(DevInfo dev) {
		return null;
	}

	@Override
	protected CommTimer buildNewTimer(int devType, int subType, byte commTimerType) {
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devType, subType);
		return dev != null ? dev.getCommTimer(commTimerType) : null;
	}

	@Override
	protected CommTimer findCommTimer(int handle, int id) {
		Obj dev = UserManager.sharedUserManager().findObjectByHandle(handle);
		if (dev != null && dev instanceof Slave && 
			((Slave)dev).comm_timer != null && ((Slave)dev).comm_timer.timers != null) {
			for (CommTimer timer : ((Slave)dev).comm_timer.timers) {
				if (id == timer.id) {
					// A clone is returned rather than the entry itself, so changing fields in the
					// editor does not touch the object held in the slave's list.
					return timer.clone();
				}
			}
		}
		return super.findCommTimer(handle, id);
	}
}
