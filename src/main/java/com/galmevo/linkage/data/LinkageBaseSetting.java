/*
 * Holds the fields that linkage settings share: a name, a local device name, an attribute packet
 * string and a list of supported configs, all read under keys from LinkageJsonManager. A subclass
 * must call this constructor, and findConfig then searches the parsed config list.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public abstract class LinkageBaseSetting {
    String name;//与if_name的值相同
    String localName;//本地设备名
    String pktAttr;//属性包内容
    ArrayList<LinkageConfig> configs = null;

    // 根据配置名称返回配置信息
    public LinkageConfig findConfig(String name) {
        // configs is null when the support config array is missing or empty, so a lookup then
        // returns null instead of failing.
        if(configs != null) {
            for(LinkageConfig config : configs) {
                if(config.name.equals(name)) {
                    return config;
                }
            }
        }

        return null;
    }

    // LinkageBaseSetting构造函数
    public LinkageBaseSetting(JSONObject settingJson) throws Exception {
        name = settingJson.getString(LinkageJsonManager.getInstance().
                getLinkageKey(LinkageJsonManager.LK_ID.IF_NAME));
        localName = settingJson.getString(LinkageJsonManager.getInstance().
                getLinkageKey(LinkageJsonManager.LK_ID.LOCAL_NAME));
        pktAttr = settingJson.getString(LinkageJsonManager.getInstance().
                getLinkageKey(LinkageJsonManager.LK_ID.PKT_ATTR));

        JSONArray configArray = settingJson.getJSONArray(LinkageJsonManager.getInstance().
                getLinkageKey(LinkageJsonManager.LK_ID.SUPPORT_CONFIG));
        if(configArray != null && configArray.size() > 0) {
            configs = new ArrayList<LinkageConfig>();
            for(int i = 0; i < configArray.size(); i++) {
                // An exception from any config aborts this constructor and the subclass
                // constructor that called it.
                LinkageConfig config = new LinkageConfig(configArray.getJSONObject(i));//构建一个配置实例对象
                configs.add(config);//将这个对象实例化存储在configs中
            }
        }
    }
}
