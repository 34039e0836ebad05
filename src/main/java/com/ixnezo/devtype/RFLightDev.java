/*
 * Handles RF light slaves in the device list by reading each light's RFLightState from the Slave
 * found through the device handle. getLightState is the shared lookup and yields a state only when
 * the slave's rfdev dev_type is 1 or 20. Power switching, power status and the power slide action
 * all depend on that lookup. Icons and type names pick the switch variant when lamp_type is 5 and
 * the RGB variant when isRGBType holds, otherwise falling back to the generic light. The list
 * title shows either the nickname or the type name with a bracketed serial suffix.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.RFLightUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;

public class RFLightDev extends RFSlaveDev {
	public static final boolean SF_SUPPORT_NEW_UI = true;
	
	public RFLightDev (int[] devTypes, ArrayList<String> ids) {
		super(devTypes, ids);
	}

	public RFLightDev (int[] devTypes, int[][] devExtTypes, ArrayList<String> ids) {
		super(devTypes, devExtTypes, ids);
	}

	/**
	 * Returns false when no light state is found or when setLightState returns nonzero, and true
	 * only for a result of 0.
	 */
	@Override
	public boolean setPower(DevInfo dev, boolean onoff) {
		boolean result = false;
		RFLightState light = getLightState(dev);
		if (light != null) {
			// Invalid cached data is not sent: a new RFLightState(3) is built instead, and the
			// cached object is left untouched.
			if(light.isDataInvalid()) {
				light = new RFLightState(3);
			}
			// A scene mode id is replaced by mode 9 before the power command goes out.
			if(light.isScenceModeId()) {
				light.modeId = 9;
			}
			// With valid data, these assignments change the object held in the slave's rfdev, so
			// the cached state carries the new power value even if the send fails.
			light.ctrl_mode = 13;
			light.power = onoff;
			result = light.setLightState(dev.handle) == 0;
		}

		return result;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		int result = POWER_SWITCH_STAT_NA;
		RFLightState light = getLightState(dev);
		if (light != null) {
			result = light.power == true ? POWER_SWITCH_STAT_ON : POWER_SWITCH_STAT_OFF;
		}
		return result;
	}
	
	@Override
	public BitSet getSlideActions(DevInfo devInfo) {
		BitSet actions = super.getSlideActions(devInfo);
		
		// The power action is added on top of the parent's edit action only for an online,
		// bound-online slave whose light state exists.
		if ((devInfo.is_online == true && devInfo.obj_status == Obj.BMS_BIND_ONLINE)) {
			RFLightState light = getLightState(devInfo);
			if (light != null) {
				actions.set(SLIDE_ACTION_POWER);
			}
		}
		return actions;
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		// The parent returns null when the slave is bound online with valid data, so a healthy
		// light shows the online text.
		String desc = super.getDevDescText(ctx, dev);
		if(desc == null) desc = ctx.getString(R.string.sys_dev_state_online);
		return desc;
	}
	
	@Override
	public SpannableStringBuilder getDevListItemTitle(Context ctx, DevInfo dev_child, UserInfo userInfo) {
		SpannableStringBuilder sb_ttile = new SpannableStringBuilder();
		if(userInfo == null && dev_child != null) {
			if(!TextUtils.isEmpty(dev_child.nickname)) {
				sb_ttile.append(dev_child.nickname);
			} else {
				sb_ttile.append(String.valueOf(dev_child.sn));
			}
		}
		
		// The type-name form is used when the nickname is empty, userInfo is null, or the local
		// nickname is empty or equals the serial as text; otherwise only the nickname is appended.
		if(TextUtils.isEmpty(dev_child.nickname) || userInfo == null || String.valueOf(dev_child.sn).equals(userInfo.local_nickname) || userInfo.local_nickname.equals("")) {
			StringBuffer sBuffer = new StringBuffer();
	        int color1 = ctx.getResources().getColor(R.color.gray);
	        sBuffer.append(ctx.getResources().getString(getDevTypeName(dev_child)));
	        int start = sBuffer.length();
	        String last4Str = " [" + MyUtils.formatSnLast4Show(dev_child.sn) + "]";
	        sBuffer.append(last4Str);
	        int end = sBuffer.length();
	        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(sBuffer);
	        // Both spans start at start+1 to skip the space, so only the bracketed part is gray
	        // and 10dip. For example, a 3-character type name with suffix " [1234]" gives start 3
	        // and end 10, and indices 4 to 10 are styled.
	        ssBuilder.setSpan(new ForegroundColorSpan(color1), start+1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        ssBuilder.setSpan(new AbsoluteSizeSpan(MyUtils.dip2px(ctx, 10)), start+1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        sb_ttile = ssBuilder;
		} else {
			sb_ttile.append(dev_child.nickname);
		}
		return sb_ttile;
	}
	
	/**
	 * Picks the title's type-name resource: lamp_type 5 gives the switch name and an RGB light
	 * gives the LED name. Anything else, including a missing slave or light state, falls back to
	 * getScanDevDescRid.
	 */
	private int getDevTypeName(DevInfo dev) {
		RFLightState light = null;
		Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if(slave != null) {
			if (slave.rfdev != null && ((slave.rfdev.dev_type == 1) || (slave.rfdev.dev_type == 20))) {
				light = (RFLightState) slave.rfdev.dev_priv_data;
			}
			if(light != null) {
				if(light.lamp_type == 5) {
					return R.string.rfgw_type_dianwei_switch;
				} else {
					if(light.isRGBType()) {
						return R.string.rfgw_type_led;
					}
				}
			}
        }
		return getScanDevDescRid();
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.rfgw_type_led;
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_light;
	}
	
	@Override
	public int getDevIconRid(DevInfo dev) {
		RFLightState light = null;
		Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if(slave != null) {
			if (slave.rfdev != null && ((slave.rfdev.dev_type == 1) || (slave.rfdev.dev_type == 20))) {
				light = (RFLightState) slave.rfdev.dev_priv_data;
			}
			// A missing or invalid state triggers querySlaveStatus, and a present state, valid or
			// not, is stored in RFLightUtils under the slave's serial.
			if(light == null || light.isDataInvalid()) {
				querySlaveStatus(slave, slave.dev_info.handle, slave.dev_info.sn);
			}
			if(light != null) {
				RFLightUtils.getInstance().setRFLight(slave.sn,light);
			}
        }
		if(light != null) {
			if(light.lamp_type == 5) {
				return R.drawable.img_rf_light_sw;
			} else {
				if(light.isRGBType()) {
					return R.drawable.img_rf_light_rgb;
				}
			}
		}
		// Falls back to the parent icon when no light state is found or the light is neither a
		// switch nor RGB.
		return super.getDevIconRid(dev);
	}
	
	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.orange_warm); 
	}

	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		int handle = b.getInt("handle");
		UIHelper.showRFLightPage(curActivity, handle);
	}
		
	private RFLightState getLightState(DevInfo dev) {
		Slave slave = (Slave) UserManager.getObjByHandle(dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (slave != null && slave.rfdev != null && ((slave.rfdev.dev_type == 1) || (slave.rfdev.dev_type == 20))) {
        	return (RFLightState) slave.rfdev.dev_priv_data;
		}
		return null;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_light;
	}
	
	public static int getRFLightIcon(int ctrl_type) {
		// Maps a control type without any slave lookup: 5 gives the switch icon, 1 or 3 the RGB
		// icon, and for example 2 the plain light icon.
		return ctrl_type == 5 ? R.drawable.img_rf_light_sw : (ctrl_type == 3 || ctrl_type == 1) ? R.drawable.img_rf_light_rgb : R.drawable.img_rf_light;
	}

	public static int getRFLightPowerStringRes(@NonNull RFLightState light) {
        int res;
        // Switch-type lights (lamp_type 5) use open and close wording; all others use power on and
        // off wording.
        if (light.lamp_type != 5) {
            res = light.power ? R.string.lede_timer_set_power_on
                    : R.string.lede_timer_set_power_off;
        } else {
            res = light.power ? R.string.eq_curtain_btn_open
                    : R.string.eq_curtain_btn_close;
        }

        return res;
    }
}
