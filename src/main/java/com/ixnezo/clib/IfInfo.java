/*
 * Holds a device's interface addresses as the library gives them, as ints.
 */
package com.ixnezo.clib;

/**
 * 设备网络接口信息.
 */
public class IfInfo {
	public int ip;
	public int net_mask;
	public int gateway;
}
