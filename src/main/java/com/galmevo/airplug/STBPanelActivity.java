/*
 * Puts panel_type 2 into the intent before the parent's onCreate, and supplies the set-top box
 * entry of the device's paired remotes as the remote to show, keeping rcId in step with it. The
 * action key sends one quick on/off carrying both the TV and the set-top box ids. A failure shows
 * at once from the return value, or later through event 1298 for this handle.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PairRcInfo;
import com.ixnezo.utils.MyUtils;

/**
 * The set-top box remote of the air plug named by "handle": its power key (both remotes' quick
 * on/off) and its keys, as AirPlugRcEditActivity shows them.
 */
public class STBPanelActivity extends AirPlugRcEditActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Put before super.onCreate so the extra is already in the intent during the parent's
		// setup.
		getIntent().putExtra("panel_type", (byte) 2);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected PairRcInfo.RcInfo getRc() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null) {
			return null;
		}
		// rcId is updated each time the remote is fetched, so it always matches the entry
		// returned.
		rcId = dev.airPlug.priv_rc.stb_info.d_id;
		return dev.airPlug.priv_rc.stb_info;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		showAction(R.string.airplug_rc_power);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// The parent's handler runs first for every click. This part acts only on the action key,
		// and only when the paired remotes are known.
		if (v.getId() == R.id.btn_airplug_action && dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null) {
			PairRcInfo rcInfo = dev.airPlug.priv_rc;
			int ret = CLib.ClRcQuickCtrlOnoff(handle, rcInfo.tv_info.d_id, rcInfo.stb_info.d_id);
			if (ret != 0) {
				CLib.showRSErro(getBaseContext(), ret);
			}
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (event == 1298 && obj_handle == handle) {
			CLib.showRSErro(getBaseContext(), err_no);
		}
	}
}
