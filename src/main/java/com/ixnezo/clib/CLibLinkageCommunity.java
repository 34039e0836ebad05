/*
 * Public-field record for one home: handle, global id, default and online flags, name, share text
 * and password bytes, its rules and last update times, devices, share members and URLs; it has no
 * behaviour.
 */
package com.ixnezo.clib;

public class CLibLinkageCommunity{
	public int handle;                /**初始化以后分配的handle**/
	public int home_id;               /** 家庭全局唯一ID**/
	public boolean is_def_home;       /** 是否是默认家庭**/
	public boolean online;            /**在线离线标志**/
	public String home_name;  	/** 家庭名称**/
	public String share;        	/**家庭共享附加描述**/
	public byte home_passwd[];                  /** 家庭密码**/
	public CLibLinkageRule rule_array[];       /**规则数组**/
	public int last_template_time;           /**最后更新模板时间**/
	public int last_rule_time;         /** 最后上报规则开关状态的时间**/
	public DevInfo dev[];
	public CLibLinkageCommunityMember share_desc_array[];
	public String url_array[];
}
