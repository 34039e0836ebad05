/*
 * Describes the sport platform device, built on WuDev, for the device list. It gives its resource
 * ids and opens ControlActivity, either directly or after EplugModInfoActivity during smart
 * config. List text and colour come from the SbtThermostat object held in
 * com_udp_info.device_info, with the parent's text used as fallback. getDevDescTextAndColor
 * combines getDevDescText and getDevDescColor into one coloured span when the parent gives none.
 * Power control is not offered: setPower always returns false and getPowerStat always reports NA.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SbtThermostat;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.oem.sport.ui.ControlActivity;

import java.util.ArrayList;

/** 
 * ClassName: SportDev
 * @Description: 运动平台控制及显示类
 */
public class SportDev extends WuDev {
    public SportDev(int[] dev_types, ArrayList<String> gt_css_path) {
        super(dev_types, gt_css_path);
    }

    public SportDev(int[] dev_types, int[][] sub_dev_types, ArrayList<String> gt_css_path) {
        super(dev_types, sub_dev_types, gt_css_path);
    }

    public static String[] SCENES_DEFUALT_IMG_DESPS=null;

    @Override
    public int getGroupTitleRid(){
        return R.string.slave_oem_sport;
    };
    @Override
    public int getDevIconRid(){
        return R.drawable.dev_oem_sport;
    };

    @Override
    public int getUpgradeTipRid(){
        return R.string.v3_dev_upgrate_desc;
    };

    @Override
    public void gotoControlPage(BaseActivity curActivity, Bundle b) {
        Intent intent = new Intent();
        intent.putExtras(b);
        intent.setClass(curActivity, ControlActivity.class);
        curActivity.startActivity(intent);
    };

    /**
     * Stores the control activity's class name and the localized device name in the caller's
     * bundle, then opens EplugModInfoActivity with that bundle.
     */
    public void gotoSmartconfigNextPage(BaseActivity curActivity,Bundle b) {
        b.putString("class_name", ControlActivity.class.getName());
        b.putString("slave_dev_name",curActivity.getString(R.string.slave_oem_sport));
        Intent intent = new Intent(curActivity, EplugModInfoActivity.class);
        intent.putExtras(b);
        curActivity.startActivity(intent);
    }

                                                                                                                            
    /******************************************************************************
      * 方法名称: checkData
      * 功    能: 检验设备数据是否有效.
      * 参    数: 
      *             @param sdev 设备对象
      * 返    回: boolean
     ******************************************************************************/
    @Override
    public boolean checkData(DevInfo sdev) { 
        // Depends only on the parent's getSubDevInfo lookup; a null result marks the data as not
        // usable.
        return getSubDevInfo(sdev) != null;       
    }

    /******************************************************************************
      * 方法名称: getDevDescTextAndColor
      * 功    能: 获取设备描述的文字和文字颜色.
      * 参    数: 
      *            @param ctx 环境上下文对象
      *            @param sdev 设备对象
      * 返    回: SpannableStringBuilder
     ******************************************************************************/
        @Override
        public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo sdev) {
            SpannableStringBuilder buffer = super.getDevDescTextAndColor(ctx, sdev);
            if(buffer == null){
                StringBuffer sbuffer = new StringBuffer();
                sbuffer.append(getDevDescText(ctx, sdev));
                // The span covers the whole text, e.g. a 6-character "Online" gives a span from 0
                // to 6; a null description is appended by StringBuffer as the four characters
                // "null".
                int end = sbuffer.length();
                buffer = new SpannableStringBuilder(sbuffer);
                buffer.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, sdev)), 0, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return buffer;
        }
        
        /******************************************************************************
         * 方法名称: getDevDescColor
         * 功    能: 获取设备描述文字颜色.
         * 参    数: 
         *            @param ctx 环境上下文对象
         *            @param sdev 设备对象
         * 返    回: int
        ******************************************************************************/
        @Override
        public int getDevDescColor(Context ctx, DevInfo sdev) {
            // Green is the default; gray when not both logged in and online; the warning colour
            // when the network is disabled, sdev is null, or last_err is from 1 to 14 or negative.
            // For example, last_err 5 gives the warning colour, while last_err 20 with login and
            // online gives green.
            int offline_color = ctx.getResources().getColor(R.color.read_gray);
            int black_color = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
            int ret_color = ctx.getResources().getColor(R.color.green);
            if(SystemInfo.getInstance().netState != SystemInfo.NET_STATE_DISABLED && sdev != null && (sdev.last_err == 0 || sdev.last_err > 14)){
                if(!(sdev.is_login && sdev.is_online)){
                    ret_color = offline_color;
                }
            }else{
                ret_color = black_color;
            }
            return ret_color;
        }


    /**
     * Only a null device counts as invalid here; no sub-device data is checked.
     */
    @Override public boolean isSubDevInfoValid(DevInfo sdev) {
        return sdev != null;
    }

    /******************************************************************************
      * 方法名称: getDevDescText
      * 功    能: 获取设备描述文字.
      * 参    数: 
      *            @param ctx 环境上下文对象
      *            @param sdev 设备对象
      * 返    回: String
     ******************************************************************************/
     @Override
    public String getDevDescText(Context ctx, DevInfo sdev) {
        String desc = null;
        SbtThermostat sport = null;
        if(sdev != null && sdev.com_udp_info != null){
            // The cast assumes device_info is an SbtThermostat for this device type.
            sport = (SbtThermostat)sdev.com_udp_info.device_info;
        }
        // The state line is used only for an online device that has thermostat data; every other
        // case takes the parent's text.
        if(sdev != null && sdev.is_online && sport != null){
            if (!sdev.is_online) {
                desc = ctx.getString(R.string.v3_board_power_down);
            } else {
                desc = getCurStateDesp(sport);
                if(desc.equals("")){
                    desc = ctx.getString(R.string.sys_dev_state_online);
                }
            }
        }else{
            desc = super.getDevDescText(ctx, sdev);    
        }
        return desc;
    }

    /**
     * Builds the status line: set temperature, room temperature, auto/manual and mode.
     */
    private String getCurStateDesp(SbtThermostat sport) {
        // Uses the application context, not the caller's, so the text follows the app's resources.
        // auto_mode 1 selects the auto label, any other value the manual one. Mode 0 to 3 indexes
        // sport_modes, which must then hold at least four entries; any other mode leaves the mode
        // part empty.
        Context context = CLibApplication.getAppContext();
        String strs_modes [] = context.getResources().getStringArray(R.array.sport_modes);
        String auto_mode = context.getString(R.string.tmc_yl_scene_hand);
        String mode = "";
        if(sport.auto_mode == 1){
            auto_mode = context.getString(R.string.tmc_jnb_mode_auto);
        }
        if ((sport.mode >= 0) && sport.mode <= 3) {
            mode = strs_modes[sport.mode];
        }
        // room_temp is read in tenths of a degree, e.g. temp 26 and room_temp 235 give "26℃" and
        // "23.5℃", joined with the labels by double spaces.
        return new StringBuilder(context.getString(R.string.settings)).append(" ")
        .append(sport.temp).append("℃").append("  ")
        .append(context.getString(R.string.v3_list_indoor_temp_no_int)).append(" ")
        .append(sport.room_temp/10f).append("℃").append("  ")
        .append(auto_mode).append("  ")
        .append(mode).toString();
    }

    @Override
    public int getDevListTabColorRid() {
        return R.color.main_color;
    }

    public boolean setPower(DevInfo sdev,boolean onoff){
        return false;
    }

    public int getPowerStat(DevInfo sdev){
        return POWER_SWITCH_STAT_NA;
    }

    /**
     * Returns null unless the device, its com_udp_info and its device_info are all present; the
     * cast assumes device_info is an SbtThermostat.
     */
    public static SbtThermostat getSoprtInfo(boolean is_phone_user, int handle) {
        SbtThermostat info = null;
        DevInfo dev = getDevInfo(is_phone_user, handle);
        if(dev!= null && dev.com_udp_info != null && dev.com_udp_info.device_info != null){
            info = (SbtThermostat) dev.com_udp_info.device_info;
        }
        return info;
    };

}
