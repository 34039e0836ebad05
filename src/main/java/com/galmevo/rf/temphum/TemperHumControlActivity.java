/*
 * Shows live readings and a two-hourly labelled chart for an RF temperature and humidity slave
 * chosen by the "handle" intent extra. refreshDevInfo looks the device up and caches its
 * HmTempHumInfo in tempHumInfo, which refreshUI and its helpers then read for the numbers, unit
 * icon, battery icon and chart. onCreate does one lookup, closes the page when no reading is
 * available, and then requests history. CallbackHandler repeats the lookup and redraw for each
 * listed device event. initSubView sizes the top display area and its text and icons from the
 * screen height.
 */
package com.galmevo.rf.temphum;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmHistory;
import com.ixnezo.clib.HmTempHumInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.views.charts.ChartTemperHum;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TemperHumControlActivity extends BaseActivity {

    /**
     * Intent extras; only "handle" is read from them.
     */
    private Bundle Extras;
    private int handle;
    private Obj obj;
    private HmTempHumInfo tempHumInfo;
    /**
     * Pads chart hour labels to two digits, so 7 becomes "07".
     */
    private DecimalFormat nf = new DecimalFormat("00");
    private DevInfo devInfo = null;
    private ChartTemperHum chartViewTemperHum;
    private int colorLineTemper, colorLineHum;

    private View rel_show;
    private TextView txt_temper;
    private TextView txt_hum, txt_temper_dig;
    private TextView tv_battery;
    private ImageView img_temper_unit, img_hum_unit;
    private ImageView img_temper_img, img_hum_img;
    private ImageView img_mid_line;
    private ImageView img_battery;
    /**
     * Number of history entries the chart requires; any other length leaves the chart unfilled.
     */
    private final static int HISTORY_MAX_MUN = 12;
    /**
     * Curve indices passed to the chart's setData.
     */
    private final static int CHART_LINE_INDEX_TEMPER = 0;
    private final static int CHART_LINE_INDEX_HUM = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRes();
        setContentView(R.layout.page_rf_temperhum);
        getExtraData();
        setTitle(getString(R.string.slave_rf_temperhum));
        if (!refreshDevInfo()) {
            AlertToast.showAlert(TemperHumControlActivity.this, getString(R.string.sys_dev_offline));
            finish();
        } else {
            refreshUI();
        }
        // finish() does not return, so this history request and the title setup below run on both
        // branches above.
        CLib.ClRFDevQueryHistory(handle, 0);
        setTitleVisibility(true);
        setTitleMore();
    }

    /**
     * Reads the two curve colours that setChartStyle applies to the temperature and humidity
     * icons; it needs only resources, so it can run before the layout is set.
     */
    private void initRes() {
        Resources res = getResources();
        colorLineTemper = res.getColor(R.color.hm_curve_temper);
        colorLineHum = res.getColor(R.color.hm_curve_hum);
    }

    private void setTitleMore() {
        List<MoreMenuData> data = new ArrayList<MoreMenuData>();
        MoreMenuData MenuData = new MoreMenuData(R.drawable.img_rf_temphum, getString(R.string.dev_info_title));
        data.add(MenuData);
        setMoreMenu(true, data, new CustomDialogInterface.OnClickListener() {
            @Override
            public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
                // The menu item is matched by its label text, and nothing happens while obj is
                // null.
                if (item.equals(getString(R.string.dev_info_title)) && null != obj) {
                    DevInfo dev = new DevInfo();
                    dev.is_slave = true;
                    dev.sn = obj.sn;
                    dev.handle = obj.handle;
                    // An unnamed slave is shown by its serial number instead.
                    dev.nickname = TextUtils.isEmpty(obj.name) ? String.valueOf(obj.sn) : obj.name;
                    if (null != obj.dev_info) {
                        dev.sub_type = obj.dev_info.sub_type;
                    }
                    UIHelper.showEPlugDevInfoPage(TemperHumControlActivity.this, dev);
                }
            }
        });
    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        rel_show = findViewById(R.id.rel_show);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        img_battery = (ImageView) findViewById(R.id.img_battery);
        txt_temper = (TextView) findViewById(R.id.txt_temper);
        txt_hum = (TextView) findViewById(R.id.txt_hum);
        txt_temper_dig = (TextView) findViewById(R.id.txt_temper_dig);
        img_temper_unit = (ImageView) findViewById(R.id.img_temper_unit);
        img_temper_img = (ImageView) findViewById(R.id.img_temper_img);
        img_hum_unit = (ImageView) findViewById(R.id.img_hum_unit);
        img_hum_img = (ImageView) findViewById(R.id.img_hum_img);
        img_mid_line = (ImageView) findViewById(R.id.img_mid_line);
        chartViewTemperHum = (ChartTemperHum) findViewById(R.id.chart_temperhum);
        setChartStyle(chartViewTemperHum);
        setViewsByScreen();

    }

    private void setChartStyle(ChartTemperHum chart) {
        chart.setCurveCount(2);
        img_temper_img.setColorFilter(colorLineTemper);
        img_hum_img.setColorFilter(colorLineHum);
    }

    private void setViewsByScreen() {
        // Height left for content below the action bar.
        int screenH = SystemInfo.getInstance().containerHeight - SystemInfo.getInstance().actionBarHeight;
        int screenW = MyUtils.getGuideScreenWidth();
        // 顶部数据展示区域
        int showH = (int) (screenH * 0.4f);
        // Worked example: a screenH of 1000 px gives showH 400, numSize 152, a divider 91 px tall,
        // unitW 50 and unitImgH 75.
        setLayoutParams(screenW, showH, rel_show);
        // 温度和湿度数值字体大小 38%
        int numSize = (int) (showH * 0.38f);
        // setTextSize(float) takes scaled pixels, so the pixel size is converted first.
        txt_temper.setTextSize(MyUtils.px2dip(this, numSize));
        txt_hum.setTextSize(MyUtils.px2dip(this, numSize));
        // 温度和湿度分割线长度 60%
        setLayoutParams(MyUtils.dip2px(this, 1.0f), (int) (numSize * 0.6f), img_mid_line);
        // 温度和湿度单位图标大小 1/3
        // 温度和湿度图标高度=宽度的1.5倍
        int unitW = numSize / 3;
        int unitImgH = (int) (unitW * 1.5f);
        setLayoutParams(unitW, unitW, img_temper_unit, img_hum_unit);
        setLayoutParams(unitW, unitImgH, img_temper_img, img_hum_img);
    }

    /** 通过View类型的参数表示，一次可以设置多个 View */
    private void setLayoutParams(int w, int h, View... views) {
        // Each view must already have layout params, as views inflated inside a parent do; a view
        // without them throws NullPointerException here, and setLayoutParams makes the new size
        // take effect.
        for (View view : views) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = h;
            params.width = w;
            view.setLayoutParams(params);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reloads obj, the title, devInfo and tempHumInfo from the current device list and returns
     * whether a reading is available.
     */
    private boolean refreshDevInfo() {
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj instanceof Slave) {
            setTitle(WuDev.getWuDevName((Slave) obj));
        }
        // devInfo and tempHumInfo are only replaced, never cleared, so when the lookup fails the
        // values from the last successful lookup remain and the method can still return true.
        if (obj != null && obj.dev_info != null) {
            devInfo = obj.dev_info;
            if (obj instanceof Slave) {
                Slave slave = (Slave) obj;
                // The private data is cast only when dev_type is 8; for any other type tempHumInfo
                // keeps its previous value.
                if (null != slave && null != slave.rfdev && null != slave.rfdev.dev_priv_data
                        && slave.rfdev.dev_type == 8) {
                    tempHumInfo = (HmTempHumInfo) slave.rfdev.dev_priv_data;
                }
            }
        }
        // Runs with event 0 on every lookup, including those made from CallbackHandler.
        checkStatus(0, handle, devInfo);
        return tempHumInfo != null;
    }

    /**
     * Needs a non-null tempHumInfo, so callers check refreshDevInfo first.
     */
    private void refreshUI() {
        setTempDate();
        setHumDate();
        setBattery(tempHumInfo.battary);
        setChart();
    }

    /* 设置温度数据 */
    private void setTempDate() {
        // 127: 无效数据
        if (tempHumInfo.support_temp100) {
            // 温度支持小数点
            if (tempHumInfo.cur_temp100 == 127) {
                // An invalid reading leaves the number blank and hides the decimal part.
                txt_temper.setText("");
                txt_temper_dig.setVisibility(View.GONE);
            } else {
                // The value is converted to the app's unit, rounded to tenths and then split: 2356
                // gives 236 in Celsius, shown as "23" and ".6".
                int temp10 = Math.round(MyUtils.getDisplayTemp(TemperHumControlActivity.this, tempHumInfo.cur_temp100 / 100f) * 10);
                // The sign is added separately because the integer part of a value between -1 and
                // 0 is 0: a cur_temp100 of -123 in Celsius gives temp10 -12, shown as "-1" and
                // ".2", and -40 gives temp10 -4, shown as "-0" and ".4".
                txt_temper.setText((temp10 < 0 ? "-" : "") + Math.abs(temp10) / 10);
                txt_temper_dig.setText("." + Math.abs(temp10) % 10);
                txt_temper_dig.setVisibility(View.VISIBLE);
            }
        }
        else {
            // 温度不支持小数点
            txt_temper_dig.setVisibility(View.GONE);
            // Without tenths support the whole-degree cur_temp is converted and printed as
            // getDisplayTemp returns it.
            txt_temper.setText(tempHumInfo.cur_temp == 127 ? ""
                    : String.valueOf(MyUtils.getDisplayTemp(TemperHumControlActivity.this, tempHumInfo.cur_temp)));
        }
        // A unit setting of 1 selects the Celsius icon; every other value shows the Fahrenheit
        // one.
        int unit = Config.getInstance(TemperHumControlActivity.this).getTempUnit();
        // 设置温度单位
        if (unit == 1) {
            img_temper_unit.setImageResource(R.drawable.hm_temper_unit_c);

        } else {
            img_temper_unit.setImageResource(R.drawable.hm_temper_unit_f);
        }
    }

    /* 设置湿度数据 */
    private void setHumDate() {
        // 127: 无效数据
        txt_hum.setText(tempHumInfo.cur_hum == 127 ? "" : tempHumInfo.cur_hum + "");
    }

    /**
     * Builds two 14-point series, one per curve, plus six hour labels, and hands them to the chart
     * only when the history is present, exactly HISTORY_MAX_MUN long and flagged valid; otherwise
     * the chart is left as it was.
     */
    private void setChart() {
        byte[] data1 = new byte[14];
        byte[] data2 = new byte[14];
        String[] timeDesp = new String[6];
        Calendar calendar = Calendar.getInstance();
        int i;
        for (i = 0; i < timeDesp.length; i++) {
            // Labels step back two hours from the current hour, and adding 24 keeps the value
            // non-negative before the modulo, so at 01:xx the labels run 01, 23, 21, 19, 17, 15.
            int hour = (calendar.get(Calendar.HOUR_OF_DAY) - i * 2 + 24) % 24;
            timeDesp[i] = nf.format(hour) + ":00";
        }
        System.out.println("--tempHumInfo.his_data:" + tempHumInfo.his_data);
        System.out.println("--tempHumInfo.his_data.length:"
                + (tempHumInfo.his_data == null ? 0 : tempHumInfo.his_data.length));
        System.out.println("--tempHumInfo.is_history_data_valid:" + tempHumInfo.is_history_data_valid);
        if (null == tempHumInfo.his_data ||
                tempHumInfo.his_data.length != HISTORY_MAX_MUN ||
                !tempHumInfo.is_history_data_valid) {
            return;
        }

        for (i = 0; i < 14; i++) {
            // Slots 0, 12 and 13 hold the 127 marker and carry no history; slots 1 to 11 take
            // his_data[0] through his_data[10].
            if (i == 13 || i == 0 || i == 12) {
                data1[i] = (byte) 127;
                data2[i] = (byte) 127;
            } else {
                HmHistory history = tempHumInfo.his_data[i - 1];
                // A null entry is marked with 127 in both arrays, so it plots as a gap.
                if (history != null) {
                    if (history.temp != 127) {
                        // Temperatures are shifted by 50 before storage, so -10 is stored as 40
                        // and 30 as 80.
                        data1[i] = (byte) (history.temp + 50);
                    } else {
                        data1[i] = (byte) 127;
                    }

                    if (history.hum != 127) {
                        // Humidity above 100 is clamped to 100; the 127 marker is checked first,
                        // so it is kept as is.
                        if (history.hum > 100) {
                            data2[i] = (byte) 100;
                        } else {
                            data2[i] = history.hum;
                        }
                    } else {
                        data2[i] = (byte) 127;
                    }
                } else {
                    data1[i] = (byte) 127;
                    data2[i] = (byte) 127;
                }
            }
        }
        // Both series go to the chart along with the hour labels and language before invalidate
        // requests a redraw.
        chartViewTemperHum.setData(CHART_LINE_INDEX_TEMPER, byte2float(data1));

        chartViewTemperHum.setData(CHART_LINE_INDEX_HUM, byte2float(data2));
        chartViewTemperHum.setXMainDesps(timeDesp);
        chartViewTemperHum.setLanguage(language);
        chartViewTemperHum.invalidate();
    }

    /* 数组类型转换 byte 型转 float 型 */
    private float[] byte2float(byte[] data) {
        int i;
        // Widening keeps the sign and value, so a 127 marker becomes 127.0.
        float[] farray = new float[data.length];
        for (i = 0; i < data.length; i++) {
            farray[i] = data[i];
        }
        return farray;
    }

    /**
     * Only the values 103 and 102 show an icon, the ds_power_0 and ds_power_4 images respectively;
     * any other value hides it with INVISIBLE, which keeps its space in the layout.
     */
    private void setBattery(byte value) {
        if (value == 103) {
            img_battery.setImageResource(R.drawable.ds_power_0);
            img_battery.setVisibility(View.VISIBLE);
        } else if (value == 102) {
            img_battery.setImageResource(R.drawable.ds_power_4);
            img_battery.setVisibility(View.VISIBLE);
        } else {
            img_battery.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
                        event, obj_handle, callback_handle));
        // The base handler runs before the page-specific handling.
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
        switch (event) {
            // For events 1, 2, 3, 4 and 11 the status is checked with devInfo from the previous
            // lookup, then the lookup is repeated and the page redrawn only if a reading is
            // available.
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                checkStatus(event, obj_handle, devInfo);
                if(refreshDevInfo()) {
                    refreshUI();
                }
                break;
            // Event 1298 only shows a generic failure toast.
            case 1298:
                AlertToast.showAlert(TemperHumControlActivity.this, getString(R.string.common_fail));
                break;
            default:
                break;
        }
    }
}
