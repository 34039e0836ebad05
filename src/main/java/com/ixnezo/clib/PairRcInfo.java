package com.ixnezo.clib;

/** The remotes an air plug has paired: a TV and a set-top box, each with its keys. */
public class PairRcInfo {
	public String name;
	public RcInfo tv_info;
	public RcInfo stb_info;

	/** One paired remote: its id, whether a code library is matched, and its keys. */
	public static class RcInfo {
		public byte d_id;
		public boolean is_matched;
		public RcFixedKeyInfo[] fixed_key;
		public RcUserKeyInfo[] user_key;
	}

	public RcInfo findRc(byte rc_id) {
		if (stb_info != null && stb_info.d_id == rc_id) {
			return stb_info;
		}
		if (tv_info != null && tv_info.d_id == rc_id) {
			return tv_info;
		}
		return null;
	}
}
