package com.ixnezo.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Serials of the devices whose upgrade offer the user has already seen in this run of the app.
 */
public class DevUpgradeRunCheck
{
	private static DevUpgradeRunCheck instance;
	private final Set<Long> checked = new HashSet<Long>();

	public static synchronized DevUpgradeRunCheck getInstance()
	{
		if (instance == null)
			instance = new DevUpgradeRunCheck();
		return instance;
	}

	public void addCheckedDev(long sn)
	{
		checked.add(sn);
	}

	public boolean findCheckedDev(long sn)
	{
		return checked.contains(sn);
	}
}
