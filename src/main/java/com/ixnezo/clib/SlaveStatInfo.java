/*
 * Carries a device's statistics, versions, network data and power-measurement values in public
 * fields, plus static helpers. getDevInfoTitle picks a localized title from a Slave type code, and
 * is_gateway_title tells whether a string is one of exactly those titles. isUpperVersion compares
 * dotted numeric version strings.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class SlaveStatInfo {
    public static final int STATE_INFO_TYPE_WIRELESS = 1;
    public static final int STATE_INFO_TYPE_INTERFER = 2;
    public static final int STATE_INFO_TYPE_CLIENTS = 3;
    public int avg_ad;
    public LanClient[] clients;
    public int cold_delay_pf_time;
    public int cold_delay_pn_time;
    public int connInterntTime;
    public short cpu;
    public int delay_power_off_time;
    public int delay_power_on_time;
    public int devSvnVersion;
    public int dev_cur;
    public int dev_cur_ad;
    public int dev_cur_b;
    public int dev_cur_k;
    public int dev_cur_phone_num;
    public int dev_cur_time;
    public String dev_domain;
    public String dev_img_compile_data;
    public String dev_img_compile_time;
    public int dev_light_ad;
    public int dev_server_ip;
    public int dev_to_server_stat;
    public int dev_vol;
    public int dev_vol_ad;
    public int dev_vol_b;
    public int dev_vol_k;
    public int dispatch_ip;
    public String hardVersion;

    public int hot_delay_pf_time;
    public int hot_delay_pn_time;
    public int ir_lib_id;
    public boolean is_stat_valid;
    public int max_ad;

    public short mem;
    public int no_load_ad;

    public int onlinetime;
    public int slaveHandle;
    public int smt_hard_ver;
    public int smt_soft_ver;
    public int[] sample;
    public long sn;
    public String softVersion;
    public String ssidString;
    public String stm_32_dbg_info;
    public int today;
    public String upgradeVersion;
    public int uptime;
    public int user_image_svn;
    public int user_image_version;
    public int kernel_image_version;
    public int kernel_image_svn;
    public NinterfaceInfo lanInfo;
    public NinterfaceInfo wanInfo;
    public String wifiPasswdString;
    public int wired_wan_ip;
    public int wireless_wan_ip;
    public int yesterday;

    public SlaveStatInfo() {
        // Allocates 24 entries up front, so sample is non-null on a new instance.
        sample = new int[24];
    }

    public static String getDevInfoTitle(Context con, int type) {
        String dev_info_title;
        // IJ_001 also covers IJ_001E, since both are 1. IJ_BATHHEATER_AUPU (53) and every other
        // unlisted code get the control_center title.
        switch (type) {

            case Slave.IJ_003:
                dev_info_title = con.getString(R.string.devinfo_title_003);
                break;
            case Slave.IJ_008:
                dev_info_title = con.getString(R.string.devinfo_title_008);
                break;
            case Slave.IJ_101:
            case Slave.IJ_102:
                dev_info_title = con.getString(R.string.e_plug_control_center);
                break;
            case Slave.IJ_808:
                dev_info_title = con.getString(R.string.devinfo_title_808);
                break;
            case Slave.IJ_001:
                dev_info_title = con.getString(R.string.devinfo_title_001);
                break;
            case Slave.IJ_AIRCONDITION:
            case Slave.IJ_WATERHEATER:
            case Slave.IJ_AIRHEATER:
            case Slave.IJ_AIRCLEANER:
            case Slave.IJ_ELECTRICFAN:
                dev_info_title = con.getString(R.string.devinfo_title_appli);
                break;

            default:
                dev_info_title = con.getString(R.string.control_center);
                break;
        }
        return dev_info_title;
    }

    public static boolean is_gateway_title(Context con, CharSequence item) {

        // Compares against the same seven strings getDevInfoTitle can return, so the result is
        // true for any of its outputs under the same locale; a null item throws
        // NullPointerException.
        return item.equals(con.getString(R.string.control_center))
                || item.equals(con.getString(R.string.devinfo_title_001))
                || item.equals(con.getString(R.string.devinfo_title_003))
                || item.equals(con.getString(R.string.devinfo_title_008))
                || item.equals(con.getString(R.string.devinfo_title_808))
                || item.equals(con.getString(R.string.devinfo_title_appli))
                || item.equals(con.getString(R.string.e_plug_control_center));

    }

    /**
     * Returns true only when version is strictly higher than compare; compare is the first
     * parameter. Equal, lower, null or unparsable input gives false.
     */
    public static boolean isUpperVersion(String compare,
                                         String version) {
        if (version == null || compare == null) {
            return false;
        }
        try {
            String[] str = version.split("\\.");
            String[] str_compare = compare.split("\\.");
            // Walks the parts of version; a part missing from compare counts as 0, and extra parts
            // in compare are not read. Example: version 1.2.10 against compare 1.2.9 gives true at
            // the third part, since 10 > 9; version 1.2.0 against compare 1.2 ends with all parts
            // equal and gives false.
            for (int i = 0; i < str.length; i++) {
                int v = Integer.valueOf(str[i]);
                int com = i < str_compare.length ? Integer.valueOf(str_compare[i]) : 0;

                boolean ret = v > com;
                if (ret)
                    return ret;
                // A lower part ends the walk with false; equal parts move on to the next one.
                if (v != com) {

                    return ret;
                }

            }
        } catch (Exception e) {
            // A non-numeric part throws NumberFormatException; it is caught here, and the method
            // falls through to false.
            e.printStackTrace();
        }
        return false;
    }

}
