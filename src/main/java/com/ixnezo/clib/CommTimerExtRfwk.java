/*
 * Timer entry that adds an air-conditioner mode byte and a temperature byte to CommTimer. The base
 * class's mode and temperature hooks read and write these two fields, and the class turns them
 * into localized text for the timer list. The copy constructor, which clone uses, carries both
 * fields over.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class CommTimerExtRfwk  extends CommTimer{
	
	public byte mode;
	public byte tmp;


	public CommTimerExtRfwk(){
		
	}
	
	
	public CommTimerExtRfwk(CommTimerExtRfwk ctez){
		super(ctez);
		mode = ctez.mode;
		tmp = ctez.tmp;
	}

	
	/**
	 * New timers start in mode 0, which shows the auto label, at temperature 26, inside the 16 to
	 * 30 range reported below.
	 */
	public CommTimerExtRfwk(int type2){
		super(type2);
		mode = 0;
		tmp = 26;
	}
	
	
	public String getModeName(Context ctx){
		return ctx.getString(getStringIdByMode(mode));
	}
	
	public String getTempStr(Context ctx){
		StringBuffer sb = new StringBuffer();
		sb.append(MyUtils.getDisplayTemp(ctx, tmp));
		sb.append(MyUtils.getTempUintString(ctx));
		return sb.toString();
	}
	
	/**
	 * Mode values outside 0 to 4 keep the auto label set before the switch.
	 */
	public static int getStringIdByMode(byte mode){
		int res = R.string.eq_air_btn_auto;
		switch (mode) {
		case 0x00:
			res = R.string.eq_air_btn_auto;
			break;
		case 0x01:
			res = R.string.eq_air_btn_cold;
			break;
		case 0x02:
			res = R.string.eq_air_btn_hum;
			break;
		case 0x03:
			res = R.string.eq_air_btn_wind;
			break;
		case 0x04:
			res = R.string.eq_air_btn_hot;
			break;
		}
		
		return res;
	}

	@Override
	public String getListTimerOnDesc(Context ctx)
	{
		// Types 1 and 3 show only the power-on text. Other types append the mode name and then the
		// temperature with its unit, each after a space.
		if (this.type ==1 || this.type == 1 || this.type ==3)
			return " " + ctx.getString(R.string.plug_power_on);
		
		StringBuffer sb = new StringBuffer();
		sb.append(" ");
		sb.append(ctx.getString(R.string.plug_power_on));
		sb.append(" ");
		sb.append(getModeName(ctx));
		
		sb.append(" ");
		sb.append(getTempStr(ctx));
		return sb.toString();
	}

	@Override
	public void setTimerMode(byte mode)
	{
		this.mode = mode;
		
	}

	@Override
	public byte getTimerMode()
	{
		
		return mode;
	}

	@Override
	public int getMinTempVal()
	{
		return 16;
	}

	@Override
	public int getMaxTempVal()
	{
		return 30;
	}

	@Override
	public int getCurTempVal()
	{
		return tmp;
	}

	@Override
	public void setCurTempVal(int temp)
	{
		// The cast keeps the low 8 bits, so values from 16 to 30 fit unchanged.
		this.tmp = (byte) temp;
	}

	@Override
	public CommTimer clone()
	{
		return new CommTimerExtRfwk(this);
	}
	
	

	
}
