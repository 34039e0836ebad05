/*
 * Trigger setting built entirely by the LinkageBaseSetting JSON constructor, adding no fields.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSONObject;

public class LinkageTrigger extends LinkageBaseSetting {
    public LinkageTrigger(JSONObject triggerJson) throws Exception {
        super(triggerJson);
    }
}
