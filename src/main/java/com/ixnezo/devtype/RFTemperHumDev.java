/*
 * Gives an RF temperature and humidity sensor its list appearance and status line.
 * getDoorMagnetState resolves the DevInfo handle to a Slave and returns its HmTempHumInfo only
 * when dev_type is 8. getDevDescText turns the current readings into text, skipping any reading
 * equal to 127, and getDevDescColor switches to the warning colour when no info is found. Power
 * cannot be set or switched, and the control page is opened through UIHelper.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmTempHumInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFTemperHumDev extends RFSlaveDev
{

    public RFTemperHumDev(int[] devLogicTypes, ArrayList<String> bindType)
    {
        super(devLogicTypes, bindType);
    }
    
    /**
     * This constructor is protected, unlike the public one above, so only subclasses and classes
     * in this package can pass device IP info.
     */
    protected RFTemperHumDev(int[] devLogicTypes, int[][] devIpInfos, ArrayList<String> bindType)
    {
        super(devLogicTypes, devIpInfos, bindType);
    }

    @Override
    public int getGroupTitleRid()
    {
        return R.string.slave_rf_temperhum;
    }
    
    @Override
    public int getDevIconRid()
    {
        return R.drawable.img_rf_temphum;
    }
    
    @Override
    public int getDevInRFPageIconRid()
    {
        return R.drawable.img_rf_temphum_gate;
    }

    @Override
    public void gotoControlPage(BaseActivity a, Bundle bundle)
    {
        UIHelper.showTemperHumControlPage(a, bundle);
    }

    @Override
    public int getCategoryColor(Context context)
    {
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public boolean isSupportSetPower()
    {
        // Declares that this device type offers no power setting; setPower and getPowerStat below
        // are consistent with that.
        return false;
    }
    
    @Override
    public String getDevDescText(Context context, DevInfo dev)
    {
        // Superclass text is used as is when it is non-null; the readings are formatted only on a
        // null result.
        String devDescText = super.getDevDescText(context, dev);
        if (null == devDescText)
        {
            HmTempHumInfo rfInfo = getDoorMagnetState(dev);
            if(null != rfInfo)
            {
                // When both readings equal 127 only the online text is shown. Example: cur_temp
                // 127 and cur_hum 45 skip the temperature and give four spaces then 45%, with the
                // spaces leading.
                if (rfInfo.cur_temp == 127 && rfInfo.cur_hum == 127) {
                    devDescText = context
                                    .getString(R.string.sys_dev_state_online);
                }
                else
                {
                    StringBuffer buffer = new StringBuffer();
                    if (rfInfo.cur_temp != 127) {
                        // With support_temp100 set, cur_temp100 is divided by 100 and passed to
                        // MyUtils.getFormat with scale 1; for example 2356 becomes 23.56 before
                        // getDisplayTemp converts it and the unit string is appended.
                        if (rfInfo.support_temp100) {
                            buffer.append(MyUtils.getDisplayTemp(context, MyUtils.getFormat(rfInfo.cur_temp100/100f, 1).floatValue())).append(MyUtils.getTempUintString(context));
                        }
                        else
                        {
                            // Without support_temp100 the whole-degree cur_temp goes straight to
                            // getDisplayTemp.
                            buffer.append(MyUtils.getDisplayTemp(context, rfInfo.cur_temp)).append(MyUtils.getTempUintString(context));
                        }
                    }
                    if (rfInfo.cur_hum != 127) {
                        // Humidity is appended as the raw integer with a percent sign, separated
                        // from any temperature by four spaces.
                        buffer.append("    ").append(rfInfo.cur_hum + "%");
                    }
                    devDescText = buffer.toString();
                }
            }
            else
                devDescText = context
                    .getString(R.string.sys_dev_state_offline);
        }
        
        return devDescText;
    }
    
    @Override
    public int getDevDescColor(Context context, DevInfo dev)
    {
        // The info lookup is repeated here rather than shared with getDevDescText, so the text and
        // colour may each see a different state.
        HmTempHumInfo rfInfo = getDoorMagnetState(dev);

        if (null == rfInfo) 
        {
            return context
                            .getResources()
                            .getColor(R.color.air_plug_list_statu_warn);
        }
        else
            return super.getDevDescColor(context, dev);
    }

    @Override
    public boolean setPower(DevInfo dev, boolean power)
    {
        return false;
    }

    @Override
    public int getPowerStat(DevInfo devInfo)
    {
        return POWER_SWITCH_STAT_ON;
    }
    
    /**
     * 获取温湿度传感器当前状态
     * 
     * @param dev
     * @return
     */
    private HmTempHumInfo getDoorMagnetState(DevInfo dev) 
    {
        Slave obj = (Slave) UserManager.getObjByHandle(
                        dev.handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (null != obj && null != obj.rfdev && null != obj.rfdev.dev_priv_data)
        {
            // Only dev_type 8 is accepted, and its private data is then cast to HmTempHumInfo;
            // every other case returns null.
            if (obj.rfdev.dev_type == 8)
            {
                return (HmTempHumInfo) obj.rfdev.dev_priv_data;
            }
        }
        
        return null;
    }

}
