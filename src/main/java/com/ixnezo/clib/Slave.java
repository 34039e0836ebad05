/*
 * Describes one device: its type codes, capability flags, online and upgrade state, and links to
 * RF state, shortcut power and timer data. The static constants are the numeric dev_type and
 * ext_type codes. An ext_type code only has meaning together with its dev_type, since different
 * families reuse the same numbers. getImage and SlaveStatInfo.getDevInfoTitle switch on dev_type,
 * getLastImgPath finds a saved image file on external storage, and isOffline reads the status
 * inherited from Obj.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.FileUtils;
import com.galmevo.airplug.R;

public class Slave extends Obj {

    public static final int AIRPLUG_RC_PANEL = 1;

    public static final int ETYPE_838_YT = 1;

    /**
     * Codes 48 to 52 share one info title in SlaveStatInfo.getDevInfoTitle; 53 is not in that
     * group and gets the default title.
     */
    public static final int IJ_AIRCONDITION = 48;
    public static final int IJ_WATERHEATER = 49;
    public static final int IJ_AIRHEATER = 50;
    public static final int IJ_AIRCLEANER = 51;
    public static final int IJ_ELECTRICFAN = 52;
    public static final int IJ_BATHHEATER_AUPU = 53;

    public static final int ETYPE_IJ_003_HS = 1;

    public static final int ETYPE_IJ_003_C2 = 2;

    public static final int ETYPE_IJ_003_C3 = 3;

    /**
     * ETYPE_ values are ext_type codes grouped by the family in their name. Small values recur
     * across families and even within one: ETYPE_IJ_101_EB and ETYPE_IJ_101_QL are both 1.
     */
    public static final int ETYPE_IJ_101_EB = 1;

    public static final int ETYPE_IJ_101_QL = 1;

    public static final int ETYPE_IJ_101_SA = 2;

    public static final int ETYPE_IJ_101_3 = 3;

    public static final int ETYPE_IJ_101_7 = 7;

    public static final int ETYPE_IJ_101_8 = 8;
    public static final int ETYPE_IJ_101_9 = 9;

    public static final int ETYPE_IJ_QP_POT = 1;
    public static final int ETYPE_IJ_QP_PBJ = 2;

    public static final int ETYPE_IJ_808_HOUSE = 1;
    public static final int ETYPE_IJ_808_BUSINESS = 2;
    public static final int ETYPE_IJ_808_H_WX_10A = 3;
    public static final int ETYPE_IJ_808_B_10A = 4;
    public static final int ETYPE_IJ_808_H_GALA_10A = 5;
    public static final int ETYPE_IJ_808_H_GALA_16A = 6;
    public static final int ETYPE_IJ_808_H_ENH_16A = 7;
    public static final int ETYPE_IJ_808_CN2_0 = 8;
    public static final int ETYPE_IJ_808_ITL = 9;
    public static final int ETYPE_IJ_808_H_ENH_16A_NO_INPUT = 0xB;

    public static final int ETYPE_IJ_840_JCX = 1;

    public static final int ETYPE_IJ_816_LCYT = 1;

    public static final int ETYPE_IJ_813_NB = 2;
    public static final int ETYPE_IJ_EB_USB = 1;
    public static final int ETYPE_IJ_EB_NO_USB = 2;
    public static final int ETYPE_IJ_EB_JNB_GLOBAL = 3;
    public static final int ETYPE_IJ_EB_JNB_WATER_DROP = 4;
    public static final int ETYPE_IJ_EB_FOXCONN = 5;
    public static final int ETYPE_IJ_EB_YHFY = 7;
    public static final int ETYPE_IJ_EB_YHFY_CN = 8;
    public static final int ETYPE_IJ_IXNEZO_LINKON = 9;
    /**
     * Has the same value as ETYPE_IJ_EB_YHFY_CN, so ext_type alone cannot tell the two apart.
     */
    public static final int ETYPE_IJ_IXNEZO_THERMOSTAT = 8;
    public static final int ETYPE_IJ_IXNEZO_THERMOSTAT_WEB = 10;
    public static final int intETYPE_IJ_813_HK = 1;
    public static final int ETYPE_IJ_TL_HEATER = 1;
    public static final int ETYPE_IJ_820_GX = 1;
    public static final int ETYPE_IJ_830_LEDE = 1;
    public static final int ETYPE_IJ_SBT_THER = 4;
    public static final int ETYPE_IJ_824_HTC = 1;
    public static final int ETYPE_IJ_822_JNB = 1;
    public static final int ETYPE_IJ_823_YL = 1;
    public static final int ETYPE_IJ_812_AH_5331P = 1;
    public static final int ETYPE_IJ_812_AH_HT5C05P = 2;
    public static final int ETYPE_IJ_812_AH_9505R = 3;
    public static final int ETYPE_IJ_821_CH = 1;
    /**
     * ETYPE_IJ_MAX, IJ_SUBTYPE_UNKOWN and IJ_EXTTYPE_UNKOWN all equal 255 (0xff).
     */
    public static final int ETYPE_IJ_MAX = 255;
    public static final int IJ_SUBTYPE_UNKOWN = 0xff;
    public static final int IJ_EXTTYPE_UNKOWN = 0xff;
    public static final int ETYPE_IJ_TEST_CAR_WK = 1;

    public static final int ETYPE_IJ_CHIFFO_FlOOR_HEATER = 1;


    /**
     * The values 49 and 50 also appear as ETYPE_IJ_RFDEV_HUTLON and RF_EXT_TYPE_GAS, so the device
     * family decides which one is meant.
     */
    public static final int ETYPE_IJ_WK_GD_H_16A = 49;
    public static final int ETYPE_IJ_WK_GD_B_16A = 50;


    /**
     * IJ_001E and IJ_001 are both 1, so a switch can list only one of them; getImage uses IJ_001E.
     */
    public static final int IJ_001E = 1;
    public static final int IJ_002 = 2;
    public static final int IJ_006 = 6;
    public static final int IJ_008 = 8;
    public static final int IJ_807 = 9;
    public static final int IJ_803 = 55;
    public static final int IJ_808 = 16;
    /**
     * The MAINTYE values are 0x1000, 0x3000 and, further down, 0x2000, far above the single-device
     * codes.
     */
    public static final int IJ_MAINTYE_SCAN = 4096;
    public static final int IJ_MAINTYE_IA = 12288;
    public static final int IJ_OPT = 32;
    public static final int IJ_RFGW = 30;
    public static final int IJ_THERMOTAT = 96;
    public static final int IJ_TMC_JNB = 24;
    public static final int IJ_TMC_YL = 25;
    public static final int IJ_TL_TEMP = 80;
    public static final int IJ_PDC_JCX = 27;
    public static final int IJ_HXPBJ = 81;
    public static final int IJ_QPCP = 82;
    public static final int IJ_QP_POT = 83;
    public static final int IJ_CZWK = 84;
    public static final int IJ_101_OEM = 85;
    public static final int IJ_838_YT = 97;
    public static final int IJ_MAINTYE_UNKONWN = 8192;
    public static final int IJ_FANSBOX = 10;
    public static final int IJ_CHIFFO = 31;
    public static final int IJ_VIRTUAL_DEV = 152;

    public static final int IJ_LEDE = 26;
    public static final int IJ_HTC_HP = 28;
    public static final int IJ_101 = 21;
    public static final int IJ_102 = 22;
    public static final int IJ_001 = 1;
    public static final int IJ_003 = 3;
    /**
     * IJ_007 is 0, the default of an unset int, so a Slave whose dev_type was never assigned gets
     * the device_007 image in getImage.
     */
    public static final int IJ_007 = 0;
    public static final int RF_GW_GROUP = 2;
    public static final int RF_GW_LAMP_RMT_CTRL = 3;
    public static final int ETYPE_IJ_RFGW_6621 = 1;
    public static final int ETYPE_IJ_RFGW_2 = 2;
    public static final int ETYPE_IJ_RFGW_3 = 3;
    public static final int ETYPE_IJ_MAIN = 1;
    /**
     * The ETYPE_IJ_RFDEV and RF_EXT_TYPE codes share the range 33 to 66, and no value is repeated
     * between the two groups.
     */
    public static final int ETYPE_IJ_RFDEV_STM32 = 33;
    public static final int ETYPE_IJ_RFDEV_LED_LAMP = 34;
    public static final int ETYPE_IJ_RFDEV_DOOR_LOCK = 35;
    public static final int ETYPE_IJ_RFDEV_DOOR_MAGNET = 36;


    public static final int ETYPE_IJ_RFDEV_LED_LAMP_HEF = 42;

    public static final int ETYPE_IJ_RFDEV_DHX_SWITCH = 37;

    public static final int ETYPE_IJ_RFDEV_YT_DOOR_LOCK = 38;
    public static final int ETYPE_IJ_RFDEV_HUTLON = 49;

    public static final int RF_EXT_TYPE_HM_MAGENT = 39;
    public static final int RF_EXT_TYPE_HM_BODY_DETECT = 40;
    public static final int RF_EXT_TYPE_HM_ENV_DETECT = 41;
    public static final int RF_EXT_TYPE_V2_MAGENT = 43;

    public static final int RF_EXT_TYPE_WK_AIR = 65;

    public static final int RF_EXT_TYPE_HM_REMOTER = 64;
    public static final int RF_EXT_TYPE_ZH_CURTAIN = 66;

    public static final int RF_EXT_TYPE_QSJC = 51;
    public static final int RF_EXT_TYPE_KTCZ = 48;
    public static final int RF_EXT_TYPE_DWYKQ = 52;
    public static final int RF_EXT_TYPE_GAS = 50;
    public static final int RF_EXT_TYPE_HEATING_VALVE = 53;
    public static final int RF_EXT_TYPE_HMCO = 54;
    public static final int RF_EXT_TYPE_HMYW = 56;
    public static final int RF_EXT_TYPE_HMQJ = 57;

    public int area_handle;

    public int bind_error;

    public CommTimerInfo comm_timer;

    public int conn_internet;

    /**
     * Holds one of the IJ_ codes above and selects the image and the info title; ext_type refines
     * it with an ETYPE_ or RF_EXT_TYPE code.
     */
    public int dev_type;

    public int ext_type;

    public boolean has_electric_stat;

    public boolean has_video_flip;

    public boolean has_video_record;

    public boolean has_ptz;

    public boolean has_ir;

    public boolean has_v4l2_color_setting;

    public boolean has_roll_speed_ctrl;

    public boolean has_current_detect;

    public boolean has_alarm;

    public boolean has_rf;

    public boolean has_recv_flag_pkt;

    public boolean is_master_dev;

    public boolean is_support_la;

    public boolean is_support_public_shortcuts_onoff;

    public boolean is_support_dbc;

    public int masterDevHandle;

    /**
     * This field is separate from the inherited status field that isOffline checks.
     */
    public int online;

    public long other_master_sn;

    /**
     * RF-side state; its dev_priv_data carries type-specific data, such as the RfWukongInfo read
     * by RfWukongStat.getRFWukongStat.
     */
    public RFDevStatu rfdev;

    /**
     * Countdown state; ShortcutPower derives the remaining time from it on each read.
     */
    public ShortcutPower shortcuts_onoff;

    public String soft_version;

    public int uptime;

    public String upgrade_version;

    public boolean is_upgrade_err;

    public static String getLastImgPath(Context con, int aHandle, long id) {
        String fileName = null;

        // A new FileUtils is made on every call, and aHandle and id pass straight through to build
        // the file name.
        FileUtils fu = new FileUtils(con);
        // Looks only when external storage is present. Returns null if storage is absent, if the
        // helper gives no name or an empty one, or if the file does not exist; otherwise it
        // returns the path.
        if (fu.hasSD()) {
            fileName = fu.filenaleForSlaveLastImage(aHandle, id);
            if (fileName == null || fileName.equals("") || !fu.FileExists(fileName))
                fileName = null;
        }

        return fileName;
    }

    public int getImage() {
        int imgId;

        // Types not listed here, including IJ_101, IJ_RFGW and every RF code, fall back to the
        // help icon.
        switch (dev_type) {
            case IJ_003:
                imgId = R.drawable.device_003;
                break;
            case IJ_006:
                imgId = R.drawable.device_006;
                break;
            case IJ_008:
                imgId = R.drawable.device_008;
                break;
            case IJ_007:
                imgId = R.drawable.device_007;
                break;
            // IJ_807 uses the same image as IJ_007.
            case IJ_807:
                imgId = R.drawable.device_007;
                break;
            case IJ_001E:
                imgId = R.drawable.device_001e;
                break;
            case IJ_808:
                imgId = R.drawable.device_808;
                break;
            case IJ_FANSBOX:
                imgId = R.drawable.device_fansbox;
                break;
            default:
                imgId = R.drawable.com_action_help;
                break;
        }
        return imgId;
    }

    /**
     * Only BMS_BIND_ONLINE counts as online. Every other value, including an unset one, reads as offline.
     */
    public boolean isOffline() {
        return this.status != BMS_BIND_ONLINE;
    }
}
