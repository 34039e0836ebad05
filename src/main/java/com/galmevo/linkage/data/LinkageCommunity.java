/*
 * Holds one home as reported by the native CLib layer, keeping its devices, share code, members,
 * rules and modules in step with CLib records. clibDataTrans is the entry point: the constructor
 * and later updates pass a CLibLinkageCommunity whose fields overwrite local state, whose share
 * descriptions rebuild the members, and whose rule and URL arrays rebuild rules and modules.
 * Coming online, or seeing a newer rule or module time, triggers CLib queries by handle and home
 * id. Local edits and lookups work on the same rules list that the next clibDataTrans may clear.
 */
package com.galmevo.linkage.data;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageRule;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.Log;

import java.util.ArrayList;

public class LinkageCommunity
{
    String name;
    int id; //家庭的服务器ID
    int handle; //家庭连接时返回的ID
    String share;
    String passwd;
    public boolean is_def_home; //是否是默认家庭
    public DevInfo[] dev;
    boolean online;
    String[] url_array;
    int lastRuleTime; //last linkage rule change time
    int lastModuleTime; //last control module change time
    ArrayList<LinkageModule> modules = new ArrayList<LinkageModule>();
    ArrayList<LinkageRule> rules = new ArrayList<LinkageRule>();
    ArrayList<LinkageCommunityMember> members = new ArrayList<LinkageCommunityMember>();
    /**
     * Raw CLib rule records from the last clibDataTrans; the parsed rules list is built from the
     * same array.
     */
    CLibLinkageRule[] rule_array;



    public ArrayList<LinkageModuleExport> getModules(){
        ArrayList<LinkageModuleExport> moduleExports = new ArrayList<>();
        return moduleExports;
    }
    public ArrayList<LinkageRuleExport> getRules(){
        ArrayList<LinkageRuleExport> ruleExports = new ArrayList<>();
        return ruleExports;
    }

    /**
     * All fields start at defaults (online false, times 0), so clibDataTrans treats a first report
     * with online true as a fresh transition and queries modules and rules instead of parsing
     * them.
     */
    public LinkageCommunity(CLibLinkageCommunity clibInfo){
        Log.CLib.d("xxxddd craete home");
        clibDataTrans(clibInfo);
    }


    /**
     * Linear scan that returns the first module with that id, or null.
     */
    public LinkageModule findModule(int moduleId){
        for(LinkageModule module: this.modules){
            if (module.id == moduleId){
                return module;
            }
        }
        return null;
    }
    public void clearModules(){
        modules.clear();
    }

    /**
     * Replaces in place the rule with the same nonzero ruleId, keeping its position; a ruleId of 0
     * appends the rule, and a nonzero id with no match leaves the list unchanged.
     */
    void setLocalRule(LinkageRule rule){
        if (rule.ruleId != 0){
            for(int i=0;i<rules.size();i++){
                LinkageRule theRule = rules.get(i);
                if(theRule.ruleId == rule.ruleId){
                    rules.remove(i);
                    rules.add(i,rule);
                    break;
                }
            }
        }else{
            rules.add(rule);
        }
    }

    /**
     * Removes only the first rule with that id; the break ends the loop right after the removal.
     */
    void removeLocalRule(int ruleID){
        for(int i=0;i<rules.size();i++){
            LinkageRule theRule = rules.get(i);
            if(theRule.ruleId == ruleID){
                rules.remove(i);
                break;
            }
        }
    }
    /**
     * Returns the first rule whose findHmPanelKey accepts this master, slave and key, or null.
     */
    LinkageRule findScenePanelRule(long master,long slave,int key){
        if(rules == null)
            return null;
        for(LinkageRule rule : rules){
            if(rule.findHmPanelKey(master,slave,key))
                return rule;
        }
        return null;
    }
    /**
     * Passes the id to delScenePanelRule on every rule that refers to other rules; all other rules
     * are left untouched.
     */
    void delScenePanelRefRule(int id){
        if(rules == null)
            return;
        for(LinkageRule rule : rules){
            if(rule.isRefOtherRule()){
                rule.delScenePanelRule(id);
            }
        }
    }
    /**
     * Uses the same match as findScenePanelRule but returns the matched rule's getRefRule list;
     * null when nothing matches.
     */
    ArrayList<Integer> getRefRule(long master,long slave,int key){
        if(rules == null)
            return null;
        for(LinkageRule rule : rules){
            if(rule.findHmPanelKey(master,slave,key))
                return rule.getRefRule();
        }
        return null;
    }
    public LinkageRule findRule(int id){
        for(LinkageRule rule: this.rules){
            if (rule.ruleId == id){
                return rule;
            }
        }
        return null;
    }

    /**
     * Asks CLib for all rules of this home, identified by both the connection handle and the
     * server id, and returns CLib's result unchanged.
     */
    public int queryRule(){
        Log.CLibService.d("xxxddd query rule, handle = "+handle+" id = "+id);
        return CLib.ClLkCommunityRuleQuery(handle, id,LinkageManager.RULE_ALL);
    }
    public int queryModule(){
        Log.CLibService.d("xxxddd query mode, handle = "+handle+" id = "+id);
        return CLib.ClLkCommunityModulesQuery(handle,id);
    }
    /**
     * Puts tdev into the existing array slot whose handle matches; false when either side is null
     * or no handle matches.
     */
    public boolean replaceDev(DevInfo tdev){
        if(tdev==null || dev==null){
            return false;
        }
        for(int i=0;i<dev.length;i++){
            if(tdev.handle == dev[i].handle){
                dev[i] = tdev;
                return true;
            }
        }
        return false;
    }

    public void updateDevs(CLibLinkageCommunity clibInfo){
        this.dev = clibInfo.dev;
    }

    public void updateShareCode(CLibLinkageCommunity clibInfo){
        this.share = clibInfo.share;
    }

    /**
     * Copies only state and enable onto rules already parsed; CLib records whose rule_id has no
     * local rule are ignored, so this never adds rules.
     */
    public void updateRuleState(CLibLinkageCommunity clibInfo){
        if (clibInfo.rule_array != null){
            for (CLibLinkageRule clibRule:clibInfo.rule_array){
                LinkageRule rule = findRule(clibRule.rule_id);
                if (rule != null){
                    rule.state = clibRule.state;
                    rule.enable = clibRule.enable;
                }
            }
        }
    }

    public void clibDataTrans(CLibLinkageCommunity clibInfo){
        // The old online flag and change times must be saved before the overwrite below, because
        // the branch at the end compares old against new.
        boolean preOnline = this.online;
        int preRuleTime = this.lastRuleTime;
        int preModuleTime = this.lastModuleTime;
        this.handle = clibInfo.handle;
        this.id = clibInfo.home_id;
        this.online = clibInfo.online;
        this.is_def_home = clibInfo.is_def_home;
        this.dev = clibInfo.dev;
        this.share = clibInfo.share;
        if (clibInfo.home_passwd != null)
            this.passwd = clibInfo.home_passwd.toString();
        else
            this.passwd = null;
        this.url_array = clibInfo.url_array;
        this.rule_array = clibInfo.rule_array;
        this.name = clibInfo.home_name;
        this.lastRuleTime = clibInfo.last_rule_time;
        this.lastModuleTime = clibInfo.last_template_time;
        Log.CLib.d("xxxddd update home "+this.name+
                " pre online "+preOnline+
                " clib online "+clibInfo.online);
        // Members are rebuilt on every call; a null share array leaves the home with no members.
        members.clear();
        if (clibInfo.share_desc_array != null){
            for(int i=0;i<clibInfo.share_desc_array.length;i++){
                LinkageCommunityMember member = new LinkageCommunityMember(clibInfo.share_desc_array[i]);
                this.members.add(member);
            }
        }

        // Offline-to-online case: both queries are sent and the current rules and modules are
        // kept, not reparsed from this record.
        if (!preOnline && clibInfo.online) {
            //上线后重新查询模板和联动规则
            queryModule();
            queryRule();
        }else {
            if(this.online){
                // Example: stored lastRuleTime 100 and new 120 sends queryRule; an equal or lower
                // time sends no query.
                if (this.lastRuleTime > preRuleTime) {
                    queryRule();
                }
                if (this.lastModuleTime > preModuleTime) {
                    queryModule();
                }
            }
            // Rules and modules are cleared even while offline; they are refilled only when the
            // manifest is ready, otherwise the lists stay empty and the manager is flagged to
            // reload.
            rules.clear();
            modules.clear();
            if (!LinkageManager.getInstance().isManifestReady()){
                Log.CLibService.e("xxxddd when parse rule, manifest is not ready");
                LinkageManager.getInstance().setReloadInfo(true);
            }else {
                if (clibInfo.rule_array != null) {
                    for (int i = 0; i < clibInfo.rule_array.length; i++) {
                        // Each rule is parsed on its own, so a malformed record is logged and
                        // skipped without losing the rest.
                        try {
                            LinkageRule rule = new LinkageRule(clibInfo.rule_array[i]);
                            rules.add(rule);
                            Log.CLib.e("parse rule ok, rule = " + clibInfo.rule_array[i].rule);
                        } catch (Exception e) {
                            Log.CLib.e("parse rule error, rule = " + clibInfo.rule_array[i].rule +
                                    " exception = " + e.getMessage());
                        }
                    }
                }
                if (clibInfo.url_array != null) {
                    for (int i = 0; i < clibInfo.url_array.length; i++) {
                        LinkageModule module = new LinkageModule(clibInfo.url_array[i]);
                        modules.add(module);
                    }
                }
            }
        }
    }

}
