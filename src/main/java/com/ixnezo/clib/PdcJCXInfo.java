package com.ixnezo.clib;

/**
 * 配电箱(JCX)计量: live current in mA and voltage in 0.01 V.
 */
public class PdcJCXInfo {
	public int elec;
	public int voltage;
}
