/*
 * Holds the push settings exchanged with CLib.ClUserApnsConfig for a handle. resetApnsConfig fills
 * them from the device hardware name, an alarm string resource, the app language mapped to CN or
 * EN, the package name and a registration id. setApnsConfig and queryApnsConfig only switch action
 * between ACTION_ADD and ACTION_QUERY before making that same call. isNeedRegist compares the
 * stored language with the current one, so a change of app language calls for sending the config
 * again.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.os.Build;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.util.Locale;

public class ApnsConfig
{
	public static final byte ACTION_QUERY = 0;
	public static final byte ACTION_ADD = 1;
	public byte action;
	public boolean need_push;
	public byte cert_id;
	public byte token_len;
	public String phone_ver;
	public String token;
	public String msg_prefix;
	public String language;
	public String push_music;
	public String mipush_packname;
	public String regid;
	private static final String SF_EN = "EN";
	private static final String SF_CH = "CN";

	public ApnsConfig()
	{
	}

	public ApnsConfig(Context context, boolean needPush, String regId)
	{
		resetApnsConfig(context,needPush,regId);
	}

	public ApnsConfig(byte action, boolean needPush, String phoneVer, String title, String packageName, String regId)
	{
		this.action = action;
		this.need_push = needPush;
		this.phone_ver = phoneVer;
		this.msg_prefix = title;
		this.mipush_packname = packageName;
		this.regid = regId;
	}

	public void resetApnsConfig(Context context, boolean needPush, String regId)
	{
		action = ACTION_ADD;
		this.need_push = needPush;
		this.phone_ver = Build.HARDWARE;
		this.msg_prefix = context.getString(R.string.rf_alarm);
		this.language = localLanguageToPushserverSign(Config.getInstance(context).getLanguage());
		this.mipush_packname = context.getPackageName();
		this.regid = regId;
	}

	/*
	 * 判断本地语言是否支持,否则使用系统默认语言.
	 */
	private String localLanguageToPushserverSign(String lang)
	{
		// An unsupported language falls back to the device locale; after that, only zh maps to CN,
		// and every other language, e.g. fr, maps to EN.
		if (!LanguageManager.getInstance().isSupportLanguage(lang))
		{
			Locale locale = Locale.getDefault();
			lang = locale.getLanguage();
		}
		return lang.equals("zh") ? SF_CH : SF_EN;
	}

	public boolean isNeedRegist()
	{
		// True when push is off, or when push is on but the stored language differs from the
		// current app language; a config built by the six-argument constructor has a null language
		// and so always differs.
		return this.need_push ? (!isSameToLocalLanguage() ? true : false) : true;
	}

	/***
	 * 语言描述是否是一样的. 如果本地语言发生了变化,那么应该重新上报数据到云端.
	 */
	private boolean isSameToLocalLanguage()
	{
		String lcLan = Config.getInstance(CLibApplication.getAppContext()).getLanguage();
		String lan = localLanguageToPushserverSign(lcLan);
		return lan.equals(this.language);
	}

	/**
	 * Writes each of the eleven public fields on its own line between banner lines.
	 */
	public String toString()
	{
		StringBuffer mApnsConfig = new StringBuffer();
		mApnsConfig.append("\n============= ApnsConfig ==============");
		mApnsConfig.append("\naction = " + action);
		mApnsConfig.append("\nneed_push = " + need_push);
		mApnsConfig.append("\ncert_id = " + cert_id);
		mApnsConfig.append("\ntoken_len = " + token_len);
		mApnsConfig.append("\nphone_ver = " + phone_ver);
		mApnsConfig.append("\ntoken = " + this.token);
		mApnsConfig.append("\nmsg_prefix = " + msg_prefix);
		mApnsConfig.append("\nlanguage = " + language);
		mApnsConfig.append("\npush_music = " + push_music);
		mApnsConfig.append("\nmipush_packname = " + mipush_packname);
		mApnsConfig.append("\nregid = " + regid);
		mApnsConfig.append("\n=======================================");
		return mApnsConfig.toString();
	}

	public int setApnsConfig(int handle)
	{
		this.action = ACTION_ADD;
		return CLib.ClUserApnsConfig(handle, this);
	}

	public int queryApnsConfig(int handle)
	{
		this.action = ACTION_QUERY;
		return CLib.ClUserApnsConfig(handle, this);
	}

	public static ApnsConfig getApnsConfig(int handle)
	{
		return CLib.ClGetUserApnsConfig(handle);
	}
	
}
