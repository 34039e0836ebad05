/*
 * Trigger template: a base module setting plus the chosen trigger name, read from the SELECTED_IF
 * key when parsed and written to JSON as selected_if.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class ModuleTrigger extends BaseModuleSetting {
    @JSONField(name = "selected_if")
    public String   triggerName;

    public ModuleTrigger() {

    }

    public ModuleTrigger(JSONObject jsonObject) {
        super(jsonObject);

        triggerName = jsonObject.getString(LinkageJsonManager.getInstance().getModuleKey(LinkageJsonManager.MODULE_ID.SELECTED_IF));
    }
}
