/*
 * Keeps the app's supported languages, a default language and a current language, and applies a
 * chosen language to Android resources. A LanguageId's ordinal indexes the parallel localeIds and
 * locales arrays, so setSupportLanguage turns each id into a Language holding its code and Locale.
 * setDefLanguage, switchLanguage and the lookups search only supportLangs, so setSupportLanguage
 * must run first. switchLanguage also passes the chosen id to LinkageManager before it updates the
 * resource configuration.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.galmevo.linkage.data.LinkageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class LanguageManager {
	
	/** 应用层定义的ID */
	public static enum LanguageId {
		LANG_EN,
		LANG_ZH,
		LANG_FR,
		/**
		 * Has no entry in localeIds or locales, so passing it to setSupportLanguage or isLanguage
		 * indexes past those three-element arrays.
		 */
		LANG_MAX

	}

	/** 自定义的国家常量, 到Locale中匹配映射*/
	 public static final String LANG_DEF = "default";
	 public static final String LANG_EN = "en";
	 public static final String LANG_ZH = "zh";
	 public static final String LANG_FR = "fr";
	 
	 /**
	  * Created lazily on first getInstance; the public constructor still allows separate
	  * instances.
	  */
	 private static LanguageManager _instance = null;
	 private ArrayList<Language> supportLangs;
	 /**
	  * English until setDefLanguage replaces it; this initial value need not be in supportLangs.
	  */
	 private Language defLanguage;		// 默认语言
	 /**
	  * Stays null until switchLanguage runs; isLanguage falls back to defLanguage meanwhile.
	  */
	 private Language curLanguage;
	 private String localeIds[];	// 与 LanguageId排列顺序一致
	 private Locale locales[];	// 与 LanguageId 排列顺序一致
	 
	 public static LanguageManager getInstance() {
		 if (null == _instance) {
			 _instance = new LanguageManager();
		 }
		 return _instance;
	 }
	 public LanguageManager() {
		 supportLangs = new ArrayList<Language>();
		 defLanguage = new Language(LanguageId.LANG_EN, LANG_EN, Locale.ENGLISH);
		 curLanguage = null;
		 localeIds = new String[] {LANG_EN, LANG_ZH, LANG_FR};
		 locales = new Locale[] {Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE, Locale.FRANCE};
	 }
	 
	 /**
	  * 添加支持的语言
	  * @param langs 语言编号集合
	  * **/
	 public void setSupportLanguage(ArrayList<LanguageId> langs) {
		 // Replaces the previous list entirely; duplicate ids give duplicate entries, and the
		 // lookups return the first match.
		 supportLangs.clear();
		 
		 LanguageId id;
		 for (int i = 0; i < langs.size(); i++) {
			 id = langs.get(i);
			 supportLangs.add(new Language(id, localeIds[id.ordinal()], locales[id.ordinal()]));
		 }
		 
	 }
	 
	 /**
	  * 设置系统默认的语言
	  * @param defId 语言编号
	  * @return 是否设置成功
	  * **/
	 public boolean setDefLanguage(LanguageId defId) {
		 // Only an id already in supportLangs is accepted; otherwise the default is left
		 // unchanged.
		 Language defLang = findLanguage(defId);
		 if (null != defLang) {
			 defLanguage = defLang;
			 return true;
		 }
		 return false;
	 }
	 
	 /** 返回支持的语言编号方便应用层使用 **/
	 public ArrayList<LanguageId> getSupportLanguages() {
		 ArrayList<LanguageId> langIds = new ArrayList<LanguageId>();
		 for (Language lang : supportLangs) {
			 langIds.add(lang.id);
		 }
		 return langIds;
	 }
	 
	 /**
	  * Maps a code to its LanguageId by position in localeIds, e.g. "fr" gives index 2 and
	  * LANG_FR. An unknown code leaves index 0, so it yields LANG_EN.
	  */
	 public LanguageId getId(String localId) {
		 int index = 0;
		 findLanguage(localId);
		 for (int i = 0; i < localeIds.length; i++) {
			if (localeIds[i].equals(localId)) {
				index = i;
				break;
			}
		 }
		 return LanguageId.values()[index];
	 }
	 
	 public String getDefLanguage() {
		 return defLanguage.getLocaleId();
	 }
	 
	 /**
	  * 设置当前的语言, 如返回 "zh"
	  * @param ctx 上下文
	  * @param langLocaleId 语言的LocaleId
	  * @return 当前语言的LocaleId, 如设置错误或系统不支持, 返回系统默认语言
	  * */
	 public String switchLanguage(Context ctx, String langLocaleId) {
		 // An unsupported id applies the default and makes it the current language.
		 Language curlang = findLanguage(langLocaleId);
		 // Either branch returns the code of the language it applied.
		 if (null != curlang) {
			curLanguage = curlang;
			LinkageManager.getInstance().setLanguage(curLanguage.id);//设置联动模块当前语言
			return curLanguage.setLanguageConf(ctx);
		 } else {
			 curLanguage = defLanguage;
			 LinkageManager.getInstance().setLanguage(defLanguage.id);//设置联动模块当前语言
			 return defLanguage.setLanguageConf(ctx);
		 }
	 }

	 
	 /**
	  * Exact, case-sensitive match against the codes of the supported languages.
	  */
	 public boolean isSupportLanguage(String langStr) {
		 for (Language lang : supportLangs) {
			 if (lang.isMyId(langStr)) {
				 return true;
			 }
		 }
		 return false;
	 }
	 
	 /**
	  * 判断是否某个语言
	  * @param langId 语言编号
	  * @return 是否为 {@code langId}
	  * **/
	 public boolean isLanguage(LanguageId langId) {
		 if (null != curLanguage) { 
			 // Compares codes, so an unsupported id still matches when its code equals the current
			 // one.
			 return curLanguage.getLocaleId().equals(localeIds[langId.ordinal()]);
		 } else {
			 return defLanguage.getLocaleId().equals(localeIds[langId.ordinal()]);
		 }
		 
	 }
	 
	 private Language findLanguage(String localeId) {
		 for (Language lang : supportLangs) {
			 if (lang.isMyId(localeId)) {
				 return lang;
			 }
		 }
		 return null;
	 }
	 
	 private Language findLanguage(LanguageId id) {
		 for (Language lang : supportLangs) {
			 if (lang.isMyId(id)) {
				 return lang;
			 }
		 }
		 return null;
	 }
	/**
	 * 支持的语言类
	 * 语言编号、自定义的本地ID 与对应的 {@link Locale}
	 * **/
	class Language {
		private LanguageId id;
		private String localeId;
		private Locale locale;
		
		public Language(LanguageId id, String localeId, Locale locale) {
			super();
			this.id = id;
			this.localeId = localeId;
			this.locale = locale;
		}
		
		public boolean isMyId(LanguageId id) {
			return this.id == id;
		}

		public boolean isMyId(String localeId) {
			return this.localeId.equals(localeId);
		}

		public String getLocaleId() {
			return localeId;
		}
		
		/**
		 * Sets the JVM default locale and writes the locale, with font scale 1, into the context's
		 * Configuration. It then pushes that configuration to the application resources, which
		 * resets any custom font scaling.
		 */
		public String setLanguageConf(Context ctx) {
			Locale.setDefault(locale);
			
			Configuration config = ctx.getResources().getConfiguration();
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			config.fontScale = 1;
			config.locale = locale; 
			Resources res = ctx.getApplicationContext().getResources();
			res.updateConfiguration(config, dm); 
			
			return localeId;
		}
		
		@Override
		public boolean equals(Object o) {
			// Equality depends only on the LanguageId.
			if (o instanceof Language) {
				Language other = (Language)o;
				if (other.id == this.id) {
					return true;
				}
			}
			return false;
		}
		
	}

}
