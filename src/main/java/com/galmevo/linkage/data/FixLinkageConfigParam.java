/*
 * Reads a config param's fixed value as an int after the base class has parsed the shared fields.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

//将获取到的fixed_value值赋给实例对象中定义的fixValue
public class FixLinkageConfigParam extends BaseLinkageConfigParam {
    @JSONField(name="fixed_value")
    public int fixValue;

    // fixValue构造函数
    public FixLinkageConfigParam(JSONObject configJson) {
        super(configJson);
        String value = configJson.getString(LinkageJsonManager.getInstance().
                getLinkageKey(LinkageJsonManager.LK_ID.FIXED_VALUE));
        // fastjson's getString also returns numbers as text, so the getIntValue fallback runs only
        // when the key is absent or null, and then fixValue is 0.
        if(value != null) {
                fixValue = LinkageJsonManager.jsonInt(value);
        } else {
                fixValue = configJson.getIntValue(LinkageJsonManager.getInstance().
                        getLinkageKey(LinkageJsonManager.LK_ID.FIXED_VALUE));
        }
    }
}
