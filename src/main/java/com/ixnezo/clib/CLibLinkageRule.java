package com.ixnezo.clib;

/**
 * Plain data holder for one linkage rule of a home: its id, run state, switch, last run time and
 * the rule body as JSON text.
 */
public class CLibLinkageRule {
	public int rule_id;
	public byte state;
	public boolean enable;
	public int last_exec_time;
	public String rule;
}
