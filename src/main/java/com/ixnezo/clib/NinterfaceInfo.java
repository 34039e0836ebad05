/*
 * Holds an interface address with its received and sent byte totals.
 */
package com.ixnezo.clib;

/**
 * 网络接口统计信息.
 */
public class NinterfaceInfo {
	public int ip;
	public long rx_bytes;
	public long tx_bytes;
}
