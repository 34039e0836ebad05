/*
 * Carries the chosen setting for a config item, such as a value, set time, week, time window and
 * value list, which fastjson serializes under the names given by the JSONField annotations. It is
 * built either from a name and a value or parsed from JSON. When parsed, the keys come from
 * LinkageJsonManager and the base class reads its own part first.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.linkage.data.LinkageJsonManager.LK_ID;

public class LinkageConfigParam extends BaseLinkageConfigParam{
    @JSONField(name = "set_value") public int setValue;
    @JSONField(name = "set_time") public int setTime;
    @JSONField(name = "week") public int week;
    @JSONField(name = "start_time") public int startTime;
    @JSONField(name = "end_time") public int endTime;
    @JSONField(name = "time_space") public int timeSpace;
    @JSONField(name = "value_array") public int[] valueArray;
    @JSONField(name = "standard") public int standard;

    /**
     * Sets only the name, through the base class, and the value; the other ints stay 0 and
     * valueArray stays null.
     */
    public LinkageConfigParam(String name,int value){
        super(name);
        this.setValue = value;
    }
    /**
     * Missing int keys read as 0 through getIntValue, and valueArray stays null when its array is
     * absent.
     */
    public LinkageConfigParam(JSONObject jObject){
        super(jObject);
        this.setValue = jObject.getIntValue(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.SET_VALUE));
        this.setTime = jObject.getIntValue(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.SET_TIME));
        this.week = jObject.getIntValue(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.WEEK));
        this.startTime = jObject.getIntValue(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.START_TIME));
        this.endTime = jObject.getIntValue(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.END_TIME));
        this.timeSpace = jObject.getIntValue(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.TIME_SPACE));
        JSONArray jArray = jObject.getJSONArray(LinkageJsonManager.getInstance().getLinkageKey(LK_ID.VALUE_ARRAY));
        if (jArray != null){
            this.valueArray = new int[jArray.size()];
            for(int i=0;i<jArray.size();i++){
                this.valueArray[i] = jArray.getIntValue(i);
            }
        }

    }
}
