/*
 * Wraps the WifiManager for the phone's client connection and its hotspot. saveCurwificonfig
 * remembers the current network id, and openWifi rejoins that network when it turns Wi-Fi back on.
 * Lookups by name search the last scan results, and the hotspot is switched through the hidden
 * setWifiApEnabled method by reflection.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 手机WIFI: the phone's Wi-Fi state, the network it is on, and the hotspot the device set-up uses.
 */
public class WifiConnect {
	private WifiManager wifiManager;
	/**
	 * -1 means no network is saved; getNetworkId also gives -1 when not connected.
	 */
	private int savedNetworkId = -1;

	public WifiConnect(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/** WifiManager.WIFI_STATE_* (3 enabled). */
	public int checkState() {
		return wifiManager.getWifiState();
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public void openWifi() {
		wifiManager.setWifiEnabled(true);
		if (savedNetworkId != -1) {
			// The second argument, true, disables the other saved networks so the phone joins this
			// one.
			wifiManager.enableNetwork(savedNetworkId, true);
		}
	}

	/** 当前连接的SSID, without the quotes Android adds; null when not connected. */
	public String getSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
			return null;
		}
		String ssid = info.getSSID();
		// Only a name wrapped in quotes is unwrapped: "Home" gives Home. The length check keeps a
		// lone quote from being cut.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/** 当前SSID的原始字节 */
	public byte[] getOctetSSid() {
		String ssid = getSSID();
		if (ssid == null) {
			return null;
		}
		try {
			// These are the UTF-8 bytes of the unquoted name; the fallback uses the platform's
			// default charset.
			return ssid.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return ssid.getBytes();
		}
	}

	private ScanResult findScanResult(String ssid) {
		List<ScanResult> results = wifiManager.getScanResults();
		if (results == null || ssid == null) {
			return null;
		}
		for (ScanResult result : results) {
			// The first scan entry with this exact name wins; later access points with the same
			// name are not looked at.
			if (ssid.equals(result.SSID)) {
				return result;
			}
		}
		return null;
	}

	/** 是否是5G网络 */
	public boolean isIn5GFreq(String ssid) {
		ScanResult result = findScanResult(ssid);
		if (result != null) {
			// Frequencies are in MHz: 5180 counts as 5 GHz and 2437 does not.
			return result.frequency > 4900;
		}
		// When the name is not in the scan, only the current connection can answer, and only if it
		// is that network.
		WifiInfo info = wifiManager.getConnectionInfo();
		return info != null && ssid != null && ssid.equals(getSSID()) && info.getFrequency() > 4900;
	}

	/** 网络的加密方式 (the scan's capabilities, e.g. "[WPA2-PSK-CCMP]"), null when not seen. */
	public String getCurwifiConfigInfo(String ssid) {
		ScanResult result = findScanResult(ssid);
		return result == null ? null : result.capabilities;
	}

	/** 记下当前连接的网络, to go back to it after the hotspot. */
	public void saveCurwificonfig() {
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null) {
			savedNetworkId = info.getNetworkId();
		}
	}

	/** 开启手机热点 */
	public boolean stratWifiAp(String ssid, String password) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		config.preSharedKey = password;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		// Client Wi-Fi is switched off before the hotspot is requested.
		wifiManager.setWifiEnabled(false);
		return setWifiApEnabled(config, true);
	}

	/** 关闭手机热点 */
	public boolean closeWifiAp() {
		return setWifiApEnabled(null, false);
	}

	private boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		try {
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			return (Boolean) method.invoke(wifiManager, config, enabled);
		} catch (Exception e) {
			// A missing method, a refused permission or any other failure all come back as false.
			return false;
		}
	}
}
