package com.ixnezo.clib;

/** A key the user added to a paired remote, with its name; has_code once learnt. */
public class RcUserKeyInfo {
	public byte key_id;
	public String name;
	public boolean has_code;
}
