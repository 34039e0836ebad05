/*
 * Parses one device's linkage entry from fastjson into its device type, sub type, a list of extend
 * types with ranges expanded, and its trigger and executive lists, which the two find methods then
 * search by name. Every JSON key comes from the LinkageJsonManager key table, so that singleton
 * must be ready before construction. Each list stays null when its array is missing or empty, and
 * the find methods treat that as no match.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class DevLinkage {
    String device;//device type who linkage trigger/executive from
    int subType;//device sub type
    /**
     * Stays null unless the extend type array has at least one element; each range adds one entry
     * per value it covers.
     */
    ArrayList<Integer> extType = null;//extend type
    ArrayList<LinkageTrigger> triggers = null;
    ArrayList<LinkageExecutive> executives = null;

    // 查找触发器trigger通过name
    public LinkageTrigger findTrigger(String name) {
        if(triggers != null) {
            for(LinkageTrigger trigger : triggers) {
                // This is a linear scan that returns the first trigger with an equal name, so with
                // duplicate names the later triggers are never found; a null argument finds
                // nothing.
                if(trigger.name.equals(name)) {
                    return trigger;
                }
            }
        }

        return null;
    }

    // 根据执行器对象name查找执行器
    public LinkageExecutive findExecutive(String name) {
        if(executives != null) {
            for(LinkageExecutive exec : executives) {
                if(exec.name.equals(name)) {
                    return exec;
                }
            }
        }

        return null;
    }

    // 设备联动配置构造函数，传入设备联动的json对象，包含
    // device、subtype、exttype、多个trigger和多个execute
    public DevLinkage(JSONObject devJson) throws Exception {
        device = devJson.getString(LinkageJsonManager.getInstance().
                getLinkageKey(LinkageJsonManager.LK_ID.DEVICE));
        String subtype = devJson.getString(LinkageJsonManager.getInstance().
                getLinkageKey(LinkageJsonManager.LK_ID.SUBTYPE));
        subType = LinkageJsonManager.jsonInt(subtype);
        JSONArray exttypes = devJson.getJSONArray(LinkageJsonManager.getInstance().
                getLinkageKey(LinkageJsonManager.LK_ID.EXTTYPE));
        if(exttypes != null && exttypes.size() > 0) {
            extType = new ArrayList<Integer>();
            for(int i = 0; i < exttypes.size(); i++) {
                String extStr = exttypes.getString(i);
                // A range is split at the hyphen; a string with nothing after the hyphen leaves
                // one element, index 1 throws, and the whole constructor fails.
                if(extStr.contains("-")) {
                    // 范围形式：起始-结束，两端均为带两字符前缀的十六进制数
                    String[] extNums = extStr.split("-");
                    // Example: "0x10-0x12" drops two characters from each side and parses 10 and
                    // 12 as hex, so begin is 16 and end is 18, adding 16, 17 and 18.
                    int begin = Integer.parseInt(extNums[0].substring(2), 16);//去掉前两个字符后按十六进制解析
                    int end = Integer.parseInt(extNums[1].substring(2), 16);//去掉前两个字符后按十六进制解析
                    // A reversed range, such as begin 18 and end 16, adds nothing and raises no
                    // error.
                    if(begin <= end) {
                        for(;begin <= end;begin++) {
                            extType.add(Integer.valueOf(begin));//添加范围内的每个扩展类别
                        }
                    }
                } else {
                    // A single value goes through jsonInt rather than through the prefix-stripping
                    // hex parse used for ranges.
                    extType.add(Integer.valueOf(LinkageJsonManager.jsonInt(exttypes.getString(i))));//字符串转数字
                }
            }
        }

        // IF对应的JSONArray
        JSONArray ifArray = devJson.getJSONArray(LinkageJsonManager.getInstance().
                getLinkageKey(LinkageJsonManager.LK_ID.IF));
        if (ifArray != null && ifArray.size() > 0) {//更新triggers
            triggers = new ArrayList<LinkageTrigger>();
            for (int i = 0; i < ifArray.size(); i++) {
                // Elements are parsed in order, so list order matches the IF array; an exception
                // from any trigger stops the whole constructor.
                LinkageTrigger trigger = new LinkageTrigger(ifArray.getJSONObject(i));
                triggers.add(trigger);
            }
        }
        // THEN对应的JSONArray
        JSONArray thenArray = devJson.getJSONArray(LinkageJsonManager.getInstance().
                getLinkageKey(LinkageJsonManager.LK_ID.THEN));
        if (thenArray != null && thenArray.size() > 0) {//更新executives
            executives = new ArrayList<LinkageExecutive>();
            for (int i = 0; i < thenArray.size(); i++) {
                LinkageExecutive exec = new LinkageExecutive(thenArray.getJSONObject(i));
                executives.add(exec);
            }
        }
    }
}
