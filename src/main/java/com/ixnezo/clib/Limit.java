package com.ixnezo.clib;

/**
 * 协议相关限制: the longest user name and password the library takes.
 */
public class Limit {
	public int max_user_name_len;
	public int max_user_passwd_len;
}
