/*
 * Export form of a rule that adds id, enable flag, execution state and last execution time to the
 * module export. It is either built from a plain module with idle defaults or copied from a
 * LinkageRule.
 */
package com.galmevo.linkage.data;

public class LinkageRuleExport extends LinkageModuleExport{
    public int				ruleId;
    public boolean 			enable;
    public byte				state;
    public int 				last_exec_time;

    public static final byte		LINKAGE_RULE_STATE_NOEXE			= 0;	//规则当前未被执行
    public static final byte		LINKAGE_RULE_STATE_EXE				= 1;	//规则当前被执行

    /**
     * A plain module has no rule yet: its id is 0, it is disabled and its state is not executing.
     */
    public LinkageRuleExport(LinkageModule inner) throws Exception {
        super(inner);
        ruleId = 0;
        state = LINKAGE_RULE_STATE_NOEXE;
        enable = false;
        last_exec_time = 0;
    }

    public LinkageRuleExport(LinkageRule inner) throws Exception {
        super(inner);
        ruleId = inner.ruleId;
        enable = inner.enable;
        state =inner.state;
        last_exec_time = inner.last_exec_time;
    }

    public String toJsonString() {
        return null;
    }

    public LinkageRuleExport() {
    }
}
