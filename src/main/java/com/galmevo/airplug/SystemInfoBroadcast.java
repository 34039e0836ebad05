/*
 * Receives screen and connectivity broadcasts and writes the results into the shared SystemInfo
 * singleton, where other code reads screen_state and netState. Screen actions only change
 * screen_state. Every other action counts as a network change: it re-reads the active network
 * through getNetState and, when a Handler is set, sends it a MSG_NET_STATE message. Only one
 * Handler is held at a time; setCallback replaces it and resetCallback drops it.
 */
package com.galmevo.airplug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ixnezo.utils.SystemInfo;

/**
 * Follows the network and the screen: keeps SystemInfo.netState and screen_state up to date and
 * posts each network change to the callback handler (what 65537, "net_state" in the data).
 */
public class SystemInfoBroadcast extends BroadcastReceiver
{
	public static final int MSG_NET_STATE = 65537;

	private Handler callback;

	public void setCallback(Handler handler)
	{
		callback = handler;
	}

	public void resetCallback()
	{
		callback = null;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		SystemInfo info = SystemInfo.getInstance();
		if (Intent.ACTION_SCREEN_OFF.equals(action))
		{
			info.screen_state = SystemInfo.SCREEN_OFF;
		}
		else if (Intent.ACTION_SCREEN_ON.equals(action))
		{
			// Screen-on alone gives SCREEN_DISABLE; only ACTION_USER_PRESENT below moves the state
			// to SCREEN_ON.
			info.screen_state = SystemInfo.SCREEN_DISABLE;
		}
		else if (Intent.ACTION_USER_PRESENT.equals(action))
		{
			info.screen_state = SystemInfo.SCREEN_ON;
		}
		else
		{
			// Any action not matched above lands here, so the actions this receiver is registered
			// for decide what counts as a network change.
			info.netState = getNetState(context);
			if (callback != null)
			{
				// obtainMessage ties the message to this Handler. The new state travels in the
				// data Bundle under "net_state", not in arg1.
				Message msg = callback.obtainMessage(MSG_NET_STATE);
				Bundle data = new Bundle();
				data.putInt("net_state", info.netState);
				msg.setData(data);
				callback.sendMessage(msg);
			}
		}
	}

	/** -1 without a connection, 1 on Wi-Fi, 2, 3 or 4 on a 2G, 3G or 4G mobile network. */
	public static int getNetState(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no active network.
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		if (ni == null || !ni.isConnected())
			return SystemInfo.NET_STATE_DISABLED;
		// Every connected non-mobile type returns NET_STATE_WOKE_WIFI, not just Wi-Fi.
		if (ni.getType() != ConnectivityManager.TYPE_MOBILE)
			return SystemInfo.NET_STATE_WOKE_WIFI;
		switch (ni.getSubtype())
		{
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return SystemInfo.NET_STATE_WOKE_2G;
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_NR:
			return SystemInfo.NET_STATE_WOKE_4G;
		// Mobile subtypes not listed above, including unknown ones, count as 3G;
		// NETWORK_TYPE_UMTS, for example, ends up here.
		default:
			return SystemInfo.NET_STATE_WOKE_3G;
		}
	}
}
