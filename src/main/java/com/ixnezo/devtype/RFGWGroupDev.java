/*
 * Presents an RF gateway group as one device list entry, built from the gateway's group records
 * and its member objects. getGroup picks the record whose group_id equals the entry's group_id,
 * and the two private scanners match each positive serial in dev_sn against the gateway's objs to
 * reach member slaves. Icon, colour, description and click behaviour follow from the group type
 * and the state of those members. Power control works only for lamp groups: it edits the chosen
 * member's RFLightState and sends it as a group control through CLib.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;

public class RFGWGroupDev extends WuDev
{
    public RFGWGroupDev(int []type,ArrayList<String> userNamePrefixList)
    {
        super(type,userNamePrefixList);
    }
    public RFGWGroupDev(int []type,int [][]ver,ArrayList<String> userNamePrefixList)
    {
        super(type,ver,userNamePrefixList);
    }
    @Override
    public boolean isSupportSetPower()
    {
        return false;
    }
    /**
     * Only lamp, door, magnet and switch groups get their own colour; a missing group or any other
     * type keeps light grey.
     */
    @Override
    public int getCategoryColor(Context ctx,DevInfo dev)
    {
        int color=ctx.getResources().getColor(R.color.light_grey);
        RFDevGroupInfo groupInfo=getGroup(dev);
        if (groupInfo!=null)
        {
            switch (groupInfo.group_type) {
                case RFDevGroupInfo.RF_GPT_LAMP:
                    color = ctx.getResources().getColor(R.color.orange_warm);
                    break;
                case RFDevGroupInfo.RF_GPT_DOOR:
                    color = ctx.getResources().getColor(R.color.main_color);
                    break;
                case RFDevGroupInfo.RF_GPT_MAGNET:
                    color = ctx.getResources().getColor(R.color.main_color);
                    break;
                case RFDevGroupInfo.RF_GPT_SWITCH:
                    color = ctx.getResources().getColor(R.color.purple);
                    break;
            }
        }
        return color;
    }

    /**
     * A group entry offers only the edit slide action, whatever state its members are in.
     */
    @Override
    public BitSet getSlideActions(DevInfo devInfo)
    {
        BitSet actions = new BitSet();
        actions.set(SLIDE_ACTION_EDIT);
        return actions;
    }

    /**
     * A disabled network overrides everything else; otherwise the text depends on the display copy
     * of the group record built by buildDisplayGroupInfo, not the raw record.
     */
    @Override
    public String getDevDescText(Context ctx,DevInfo dev)
    {
        String desc = null;
        if((SystemInfo.getInstance().netState ==SystemInfo.NET_STATE_DISABLED))
        {
            desc=ctx.getString(R.string.sys_net_err);
        }else {
            RFDevGroupInfo groupInfo = getGroup(dev);
            if (groupInfo!=null)
            {
                groupInfo = groupInfo.buildDisplayGroupInfo(dev);
            }
            // devCnt stays 0 when no group matches, so the empty-group text also covers a missing
            // record, and the later branches never touch a null groupInfo.
            int devCnt=0;
            if (groupInfo!=null)
            {
                devCnt =groupInfo.dev_cnt;
            }
            StringBuffer sbuffer = new StringBuffer();
            if (devCnt == 0) {
                sbuffer.append(ctx.getString(R.string.rf_group_empty));
            } else if ((groupInfo.dev_sn == null || groupInfo.dev_sn[0] == 0)) {
                sbuffer.append(ctx.getString(R.string.sys_dev_state_logining));
            } else {
                // Builds type label, count, unit and owning gateway name; for example devCnt 3
                // gives the plural unit string, and devCnt 1 the singular.
                sbuffer.append(ctx.getString(R.string.group_list_device_type)).append(devCnt);
                if (devCnt > 1) {
                    sbuffer.append(ctx.getString(R.string.group_list_device_unit_plu));
                } else {
                    sbuffer.append(ctx.getString(R.string.group_list_device_unit));
                }
                sbuffer.append(ctx.getString(R.string.group_list_belong_gw)).append(dev.getGroupDevShowShortName());
            }
            desc = sbuffer.toString();
        }
        return desc;
    }
    /**
     * A description from the parent class takes priority; only when it returns null is this
     * class's text wrapped in one colour span covering its whole length.
     */
    @Override
    public SpannableStringBuilder getDevDescTextAndColor(Context ctx,DevInfo dev)
    {
        SpannableStringBuilder buffer=super.getDevDescTextAndColor(ctx,dev);
        if(buffer==null)
        {
            StringBuffer sBuffer=new StringBuffer();
            sBuffer.append(getDevDescText(ctx,dev));
            int end=sBuffer.length();
            buffer=new SpannableStringBuilder(sBuffer);
            buffer.setSpan(new ForegroundColorSpan(getDevDescColor(ctx,dev)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return buffer;
    }
    @Override
    public int getDevDescColor(Context ctx,DevInfo dev)
    {
        int color=ctx.getResources().getColor(R.color.read_gray);
        if((SystemInfo.getInstance().netState ==SystemInfo.NET_STATE_DISABLED))
        {
            color=ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
        }
        return color;
    }
    /**
     * Accepts any non-null entry; group data is not checked here, so the other methods handle a
     * missing group themselves.
     */
    @Override
    public boolean checkData(DevInfo dev)
    {
        if(dev==null)
        {
            return false;
        }
        return true;
    }
    @Override
    public int getDevIconRid()
    {
        return 0;
    }
    @Override
    public int getGroupTitleRid()
    {
        return R.string.app_name;
    }

    /**
     * For lamp groups the type bits are gathered with isSingleType true, so lamp types 1 and 3 add
     * only bit 1. Bits exactly 1 (only such lamps) give the RGB icon. Example: lamp types 1 and 2
     * give 1|2=3, odd but not 1, so the RGB-WC icon. Even values such as 2 keep the plain light
     * group icon.
     */
    @Override
    public int getDevIconRid(DevInfo dev)
    {
        int id=R.drawable.device_unknown;
        RFDevGroupInfo group=getGroup(dev);
        if (group!=null)
        {
            if (group.group_type == RFDevGroupInfo.RF_GPT_LAMP) {
                int tType = getGroupLightType(dev, group, true);
                id = R.drawable.img_rf_light_group;
                if ((tType & 1) == 1) {
                    if (tType == 1) {
                        id = R.drawable.img_rf_light_group_rgb;
                    } else {
                        id = R.drawable.img_rf_light_group_rgb_wc;
                    }
                }
            }else if (group.group_type == RFDevGroupInfo.RF_GPT_DOOR) {
                id = R.drawable.img_door_group;
            }
            else if (group.group_type == RFDevGroupInfo.RF_GPT_MAGNET) {
                id = R.drawable.img_magnet_group;
            }
            else if (group.group_type == RFDevGroupInfo.RF_GPT_SWITCH) {
                id = R.drawable.img_sf_switch_group;
            }
        }
        return id;
    }

    @Override
    public int getUpgradeTipRid()//升级提示
    {
        return R.string.v3_dev_upgrate_desc;
    }
    @Override
    public void gotoControlPage(BaseActivity curActivity,Bundle b)
    {
    }

    @Override
    public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle bundle)
    {
    }
    @Override
    public TimerApi getTimerApi(DevInfo devInfo)//获取定时器API接口
    {
        return super.getTimerApi(devInfo);
    }

    @Override
    public int getDevListTabColorRid()
    {
        return R.color.main_color;
    }

    /**
     * Always returns true, so the caller treats every tap as handled, even when only a toast was
     * shown.
     */
    @Override
    public boolean itemClickAction(Activity activity, DevInfo dev)
    {
        RFDevGroupInfo group=getGroup(dev);
        if(group==null || group.dev_cnt==0 || group.dev_sn==null )
        {
            AlertToast.showAlert(activity,activity.getString(R.string.rf_group_empty));
        }else if (group.dev_sn[0]==0) {
            CLib.ClRFGroupQuery(dev.handle, group.group_id);
            AlertToast.showAlert(activity,activity.getString(R.string.rf_group_login_status));
        }else
        {
            // The member used is the first online slave with RF data, or failing that the first
            // matched slave, which the check below then rejects as offline.
            Slave slave=getGroupFirstSlave(dev,group);
            if(slave==null || slave.rfdev==null||slave.status!= Obj.BMS_BIND_ONLINE)
            {
                AlertToast.showAlert(activity,activity.getString(R.string.sys_dev_state_offline));
            }else
            {
                if(slave.rfdev.dev_priv_data==null)
                {
                    AlertToast.showAlert(activity,activity.getString(R.string.rf_group_login_status));
                }else {
                    int handle=slave.handle;
                    // Lamp groups open with isSingleType false, so lamp type 1 or 3 yields 1|2=3
                    // here; when no member has a recognised lamp type the result is 0 and nothing
                    // opens. Groups other than lamp or door open nothing.
                    if(group.group_type==RFDevGroupInfo.RF_GPT_LAMP) {
                        int pageType=getGroupLightType(dev,group,false);

                        if (pageType != 0){
                            // The light group page gets the member's dev_info handle, while the
                            // door branch passes the slave's own handle in the bundle.
                            UIHelper.showRFLightGroupPage(activity, slave.dev_info.handle, group.group_id, pageType);
                        }
                    }else if(group.group_type==RFDevGroupInfo.RF_GPT_DOOR) {
                        Bundle b = new Bundle();
                        b.putInt("handle", handle);
                        UIHelper.showGatelockControlPage(activity, b);
                    }
                }
            }
        }
        return true;
    }
    /**
     * The member's cached RFLightState is changed in place and then sent whole as the group
     * control, so its other fields go out as that member currently holds them.
     */
    @Override
    public boolean setPower(DevInfo dev,boolean onoff)
    {
        RFDevGroupInfo group=getGroup(dev);
        Slave slave=getGroupFirstSlave(dev,group);
        if((slave==null) || (slave.rfdev==null) || (slave.rfdev.dev_priv_data==null)){
            return false;
        }
        RFLightState lightState;
        Object o=slave.rfdev.dev_priv_data;
        if(slave!=null && o instanceof RFLightState && group.group_type==RFDevGroupInfo.RF_GPT_LAMP)
        {
            lightState=(RFLightState) o;
            lightState.power=onoff;
            RFGroupCtrlParam param=new RFGroupCtrlParam(dev.handle, group.group_id,lightState);
            CLib.ClRFGroupCtrl(param);
        }else
        {
            return false;
        }
        return true;
    }

    /**
     * Reports on or off only for lamp groups whose chosen member carries an RFLightState; every
     * other case is POWER_SWITCH_STAT_NA.
     */
    @Override
    public int getPowerStat(DevInfo dev)
    {
        int rs= POWER_SWITCH_STAT_NA;
        RFDevGroupInfo group=getGroup(dev);
        Slave slave=getGroupFirstSlave(dev,group);
        if((slave==null) || (slave.rfdev==null) || (slave.rfdev.dev_priv_data==null)){
            return rs;
        }
        RFLightState lightState;
        Object o=slave.rfdev.dev_priv_data;
        if(slave!=null && o instanceof RFLightState && group.group_type==RFDevGroupInfo.RF_GPT_LAMP)
        {
            lightState=(RFLightState) o;
            if(lightState.power)
            {
                rs=POWER_SWITCH_STAT_ON;
            }else
            {
                rs=POWER_SWITCH_STAT_OFF;
            }
        }else
        {
            rs= POWER_SWITCH_STAT_NA;
        }
        return rs;
    }

    /**
     * Walks the serials in dev_sn order and returns the first matching Slave that is online with
     * RF data. Otherwise it returns the first matched Slave found, or null. Serials of zero or
     * less are skipped, and an empty objs array ends the search at once.
     */
    private Slave getGroupFirstSlave(DevInfo dev,RFDevGroupInfo group){
        Slave slave=null;
        Obj tmpObj=null;
        if(group==null || group.dev_sn==null || group.dev_sn.length<=0)
        {
            return slave;
        }
        for (int i=0;i<group.dev_sn.length;i++)
        {
            long sn=group.dev_sn[i];
            if (sn<=0)
            {
                continue;
            }
            Obj obj=null;
            if(dev.objs!=null && dev.objs.length>0) {
                for (int j = 0; j < dev.objs.length; j++) {
                    obj = dev.objs[j];
                    if(obj.sn!=sn)
                    {
                        continue;
                    }
                    slave= obj instanceof Slave ?(Slave) obj:null;
                    if(slave!=null && slave.status==Obj.BMS_BIND_ONLINE && slave.rfdev!=null)
                    {
                        return slave;
                    }
                    // Only the first matched Slave is kept as the fallback; a non-Slave match sets
                    // null here, so a later Slave can still take the place.
                    if(tmpObj==null)
                    {
                        tmpObj = slave;
                    }
                }
            }else {
                break;
            }
        }
        return (Slave)tmpObj;
    }
    /**
     * ORs the style bits of every matching member, so a group's result is the union of its lamps'
     * bits. Example: lamp types 2 and 4 give 2|4|8=14.
     */
    private int getGroupLightType(DevInfo dev,RFDevGroupInfo group,boolean isSingleType){
        int pageType=0;
        if(group==null || group.dev_sn==null || group.dev_sn.length<=0)
        {
            return pageType;
        }
        for (int i=0;i<group.dev_sn.length;i++)
        {
            long sn=group.dev_sn[i];
            if (sn<=0)
            {
                continue;
            }
            Obj obj=null;
            if(dev.objs!=null && dev.objs.length>0) {
                for (int j = 0; j < dev.objs.length; j++) {
                    obj = dev.objs[j];
                    if(obj.sn!=sn)
                    {
                        continue;
                    }
                    if(obj instanceof Slave) {
                        pageType |=buildPageUIStyle((Slave) obj, isSingleType);
                    }
                }
            }else {
                break;
            }
        }
        return pageType;
    }
    /**
     * Searches the gateway's group records for this entry's group_id and returns the first match,
     * or null when there are no records or none match.
     */
    private RFDevGroupInfo getGroup(DevInfo dev)
    {
        RFDevGroupInfo groupInfo=null;
        RFDevGroupInfo[] tmp= RFDevGwInfo.getRFGroupInfos(dev);
        if(tmp!=null && tmp.length>0)
        {
            for (RFDevGroupInfo info:tmp)
            {
                if(dev.group_id==info.group_id)
                {
                    groupInfo=info;
                    break;
                }
            }
        }
        return groupInfo;
    }

    /**
     * Returns the slave's private data only when it is an RFLightState, and null for a missing
     * slave, RF data or another data type.
     */
    private RFLightState getRFligthState(DevInfo dev,Slave slave){
        Object o=null;
        if(slave==null||slave.rfdev==null || slave.rfdev.dev_priv_data==null)
        {
            return null;
        }
        o=slave.rfdev.dev_priv_data;
        if (o instanceof RFLightState)
        {
            return (RFLightState)o;
        }
        return null;
    }

    /**
     * Gives 0 when the slave has no RF data or its data is not an RFLightState, which
     * buildPageUIStyle maps to no bits.
     */
    private int getLigthTypeBySlave(@NonNull Slave slave){
        int lightType=0;
        if(slave.rfdev != null && slave.rfdev.dev_priv_data != null && slave.rfdev.dev_priv_data instanceof RFLightState) {
            lightType = ((RFLightState) slave.rfdev.dev_priv_data).lamp_type;
        }
        return lightType;
    }

    /**
     * Maps a lamp type to style bits: 1 and 3 set bit 1, plus bit 2 unless isSingleType; 2 sets
     * bit 2; 4 sets 4 and 8; 5 sets 0x10; other values set nothing.
     */
    private int buildPageUIStyle(@NonNull Slave slave,boolean isSingleType){
        int lampType= getLigthTypeBySlave(slave);
        int ps = 0;
        switch (lampType){
            case 1:
            case 3:
                ps |= 1;
                if(!isSingleType) {
                    ps |= 2;
                }

                break;
            case 2:
                ps |= 2;
                break;
            case 4:
                ps |= 4;
                ps |= 8;
                break;
            case 5:
                ps |= 0x10;
                break;
            default:
                break;
        }
        return ps;
    }
}
