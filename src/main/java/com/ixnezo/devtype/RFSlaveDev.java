/*
 * Serves as the base for RF slave device types and is built around getSlaveStatuString, which
 * returns a status message or null when the slave is bound online with valid data. That one result
 * drives the description text, the color (green only for null) and the click action (a toast for
 * most messages, the parent's action for null). slaveDataIsValid checks the slave's rfdev private
 * data and calls querySlaveStatus when that data is absent. Static helpers turn alarm records and
 * slaves into display strings. queryList holds per-gateway, per-serial flags, read and written
 * through isQueriedStatus and setQueried.
 */
package com.ixnezo.devtype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CommDetectorAlarm;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public abstract class RFSlaveDev extends WuDev {
	private static final boolean SF_EANABLE_QUERY_STATUS = false;
	/**
	 * The outer key is the gateway serial and the inner key the device serial. The map is static,
	 * so flags are shared by every instance, and nothing here removes entries.
	 */
	@SuppressLint("UseSparseArrays") 
	private static Map<Long, LongSparseArray<Boolean>> queryList = new HashMap<Long, LongSparseArray<Boolean>>();
	
	protected RFSlaveDev (int[] devTypes, ArrayList<String> ids) {
		super(devTypes, ids);
	}

	protected RFSlaveDev (int[] devTypes, int[][] devExtTypes, ArrayList<String> ids) {
		super(devTypes, devExtTypes, ids);
	}


	@Override
	abstract public int getCategoryColor(Context ctx);


	/**
	 * Subclasses start from this edit-only set and may add actions, as the light type adds power.
	 */
	@Override
	public BitSet getSlideActions(DevInfo devInfo) {
		BitSet actions = new BitSet();
		actions.set(SLIDE_ACTION_EDIT);
		return actions;
	}
	
	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		return getSlaveStatuString(ctx, dev);
	}


	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
		// A null from the parent means this class builds the text itself, coloring all of it with
		// getDevDescColor, so text and color come from the same status check.
		SpannableStringBuilder buffer = super.getDevDescTextAndColor(ctx, dev);
		if (buffer == null) {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append(getDevDescText(ctx, dev));
			int end = sBuffer.length();
			buffer = new SpannableStringBuilder(sBuffer);
			buffer.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return buffer;
	}
	
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		// Green is used only when no status message applies; every message, offline and binding
		// included, gets the warning color.
		String des = getSlaveStatuString(ctx, dev);
		if(des == null) return ctx.getResources().getColor(R.color.green);
		return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
	}

	@Override
	public boolean itemClickAction(Activity context, DevInfo dev) {
		boolean result = false;
		// The status is matched by its localized text. The unbind message returns false with no
		// toast, any other message is shown and counts as handled, and null defers to the parent.
		String des = getSlaveStatuString(context, dev);
		if(des != null) {
			if(des.equals(context.getString(R.string.rf_unbind_dev))) {
				result =false;
			} else {
				AlertToast.showAlert(context, des);
				result = true;
			}
		} else {
			result = super.itemClickAction(context, dev);
		}
		return result;
	}

	
	@Override
	public boolean checkData(DevInfo dev) {
		return dev != null;
	}
	
	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}
	
	@Override
	public int getDevListTabColorRid() {
		return R.color.main_color;
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle b) {
	}
	
	public static String getRFDevTypeName(Context ctx, @NonNull Slave slave) {
		String name = null;
		// Only dev_type 30 is named. getCommAlarmName relies on three outcomes: null for other
		// types, an empty string when no type class is found, and otherwise the scan description
		// text.
		if(slave.dev_type == 30) { 
			WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
			if(dev != null) {
	    		name = ctx.getString(dev.getScanDevDescRid());
	    	} else {
	    		name = "";
	    	}
		}
		return name;
	}
	
	public static String getRFDevCommAlarmMsg(Context ctx, RfCommAlarmInfo alarm) {
		String result = "";
		
		// Unlisted types, such as 15 or 19, give an empty string rather than null.
		switch(alarm.type) {
		case 8:
			result = ctx.getString(R.string.com_alarm_unexpect_vibrate);
			break;
		case 9:
			result = ctx.getString(R.string.com_alarm_force_open_lock);
			break;
		case 10:
			result = ctx.getString(R.string.com_alarm_low_power);
			break;	
		case 11:
			result = ctx.getString(R.string.com_alarm_open_door);
			break;	
		case 12:
			result = ctx.getString(R.string.com_alarm_close_door);
			break;
		case 13:
			result = ctx.getString(R.string.lock_alarm_unlock_timeout);
			break;	
		case 14:
			result = ctx.getString(R.string.sos_alarm_notification_desp);
			break;
			
		case 20:
			result = ctx.getString(R.string.htl_open_door_alarm);
			break;
		case 21:
			result = ctx.getString(R.string.htl_close_door_alarm);
			break;
		case 22:
			result = ctx.getString(R.string.htl_not_lock_alarm);
			break;
		case 23:
			result = ctx.getString(R.string.htl_error_pwd_alarm);
			break;
		case 24:
			result = ctx.getString(R.string.htl_rob_alarm);
			break;	
		case 25:
			result = ctx.getString(R.string.htl_mechanical_lock_alarm);
			break;
		case 26:
			result = ctx.getString(R.string.htl_error_finger_alarm);
			break;
		case 27:
			result = ctx.getString(R.string.htl_error_card_alarm);
			break;
		default: 
			break;
		}
		
		return result;
	}
	
	public static String getCommAlarmName(Context ctx, @NonNull Slave slave) {
		String name = null;
		// A stored name is used unless it is empty or is just the serial as text. For example, a
		// name equal to the serial on a dev_type 30 slave gives the type name plus the formatted
		// serial in brackets. On another dev_type it gives MyUtils.FormatSn, and with no type
		// class found it gives null.
		if(!TextUtils.isEmpty(slave.name) && !slave.name.equals(String.valueOf(slave.sn))) {
			name = slave.name;
		} else {
			String typeName = RFSlaveDev.getRFDevTypeName(ctx, slave);
			if(typeName == null) {
				name = MyUtils.FormatSn(slave.sn);
			} else if("".equalsIgnoreCase(typeName)) {
				name = null;
			} else {
				name = new StringBuilder(typeName).append("[").append(MyUtils.formatSnLast4Show(slave.sn)).append("]").toString();
			}
		}
		return name;
	}
	
	public static String getDevAlarmMsg(Context ctx , @NonNull RFDoorAlarmInfo dai, boolean isYoutai) {
		// info_type 0 reads value (1 gives open, anything else close), and 1 depends on isYoutai.
		// Types 2 and 4 are fixed messages, 3 adds a prefix to the body text, and any other
		// info_type returns null.
		return dai.info_type == 0 ? (dai.value == 1 ? ctx.getString(R.string.com_alarm_open) : ctx.getString(R.string.com_alarm_close))
				: (dai.info_type == 1 ? (!isYoutai ? ctx.getString(R.string.com_alarm_unexpect_vibrate) : ctx.getString(R.string.com_alarm_force_open_door))
						: (dai.info_type == 2 ? ctx.getString(R.string.com_alarm_force_open_lock)
								: (dai.info_type == 3 ? new StringBuilder("XX").append(ctx.getString(R.string.rf_alarm_info_body)).toString()
										: (dai.info_type == 4 ? ctx.getString(R.string.com_alarm_low_power) : null))));
	}
	
	public static String getDevAlarmMsg(Context ctx , @NonNull CommDetectorAlarm cda) {
		String alarm_str = null;
		// Each info_type handles only value 0 or 1; any other value or info_type leaves the result
		// null.
		if(cda.info_type == 0) {//ALARMTYPE
			if(cda.value == 0) {
				alarm_str = new StringBuilder("XX").append(ctx.getString(R.string.slave_rf_alarminfo_realarm)).toString();
			} else if(cda.value == 1) {
				alarm_str = new StringBuilder("XX").append(ctx.getString(R.string.slave_rf_alarminfo_alarm)).toString();
			}
		} else if(cda.info_type == 1){// BATTERY
			if(cda.value == 0) {
				alarm_str = new StringBuilder("XX").append(ctx.getString(R.string.slave_rf_alarminfo_rebattery)).toString();
			} else if(cda.value == 1) {
				alarm_str = new StringBuilder("XX").append(ctx.getString(R.string.slave_rf_alarminfo_battery_low)).toString();
			}
		} else if(cda.info_type == 2){ // STATUS
			if(cda.value == 0) {
				alarm_str = new StringBuilder("XX").append(ctx.getString(R.string.slave_rf_alarminfo_restart)).toString();
			} else if(cda.value == 1) {
				alarm_str = new StringBuilder("XX").append(ctx.getString(R.string.slave_rf_alarminfo_pause)).toString();
			}
		}
		return alarm_str;
	}
	
	private boolean slaveDataIsValid(int handle) {
		// Has a side effect: when the slave exists but lacks rfdev private data, querySlaveStatus
		// is called before the check. The result is true only if the private data is present after
		// that call.
		Slave slave = (Slave) UserManager.getObjByHandle(handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		boolean dataIsValid = false;
		if(slave != null && slave.dev_info != null) {
        	if((slave.rfdev == null || slave.rfdev.dev_priv_data == null)) {
        		querySlaveStatus(slave, slave.dev_info.handle, slave.dev_info.sn);
        	}
        }
		if(slave != null && slave.rfdev!= null && slave.rfdev.dev_priv_data != null) {
			dataIsValid = true;
		}
		return dataIsValid;
	}
	
	protected String getSlaveStatuString(Context ctx, DevInfo dev) {
		String desc = null;
		// Checks run in order: the disabled network first, then login and online, then bind
		// status.
		if (SystemInfo.getInstance().netState == SystemInfo.NET_STATE_DISABLED)
			desc = ctx.getString(R.string.sys_net_err);
		else 
			if((dev.is_login == true) && (dev.is_online == true)) {
				if(dev.obj_status == Obj.BMS_UNBIND) {
					desc = ctx.getString(R.string.rf_unbind_dev);
				} else if(dev.obj_status == Obj.BMS_BINDING) {
					desc = ctx.getString(R.string.sys_dev_binding);
				} else if(dev.obj_status == Obj.BMS_BIND_OFFLINE) {
					desc = ctx.getString(R.string.sys_dev_state_offline);
				} else if(dev.obj_status == Obj.BMS_BIND_ONLINE && slaveDataIsValid(dev.handle) == false) {
					desc = ctx.getString(R.string.sys_dev_state_logining);
				} 
				
			} else {
	            desc = ctx.getString(R.string.sys_dev_state_offline);
			}
		
		return desc;
	}
	
	public static void querySlaveStatus(@NonNull Slave slave, int handle, long gwsn) {
		int status = slave.status;
	}
	
	public static boolean isQueriedStatus(long gwsn, long sn) {
		boolean isQueried = false;
		// An unknown gateway gets an empty inner array as a side effect, and an unknown serial
		// reads as false.
		if(queryList.containsKey(gwsn)) {
			LongSparseArray<Boolean> lsArray = queryList.get(gwsn);
			isQueried = lsArray.get(sn, false);
		} else {
			LongSparseArray<Boolean> lsArray = new LongSparseArray<Boolean> ();
			queryList.put(gwsn, lsArray);
		}
		return isQueried;
	}
	
	public static void setQueried(long gwsn, long sn, boolean queried) {
		LongSparseArray<Boolean> lsArray = null;
		if(queryList.containsKey(gwsn)) {
			lsArray = queryList.get(gwsn);
		} else {
			lsArray = new LongSparseArray<Boolean> ();
			queryList.put(gwsn, lsArray);
		}
		// Overwrites any earlier flag for this serial; for an unseen gateway, a new inner array is
		// created first.
		lsArray.put(sn, queried);
	}
}
