package com.ixnezo.clib;

/** State of the freedom paster's IR code matching: error 0 is success. */
public class RfWukongPair {
	public int error;
}
