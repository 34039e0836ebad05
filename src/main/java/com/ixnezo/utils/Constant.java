/*
 * Shared constants: endpoints for banner, share-data and app-upgrade requests, the app version and
 * client type strings, numeric codes for query, add, modify and delete actions, and a handler
 * message marker.
 */
package com.ixnezo.utils;

public class Constant {
	public final static String GET_BANNERB_GRES_URL="http://www.vendor-site.example/cgi-bin/i8_banner";
	public final static String GET_SHARE_DATA_URL="http://www.cloud-site.example/cgi-bin/wu_report_srv/get_share_element";
	public final static String GET_APP_UPGRADE_URL="http://10.133.34.12:899/PHPproject/Home/Appfun/app_upgrade";
	public final static String APP_VERSION="7.0";
	public final static String APP_CLIENT_TYPE="android";
	public final static int ACTION_ADD=1;
	public final static int ACTION_DEL=3;
	public final static int ACTION_MOD=2;
	public final static int ACTION_QUERY=0;
	public static final int MSG_WHAT = 1193046;//强制发送handle标记
	public static final int ACTION_PHONE_ADD=1;
}
