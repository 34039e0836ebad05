/*
 * Public copy of a LinkageCommunityMember's five fields for code outside the package, which cannot
 * read the package-private originals.
 */
package com.galmevo.linkage.data;

public class LinkageCommunityMemberExport
{
	public int id;
	public int joinTime;
	public int lastUserTime;
	public byte roleId;
	public String desc;

	public LinkageCommunityMemberExport(LinkageCommunityMember inner){
		this.id = inner.id;
		this.joinTime = inner.joinTime;
		this.lastUserTime = inner.lastUserTime;
		this.roleId = inner.roleId;
		this.desc = inner.desc;
	}

}
