package com.ixnezo.clib;

/**
 * 凯特RF插座 (RF sub-device plug): its private data under slave.rfdev.dev_priv_data.
 */
public class KateRfEPlug {
	public KateRfEPlugStat stat = new KateRfEPlugStat();

	public static class KateRfEPlugStat {
		public boolean onoff;
	}
}
