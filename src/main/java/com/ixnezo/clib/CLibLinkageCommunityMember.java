package com.ixnezo.clib;

/**
 * Plain data holder for one member of a linkage home: user id, join and last use times (seconds),
 * name and role (head picture) id.
 */
public class CLibLinkageCommunityMember {
	public int user_id;
	public int join_time;
	public int lastuse_time;
	public String desc;
	public byte role_id;
}
