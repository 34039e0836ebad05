package com.ixnezo.utils;

/**
 * One stored notice or community message (a row of the user's notice table).
 */
public class NoticeNode
{
	public int id;
	public String username;
	public long reportId;
	public long sn;
	public String notice;
	public String detailsUrl;
	public int noticeType;
	public int noticeFormat;
	public int read;
	public String receiptTime;
}
