/*
 * Holds one device state snapshot in public byte fields and sends those values to the device
 * through CLib calls keyed by a device handle. Each instance ctrl method reads a field that must
 * be set first, so a caller changes the field and then calls the matching method. Each method
 * returns the CLib result code unchanged. The static helpers run check and adjust steps that need
 * no stored state, and getRFWukongStat fetches the snapshot held in a Slave's RF private data.
 */
package com.ixnezo.clib;

public class RfWukongStat {
    public static final int SF_ADJUSTING_QUERY = 255;
    public static final byte SF_DIRECTION_SEND_NUM = 4;
    public static final byte SF_DIRECTION_SEND_OUTTIME = 8;
    public static final byte SF_DIRECTION_SEND_SPACE = 2;
    public static final byte SF_RFWUKONG_LED_CLOSE = 2;
    public static final byte SF_RFWUKONG_LED_SMART = 1;
    /**
     * ctrlTempAdjust sends tmp_adjust without checking it against SF_TMP_ADJUST_MIN or this bound.
     */
    public static final int SF_TEMP_ADJUST_MAX = 10;
    public static final int SF_TMP_ADJUST_MIN = -10;
    /**
     * These step values match the literals that uploadAirconCurrentStatus (0) and
     * checkAirconStepNext (1) pass to RfWukongShockAutoCheck.
     */
    public static final int SF_CHECK_STEP_FIRST = 0;
    public static final int SF_CHECK_STEP_NEXT = 1;
    public static final int SF_CHECK_RESULT_SUCCESS = 0;
    public static final int SF_CHECK_RESULT_FAILED = 1;
    public static final int SF_QUERY_SPACE = 1000;
    public static final int SF_ORIENT_CHECK_RESULT_SUCCESS = 0;
    public static final int SF_ORIENT_CHECK_RESULT_TIMEOUT = 1;
    public static final int SF_ORIENT_CHECK_RESULT_FAILED = 2;
    /**
     * Every field is a signed byte, so a raw value above 127 reads back negative.
     */
    public byte battary;
    public byte charge;
    public short ir_id;
    public byte led_mode;
    public byte mode;
    public byte onoff;
    public byte room_humi;
    public byte room_temp;
    public byte temp;
    public byte tmp_adjust;
    public byte wind;
    public byte wind_direct;


    public boolean isPowerOn() {
        return this.onoff == 1;
    }

    public boolean isCharging() {
        return this.charge == 1;
    }


    public void setPowerOpposStatus() {
        // Only an exact 1 turns into 0; any other value becomes 1, and this agrees with
        // isPowerOn's test of onoff == 1.
        this.onoff = (byte)(this.onoff == 1 ? 0 : 1);
    }

    public int ctrlPower(int dev_handle) {
        // Sends action code 0 with onoff; the sibling methods send codes 1 to 4 with mode, temp,
        // wind and wind_direct.
        return CLib.ClRfAirIrCtrl(dev_handle, (byte)0, this.onoff);
    }

    public int ctrlMode(int dev_handle) {
        return CLib.ClRfAirIrCtrl(dev_handle, (byte)1, this.mode);
    }

    public int ctrlTemp(int dev_handle) {
        return CLib.ClRfAirIrCtrl(dev_handle, (byte)2, this.temp);
    }

    public int ctrlWind(int dev_handle) {
        return CLib.ClRfAirIrCtrl(dev_handle, (byte)3, this.wind);
    }

    public int ctrlWindDirect(int dev_handle) {
        return CLib.ClRfAirIrCtrl(dev_handle, (byte)4, this.wind_direct);
    }

    public int ctrlTempAdjust(int dev_handle) {
        return CLib.RfWukongTempAdjust(dev_handle, this.tmp_adjust);
    }

    public int ctrlSetLedMode(int dev_handle) {
        return CLib.RfWukongLedMode(dev_handle, this.led_mode);
    }

    public static int uploadAirconCurrentStatus(int dev_handle, boolean ac_on) {
        return CLib.RfWukongShockAutoCheck(dev_handle,0, ac_on);
    }

    public static int checkAirconStepNext(int dev_handle) {
        return CLib.RfWukongShockAutoCheck(dev_handle, 1, false);
    }

    public static int codeDirAutoAdjust(int dev_handle) {
        // The literals 4, 2 and 8 are the values of SF_DIRECTION_SEND_NUM, SF_DIRECTION_SEND_SPACE
        // and SF_DIRECTION_SEND_OUTTIME, in that order.
        return CLib.RfWukongCodeDirAutoAdjust(dev_handle, (byte)4, (byte)2, (byte)8);
    }

    public static RfWukongStat getRFWukongStat(Slave dev) {
        // Returns null when the Slave, its rfdev or the private data is missing, or when the data
        // is not an RfWukongInfo. Otherwise it returns the info's own stat reference, so edits
        // made through the result change that shared object.
        RfWukongStat stat = null;
        if (dev != null && dev.rfdev != null && dev.rfdev.dev_priv_data != null) {
            if (dev.rfdev.dev_priv_data instanceof RfWukongInfo) {
                RfWukongInfo rfinfo = (RfWukongInfo)dev.rfdev.dev_priv_data;
                stat = rfinfo.stat;
            }
        }

        return stat;
    }
}
