package com.ixnezo.clib;

/**
 * Plain data holder for the linkage account as the library reports it: user, language, manifest
 * and the homes (communities) it belongs to.
 */
public class CLibLinkageInfo {
	public String user_name;
	/** The account's member id in each of its homes. */
	public int user_id[];
	public byte language;
	public int manifest_time;
	public String manifest_url;
	public CLibLinkageCommunity communities[];
}
