package com.ixnezo.devtype;

/**
 * Holds the app's device-type helper, set once by the application at start.
 */
public class ShareData
{
	private static DevTypeHelper devTypeCallback;

	public static void setDevTypeCallback(DevTypeHelper helper)
	{
		devTypeCallback = helper;
	}

	public static DevTypeHelper getDevTypeCallback()
	{
		return devTypeCallback;
	}
}
