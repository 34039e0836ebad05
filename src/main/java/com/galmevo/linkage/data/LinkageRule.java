/*
 * Represents one concrete linkage rule: a module definition plus a rule id, enable flag, execution
 * state and last execution time, with configured triggers and executives that hold chosen device
 * serials and config values. Instances are built in four ways: from a native-library rule record,
 * from a JSON object, by merging a module template with an export object, or as a generated
 * panel-key rule. Edited export data comes back through update, which rewrites serials and
 * parameters in place. The scene-panel helpers edit the rule-id list of a referencing executive,
 * and delScenePanelRule pushes the result to the native library with a CLib delete or add call for
 * the current community.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageRule;

import java.util.ArrayList;

public class LinkageRule extends LinkageModule {
    /**
     * Names written into every generated panel-key rule: the trigger interface name, the config
     * name that carries the key id, and the device label.
     */
    final static String PANEL_IF_NAME = "hyman_key_pad";
    final static String PANEL_CONFIG_NAME = "key_pad";
    final static String PANEL_DEVICE_NAME = "linkage panel";

    /**
     * ruleId, enable, state and last_exec_time are left out of fastjson output, so the rule JSON
     * sent to the native library lacks them. ruleId and enable travel as separate arguments of
     * ClLkCommunityRuleAdd instead.
     */
    @JSONField(serialize = false)
    int				ruleId;
    @JSONField(serialize = false)
    boolean 		enable;
    @JSONField(serialize = false)
    byte			state;
    @JSONField(serialize = false)
    int 			last_exec_time;

    /**
     * 生成面板规则
     * @param master_sn 面板主控
     * @param slave_sn 子设备
     * @param keyid 按键ID
     * @param erfRule 被关联的规则id
     */
    static LinkageRule generatePanelRule(long master_sn, long slave_sn, int keyid, int[] erfRule) {
        // The generated rule starts enabled and has exactly one trigger and one executive. The
        // trigger targets the slave under its master through a single RfSn and carries the pressed
        // key id as the value of the key_pad parameter.
        LinkageRule linkageRule = new LinkageRule();
        linkageRule.enable = true;

        ConfigeredModuleTrigger configeredModuleTrigger = new ConfigeredModuleTrigger();
        configeredModuleTrigger.triggerSns = new ArrayList<Object>();
        RfSn rfsn = new RfSn(master_sn, slave_sn);
        configeredModuleTrigger.triggerSns.add(rfsn);

        configeredModuleTrigger.triggerParam = new ArrayList<LinkageConfigParam>();
        LinkageConfigParam linkageConfigParam = new LinkageConfigParam(PANEL_CONFIG_NAME, keyid);
        configeredModuleTrigger.triggerParam.add(linkageConfigParam);

        configeredModuleTrigger.triggerName = PANEL_IF_NAME;
        configeredModuleTrigger.selectType = LinkageTriggerExport.SELECT_SINGLE;
        configeredModuleTrigger.device = PANEL_DEVICE_NAME;
        // userConfig only names the key_pad config, while the value itself lives in triggerParam.
        configeredModuleTrigger.userConfig = new ArrayList<BaseLinkageConfigParam>();
        BaseLinkageConfigParam baseLinkageConfigParam = new BaseLinkageConfigParam(PANEL_CONFIG_NAME);
        configeredModuleTrigger.userConfig.add(baseLinkageConfigParam);

        linkageRule.triggers = new ArrayList<BaseModuleSetting>();
        linkageRule.triggers.add(configeredModuleTrigger);

        ConfigeredModuleExcutive configeredModuleExcutive = new ConfigeredModuleExcutive();
        // A null erfRule leaves execRules unset, but the executive is still added. For erfRule {3,
        // 7}, execRules becomes [3, 7] in array order.
        if(null != erfRule) {
            configeredModuleExcutive.execRules = new ArrayList<Integer>();
            for(int ruleid : erfRule) {
                configeredModuleExcutive.execRules.add(ruleid);
            }
        }

        linkageRule.executives = new ArrayList<BaseModuleSetting>();
        linkageRule.executives.add(configeredModuleExcutive);
        return linkageRule;
    }

    public LinkageRule(CLibLinkageRule ruleInfo) {
        super(ruleInfo);
        clibDataTrans(ruleInfo);
    }

    public LinkageRule() {
    }

    boolean isRefOtherRule() {
        // Stops at the first executive whose isRefRule is true; a null executives list yields
        // false.
        boolean isRef = false;
        if(executives != null) {
            for(BaseModuleSetting nowExec : executives) {
                if(nowExec.isRefRule()) {
                    isRef = true;
                    break;
                }
            }
        }
        return isRef;
    }

    boolean findHmPanelKey(long masterSn, long sn, int keyId) {
        // A trigger matches only when it is a configured trigger that both holds the
        // master/slave/key triple and reports itself as a panel-key trigger. Other trigger types
        // are skipped.
        if(triggers != null) {
            for(BaseModuleSetting trigger : triggers) {
                if(trigger instanceof ConfigeredModuleTrigger) {
                    ConfigeredModuleTrigger configTrigger = (ConfigeredModuleTrigger)trigger;
                    if(configTrigger.findHmPanelKey(masterSn, sn, keyId)) {
                        if(configTrigger.isPanelKeyTrigger()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public void setScenePanelRules(int[] enableRules) {
        // Only the first configured executive that refers to rules receives enableRules; the break
        // leaves any later ones unchanged.
        for(BaseModuleSetting executive : executives) {
            if(executive instanceof ConfigeredModuleExcutive) {
                ConfigeredModuleExcutive configExec = (ConfigeredModuleExcutive)executive;
                if(configExec.isRefRule()) {
                    configExec.setRefRule(enableRules);
                    break;
                }
            }
        }
    }

    void delScenePanelRule(int scene_ruleid) {
        // Removes scene_ruleid from every configured executive that refers to rules. Only if some
        // list actually changed does it sync the rule with the native library for the current
        // community handle and id.
        boolean modify = false;
        for(BaseModuleSetting executive : executives) {
            if(executive instanceof ConfigeredModuleExcutive) {
                ConfigeredModuleExcutive configExec = (ConfigeredModuleExcutive)executive;
                if(configExec.isRefRule()) {
                    if(configExec.delRefRule(scene_ruleid)) {
                        modify = true;
                    }
                }
            }
        }

        if(modify) {
            int communityHandle = LinkageManager.getInstance().getCurrentCommunityHandle();
            int communityId = LinkageManager.getInstance().getCurrentCommunityId();

            // When no executive refers to rules after the removal, the whole rule is deleted by
            // its ruleId. Otherwise it is re-added under the same ruleId with the current JSON and
            // enable flag.
            if(!this.isRefOtherRule()) {
                CLib.ClLkCommunityRuleDel(communityHandle, communityId, ruleId);
            }else {
                String jsonString = JSON.toJSONString(this);
                CLib.ClLkCommunityRuleAdd(communityHandle, communityId, ruleId, jsonString, enable);
            }
        }
    }

    ArrayList<Integer> getRefRule() {
        // Returns the list of the first configured executive that refers to rules, or null when
        // none does.
        ArrayList<Integer> refRules = null;
        for(BaseModuleSetting executive : executives) {
            if(executive instanceof ConfigeredModuleExcutive) {
                ConfigeredModuleExcutive configExec = (ConfigeredModuleExcutive)executive;
                if(configExec.isRefRule()) {
                    refRules = configExec.getRefRules();
                    break;
                }
            }
        }

        return refRules;
    }

    /**
     * Applies an edited export to this rule in place and returns this, or returns null when a
     * serial list fails checkRuleSn. Triggers and executives are matched to the export by name,
     * and entries with no export counterpart are left untouched.
     */
    public LinkageRule update(LinkageRuleExport exportRule) {
        if(null != exportRule && null != exportRule.name) {
            this.name = exportRule.name;
        }

        if(this.triggers != null) {
            for(BaseModuleSetting baseTrigger : this.triggers) {
                // Every trigger must be a ConfigeredModuleTrigger, or this cast throws.
                ConfigeredModuleTrigger nowTrigger = (ConfigeredModuleTrigger)baseTrigger;
                LinkageTriggerExport linkageTrigger = exportRule.findTrigger(nowTrigger.triggerName);
                if(linkageTrigger != null) {
                    // Serials are cleared before the check. A null return therefore leaves this
                    // entry without serials and keeps the edits already made to earlier entries.
                    nowTrigger.clearSn();
                    if(LinkageManager.getInstance().checkRuleSn(linkageTrigger.sns)) {
                        for(Long sn : linkageTrigger.sns) {
                            // Each serial is sorted by its master. A serial that is its own master
                            // is a main device and is added directly; a serial with another
                            // nonzero master is wrapped as RfSn(master, sn); a master of 0 drops
                            // it. Example: sns [100, 205] with findMaster giving 100 for both
                            // yields addSn(100) and addRfsn(RfSn(100, 205)).
                            long master_sn = LinkageManager.getInstance().findMaster(sn);
                            if(master_sn == sn) {
                                nowTrigger.addSn(sn);
                            }else if(master_sn != 0){
                                nowTrigger.addRfsn(new RfSn(master_sn, sn));
                            }
                        }
                    }else {
                        return null;
                    }

                    nowTrigger.pktAttr = linkageTrigger.pktAttr;
                    // Params are rebuilt only when the list already exists; a null triggerParam
                    // stays null and the export configs are ignored.
                    if(null != nowTrigger.triggerParam) {
                        nowTrigger.triggerParam.clear();
                        if(null != linkageTrigger.configs) {
                            for(BaseConfigExport nowConfig : linkageTrigger.configs){
                                // Each param starts from the config's name and value, is then
                                // passed to the export config's setRuleParam, and only after that
                                // is stored.
                                LinkageConfigParam singleConfig = new LinkageConfigParam(nowConfig.name, nowConfig.value);
                                nowConfig.setRuleParam(singleConfig);
                                nowTrigger.triggerParam.add(singleConfig);
                            }
                        }
                    }
                }
            }
        }

        if(this.executives != null) {
            for(BaseModuleSetting baseExecutive : this.executives) {
                // Executives follow the same steps as triggers, matched by executiveName, and
                // every executive must be a ConfigeredModuleExcutive.
                ConfigeredModuleExcutive nowExecutive = (ConfigeredModuleExcutive)baseExecutive;
                LinkageTriggerExport exportExecutive = exportRule.findExecutive(nowExecutive.executiveName);
                if(null != exportExecutive) {
                    nowExecutive.clearSn();
                    if(LinkageManager.getInstance().checkRuleSn(exportExecutive.sns)) {
                        for (Long sn : exportExecutive.sns) {
                            long master_sn = LinkageManager.getInstance().findMaster(sn);
                            if (master_sn == sn) {//主设备
                                nowExecutive.addSn(sn);
                            } else if (master_sn != 0) {
                                RfSn rfSn = new RfSn(master_sn, sn);
                                nowExecutive.addRfsn(rfSn);
                            }
                        }
                    }else {
                        return null;
                    }

                    nowExecutive.pktAttr = exportExecutive.pktAttr;
                    if(null != nowExecutive.executiveParam) {
                        nowExecutive.executiveParam.clear();
                        if(null != exportExecutive.configs) {
                            LinkageConfigParam singleConfig = null;
                            for(BaseConfigExport nowConfig : exportExecutive.configs) {
                                singleConfig = new LinkageConfigParam(nowConfig.name, nowConfig.value);
                                nowConfig.setRuleParam(singleConfig);
                                nowExecutive.executiveParam.add(singleConfig);
                            }
                        }
                    }
                }
            }
        }

        return this;
    }

    /**
     * Builds a configured rule from a template module and an export. Rule id, enable, state, time
     * and name come from the export. Id, colour, description and the image URL lists come from the
     * template and are shared by reference.
     */
    public LinkageRule(LinkageModule rule, LinkageRuleExport exportRule) {
        this.ruleId = exportRule.ruleId;
        this.enable = exportRule.enable;
        this.state = exportRule.state;
        this.last_exec_time = exportRule.last_exec_time;
        this.id = rule.id;
        this.name = exportRule.name;
        this.bgColor = rule.bgColor;
        this.desc = rule.desc;
        this.triggerImgUrls = rule.triggerImgUrls;
        this.executiveImgUrls = rule.executiveImgUrls;
        ConfigeredModuleTrigger nowTrigger;
        // One configured trigger is created per template trigger, copying its type fields and
        // sharing the fixConfigs and userConfig lists with the template. Template entries must be
        // ModuleTrigger, and executives ModuleExecutive, for the casts to succeed.
        if(rule.triggers != null) {
            this.triggers = new ArrayList<BaseModuleSetting>();
            for(BaseModuleSetting baseTrigger : rule.triggers) {
                ModuleTrigger baseModuleTrigger = (ModuleTrigger)baseTrigger;
                nowTrigger = new ConfigeredModuleTrigger();
                nowTrigger.triggerName = baseModuleTrigger.triggerName;
                nowTrigger.selectType = baseModuleTrigger.selectType;
                nowTrigger.device = baseModuleTrigger.device;
                nowTrigger.fixConfigs = baseModuleTrigger.fixConfigs;
                nowTrigger.userConfig = baseModuleTrigger.userConfig;

                LinkageTriggerExport exportTrigger = exportRule.findTrigger(baseModuleTrigger.triggerName);
                if(null != exportTrigger) {
                    // Unlike update, a failed checkRuleSn here only leaves the trigger without
                    // serials, and construction continues.
                    if(LinkageManager.getInstance().checkRuleSn(exportTrigger.sns)) {
                        for (Long sn : exportTrigger.sns) {
                            long master_sn = LinkageManager.getInstance().findMaster(sn);
                            if (master_sn == sn) {//主设备
                                nowTrigger.addSn(sn);
                            } else if (master_sn != 0) {
                                RfSn rfSn = new RfSn(master_sn, sn);
                                nowTrigger.addRfsn(rfSn);
                            }
                        }
                    }
                    nowTrigger.pktAttr = exportTrigger.pktAttr;
                    // triggerParam is created only when the export carries configs and otherwise
                    // stays null, which later makes update skip rebuilding params for this
                    // trigger.
                    if(null != exportTrigger.configs) {
                        nowTrigger.triggerParam = new ArrayList<LinkageConfigParam>();
                        LinkageConfigParam singleConfig = null;
                        for(BaseConfigExport nowConfig : exportTrigger.configs) {
                            singleConfig = new LinkageConfigParam(nowConfig.name, nowConfig.value);
                            nowConfig.setRuleParam(singleConfig);
                            nowTrigger.triggerParam.add(singleConfig);
                        }
                    }
                }
                this.triggers.add(nowTrigger);
            }
        }

        ConfigeredModuleExcutive nowExecutive;
        // Executives mirror the trigger handling above, including the tolerant serial check and
        // the conditional creation of executiveParam.
        if(rule.executives != null) {
            this.executives = new ArrayList<BaseModuleSetting>();
            for(BaseModuleSetting baseExecutive : rule.executives) {
                ModuleExecutive baseModuleExecutive = (ModuleExecutive)baseExecutive;
                nowExecutive = new ConfigeredModuleExcutive();
                nowExecutive.executiveName = baseModuleExecutive.executiveName;
                nowExecutive.selectType = baseModuleExecutive.selectType;
                nowExecutive.device = baseModuleExecutive.device;
                nowExecutive.fixConfigs = baseModuleExecutive.fixConfigs;
                nowExecutive.userConfig = baseModuleExecutive.userConfig;

                LinkageTriggerExport exportExecutive = exportRule.findExecutive(baseModuleExecutive.executiveName);
                if(null != exportExecutive) {
                    if(LinkageManager.getInstance().checkRuleSn(exportExecutive.sns)) {
                        for (Long sn : exportExecutive.sns) {
                            long master_sn = LinkageManager.getInstance().findMaster(sn);
                            if (master_sn == sn) {//主设备
                                nowExecutive.addSn(sn);
                            } else if (master_sn != 0) {
                                RfSn rfSn = new RfSn(master_sn, sn);
                                nowExecutive.addRfsn(rfSn);
                            }
                        }
                    }
                    nowExecutive.pktAttr = exportExecutive.pktAttr;
                    if(null != exportExecutive.configs) {
                        nowExecutive.executiveParam = new ArrayList<LinkageConfigParam>();
                        LinkageConfigParam singleConfig = null;
                        for(BaseConfigExport nowConfig : exportExecutive.configs) {
                            singleConfig = new LinkageConfigParam(nowConfig.name, nowConfig.value);
                            nowConfig.setRuleParam(singleConfig);
                            nowExecutive.executiveParam.add(singleConfig);
                        }
                    }
                }

                this.executives.add(nowExecutive);
            }
        }
    }

    /**
     * Fills the rule from a native record in two steps. First the scalar fields are copied. Then
     * the rule JSON text is parsed: fromJson restores the module fields, and triggers and
     * executives are rebuilt from the IF and THEN keys.
     */
    public void clibDataTrans(CLibLinkageRule ruleInfo) {
        this.ruleId = ruleInfo.rule_id;
        this.state = ruleInfo.state;
        this.enable = ruleInfo.enable;
        this.last_exec_time = ruleInfo.last_exec_time;
        System.out.println("--cxxxxx-clibInfo.last_exec_time: " + ruleInfo.last_exec_time);

        JSONObject jsonObject = JSONObject.parseObject(ruleInfo.rule);
        super.fromJson(jsonObject);
        // 解析 trigger
        JSONArray triggersArray = jsonObject.getJSONArray(LinkageJsonManager.getInstance().getModuleKey(LinkageJsonManager.MODULE_ID.IF));
        ConfigeredModuleTrigger configeredModuleTrigger =  null;
        // An absent or empty array leaves the triggers field as it was, so no empty list is
        // created here; the same holds for executives below.
        if (triggersArray != null && triggersArray.size() > 0) {
            triggers = new ArrayList<BaseModuleSetting>();
            for (int index = 0; index < triggersArray.size(); index++) {
                configeredModuleTrigger =  new ConfigeredModuleTrigger(triggersArray.getJSONObject(index));
                triggers.add(configeredModuleTrigger);
            }
        }

        // 解析 executive
        JSONArray executivesArray = jsonObject.getJSONArray(LinkageJsonManager.getInstance().getModuleKey(LinkageJsonManager.MODULE_ID.THEN));
        ConfigeredModuleExcutive executive =  null;
        if (executivesArray != null && executivesArray.size() > 0) {
            executives = new ArrayList<BaseModuleSetting>();
            for (int index = 0; index < executivesArray.size(); index++) {
                executive =  new ConfigeredModuleExcutive(executivesArray.getJSONObject(index));
                executives.add(executive);
            }
        }
    }

    /**
     * Parses the same IF and THEN arrays as clibDataTrans but sets no native fields. ruleId, state
     * and last_exec_time therefore stay 0 and enable stays false.
     */
    public LinkageRule(JSONObject ruleJsonObject) {
        super(ruleJsonObject);
        // 解析 trigger
        JSONArray triggersArray = ruleJsonObject.getJSONArray(LinkageJsonManager.getInstance().getModuleKey(LinkageJsonManager.MODULE_ID.IF));
        ConfigeredModuleTrigger configeredModuleTrigger =  null;
        if (triggersArray != null && triggersArray.size() > 0) {
            triggers = new ArrayList<BaseModuleSetting>();
            for (int index = 0; index < triggersArray.size(); index++) {
                configeredModuleTrigger =  new ConfigeredModuleTrigger(triggersArray.getJSONObject(index));
                triggers.add(configeredModuleTrigger);
            }
        }

        // 解析 executive
        JSONArray executivesArray = ruleJsonObject.getJSONArray(LinkageJsonManager.getInstance().getModuleKey(LinkageJsonManager.MODULE_ID.THEN));
        ConfigeredModuleExcutive executive =  null;
        if (executivesArray != null && executivesArray.size() > 0) {
            executives = new ArrayList<BaseModuleSetting>();
            for (int index = 0; index < executivesArray.size(); index++) {
                executive =  new ConfigeredModuleExcutive(executivesArray.getJSONObject(index));
                executives.add(executive);
            }
            return;
        }
    }

    /**
     * Uses fastjson serialization, so the four rule-state fields marked not to serialize are left
     * out.
     */
    public String ruleJsonString() {
    	return JSONObject.toJSONString(this);
    }

}
