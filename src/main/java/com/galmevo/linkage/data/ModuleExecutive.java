/*
 * Executive template: a base module setting plus the chosen executive name, read from the
 * SELECTED_THEN key when parsed and written to JSON as selected_then.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class ModuleExecutive extends BaseModuleSetting {
    @JSONField(name = "selected_then")
    public String	executiveName;

    public ModuleExecutive() {

    }

    public ModuleExecutive(JSONObject jsonObject) {
        super(jsonObject);

        executiveName = jsonObject.getString(LinkageJsonManager.getInstance().getModuleKey(LinkageJsonManager.MODULE_ID.SELECTED_THEN));
    }
}
