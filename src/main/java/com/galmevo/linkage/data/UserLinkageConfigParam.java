/*
 * Parses one linkage rule entry into parallel name and value lists taken from two JSON arrays.
 * paramIndex finds a name's position, so callers read paramValues.get(paramIndex(name)) after
 * checking for -1.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.utils.Log;

import java.util.ArrayList;

/**
 * 数据层，联动配置词条解析，提取出页面需要显示的字段信息
 *
 */
public class UserLinkageConfigParam extends BaseLinkageConfigParam {

    @JSONField(name = "params")
    public ArrayList<String> paramNames;//联动词条上属性列表
    @JSONField(name = "param_values")
    public ArrayList<String> paramValues;//联动词条上属性列表值


    /**
     * 返回指定词条在属性列表中的序号
     * @param name 参数名称
     * @return 序号，找不到返回 -1
     */
    public int paramIndex(String name) {
        // The lists are null when the constructor returned early because either JSON array was
        // missing. If a name appears twice, the first index is returned.
        if (paramNames == null || paramNames.size() == 0){
            return -1;
        }
        for (int i = 0; i < paramNames.size(); i++) {//在每个配置条目找寻该联动词条
            String pname = paramNames.get(i);
            if (pname.equals(name)) {//找到则返回其序号
                return i;
            }
        }
        return -1;
    }


    /**
     * 构造函数，返回单个配置item信息
     * @param paramsJso 配置内容
     */
    public UserLinkageConfigParam(JSONObject paramsJso) {
        super(paramsJso);

        JSONArray paramNameArray = paramsJso.getJSONArray(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.PARAMS));
        JSONArray paramValueArray = paramsJso.getJSONArray(LinkageJsonManager.getInstance().getLinkageKey(LinkageJsonManager.LK_ID.PARAM_VALUES));
        if (paramNameArray == null || paramValueArray == null) {
            return;
        }

        // Only as many pairs as the shorter array holds are kept, so index i refers to the same
        // entry in both lists. For example, five names with three values give three pairs.
        int paramCount = paramNameArray.size() < paramValueArray.size() ? paramNameArray.size() : paramValueArray.size();
        paramNames = new ArrayList<String>();
        paramValues = new ArrayList<String>();
        for (int j = 0; j < paramCount; j++) {
            String paramName = paramNameArray.getString(j); //属性名称
            String paramValue = paramValueArray.getString(j); //属性值

            if (paramValue.equals("26")) {
                Log.CLib.d("xxxddd paramName = " + paramName + "  " + paramValue + " configname = " + this.configName);
            }
            paramNames.add(paramName);
            paramValues.add(paramValue);
        }
    }
}
