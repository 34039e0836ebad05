package com.ixnezo.clib;

import android.content.Context;

/**
 * State of an air-conditioner plug (device_info of sub type 16 and the car air plug) and its
 * control calls. The control calls send the value at once; the device's answer refreshes this
 * object through event 4.
 */
public class AirPlug {
	/** The device this state belongs to. */
	public int handle;

	public boolean onoff;
	public int mode;
	public int temp;
	public byte wind;
	public int wind_direct;
	public int room_temp;
	public byte temp_humidity;
	public byte child_lock_value;
	public int env_room_temp_low;
	public int env_room_temp_high;
	public boolean smart_on_enable;

	public boolean is_support_public_shortcuts_onoff;
	public ShortcutPower shortcuts_onoff;
	public boolean is_support_param_ajust;
	public boolean is_support_room_temp_ajust;
	public boolean is_support_elec_ajust;
	public WkParamAdjust ajust_info;

	/** The learnt remotes of the plug (TV and set-top box). */
	public PairRcInfo priv_rc;
	public ShareInfo share_info = new ShareInfo();
	/** The code of the last share request (event 1282). */
	public String requested_share_code;

	/** The phones the plug is shared with. */
	public static class ShareInfo {
		public boolean is_share_data_valid;
		public boolean is_super_user;
		public int record_num;
		public ShareRecord[] records = new ShareRecord[0];
	}

	public int SaAirCtrlPower(Context ctx, boolean on) {
		return showErr(ctx, CLib.ClSaAirCtrlPower(handle, on));
	}

	public int SaAirCtrlMode(Context ctx, byte mode) {
		return showErr(ctx, CLib.ClSaAirCtrlMode(handle, mode));
	}

	public int SaAirCtrlWind(Context ctx, byte wind) {
		return showErr(ctx, CLib.ClSaAirCtrlWind(handle, wind));
	}

	public int SaAirCtrlWindDirect(Context ctx, byte direct) {
		return showErr(ctx, CLib.ClSaAirCtrlWindDirect(handle, direct));
	}

	public int SaAirCtrlTemp(Context ctx, byte temp) {
		return showErr(ctx, CLib.ClSaAirCtrlTemp(handle, temp));
	}

	public int ModifyMatchOnoffStatus(boolean on) {
		return CLib.ClAcModifyMatchOnoffStatus(handle, on);
	}

	public int SetFanStat(boolean on) {
		return CLib.ClSaSetFanStat(handle, (byte) (on ? 1 : 0));
	}

	public RcFixedKeyInfo findFixKey(byte rc_id, byte key_id) {
		PairRcInfo.RcInfo rc = priv_rc == null ? null : priv_rc.findRc(rc_id);
		if (rc != null && rc.fixed_key != null) {
			for (RcFixedKeyInfo key : rc.fixed_key) {
				if (key.key_id == key_id) {
					return key;
				}
			}
		}
		return null;
	}

	public RcUserKeyInfo findUserKey(byte rc_id, byte key_id) {
		PairRcInfo.RcInfo rc = priv_rc == null ? null : priv_rc.findRc(rc_id);
		if (rc != null && rc.user_key != null) {
			for (RcUserKeyInfo key : rc.user_key) {
				if (key.key_id == key_id) {
					return key;
				}
			}
		}
		return null;
	}

	private static int showErr(Context ctx, int ret) {
		if (ret != 0 && ctx != null) {
			CLib.showRSErro(ctx, ret);
		}
		return ret;
	}
}
