package com.ixnezo.clib;

/** A key of a paired remote's fixed layout; has_code once its code is learnt or matched. */
public class RcFixedKeyInfo {
	public byte key_id;
	public boolean has_code;
}
