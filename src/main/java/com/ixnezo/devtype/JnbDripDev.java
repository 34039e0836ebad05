/*
 * Reuses WunengDev behaviour for a drip device, reading sub-device and electricity data from the
 * DevInfo eplug field and reporting a fixed real device type of 6.
 */
package com.ixnezo.devtype;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class JnbDripDev extends WunengDev
{
	public JnbDripDev(int[] devTypes, int[][] devExtTypes, ArrayList<String> ids) {
		super(devTypes, devExtTypes, ids);
	}
	
	@Override
	public int getDevIconRid(){
		return R.drawable.dev_jnb_drip;
	}
	
	@Override
	public boolean isSubDevInfoValid(DevInfo devInfo)
	{
		return devInfo.eplug != null;
	}
	
	@Override
	public Object getSubDevInfo(DevInfo devInfo) {
		return devInfo.eplug;
	}


	@Override
	public ElecApi getElecApi(DevInfo devInfo) {
		// Electricity info is exposed only when the eplug reports support for it; otherwise the
		// result is null.
		return (devInfo.eplug != null && devInfo.eplug.elec_info.is_support_elec_info) ? devInfo.eplug.elec_info : null;
	}

	@Override
	public int getRealDeviceType() {
		return 6;
	}
}
