/*
 * Describes the TMC Yilin thermostat device, built on WuDev, in the Wukong category. It gives its
 * resource ids, opens TmcYLControl directly or via EplugModInfoActivity, and builds list text and
 * colour from the TmcYLInfo in com_udp_info.device_info. Power is switched with the native TMC
 * Yilin on/off call and can be paired with an on or off sound from setPowerEffect.
 * getDevDescTextAndColor falls back to one span coloured by getDevDescColor when the parent
 * returns null.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.tmc.yilin.TmcYLControl;

import java.util.ArrayList;

public class TMCYilinDev extends WuDev {
	public TMCYilinDev(int[] dev_types,ArrayList<String> gt_css_path) {
		super(dev_types, gt_css_path);
	}
	public int getGroupTitleRid(){
	    return R.string.slave_tmc_yl;
	};
	public int getDevIconRid(){
	    return R.drawable.dev_tmc_yl;
	};
	public int getUpgradeTipRid(){
		return R.string.v3_dev_upgrate_desc;
	};
	public int getCategory() {
		return CATEGORY_WUKONG;
	}
	public int getCategoryColor(Context ctx){
		return ctx.getResources().getColor(R.color.dev_category_wukong);
	};
	public void gotoControlPage(BaseActivity curActivity,Bundle b){
		Intent intent = new Intent();
		intent.putExtras(b);
	    intent.setClass(curActivity, TmcYLControl.class);
	    curActivity.startActivity(intent);
	};
	
	/**
	 * Stores the control activity's class name and the localized device name in the caller's
	 * bundle before opening EplugModInfoActivity with it.
	 */
	public void gotoSmartconfigNextPage(BaseActivity curActivity,Bundle b) {
	    b.putString("class_name", TmcYLControl.class.getName());
	    b.putString("slave_dev_name",curActivity.getString(R.string.slave_tmc_yl));
	    Intent intent = new Intent(curActivity, EplugModInfoActivity.class);
	    intent.putExtras(b);
	    curActivity.startActivity(intent);
	}
	
	public boolean checkData(DevInfo sdev) {
		return getSubDevInfo(sdev) != null;
	}
	
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx,DevInfo sdev){
		// The parent's styled text wins; a single full-length coloured span is built only when it
		// returns null.
		SpannableStringBuilder buffer = super.getDevDescTextAndColor(ctx, sdev);
		if(buffer == null){
			StringBuffer sbuffer = new StringBuffer();
			sbuffer.append(getDevDescText(ctx, sdev));
			int end = sbuffer.length();
			buffer = new SpannableStringBuilder(sbuffer);
			buffer.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, sdev)), 0, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return buffer;
	}
	
    public int getDevDescColor(Context ctx,DevInfo sdev){
        int offline_color = ctx.getResources().getColor(R.color.read_gray);
        int black_color = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
        int ret_color = ctx.getResources().getColor(R.color.green);
        // last_err 0 or above 14 counts as no error, so values 1 to 14 or negative, a disabled
        // network or a null device all give the warning colour.
        if(SystemInfo.getInstance().netState != SystemInfo.NET_STATE_DISABLED && sdev != null && (sdev.last_err == 0 || sdev.last_err > 14)){
            if(sdev.is_login && sdev.is_online){
            	TmcYLInfo tmc_yl_dev = null;
            	// A logged-in, online device still shows gray when its sub-device info is missing
            	// or it is switched off, so green means powered on.
            	tmc_yl_dev = (TmcYLInfo) getSubDevInfo(sdev);
                if(tmc_yl_dev == null || !tmc_yl_dev.onoff){
                	ret_color = offline_color;
                }
                
            }else{
            	ret_color = offline_color;
            }
        }else{
            ret_color = black_color;
        }
        return ret_color;
    }
    
    public String getDevDescText(Context ctx,DevInfo sdev){
    	String desp = null;
    	TmcYLInfo tmc_yl_dev = null;
    	if(sdev != null && sdev.com_udp_info != null){
            tmc_yl_dev = (TmcYLInfo) sdev.com_udp_info.device_info;
        }
    	// Offline devices and devices without TmcYLInfo fall through to the parent's text.
    	if(sdev != null && sdev.is_online && tmc_yl_dev != null){
    		if(tmc_yl_dev.onoff){
    			StringBuffer tmc_buff = null;
    			// Mode 0 shows only the fan label; modes 1 and 2 add the display temperature, unit
    			// and current scene, e.g. mode 1 gives "<cold> <temp><unit> <scene>". Any other
    			// mode shows "Error".
    			switch(tmc_yl_dev.work_mode){
	    			case 0:
		    			tmc_buff = new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_wind));
		    			desp = tmc_buff.toString();
		    			break;
	    			case 1:
	    				tmc_buff = new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_cold));
	    				tmc_buff.append(" ").append(MyUtils.getDisplayTemp(ctx, tmc_yl_dev.temp)).append(MyUtils.getTempUintString(ctx));
	    				tmc_buff.append(" ").append(TmcYLInfo.setSceneDesp(ctx, tmc_yl_dev.cur_scene));
	    				desp = tmc_buff.toString();
	    				break;
	    			case 2:
	    				tmc_buff = new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_hot));
	    				tmc_buff.append(" ").append(MyUtils.getDisplayTemp(ctx, tmc_yl_dev.temp)).append(MyUtils.getTempUintString(ctx));
	    				tmc_buff.append(" ").append(TmcYLInfo.setSceneDesp(ctx, tmc_yl_dev.cur_scene));
	    				desp = tmc_buff.toString();
	    				break;
	    			default:
	    				desp ="Error";
	    				break;
    			}
    		}else{
    			desp = ctx.getString(R.string.v3_board_power_down);
    		}
    	}else{
    		desp = super.getDevDescText(ctx,sdev);
    	}
    	return desp;
    }
    
    public int getDevListTabColorRid() {
        return R.color.tab_color_tmc_yl;
    }
    
    public boolean setPower(DevInfo sdev,boolean onoff){
    	// The native call returns 0 on success; any other result is reported as false.
    	if(CLib.ClCtrlTmcYLOnoff(sdev.handle,onoff) == 0){
    		return true;
    	}else{
    		return false;
    	}
    }
    
    /**
     * Plays the on sound for true and the off sound for false; sound must not be null.
     */
    public void setPowerEffect(SoundUtls sound,boolean onoff){
    	if(onoff){
    		sound.playSound(SoundUtls.AIRPLUG_ON);
    	}else{
    		sound.playSound(SoundUtls.AIRPLUG_OFF);
    	}
    }
    public int getPowerStat(DevInfo sdev){
    	// 0: on, 1: off, 2: unknown
    	int stat = POWER_SWITCH_STAT_NA;
    	// sdev must not be null; the instanceof check guards the cast, so any other kind of info
    	// leaves the state as NA.
    	if(sdev.com_udp_info != null && sdev.com_udp_info.device_info instanceof TmcYLInfo){
			TmcYLInfo ylDev = (TmcYLInfo) sdev.com_udp_info.device_info;
			stat = ylDev.onoff?POWER_SWITCH_STAT_ON:POWER_SWITCH_STAT_OFF;
		}
    	return stat;
    }
}
