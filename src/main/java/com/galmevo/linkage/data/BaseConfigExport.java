/*
 * Name/value pair for a linkage config. The value is copied to or from a LinkageConfigParam's
 * setValue, and the name "timer" marks a timer config.
 */
package com.galmevo.linkage.data;

public class BaseConfigExport {

	public static String CONFIG_TIMER = "timer";

	/**
	 * Always true in this class.
	 */
	public boolean isFixConfig() {
		return true;
	}

	public boolean isTimerConfig() {
		if (name != null && name.equals(BaseConfigExport.CONFIG_TIMER)) {
			return true;
		} else {
			return false;
		}

	}

	public String name;
	public int value;

	public void setRuleValue(LinkageConfigParam ruleParam) {
		value = ruleParam.setValue;
	}

	public void setRuleParam(LinkageConfigParam ruleParam) {
		ruleParam.setValue = value;
	}
}
