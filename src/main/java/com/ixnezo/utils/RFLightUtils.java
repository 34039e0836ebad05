/*
 * Remembers the lamp type last reported for each RF lamp, keyed by serial number, and fills it
 * back in when a later state arrives without one. A single shared instance, created on first use
 * from the application context, owns a private SharedPreferences file. setRFLight decides whether
 * to read from or write to that store, using getIntValue and setIntValue.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.ixnezo.clib.RFLightState;
import com.galmevo.airplug.CLibApplication;

public class RFLightUtils {
    private SharedPreferences pref;
    private static final String PREF_RF_LIGHT_UTILS = "com.dev.rf.light";
    private static final String PREF_RF_KEY = "key_";
    private static RFLightUtils instance = null;

    private RFLightUtils(Context ctx) {
        pref = ctx.getSharedPreferences(PREF_RF_LIGHT_UTILS, Context.MODE_PRIVATE);
    }

    /**
     * Lazily creates the one instance on the first call; later calls return the same object and
     * its preferences.
     */
    public static RFLightUtils getInstance() {
        if (instance == null) {
            instance = new RFLightUtils(CLibApplication.getAppContext());
        }
        return instance;
    }

    /**
     * 设置Rf灯信息
     */
    public void setRFLight(long sn, @NonNull RFLightState light) {
        // A type of 0 means the lamp did not report one. For example, if serial 5 was stored with
        // type 3, the state gets 3 and resetValues runs. If nothing was stored, getInt's default
        // of 0 leaves it at 0 and skips the reset. The early return keeps a 0 from being written
        // over a stored type.
        if (light.lamp_type == 0) {
            // 灯具类型暂时未上报，查询存储信息查询当前灯具的灯具类型
            light.lamp_type = getIntValue(sn);
            // 当前灯具类型不等于0，表示当前设备的灯具类型在存储中存在，重置值
            if (light.lamp_type != 0) {
                light.resetValues();
            }

            return;
        }

        // 此处进入表示灯具类型不为0，则：
        // 存储当前灯具类型，方便当灯具类型未上报时使用
        setIntValue(sn, light.lamp_type);
    }

    /**
     * 设置Int值
     */
    public boolean setIntValue(long sn, int value) {
        // The key is "key_" plus the serial, such as "key_123". commit writes synchronously and
        // returns whether the write succeeded.
        return pref.edit().putInt(PREF_RF_KEY + sn, value).commit();
    }

    /**
     * 获取Int值
     */
    public int getIntValue(long sn) {
        return pref.getInt(PREF_RF_KEY + sn, 0);
    }
}
