/*
 * Maps the LK_ID and MODULE_ID constants to the JSON keys of the linkage files and offers small
 * parsing helpers. Each key is its constant's name in lower case, so FIXED_CONFIG reads
 * fixed_config, and lookups index the key lists by ordinal. The static helpers turn hex or decimal
 * strings, dash-separated ranges and JSON arrays into Java values.
 */
package com.galmevo.linkage.data;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Locale;

public class LinkageJsonManager {
	
	/**
	 * A constant's name is its JSON key, so renaming a constant changes the key that is read.
	 */
	enum LK_ID{ FILE_VERSION, //文件版本
				FILE_LANGUAGE, //文件语言
				MIN_REQUEST_ANDROID_VERSION, //android 最低支持版本
				DEV_CTRL_LIST,
			
				DEVICE, //支持设备
				SUBTYPE, //支持subtype
				EXTTYPE, //支持exttype
				IF,  //if
				THEN, //then
				IF_NAME, //if 块名字
				THEN_NAME, //then 块名字
				LOCAL_NAME,
			
				PKT_ATTR,
				SUPPORT_CONFIG,
				FIXED_CONFIG,
				CONFIG_NAME,
				FIXED_VALUE,
				SET_VALUE,
				UI_TYPE,
				TITLE,
				
				CUR_VALUE,
				
				UNIT,
				RANGE,
				RANGE_DESC,
				RANGE_VALUE,
				STEP,
				
				PARAMS,
				PARAM_VALUES,
				
				SET_TIME,
				WEEK,
				START_TIME,
				END_TIME,
				TIME_SPACE,
				
				VALUE_ARRAY,
				IMAGE_ARRAY,
				STANDARD
	};
	
	enum MODULE_ID{ MODELIST, 
					MIN_REQUEST_ANDROID_VERSION,
					ALL_MODULES,
					MODULE_ID,
					MODULE_NAME,
					IF_IMAGE,
					THEN_IMAGE,
					BK_COLOR,
					DESC,
					IF,
					THEN,
					SELECT_TYPE,
					DEVICE,
					SELECTED_IF,
					FIXED_CONFIG,
					CONFIG_NAME,
					FIXED_VALUE,
					FOR_USER_CONFIG,
					PARAMS,
					PARAM_VALUES,
					SELECTED_THEN,
					IF_SN,
					THEN_SN,
					THEN_RESULT,
					IF_RESULT,
					MASTER_SN,
					SLAVE_SN,
					EXEC_RULES,
					STANDARD
	};
	
	private ArrayList<LinkageManifest> linkageList = new ArrayList<LinkageManifest>();
	private ArrayList<String> linkageKey = new ArrayList<String>();
	private ArrayList<String> moduleKey;
	/**
	 * Both lists are filled in values() order, which matches ordinal order, and that lets the
	 * getters index them by ordinal. Locale.ENGLISH keeps the lowercasing independent of the
	 * device locale.
	 */
	private LinkageJsonManager() {
		for( LK_ID id : LK_ID.values() ) {
			String key = id.toString().toLowerCase(Locale.ENGLISH);
			linkageKey.add(key);
		}
		
		moduleKey = new ArrayList<String>();
		for( MODULE_ID id : MODULE_ID.values()) {
			String key = id.toString().toLowerCase(Locale.ENGLISH);
			moduleKey.add(key);
		}
	}

	private static LinkageJsonManager _instance = null;
	public static LinkageJsonManager getInstance() {
		if( _instance == null ) {
			_instance = new LinkageJsonManager();
		}
		
		return _instance;
	}
	
	public String getModuleKey(MODULE_ID id) {
		return moduleKey.get(id.ordinal());
	}
	
	public String getLinkageKey(LK_ID id) {
		return linkageKey.get(id.ordinal());
	}
	
	private static final int VALID_RANGE_LENGTH = 2;

	private static final int RANGE_LOW = 0;

	private static final int RANGE_HIGH = 1;
	
	/**
	 * Null or empty gives 0. A string containing 0x is read as hex after dropping its first two
	 * characters, so "0xFF0000" gives 16711680; any other string is read as decimal. Parsing as
	 * long and then casting keeps the low 32 bits, so "0xFFFFFFFF" becomes -1.
	 */
	public static int jsonInt(String str) {
		if( str == null || str.length() == 0) return 0;
		
		if( str.contains("0x")) {
			return (int)Long.parseLong(str.substring(2), 16);
		} else {
			return (int)Long.parseLong(str);
		}
	}
	
	/**
	 * Splits "min-max" on the dash, so "10-30" with step 10 gives 10, 20 and 30. Any part count
	 * other than two throws, and that includes a negative bound, which adds a part. A max below
	 * min returns null.
	 */
	public static ArrayList<LinkageRangeItem> jonsRange(String range, int step) throws Exception {
		ArrayList<LinkageRangeItem> list = null;
		String[] rangeArr = range.split("-");
		if( rangeArr.length != VALID_RANGE_LENGTH ) {
			throw new Exception("range parse error, range = "+range);
		}
		
		//前值
		int minValue = Integer.valueOf(rangeArr[RANGE_LOW]);
		int maxValue = Integer.valueOf(rangeArr[RANGE_HIGH]);
		if( maxValue < minValue ) {
			return list;
		}
		
		list = new ArrayList<LinkageRangeItem>();
		// max is included only when it lands on a step. Otherwise the last item is the largest min
		// plus a multiple of step that stays at or below max.
		for( ; minValue <= maxValue; minValue += step ) {
			LinkageRangeItem item = new LinkageRangeItem(minValue);
			list.add(item);
		}
		
		return list;
	}
	
	
	/**
	 * Both array helpers return null for a null array and an empty list for an empty one.
	 */
	public static ArrayList<Integer> jsonParseIntArray(JSONArray array) {
		if( array == null ) return null;
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		for( int i=0; i<array.size(); i++) {
			list.add(array.getIntValue(i));
		}
		
		return list;
	}
	
	public static ArrayList<String> jsonParseStringArray(JSONArray array) {
		if( array == null) return null;
		
		ArrayList<String> list = new ArrayList<String>();
		for( int i=0; i<array.size(); i++ ) {
			list.add(array.getString(i));
		}
		
		return list;
	}

}
