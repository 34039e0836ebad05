/*
 * Reuses WunengDev for an international plug variant, taking its sub-device info from the eplug
 * field and sending control to JnbInterTabActivity with the caller's bundle unchanged.
 */
package com.ixnezo.devtype;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.JnbInterTabActivity;

import java.util.ArrayList;

public class JnbInternationalDev extends WunengDev{

	public JnbInternationalDev(int[] devTypes, int[][] devExtTypes, ArrayList<String> ids) {
		super(devTypes, devExtTypes, ids);
	}
	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle b) {
		Intent intent = new Intent();
		intent.putExtras(b);
		intent.setClass(curActivity, JnbInterTabActivity.class);
		curActivity.startActivity(intent);
	}
	
	@Override
	public int getDevIconRid()
	{
		return R.drawable.jnb_international_list_icon;
	}


	@Override
	public boolean isSubDevInfoValid(DevInfo devInfo) {
		return devInfo.eplug != null;
	}
	
	@Override
	public Object getSubDevInfo(DevInfo devInfo) {
		return devInfo.eplug;
	}

	@Override
	public ElecApi getElecApi(DevInfo devInfo) {
		// Each link in the chain is null-checked, so a missing eplug, a missing elec_info or an
		// unsupported electricity reading all give null.
		return (devInfo.eplug != null && devInfo.eplug.elec_info != null && devInfo.eplug.elec_info.is_support_elec_info)
				? devInfo.eplug.elec_info : null;
	}

	@Override
	public int getRealDeviceType() {
		// Same real device type as the drip variant.
		return 6;
	}
}
