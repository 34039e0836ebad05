package com.ixnezo.clib;

/**
 * A client on the device's LAN.
 */
public class LanClient {
	public String name;
	public byte[] mac;
	public int ip;
}
