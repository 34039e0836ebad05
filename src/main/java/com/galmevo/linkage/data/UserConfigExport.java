/*
 * Holds one user-facing linkage config and moves its fields to and from a LinkageConfigParam. The
 * constructor copies from a LinkageConfig. setRuleValue reads a param into this object and
 * setRuleParam writes it back; both choose the timer branch from this object's fields and convert
 * times between UTC and local only for timer configs. setDefValues then overlays the value, range
 * and time fields from a UserLinkageConfigParam, and any key that is absent leaves its field
 * unchanged. For the temperature config, setValue() sets bit 31 of value and changeTempData clears
 * it.
 */
package com.galmevo.linkage.data;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.linkage.common.ArrayUtils;

import java.util.ArrayList;

/**
 * userconfig 配置对外输出接口
 *
 */
public class UserConfigExport extends BaseConfigExport{

	public static String DATE_TYPE_TEMP = "temp";//温湿度

    public String	    title;														// 配置名称
    public int		    uiId;														// 配置标识
    public String	    unit;														// 配置值单位
    public int 		    standard;													// 配置值制式
    public ArrayList<LinkageRangeItem> range;										// 配置值范围
    public int 		    setTime;													// 设置时间
    public int 		    week;														// 重复星期
    public int 		    startTime;													// 开始时间
    public int 		    endTime;													// 结束时间
    public int		    timeSpace;													// 返回间隔时间
    public ArrayList<String> imageArray;											// 图片路径的数组
    public int[] 	    valueArray;													// 设备定值的数组

    /**
     * 是否是fix 配置，比如时间值，星期值，虚拟按钮
     * @return 如果是fix配置则返回true 否则返回false
     */
    @Override
    public boolean isFixConfig() {
        return false;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public boolean isTimerConfig() {
        // This is true when both startTime and endTime are nonzero, or when timeSpace or week is
        // nonzero; otherwise the superclass decides. Example: start 0, end 600, timeSpace 0 and
        // week 0 defer to super, while start 300 and end 600 return true.
        if((this.startTime == 0 || this.endTime == 0) && this.timeSpace == 0 && this.week == 0)
            return super.isTimerConfig();
        return true;
    }

    public boolean isPeriodTimerConfig() {
        // Equal start and end times, including both 0, mean a single moment given by setTime
        // rather than a period.
        return this.startTime != this.endTime;
    }

    public void setRuleValue(LinkageConfigParam paramItem) {
    	// The superclass runs first. The branch below is chosen from this object's current start,
    	// end, week and timeSpace, not from paramItem's, so these fields must already describe
    	// this config's shape.
    	super.setRuleValue(paramItem);
        if (isTimerConfig()) {
            if (isPeriodTimerConfig()) {
                // For a period timer, only start and end go through daytimeUtc2Local and setTime
                // is copied unchanged. The week is converted using startTime as its reference
                // time.
                this.startTime = TimeUtils.daytimeUtc2Local(paramItem.startTime);
                this.endTime = TimeUtils.daytimeUtc2Local(paramItem.endTime);
                this.week = TimeUtils.weekUtc2Local(paramItem.startTime, paramItem.week);
                this.setTime = paramItem.setTime;
            } else {
                // For a single-moment timer, setTime is the converted time and the week is
                // converted relative to it. Start and end are copied as they are.
                this.setTime = TimeUtils.daytimeUtc2Local(paramItem.setTime);
                this.week = TimeUtils.weekUtc2Local(paramItem.setTime, paramItem.week);
                this.startTime = paramItem.startTime;
                this.endTime = paramItem.endTime;
            }
        } else {
            this.setTime = paramItem.setTime;
            this.startTime = paramItem.startTime;
            this.endTime = paramItem.endTime;
            this.week = paramItem.week;
        }
        this.standard = paramItem.standard;
        this.timeSpace = paramItem.timeSpace;
        // The incoming array goes through intArrayDeepCopy, whereas setRuleParam hands over this
        // object's own array.
        this.valueArray = ArrayUtils.intArrayDeepCopy(paramItem.valueArray);
    }

    public void setRuleParam(LinkageConfigParam paramItem) {
    	// This mirrors setRuleValue. It makes the same branch choice and uses the Local2Utc
    	// counterpart of each conversion.
    	super.setRuleParam(paramItem);
        if (isTimerConfig()) {
            if (isPeriodTimerConfig()) {
                paramItem.startTime = TimeUtils.daytimeLocal2Utc(this.startTime);
                paramItem.endTime = TimeUtils.daytimeLocal2Utc(this.endTime);
                paramItem.week = TimeUtils.weekLocal2Utc(this.startTime, this.week);
                paramItem.setTime = this.setTime;
            } else {
                paramItem.setTime = TimeUtils.daytimeLocal2Utc(this.setTime);
                paramItem.week = TimeUtils.weekLocal2Utc(this.setTime, this.week);
                paramItem.startTime = this.startTime;
                paramItem.endTime = this.endTime;
            }
        } else {
            paramItem.setTime = this.setTime;
            paramItem.startTime = this.startTime;
            paramItem.endTime = this.endTime;
            paramItem.week = this.week;
        }
        paramItem.standard = this.standard;
        paramItem.timeSpace = this.timeSpace;
        // The array itself is assigned, so later changes to valueArray here are visible through
        // paramItem.
        paramItem.valueArray = this.valueArray;
    }

    public UserConfigExport(LinkageConfig configInfo) {
        // When configInfo is null or not ready, nothing is copied and every field keeps its Java
        // default of null or 0.
        if (configInfo != null && configInfo.isReady()) {
            this.name = configInfo.name;
            this.value = configInfo.value;
            this.uiId = configInfo.uiId;
            this.title = configInfo.title;
            this.unit = configInfo.unit;
            this.standard = configInfo.standard;
            // range and imageArray are the same list objects as in configInfo; only valueArray is
            // passed through intArrayDeepCopy.
            this.range = configInfo.range;
            this.setTime = configInfo.setTime;
            this.week = configInfo.week;
            this.startTime = configInfo.startTime;
            this.endTime = configInfo.endTime;
            this.timeSpace = configInfo.timeSpace;
            this.imageArray = configInfo.imageArray;
            this.valueArray =ArrayUtils.intArrayDeepCopy(configInfo.valueArray);
        }
    }

    /**
     * 根据参数更新当前值、范围和时间
     * @param adjustValues 修改值
     * @throws Exception
     */
    public void setDefValues(UserLinkageConfigParam adjustValues) throws Exception {
        //修改当前值
        defValue(adjustValues);
        //修改范围
        defRange(adjustValues);
        //修改时间
        defTime(adjustValues);
    }

    //修改时间
    private void defTime(UserLinkageConfigParam adjustValues) {
        // Each key is looked up independently. A key missing from paramNames gives -1 and leaves
        // its field as it was, so a partial update changes only the keys that are present.
        int paramIndex = adjustValues.paramIndex(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.SET_TIME));
        if (paramIndex != -1) {
            String paramValue = adjustValues.paramValues.get(paramIndex);
            setTime = LinkageJsonManager.jsonInt(paramValue);
        }

        paramIndex = adjustValues.paramIndex(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.START_TIME));
        if (paramIndex != -1) {
            String paramValue = adjustValues.paramValues.get(paramIndex);
            startTime = LinkageJsonManager.jsonInt(paramValue);
        }

        paramIndex = adjustValues.paramIndex(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.END_TIME));
        if (paramIndex != -1) {
            String paramValue = adjustValues.paramValues.get(paramIndex);
            endTime = LinkageJsonManager.jsonInt(paramValue);
        }

        paramIndex = adjustValues.paramIndex(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.WEEK));
        if (paramIndex != -1) {
            String paramValue = adjustValues.paramValues.get(paramIndex);
            week = LinkageJsonManager.jsonInt(paramValue);
        }

        paramIndex = adjustValues.paramIndex(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.TIME_SPACE));
        if (paramIndex != -1) {
            String paramValue = adjustValues.paramValues.get(paramIndex);
            timeSpace = LinkageJsonManager.jsonInt(paramValue);
        }
    }

    private void defValue(UserLinkageConfigParam adjustValues) {
        //获取值
        int paramIndex = adjustValues.paramIndex(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.CUR_VALUE));
        if (paramIndex != -1) {
            String paramValue = adjustValues.paramValues.get(paramIndex);
            value = LinkageJsonManager.jsonInt(paramValue);
        }
    }

    private void defRange(UserLinkageConfigParam adjustValues) throws Exception {
        //获取 step
        int step = 1;
        // step defaults to 1 and must be read before the range because jonsRange builds the items
        // with it. When there is no STEP key, the range is built with step 1, and when there is no
        // RANGE key, the existing list is kept.
        int paramIndex = adjustValues.paramIndex(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.STEP));
        if (paramIndex != -1) {
            String paramValue = adjustValues.paramValues.get(paramIndex);
            step = LinkageJsonManager.jsonInt(paramValue);
        }
        //获取范围
        paramIndex = adjustValues.paramIndex(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.RANGE));
        if (paramIndex != -1) {
            String paramValue = adjustValues.paramValues.get(paramIndex);
            range = LinkageJsonManager.jonsRange(paramValue, step);
        }
    }

    //修改温湿度专用value
    public void changeTempData() {
        if (name != null && name.equals(DATE_TYPE_TEMP)) {
            // Bit 31 carries the temperature flag, which makes the int negative. Clearing it turns
            // 0x80000019 into 0x19, which is 25. Values without the bit are left alone, so a
            // second call changes nothing.
            if ((value & 0x80000000) != 0) {
                value &= 0x7fffffff;
                Log.Activity.d("get msg.value = " + this.value);
            }
        }
    }

    //修改温湿度专用value，用于发送给智能模块
    public void setValue() {
        // This is the inverse of changeTempData: it ORs bit 31 into value for the temperature
        // config, so 25 becomes 0x80000019. Other configs keep their value.
        if(name != null && name.equals(DATE_TYPE_TEMP))
            value |=  0x80000000;
    }

    public boolean isTemp() {
        if( name != null && name.equals(DATE_TYPE_TEMP))
            return true;
        return false;
    }

    //返回外部单位，有可能是摄氏度，有可能是华氏度，不用在接口用英文
    public String getUserConfigUnit() {
        if (unit == null) return "";
        return unit;
    }

    //返回当前选定项在 range 中的起始位置
    public int getUserConfigIndex()
    {
        // The scan returns the first item whose value equals value. Example: items 10, 20, 30 with
        // value 20 give 1. Value 25, an empty range or a null range give 0, which is the same
        // result as a match at the first item.
        if (range != null && range.size() > 0) {
            for (int i = 0; i < range.size(); i++) {
                if (range.get(i).value == value)
                    return i;
            }
        }
        return 0;
    }

    public static final int STANDARD_TEMP_CENTI  = 0; // 摄氏度
    public static final int STANDARD_TEMP_FAH = 1; // 华氏度

}
