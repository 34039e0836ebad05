package com.ixnezo.clib;

/**
 * A door lock's automatic unlock (don_) and lock (doff_) when the phone's Wi-Fi comes and goes,
 * each within hours start to end.
 */
public class RfDoorWifiLock {
	public boolean don_enable;
	public byte don_starthour;
	public byte don_endhour;
	public boolean doff_enable;
	public byte doff_starthour;
	public byte doff_endhour;
}
