/*
 * Export view of one trigger or executive that joins the rule's chosen setting with the device's
 * linkage description obtained from LinkageManager. Each constructor looks up the device by name
 * and copies subType and extType. It then finds the named trigger or executive entry and takes its
 * localName and pktAttr, and builds one UserConfigExport per user config. For configured settings,
 * it adds the export serials and overlays the rule's parameter values by config name. A missing
 * device or entry throws Exception.
 */
package com.galmevo.linkage.data;

import java.util.ArrayList;

public class LinkageTriggerExport {
    /**
     * Values of selectType: a single-choice drop-down or a multi-select checkbox.
     */
    public static final int		SELECT_SINGLE			= 1;	//表示下拉框单选
    public static final int		SELECT_MULTI			= 2;    //表示复选框

    public static final String DEVICE_SERVER = "link_server";

    public int					selectType;
    public String				device;
    public String 				name;
    public ArrayList<Long>		sns;

    public String				pktAttr;
    public ArrayList<BaseConfigExport> configs;

    public int					subType;
    public ArrayList<Integer> extType;
    public String				localName;
    public ArrayList<Integer>   ruleIds;

    /**
     * An executive that refers to other rules exports only ruleIds, which share the execRules
     * list, and returns early with every other field left at its default.
     */
    public LinkageTriggerExport(ModuleExecutive inner) throws Exception {
        if(inner instanceof ConfigeredModuleExcutive) {
            ConfigeredModuleExcutive ruleExecutive = (ConfigeredModuleExcutive)inner;
            if(ruleExecutive.isRefRule()) {
                ruleIds = ruleExecutive.execRules;
                return;
            }
        }

        this.selectType = inner.selectType;
        this.device = inner.device;
        this.name = inner.executiveName;

        DevLinkage devLinkage = LinkageManager.getInstance().findDevLinkage(device);
        if (devLinkage == null) {
            throw new Exception("not find " + device + " in dev support linkages");
        }
        this.subType = devLinkage.subType;
        this.extType = devLinkage.extType;

        LinkageExecutive devExecutive = devLinkage.findExecutive(name);
        if(devExecutive == null) {
            throw new Exception("not find trigger " + name + " in " + device + " trigger");
        }

        this.localName = devExecutive.localName;
        this.pktAttr = devExecutive.pktAttr;

        if(null != inner.userConfig) {
            this.configs = new ArrayList<BaseConfigExport>();
            for(BaseLinkageConfigParam nowBaseConfig : inner.userConfig) {
                // Each user config is resolved against the device executive's config of the same
                // name before being wrapped for export.
                LinkageConfig linkageConfig = devExecutive.findConfig(nowBaseConfig.configName);
                UserConfigExport exportConfig = new UserConfigExport(linkageConfig);
                configs.add(exportConfig);
            }
        }

        if(inner instanceof ConfigeredModuleExcutive) {
            ConfigeredModuleExcutive ruleExecutive = (ConfigeredModuleExcutive)inner;
            this.sns = ruleExecutive.getExportSns();
            setExecutiveRuleValue(ruleExecutive);
        }
    }

    /**
     * For each rule parameter, the first export config with the same name receives its value, and
     * parameters without a matching config are ignored. Example: params [A=5] with configs [B, A]
     * calls setRuleValue on A only.
     */
    private void setExecutiveRuleValue(ConfigeredModuleExcutive ruleExecutive) {
        if(this.configs != null && ruleExecutive.executiveParam != null) {
            for(LinkageConfigParam nowConfigParam : ruleExecutive.executiveParam) {
                for(BaseConfigExport nowExportConfig : this.configs) {
                    if(nowExportConfig.name.equals(nowConfigParam.configName)) {
                        nowExportConfig.setRuleValue(nowConfigParam);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Builds the same export for a trigger, with no early return for rule references.
     */
    public LinkageTriggerExport(ModuleTrigger linkageInfo) throws Exception{
        this.selectType = linkageInfo.selectType;
        this.device = linkageInfo.device;
        this.name = linkageInfo.triggerName;

        DevLinkage devLinkage = LinkageManager.getInstance().findDevLinkage(device);
        if (devLinkage == null) {
            throw new Exception("not find " + device + " in dev support linkages");
        }
        this.subType = devLinkage.subType;
        this.extType = devLinkage.extType;

        LinkageTrigger devTrigger = devLinkage.findTrigger(name);
        if(devTrigger == null) {
            throw new Exception("not find trigger " + name + " in " + device + " trigger");
        }

        this.localName = devTrigger.localName;
        this.pktAttr = devTrigger.pktAttr;

        if(null != linkageInfo.userConfig) {
            this.configs = new ArrayList<BaseConfigExport>();
            for(BaseLinkageConfigParam nowBaseConfig : linkageInfo.userConfig) {
                LinkageConfig linkageConfig = devTrigger.findConfig(nowBaseConfig.configName);
                UserConfigExport exportConfig = new UserConfigExport(linkageConfig);

                // Default values from a UserLinkageConfigParam are set here, before
                // setTriggerRuleValue applies the rule's own parameter values.
                if(nowBaseConfig instanceof UserLinkageConfigParam) {
                    UserLinkageConfigParam userLinkageConfigParam = (UserLinkageConfigParam) nowBaseConfig;
                    exportConfig.setDefValues(userLinkageConfigParam);
                }

                configs.add(exportConfig);
            }
        }

        if(linkageInfo instanceof ConfigeredModuleTrigger) {
            ConfigeredModuleTrigger ruleTrigger = (ConfigeredModuleTrigger)linkageInfo;
            this.sns = ruleTrigger.getExportSns();
            setTriggerRuleValue(ruleTrigger);
        }
    }

    private void setTriggerRuleValue(ConfigeredModuleTrigger ruleTrigger) {
        if(this.configs != null && ruleTrigger.triggerParam != null) {
            for(LinkageConfigParam nowConfigParam : ruleTrigger.triggerParam) {
                for(BaseConfigExport nowExportConfig : this.configs) {
                    if(nowExportConfig.name.equals(nowConfigParam.configName)) {
                        nowExportConfig.setRuleValue(nowConfigParam);
                        break;
                    }
                }
            }
        }
    }

}
